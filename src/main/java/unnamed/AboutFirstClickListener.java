package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.telbevex.cloudz.fragments.AboutFragment;
import com.telbevex.cloudz.util.Constants;

/**
 * Click handler of the application logo on the about screen: opens the blog in a browser.
 */
public class AboutFirstClickListener implements View.OnClickListener {

    final AboutFragment fragment;

    public AboutFirstClickListener(AboutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.URL_GO_TO_BLOG)));
    }
}
