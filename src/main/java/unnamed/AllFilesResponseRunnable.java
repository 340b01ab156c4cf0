package unnamed;

import com.telbevex.cloudz.api.response.guest.GuestAllFilesResponse;
import com.telbevex.cloudz.fragments.AllFilesFragment;
import com.telbevex.cloudz.model.userData.UserDataModel;

/**
 * Applies a files response to the shared model, then refreshes the list and the navigation.
 */
public class AllFilesResponseRunnable implements Runnable {
    final AllFilesFragment throneRoom;
    final GuestAllFilesResponse abel;

    public AllFilesResponseRunnable(AllFilesFragment throneFriends, GuestAllFilesResponse destroyer){
        super();
        this.throneRoom = throneFriends;
        this.abel = destroyer;
    }


    @Override
    public void run() {
        // The fragment's update mode is passed along with the data to setAllFilesList.
        UserDataModel.getInstance().setAllFilesList(this.abel.getData(), AllFilesFragment.getListUpdateMode(throneRoom));
        // Loading is cleared here, but the next page is still requested only once canLoadMore is
        // set again.
        AllFilesFragment.setLoading(throneRoom, false);
        AllFilesFragment.refreshFilesList(throneRoom);
        AllFilesFragment.refreshNavigation(throneRoom);
            throneRoom.setActionBarCurrentNavigation();
            // The footer is removed only if at least one footer is attached.
            if(throneRoom.getListView().getFooterViewsCount()!=0) {
                AllFilesFragment.getFilesListView(throneRoom).removeFooterView(AllFilesFragment.getFooterView(throneRoom));
                AllFilesFragment.getFilesAdapter(throneRoom).notifyDataSetChanged();
        }
    }
}
