package unnamed;

import android.support.v7.app.ActionBar;

import com.telbevex.cloudz.fragments.AllFilesFragment;
import com.telbevex.cloudz.model.guest.AllFilesModel;

/**
 * Action bar navigation handler that makes the selected entry the current directory.
 */
public class AllFilesNavigationListener implements ActionBar.OnNavigationListener {

    final AllFilesFragment throneRoom;

    public AllFilesNavigationListener(AllFilesFragment throneFriends){
        super();
        this.throneRoom = throneFriends;
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {

        // currentDir is static, so every AllFilesFragment sees the change.
        AllFilesFragment.currentDir = ((AllFilesModel)AllFilesFragment.getNavigationList(throneRoom).get(itemPosition));
        // Position 0 still updates currentDir but does not load its content.
        if(itemPosition>0) {
           throneRoom.getContentRefresh(AllFilesFragment.currentDir);
        }
        return true;
    }
}
