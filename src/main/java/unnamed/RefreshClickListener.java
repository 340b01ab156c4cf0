package unnamed;

import android.view.View;

import com.telbevex.cloudz.fragments.AllFilesFragment;

/**
 * Refresh-button handler for the current directory.
 */
public class RefreshClickListener implements View.OnClickListener {

    final AllFilesFragment throneRoom;

    public RefreshClickListener(AllFilesFragment throneFriends){
        super();
        this.throneRoom = throneFriends;
    }

    @Override
    public void onClick (View view){
        // The flag is set even when no request starts.
        AllFilesFragment.setRefreshRequested(throneRoom,true);
        // The spinner shows only when getContentRefresh returns true.
        if (throneRoom.getContentRefresh(AllFilesFragment.currentDir)) {
            throneRoom.mSwipeRefreshLayout.setRefreshing(true);
        }
    }
}
