/*
 * Shows a list of plain strings, one per item_spinner row, placing each string in the row's single
 * TextView. The TextView is found once when a row is inflated, then kept in a ViewHolder set as
 * the view tag, so recycled rows skip the lookup.
 */
package com.telbevex.cloudz.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telbevex.cloudz.R;

import java.util.List;

public class TextViewAdapter extends BaseAdapter {

    public static final String TAG = TextViewAdapter.class.getSimpleName();

    private Context context;
    /**
     * Stored as given, so each call sees the list's current contents.
     */
    private List<String> texts;

    public TextViewAdapter(Context context , List<String> texts) {
        this.context = context;
        this.texts  =  texts;
    }

    public int getCount() {
        return texts.size();
    }

    public Object getItem(int position) {
        return texts.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        TextView text = null;

        if (convertView == null) {

            final LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_spinner, parent, false);
            if (convertView != null) {
                ViewHolder viewHolder = new ViewHolder();

                text = (TextView) convertView.findViewById(R.id.textViewSpinnerItem);
                viewHolder.textView = text;

                convertView.setTag(viewHolder);
            }
        } else {
            final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            text = viewHolder.textView;
        }

        if (convertView != null) {
            final ViewHolder viewHolder = (ViewHolder) convertView.getTag();

            convertView.setTag(viewHolder);

            if (text != null) {
                // The text is set on every bind, so a recycled row does not keep its previous
                // string.
                text.setText(texts.get(position));
            }
        }

        return convertView;
    }


    public class ViewHolder {
        public TextView textView;
    }
}
