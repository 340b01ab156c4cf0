/*
 * Feeds a spinner that shows a path of directories, one AllFilesModel per level, in
 * path_navigation_spinner rows. The closed spinner and the drop-down list are built by separate
 * methods on the same layout and ViewHolder. In both, position 0 is drawn as plain text and every
 * later position gets a folder icon on its left. The closed view differs in three ways: a
 * transparent background at position 0, the Roboto font, and extra bottom padding on devices whose
 * has_menu_key resource is true.
 */
package com.telbevex.cloudz.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.telbevex.cloudz.R;
import com.telbevex.cloudz.model.guest.AllFilesModel;
import com.telbevex.cloudz.util.RobotoFont;

import java.util.List;

public class AllFilesNavigationSpinnerAdapter extends ArrayAdapter<AllFilesModel> implements SpinnerAdapter {

	public static final String TAG = AllFilesNavigationSpinnerAdapter.class.getSimpleName();

	private List<AllFilesModel> directories;
	private Context context;

	public AllFilesNavigationSpinnerAdapter(Context context, int resource,
			List<AllFilesModel> directories) {
		super(context, resource, directories);
		this.directories = directories;
		this.context = context;
	}

	/**
	 * Both observer methods are left empty, so observers handed to this adapter are not recorded
	 * and data-change notifications reach none of them.
	 */
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
	}

	public int getCount() {
		return directories.size();
	}

	public AllFilesModel getItem(int position) {
		return directories.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public boolean hasStableIds() {
		return false;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		TextView text = null;

		if (convertView == null) {

			final LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(
					R.layout.path_navigation_spinner, parent, false);

			if (convertView != null) {
				ViewHolder viewHolder = new ViewHolder();
				text = (TextView) convertView.findViewById(R.id.dir_name);
				viewHolder.dir_name = text;

                // The text size is in scaled pixels, while the padding below is in raw pixels.
                text.setTextSize(16.0f);

                if (context.getResources().getBoolean(R.bool.has_menu_key)) {
                    text.setPadding(0 , 0 , 0 ,10);
                }

				convertView.setTag(viewHolder);

				RobotoFont.getInstance().setRobotoFont(text,
                        1);

			}

		} else {
			final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			text = viewHolder.dir_name;
		}

		if (convertView != null) {
			final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			final AllFilesModel item = directories.get(position);

			convertView.setTag(viewHolder);

			if (text != null) {

				text.setText(item.getItem_name());

				// Both branches set the drawable and the background, so a recycled row does not
				// keep the icon or colour of another position. Example: the row used for position
				// 2, reused for position 0, loses its folder icon and turns transparent.
				if (position == 0) {
					text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					text.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
				} else {

					Drawable icon = context.getResources().getDrawable(
							R.drawable.folder);

					text.setCompoundDrawablesWithIntrinsicBounds(icon, null,
							null, null);

                    text.setBackgroundColor(getContext().getResources().getColor(R.color.white_off));
				}

			}
		}

		return convertView;
	}

	/**
	 * A single view type means any recycled row can be reused for any position.
	 */
	public int getItemViewType(int position) {
		return 0;
	}

	public int getViewTypeCount() {
		return 1;
	}

	public boolean isEmpty() {
		return directories.isEmpty();
	}

	public View getDropDownView(int position, View convertView, ViewGroup parent) {

		TextView text = null;

		if (convertView == null) {

			final LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(
					R.layout.path_navigation_spinner, parent, false);

			if (convertView != null) {
				ViewHolder viewHolder = new ViewHolder();
				text = (TextView) convertView.findViewById(R.id.dir_name);
                // Drop-down rows get the same text size but neither the Roboto font nor the
                // menu-key padding of the closed view.
                text.setTextSize(16.0f);
				viewHolder.dir_name = text;
				convertView.setTag(viewHolder);
			}

		} else {
			final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			text = viewHolder.dir_name;
		}

		if (convertView != null) {
			final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			final AllFilesModel item = directories.get(position);

			convertView.setTag(viewHolder);

			if (text != null) {

				text.setText(item.getItem_name());

				// Here position 0 keeps the white_off background like the other rows; only the
				// missing icon sets it apart.
				if (position == 0) {
					text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    text.setBackgroundColor(getContext().getResources().getColor(R.color.white_off));
				} else {

					Drawable icon = context.getResources().getDrawable(
							R.drawable.folder);
					text.setCompoundDrawablesWithIntrinsicBounds(icon, null,
							null, null);

                    text.setBackgroundColor(getContext().getResources().getColor(R.color.white_off));
				}

			}
		}

		return convertView;

	}

	public class ViewHolder {

		public TextView dir_name;
	}
}
