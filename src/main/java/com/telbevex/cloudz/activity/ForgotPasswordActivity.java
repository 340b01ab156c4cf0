/*
 * Shows the forgot-password screen without an action bar. It sets the typefaces of its text
 * (regular) and its website button (bold) through RobotoFont, and on a tap hands the website
 * address from the string resources to whichever app handles it.
 */
package com.telbevex.cloudz.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.telbevex.cloudz.R;
import com.telbevex.cloudz.activity.baseActivity.BaseActivity;
import com.telbevex.cloudz.util.RobotoFont;

/**
 * Explains that a password is reset on the website, and opens the website.
 */
public class ForgotPasswordActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base activity's setup runs first, since actionBar, which it provides, is used two
        // lines below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        actionBar.hide();

        TextView forgotPasswordText = (TextView) findViewById(R.id.forgot_password_text);
        Button websiteButton = (Button) findViewById(R.id.forgot_website_button);
        // Style 2 is regular and 1 is bold; RobotoFont skips a null view, so a missing id leaves
        // the default font.
        RobotoFont.getInstance().setRobotoFont(forgotPasswordText, 2);
        RobotoFont.getInstance().setRobotoFont(websiteButton, 1);

        websiteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW lets the system choose which installed app opens the website URI.
                Intent websiteIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.website)));
                startActivity(websiteIntent);
            }
        });
    }
}
