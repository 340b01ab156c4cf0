/*
 * Shows a maintenance screen. onCreate inflates the layout, hides the action bar, applies font
 * styles to the title, messages, phone number, version text and both buttons, and writes the title
 * with a fixed suffix. Retry clicks go to a MaintenanceRetryListener built with this activity, and
 * the static getProgressBarManager gives outside code the dialog manager created here.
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
import com.telbevex.cloudz.alerts.ProgressBarManager;
import com.telbevex.cloudz.util.RobotoFont;

import unnamed.MaintenanceRetryListener;

/**
 * Static information screen with a font applied to each text view. The retry button tries to
 * reconnect and the website button opens the website.
 */
public class MaintenanceActivity extends BaseActivity {
    private static final String logTag = MaintenanceActivity.class.getSimpleName();
    /**
     * Set in onCreate before the retry listener is attached, so getProgressBarManager returns null
     * only for an activity whose onCreate has not run.
     */
    private ProgressBarManager progressBarManager;

    // Accessors used by the listener classes
    public static ProgressBarManager getProgressBarManager(MaintenanceActivity activity) { return activity.progressBarManager; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintenance);
        actionBar.hide();

        progressBarManager = new ProgressBarManager(this);
        TextView homeScreenTitle = (TextView) findViewById(R.id.home_screen_title);
        Button retryButton = (Button) findViewById(R.id.retry_button);
        Button websiteButton = (Button) findViewById(R.id.website_button);
        TextView homeTitleMessageTV = (TextView) findViewById(R.id.home_title_message);
        TextView homeDetailMessageTV = (TextView) findViewById(R.id.home_detail_message);
        TextView phoneNumberTV = (TextView) findViewById(R.id.phone_number);
        TextView appVersionTV = (TextView) findViewById(R.id.app_version);
        RobotoFont.getInstance().setRobotoFont(homeScreenTitle, 1);
        RobotoFont.getInstance().setRobotoFont(homeTitleMessageTV, 2);
        RobotoFont.getInstance().setRobotoFont(homeDetailMessageTV, 4);
        RobotoFont.getInstance().setRobotoFont(phoneNumberTV, 1);
        RobotoFont.getInstance().setRobotoFont(appVersionTV, 1);
        RobotoFont.getInstance().setRobotoFont(retryButton, 1);
        RobotoFont.getInstance().setRobotoFont(websiteButton, 1);

        // The version part is the literal " 1.0" appended to the title string, giving for example
        // "Title 1.0"; it does not change with the installed package.
        homeScreenTitle.setText(getString(R.string.home_screen_title) + " 1.0");

        retryButton.setOnClickListener(new MaintenanceRetryListener(this));
        websiteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address is read from string resources at click time and parsed with
                // Uri.parse; ACTION_VIEW lets the system choose an app to open it.
                Intent websiteIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.website)));
                startActivity(websiteIntent);
            }
        });
    }
}
