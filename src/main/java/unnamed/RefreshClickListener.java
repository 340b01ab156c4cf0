/*
 * Manual refresh: flags a refresh request on the fragment, asks it to reload the current
 * directory, and shows the swipe spinner only when getContentRefresh returns true.
 */
package unnamed;

import android.view.View;

import com.telbevex.cloudz.fragments.AllFilesFragment;

public class RefreshClickListener implements View.OnClickListener {

    final AllFilesFragment fragment;

    public RefreshClickListener(AllFilesFragment fragment){
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick (View view){
        // The flag is set even when getContentRefresh returns false.
        AllFilesFragment.setRefreshRequested(fragment,true);
        if (fragment.getContentRefresh(AllFilesFragment.currentDir)) {
            fragment.mSwipeRefreshLayout.setRefreshing(true);
        }
    }
}
