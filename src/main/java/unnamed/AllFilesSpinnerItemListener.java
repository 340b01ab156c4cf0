package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.telbevex.cloudz.fragments.AllFilesFragment;
import com.telbevex.cloudz.model.guest.AllFilesModel;

/**
 * Spinner handler that opens the chosen directory from the navigation list.
 */
public class AllFilesSpinnerItemListener implements AdapterView.OnItemSelectedListener {

    final AllFilesFragment throneRoom;

    public AllFilesSpinnerItemListener(AllFilesFragment throneFriends){
        super();
        this.throneRoom = throneFriends;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Position 0 is ignored entirely, so neither currentDir nor the stored position changes.
        if(i>0) {
            AllFilesFragment.currentDir = ((AllFilesModel) AllFilesFragment.getNavigationList(throneRoom).get(i));
            AllFilesFragment.setNavigationPosition(throneRoom, i);
            throneRoom.getContentRefresh(AllFilesFragment.currentDir);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
