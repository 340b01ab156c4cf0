package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.telbevex.cloudz.fragments.AboutFragment;
import com.telbevex.cloudz.util.Constants;

/**
 * Click handler of the brand logo on the about screen: opens the brand's website in a browser.
 */
public class AboutSecondClickListener implements View.OnClickListener {

    final AboutFragment fragment;

    public AboutSecondClickListener(AboutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.URL_OBD_BASE)));
    }
}
