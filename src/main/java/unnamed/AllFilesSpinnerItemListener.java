/*
 * Handles spinner picks on the all-files screen. Any entry after the first becomes the shared
 * current directory, its position is saved on the fragment and its content is reloaded.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.telbevex.cloudz.fragments.AllFilesFragment;

public class AllFilesSpinnerItemListener implements AdapterView.OnItemSelectedListener {

    final AllFilesFragment fragment;

    public AllFilesSpinnerItemListener(AllFilesFragment fragment){
        super();
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is ignored entirely, whereas the action-bar listener still sets the current
        // directory for it.
        if(position>0) {
            AllFilesFragment.currentDir = AllFilesFragment.getNavigationList(fragment).get(position);
            AllFilesFragment.setNavigationPosition(fragment, position);
            fragment.getContentRefresh(AllFilesFragment.currentDir);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
