/*
 * Shows a list of files and folders in drawer_item rows, each with the item's name, an icon and a
 * folder arrow. Items whose type is "d" are folders: they get the folder drawable, a folder
 * content description and a visible arrow. Every other item is a file, and its icon comes from
 * ExtensionIconMap, keyed by the part of its name after the last dot. Rows are recycled through a
 * ViewHolder kept in the view tag.
 */
package com.telbevex.cloudz.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbevex.cloudz.R;
import com.telbevex.cloudz.errorLog.ErrorManager;
import com.telbevex.cloudz.model.guest.AllFilesModel;
import com.telbevex.cloudz.util.ExtensionIconMap;
import com.telbevex.cloudz.util.RobotoFont;

import java.util.List;

public class AllFilesArrayAdapter extends ArrayAdapter<AllFilesModel> {

	private static final String TAG = AllFilesArrayAdapter.class
			.getSimpleName();

	/**
	 * The same list is handed to the ArrayAdapter superclass; getCount and getItem read it
	 * directly.
	 */
	private List<AllFilesModel> files;
	private Context context;

	public AllFilesArrayAdapter(Context context, int resource,
			List<AllFilesModel> files) {
		super(context, resource, files);
		this.files = files;
		this.context = context;
	}

	public int getCount() {
		return files.size();
	}

	public AllFilesModel getItem(int position) {
		return files.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ImageView folderArrow = null;
		TextView text = null;
		ImageView imgIcon = null;

		if (convertView == null) {
			final LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.drawer_item,
					parent, false);

			if (convertView != null) {
				ViewHolder viewHolder = new ViewHolder();

				text = (TextView) convertView.findViewById(R.id.file_name);
				imgIcon = (ImageView) convertView.findViewById(R.id.file_icon);
				folderArrow = (ImageView) convertView
						.findViewById(R.id.folder_arrow);

				RobotoFont.getInstance().setRobotoFont(text,
						1);

				viewHolder.file_name = text;
				viewHolder.file_icon = imgIcon;
				viewHolder.folder_arrow = folderArrow;

				convertView.setTag(viewHolder);
			}

		} else {
			final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			text = viewHolder.file_name;
			imgIcon = viewHolder.file_icon;
			folderArrow = viewHolder.folder_arrow;
		}

		if (convertView != null) {
			final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			final AllFilesModel item = files.get(position);

			convertView.setTag(viewHolder);

			if (text != null) {
				text.setText(item.getItem_name());
			}

			if (imgIcon != null) {
				// Icon bitmaps are decoded on every bind, including for recycled rows.
				imgIcon.setImageBitmap(getFileBitmap(item));
				if (isFolder(item)) {
                    imgIcon.setContentDescription(context.getString(R.string.folder));
                } else {
                    imgIcon.setContentDescription(context.getString(R.string.file));
                }
			}

			if (folderArrow != null) {
				if (isFolder(item)) {
					folderArrow.setVisibility(View.VISIBLE);

				} else {
					// INVISIBLE rather than GONE keeps the arrow's space in the layout on file
					// rows too.
					folderArrow.setVisibility(View.INVISIBLE);
				}

			}

            // Set on every bind, so recycled rows also carry the selectable background.
            convertView.setBackgroundResource(R.drawable.my_selectable_item_background);
		}

		return convertView;
	}

	private Bitmap getFileBitmap(AllFilesModel item) {
		Bitmap icon = null;

		if (isFolder(item)) {
			icon = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.folder);
		} else {
            icon = getExtensionIcon(item.getItem_name());
		}

		return icon;
	}

    private Bitmap getExtensionIcon(String fileName) {
        Bitmap icon = null;
        try {
            // Takes everything after the last dot. With no dot, lastIndexOf gives -1, so the whole
            // name is used. Example: "report.pdf" gives "pdf", "README" gives "README", and
            // "archive.tar.gz" gives "gz".
            String extension = fileName.substring(fileName.lastIndexOf(".")+1, fileName.length());
            icon = ExtensionIconMap.getInstance().getExtensionIcon(getContext(), extension);
        } catch (Exception e) {
            Log.d(TAG, "checkFileExtension " + e.getMessage());
            ErrorManager.getInstance(context).sendError(TAG + ">checkFileExtension", "1", e.getMessage());
            icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.unknown_type);
        }
        return icon;
    }

	private boolean isFolder(AllFilesModel item) {
		// Only the exact lowercase string "d" marks a folder; any other type counts as a file.
		return item.getType().equals("d");
	}

	public class ViewHolder {
		public ImageView file_icon;
		public ImageView folder_arrow;
		public TextView file_name;
	}

}
