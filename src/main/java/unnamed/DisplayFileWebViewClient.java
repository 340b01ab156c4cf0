package unnamed;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telbevex.cloudz.fragments.DisplayFileFragment;

/**
 * WebViewClient for the file display screen.
 */
public class DisplayFileWebViewClient extends WebViewClient {

    final DisplayFileFragment throneRoom;

    public DisplayFileWebViewClient(DisplayFileFragment throneFriends){
        super();
        this.throneRoom = throneFriends;
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true means the WebView loads no link the user follows, so the page never
        // navigates away.
        return true;
    }
}
