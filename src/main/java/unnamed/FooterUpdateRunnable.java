/*
 * Decides, once the list has laid out, whether it needs to scroll. If the last adapter row is
 * visible and its bottom fits within the list height, all content fits; the footer is then removed
 * and the fragment is marked not scrollable. Otherwise the fragment is marked scrollable. Nothing
 * happens when the item count is 0.
 */
package unnamed;

import com.telbevex.cloudz.fragments.AllFilesFragment;

public class FooterUpdateRunnable implements Runnable {

    final AllFilesFragment fragment;

    public FooterUpdateRunnable(AllFilesFragment fragment){
        super();
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if(AllFilesFragment.getItemsCount(fragment)!=0) {
            // The last child is the lowest visible row; with a list height of 800 and that row's
            // bottom at 620, the content fits.
            if ((AllFilesFragment.getFilesListView(fragment).getLastVisiblePosition() == AllFilesFragment.getFilesListView(fragment).getAdapter().getCount() - 1) &&
                    (AllFilesFragment.getFilesListView(fragment).getChildAt(AllFilesFragment.getFilesListView(fragment).getChildCount() - 1).getBottom() <= AllFilesFragment.getFilesListView(fragment).getHeight())) {
                if (AllFilesFragment.getFooterView(fragment) != null)
                    AllFilesFragment.getFilesListView(fragment).removeFooterView(AllFilesFragment.getFooterView(fragment));
                AllFilesFragment.getFilesAdapter(fragment).notifyDataSetChanged();
                AllFilesFragment.setListScrollable(fragment,false);
            } else {
                AllFilesFragment.setListScrollable(fragment,true);
            }
        }
    }
}
