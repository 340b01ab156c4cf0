/*
 * Makes the action-bar navigation entry the user picks the shared current directory of the
 * all-files screen, and reloads that directory's content for any entry past the first.
 */
package unnamed;

import android.support.v7.app.ActionBar;

import com.telbevex.cloudz.fragments.AllFilesFragment;

public class AllFilesNavigationListener implements ActionBar.OnNavigationListener {

    final AllFilesFragment fragment;

    public AllFilesNavigationListener(AllFilesFragment fragment){
        super();
        this.fragment = fragment;
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {

        // currentDir is static and is set for every position, including 0; only positions above 0
        // reload content.
        AllFilesFragment.currentDir = AllFilesFragment.getNavigationList(fragment).get(itemPosition);
        if(itemPosition>0) {
           fragment.getContentRefresh(AllFilesFragment.currentDir);
        }
        return true;
    }
}
