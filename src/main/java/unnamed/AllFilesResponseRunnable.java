/*
 * Applies a guest all-files response to the screen when run. The data is stored in the shared
 * user-data model using the fragment's update mode, loading is cleared, and then the file list,
 * navigation and action-bar selection are refreshed in that order.
 */
package unnamed;

import com.telbevex.cloudz.api.response.guest.GuestAllFilesResponse;
import com.telbevex.cloudz.fragments.AllFilesFragment;
import com.telbevex.cloudz.model.userData.UserDataModel;

public class AllFilesResponseRunnable implements Runnable {
    final AllFilesFragment fragment;
    final GuestAllFilesResponse response;

    public AllFilesResponseRunnable(AllFilesFragment fragment, GuestAllFilesResponse response){
        super();
        this.fragment = fragment;
        this.response = response;
    }


    @Override
    public void run() {
        UserDataModel.getInstance().setAllFilesList(this.response.getData(), AllFilesFragment.getListUpdateMode(fragment));
        AllFilesFragment.setLoading(fragment, false);
        AllFilesFragment.refreshFilesList(fragment);
        AllFilesFragment.refreshNavigation(fragment);
            fragment.setActionBarCurrentNavigation();
            // When the list has any footer, the fragment's footer view is removed and the adapter
            // notified so the rows redraw without it.
            if(fragment.getListView().getFooterViewsCount()!=0) {
                AllFilesFragment.getFilesListView(fragment).removeFooterView(AllFilesFragment.getFooterView(fragment));
                AllFilesFragment.getFilesAdapter(fragment).notifyDataSetChanged();
        }
    }
}
