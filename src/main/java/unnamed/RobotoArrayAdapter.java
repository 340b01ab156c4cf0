/*
 * String array adapter for the security question screen that applies the Roboto font helper, with
 * style 1, to each row and each dropdown row. Both kinds of view are produced by the base
 * adapter's getView.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telbevex.cloudz.activity.SecurityQuestionActivity;
import com.telbevex.cloudz.util.RobotoFont;

import java.util.List;

public class RobotoArrayAdapter extends ArrayAdapter<String>
{
    final SecurityQuestionActivity activity;

    public RobotoArrayAdapter(SecurityQuestionActivity activity, Context context, int textViewResourceId, List<String> objects)
    {
        super(context, textViewResourceId, objects);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The cast requires the row view to be a TextView; any other view type throws
        // ClassCastException.
        TextView textView = (TextView) super.getView(position, convertView, parent);
        RobotoFont.getInstance().setRobotoFont(textView, 1);
        return textView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        // Dropdown rows are also built with getView rather than the base getDropDownView. They
        // then get 10 pixels of left and right padding and 20 pixels of top and bottom padding.
        TextView textView = (TextView) super.getView(position, convertView, parent);
        textView.setPadding(10, 20, 10, 20);
        RobotoFont.getInstance().setRobotoFont(textView, 1);
        return textView;
    }
}
