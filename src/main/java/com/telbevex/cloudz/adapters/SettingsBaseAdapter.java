/*
 * Renders a list of Settings entries into settings_list_item rows. Each row has a title, text,
 * icon, navigation image, an optional block heading with underline, and a clickable area. When
 * StorageManager reports the maximum security level, the rows titled security level, change PIN
 * and clear clipboard are drawn in the regality colour, while all other rows use the normal
 * selection colour. Rows are recycled through a ViewHolder kept as the view tag, so each bind sets
 * colours, texts, images and visibility again.
 */
package com.telbevex.cloudz.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbevex.cloudz.R;
import com.telbevex.cloudz.model.userData.Settings;
import com.telbevex.cloudz.storage.StorageManager;
import com.telbevex.cloudz.util.RobotoFont;

import java.util.List;

public class SettingsBaseAdapter extends BaseAdapter {

    private static final String TAG = SettingsBaseAdapter.class.getSimpleName();

    private final Context context;
    /**
     * Assigned as given and read on each getCount, getItem and getView call.
     */
    private List<Settings> settings;

    public SettingsBaseAdapter(final Context context , final List<Settings> settings) {

        this.context = context;
        this.settings = settings;
    }


    public int getCount() {
        return settings.size();
    }

    public Object getItem(int position) {
        return settings.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        TextView title = null;
        TextView text = null;
        ImageView imgIcon = null;
        ImageView imgNavigation = null;
        TextView blockTitle = null;
        View underline = null;
        RelativeLayout clickElement = null;

        if (convertView == null) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.settings_list_item, parent, false);

            if (convertView != null) {
                ViewHolder viewHolder = new ViewHolder();
                title = (TextView) convertView.findViewById(R.id.title_view);
                text = (TextView) convertView.findViewById(R.id.text_view);
                imgIcon = (ImageView) convertView.findViewById(R.id.icon_view);
                imgNavigation = (ImageView) convertView.findViewById(R.id.navigation_view);
                blockTitle = (TextView) convertView.findViewById(R.id.block_title_view);
                underline = convertView.findViewById(R.id.underline_view);
                clickElement = (RelativeLayout) convertView.findViewById(R.id.click_element);

                // Title and block title fonts are set once at inflation; the text font is set on
                // every bind further down.
                RobotoFont.getInstance().setRobotoFont(title, 2);
                RobotoFont.getInstance().setRobotoFont(blockTitle, 1);

                viewHolder.title = title;
                viewHolder.text = text;
                viewHolder.imgIcon = imgIcon;
                viewHolder.imgNavigation = imgNavigation;
                viewHolder.blockTitle = blockTitle;
                viewHolder.underline = underline;
                viewHolder.clickElement = clickElement;

                convertView.setTag(viewHolder);
            }

        } else {
            final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            title = viewHolder.title;
            text = viewHolder.text;
            imgIcon = viewHolder.imgIcon;
            imgNavigation = viewHolder.imgNavigation;
            blockTitle = viewHolder.blockTitle;
            underline = viewHolder.underline;
            clickElement = viewHolder.clickElement;
        }

        if (convertView != null) {
            final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            final Settings item = settings.get(position);

            convertView.setTag(viewHolder);

            if (title != null) {

                // Matching compares the displayed title with localized string resources, so the
                // three rows are found by their text, not by their position. The StorageManager
                // check runs for every row that is bound.
                if (StorageManager.getInstance(context).isSecurityLevelMaximum()
                        && (item.getTitle().equals(context.getString(R.string.security_level)) || item.getTitle().equals(context.getString(R.string.change_pin)) || item.getTitle().equals(context.getString(R.string.clear_clipboard)))
                        ) {
                    title.setTextColor(context.getResources().getColor(R.color.regality));
                    text.setTextColor(context.getResources().getColor(R.color.regality));
                } else {
                    // This branch resets both colours, which matters when a row once shown in
                    // regality is recycled for another entry.
                    title.setTextColor(context.getResources().getColor(R.color.selection_color_text_view));
                    text.setTextColor(context.getResources().getColor(R.color.selection_color_text_view));
                }

                title.setText(item.getTitle());
            }

            if (text != null) {
                text.setText(item.getText());
                RobotoFont.getInstance().setRobotoFont(text, 2);
            }

            if (imgIcon != null) {
                // Bitmaps come ready-made from the Settings entry; nothing is decoded here.
                imgIcon.setImageBitmap(item.getImageIcon());
            }

            if (imgNavigation != null) {
                imgNavigation.setImageBitmap(item.getImageNavigation());
            }

            if (blockTitle != null) {

                // An empty block title hides both the heading and its underline; any other value
                // shows them. Example: "" gives GONE for both views, while "General" shows the
                // heading text with the underline.
                if (item.getBlockTitle().equals("")) {
                    blockTitle.setVisibility(View.GONE);
                    if (underline != null) {
                        underline.setVisibility(View.GONE);
                    }
                } else {
                    blockTitle.setVisibility(View.VISIBLE);
                    blockTitle.setText(item.getBlockTitle());
                    if (underline != null) {
                        underline.setVisibility(View.VISIBLE);
                    }
                }
            }

            if (clickElement != null) {
                // The selectable background is applied to the inner click element, not to the row
                // view itself.
                clickElement.setBackgroundResource(R.drawable.my_selectable_item_background);
            }

        }

        return convertView;
    }


    /**
     * Caches the row's child views; id is not assigned anywhere in this adapter.
     */
    public class ViewHolder {
        public ImageView imgIcon;
        public ImageView imgNavigation;
        public TextView title;
        public TextView text;
        public View underline;
        public TextView blockTitle;
        public RelativeLayout clickElement;

        @SuppressWarnings("unused")
        public int id;
    }
}
