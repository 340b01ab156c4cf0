/*
 * Web view client for the file display fragment that keeps the web view from following links.
 */
package unnamed;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telbevex.cloudz.fragments.DisplayFileFragment;

public class DisplayFileWebViewClient extends WebViewClient {

    final DisplayFileFragment fragment;

    public DisplayFileWebViewClient(DisplayFileFragment fragment){
        super();
        this.fragment = fragment;
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true tells the WebView the URL was handled, so the page is not navigated away.
        return true;
    }
}
