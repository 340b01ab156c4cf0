/*
 * Styles the navigation spinner rows of the all-files screen on top of the base navigation
 * adapter. The closed view gets a small top padding. Drop-down rows get a white background and
 * wider padding, and both kinds get the same RobotoFont setting.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telbevex.cloudz.R;
import com.telbevex.cloudz.adapters.AllFilesNavigationSpinnerAdapter;
import com.telbevex.cloudz.fragments.AllFilesFragment;
import com.telbevex.cloudz.util.RobotoFont;

import java.util.List;

public class AllFilesSpinnerAdapter extends AllFilesNavigationSpinnerAdapter {

    /**
     * Held only to read colour resources for the drop-down rows.
     */
    final AllFilesFragment fragment;

    public AllFilesSpinnerAdapter(AllFilesFragment fragment, Context context, int textViewResourceId, List objects) {
        super(context, textViewResourceId, objects);
        this.fragment=fragment;
    }

    @Override
    public View getView(int position, View convertView,ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setPadding(0,3,0,0);
        RobotoFont.getInstance().setRobotoFont(view, 3);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        // Built from the superclass getView, not its drop-down view, so both kinds start from the
        // same row; the 3-pixel top padding from this class's getView is not applied here.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setBackgroundColor(fragment.getResources().getColor(R.color.white));
        view.setPadding(12,8,8,8);
        RobotoFont.getInstance().setRobotoFont(view, 3);
        return view;
    }
}
