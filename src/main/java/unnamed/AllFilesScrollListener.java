package unnamed;

import android.widget.AbsListView;

import com.telbevex.cloudz.api.ServerApiRequestManager;
import com.telbevex.cloudz.fragments.AllFilesFragment;
import com.telbevex.cloudz.model.guest.AllFilesModel;
import com.telbevex.cloudz.model.userData.UserDataModel;

/**
 * Requests the next page of files when scrolling stops near the end of the list.
 */
public class AllFilesScrollListener implements AbsListView.OnScrollListener {
    final AllFilesFragment throneRoom;

    public AllFilesScrollListener(AllFilesFragment throneFriends){
        super();
        this.throneRoom = throneFriends;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // State 0 is SCROLL_STATE_IDLE. The load starts when the last visible row is within five
        // of the count. For example, with 40 rows it starts from position 35.
        if (scrollState == 0 && (AllFilesFragment.getFilesListView(throneRoom).getLastVisiblePosition() >= (AllFilesFragment.getFilesListView(throneRoom).getCount() - 5))) {
            int len = UserDataModel.getInstance().getAllFilesList().size();
            // An empty list has no last item id to page from, so nothing is loaded.
            if ((len != 0)) {
                if (AllFilesFragment.canLoadMore(throneRoom)) {
                    String id;
                    len--;
                    // The id of the last loaded item is sent as the paging cursor.
                    id = (((AllFilesModel) UserDataModel.getInstance().getAllFilesList().get(len)).getItem_id());
                    AllFilesFragment.setLoading(throneRoom, true);
                    ServerApiRequestManager.getInstance(throneRoom.getActivity().getApplicationContext()).
                            getUserContent(AllFilesFragment.currentDir.getItem_id(), id, "f", AllFilesFragment.getContentListener(throneRoom));
                    if(AllFilesFragment.getFilesListView(throneRoom)!=null) {
                        AllFilesFragment.getFilesListView(throneRoom).addFooterView(AllFilesFragment.getFooterView(throneRoom));
                        AllFilesFragment.getFilesAdapter(throneRoom).notifyDataSetChanged();
                    }
                    // Blocks further loads until the fragment sets the flag back.
                    AllFilesFragment.setCanLoadMore(throneRoom,false);
                }
            }
        }
    }

  @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
