/*
 * Binds the cloud entries of a Clouds object to account_list rows. Each row shows the entry's name
 * and a check mark when Clouds reports that entry among the user's clouds. Row views are recycled
 * through a ViewHolder stored as the view tag. updateAdapter swaps in a new Clouds object and
 * tells the list to redraw.
 */
package com.telbevex.cloudz.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbevex.cloudz.R;
import com.telbevex.cloudz.model.clouds.Clouds;
import com.telbevex.cloudz.model.clouds.CloudsModel;
import com.telbevex.cloudz.util.RobotoFont;

import java.util.List;

public class AccountBaseAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Kept alongside its list because getView asks it whether each entry is one of the user's
     * clouds.
     */
    private Clouds clouds;
    private List<CloudsModel> cloudModels;

    public AccountBaseAdapter(final Context context,final Clouds clouds){
        this.context = context;
        this.clouds = clouds;
        // A null Clouds leaves cloudModels null, which getCount turns into zero rows and getItem
        // into null.
        if (this.clouds != null) {
            cloudModels = clouds.getClouds();
        }
    }

    public int getCount() {
        return ((cloudModels != null) ? cloudModels.size() : 0);
    }

    public Object getItem(int position) {
        return ((cloudModels != null) ? cloudModels.get(position) : null);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        TextView text = null;
        ImageView imgIcon = null;
        ImageView imgCheck = null;

        // Child views and the Roboto font are looked up only when a row is first inflated;
        // recycled rows take their views from the ViewHolder tag.
        if (convertView == null) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.account_list, parent, false);

            if (convertView != null) {
                ViewHolder viewHolder = new ViewHolder();

                text = (TextView) convertView.findViewById(R.id.textViewAccount);
                imgIcon = (ImageView) convertView.findViewById(R.id.imageViewAccounts);
                imgCheck = (ImageView) convertView.findViewById(R.id.imgCheckCloud);

                RobotoFont.getInstance().setRobotoFont(text , 2);

                viewHolder.text = text;
                viewHolder.imgIcon = imgIcon;
                viewHolder.imgCheck = imgCheck;

                convertView.setTag(viewHolder);
            }

        } else {
            final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            text = viewHolder.text;
            imgIcon = viewHolder.imgIcon;
            imgCheck = viewHolder.imgCheck;
        }

        if (convertView != null) {
            final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            final CloudsModel item = cloudModels.get(position);

            convertView.setTag(viewHolder);

            if (text != null) {
                text.setText(item.getName());
            }

            if (imgCheck != null) {
                // Both branches set visibility, so a recycled row does not keep the check mark of
                // the entry it showed before. GONE also removes the mark's space from the layout.
                if (clouds.isInUserClouds(item)) {
                    imgCheck.setVisibility(View.VISIBLE);
                } else {
                    imgCheck.setVisibility(View.GONE);
                }
            }
        }

        return convertView;
    }

    public void updateAdapter(final Clouds clouds){
        // A null argument keeps the current data, yet the list is still told to refresh.
        if (clouds != null) {
            this.clouds = clouds;
            cloudModels = clouds.getClouds();
        }
        notifyDataSetChanged();
    }

    public class ViewHolder {
        public ImageView imgIcon;
        public ImageView imgCheck;
        public TextView text;

        @SuppressWarnings("unused")
        public int id;
    }

}
