/*
 * Loads the next page of the all-files list when scrolling stops near its end. The id of the last
 * loaded item is the paging point. The listener marks the fragment as loading, requests content
 * for the shared current directory, shows the footer view and clears the can-load-more flag. No
 * further request starts until the fragment sets that flag again.
 */
package unnamed;

import android.widget.AbsListView;

import com.telbevex.cloudz.api.ServerApiRequestManager;
import com.telbevex.cloudz.fragments.AllFilesFragment;
import com.telbevex.cloudz.model.userData.UserDataModel;

public class AllFilesScrollListener implements AbsListView.OnScrollListener {
    final AllFilesFragment fragment;

    public AllFilesScrollListener(AllFilesFragment fragment){
        super();
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The load starts when the last visible row is within five of the count. For example, with
        // 40 rows it starts from position 35.
        if (scrollState == SCROLL_STATE_IDLE && (AllFilesFragment.getFilesListView(fragment).getLastVisiblePosition() >= (AllFilesFragment.getFilesListView(fragment).getCount() - 5))) {
            // An empty list sends nothing, since there is no last item id to page from.
            int len = UserDataModel.getInstance().getAllFilesList().size();
            if ((len != 0)) {
                if (AllFilesFragment.canLoadMore(fragment)) {
                    String id;
                    // Turns the size into the last index; with 40 items it reads the id at index
                    // 39.
                    len--;
                    id = UserDataModel.getInstance().getAllFilesList().get(len).getItem_id();
                    AllFilesFragment.setLoading(fragment, true);
                    ServerApiRequestManager.getInstance(fragment.getActivity().getApplicationContext()).
                            getUserContent(AllFilesFragment.currentDir.getItem_id(), id, "f", AllFilesFragment.getAlertManager(fragment));
                    if(AllFilesFragment.getFilesListView(fragment)!=null) {
                        AllFilesFragment.getFilesListView(fragment).addFooterView(AllFilesFragment.getFooterView(fragment));
                        AllFilesFragment.getFilesAdapter(fragment).notifyDataSetChanged();
                    }
                    // Cleared after each request, so repeated idle events near the end don't send
                    // a second request for the same page.
                    AllFilesFragment.setCanLoadMore(fragment,false);
                }
            }
        }
    }

  @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
