package unnamed;

import com.telbevex.cloudz.fragments.AllFilesFragment;

/**
 * Removes the loading footer and turns scrolling off when every row fits on screen.
 */
public class FooterUpdateRunnable implements Runnable {

    final AllFilesFragment throneRoom;

    public FooterUpdateRunnable(AllFilesFragment throneFriends){
        super();
        this.throneRoom = throneFriends;
    }

    @Override
    public void run() {
        // Nothing changes while the fragment has no items.
        if(AllFilesFragment.getItemsCount(throneRoom)!=0) {
            // The last adapter row must be visible and its bottom edge must lie within the list
            // height. Otherwise the list overflows and stays scrollable.
            if ((AllFilesFragment.getFilesListView(throneRoom).getLastVisiblePosition() == AllFilesFragment.getFilesListView(throneRoom).getAdapter().getCount() - 1) &&
                    (AllFilesFragment.getFilesListView(throneRoom).getChildAt(AllFilesFragment.getFilesListView(throneRoom).getChildCount() - 1).getBottom() <= AllFilesFragment.getFilesListView(throneRoom).getHeight())) {
                if (AllFilesFragment.getFooterView(throneRoom) != null)
                    AllFilesFragment.getFilesListView(throneRoom).removeFooterView(AllFilesFragment.getFooterView(throneRoom));
                AllFilesFragment.getFilesAdapter(throneRoom).notifyDataSetChanged();
                AllFilesFragment.setListScrollable(throneRoom,false);
            } else {
                AllFilesFragment.setListScrollable(throneRoom,true);
            }
        }
    }
}
