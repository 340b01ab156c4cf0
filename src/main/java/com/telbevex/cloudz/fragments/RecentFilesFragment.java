/*
 * Lists the recently opened files from RecentFilesManager, or an empty-state layout whose message
 * depends on whether a user is logged in. Clicking an item, for a logged-in user and an item of
 * type "f", stores it in UserDataModel and asks the host activity to open it by name.
 * refreshRecentListAdapter reloads the list from RecentFilesManager and can switch from the empty
 * state to the list. The fragment observes SyncManager from onStart until onDestroyView, but
 * update does nothing.
 */
package com.telbevex.cloudz.fragments;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telbevex.cloudz.R;
import com.telbevex.cloudz.adapters.AllFilesArrayAdapter;
import com.telbevex.cloudz.errorLog.ErrorManager;
import com.telbevex.cloudz.model.guest.AllFilesModel;
import com.telbevex.cloudz.model.userData.UserDataModel;
import com.telbevex.cloudz.service.SyncManager;
import com.telbevex.cloudz.storage.RecentFilesManager;
import com.telbevex.cloudz.storage.StorageManager;
import com.telbevex.cloudz.util.RobotoFont;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The quick access to recently open files list fragment class
 * 
 */
public class RecentFilesFragment extends ListFragment implements Observer {

	public static final String TAG = RecentFilesFragment.class.getSimpleName();

	private AllFilesFragment.OnFileOpenRequestListener fileOpenListener;
	private AllFilesArrayAdapter fileAdapter;
	/**
	 * Kept so refreshRecentListAdapter can find the list and empty layout later; it stays null if
	 * inflation threw.
	 */
	private View rootView;
	private int savedPosition = -1;

	public RecentFilesFragment() {
		// Empty constructor required for fragment subclasses
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		if (savedInstanceState != null) {
			savedPosition = savedInstanceState.getInt("position");
		}

		try {
			rootView = inflater.inflate(
					R.layout.recent_files_no_card_fragment, container,
					false);
			final ListView list = (ListView) rootView
					.findViewById(android.R.id.list);
			final LinearLayout emptyLayout = (LinearLayout) rootView
					.findViewById(R.id.empty);
			final TextView text = (TextView) rootView
					.findViewById(R.id.empty_recent_text);
			RobotoFont.getInstance().setRobotoFont(text, 1);
			final ImageView img = (ImageView) rootView
					.findViewById(R.id.empty_recent_img);
			if (StorageManager
					.getInstance(
							getActivity().getApplicationContext())
					.isUserSuccessfullyLogged()) {
				text.setText(getString(R.string.user_empty_recently));
			} else {
				text.setText(getString(R.string.guest_empty_recently));
			}
			setHasOptionsMenu(true);
			// With no recent files, no adapter is made and fileAdapter stays null;
			// refreshRecentListAdapter checks for that case.
			if (RecentFilesManager.getRecentOpenedFileNames(getActivity()).size() > 0) {
				fileAdapter = new AllFilesArrayAdapter(
						getActivity().getApplicationContext(), R.layout.single_file,
						RecentFilesManager.getRecentOpenedFileNames(getActivity()));
				list.setAdapter(fileAdapter);
			} else {
				list.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
			}
		} catch (final Exception ex) {
			// Any exception is logged and reported under "RecentFilesFragment>onCreateView" with
			// code "1", and the possibly partial or null rootView is still returned.
			Log.d(TAG, "onCreateView " + ex.getMessage());
			ErrorManager.getInstance(getActivity().getApplicationContext())
					.sendError(TAG + ">onCreateView", "1",
							ex.getMessage());
		}
		return rootView;
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement AllFilesFragment.OnFileOpenRequestListener;
			// otherwise attaching fails with a ClassCastException naming it.
			fileOpenListener = (AllFilesFragment.OnFileOpenRequestListener) activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFileOpenRequestListener");
		}
	}

	@Override
	public void onListItemClick(final ListView l, final View v,
			final int position, final long id) {
		getListView().setItemChecked(position, true);
		// The list is read again and indexed by the clicked position, since the list has no header
		// rows and shows the same order.
		final AllFilesModel selectedFile = RecentFilesManager
				.getRecentOpenedFileNames(getActivity()).get(position);
		final StorageManager settings = StorageManager
				.getInstance(getActivity().getApplicationContext());
		// For guests, or items whose type is not "f", the click only checks the row.
		if (settings.isUserSuccessfullyLogged()
				&& selectedFile.getType().equals("f")) {
			UserDataModel.getInstance().setFileToOpen(
					selectedFile);
			fileOpenListener.onFileOpenRequest(selectedFile
					.getItem_name());
		}
	}

	/*
	 * Reloads the adapter with the recently opened files
	 * 
	 */
	public void refreshRecentListAdapter() {
		final List<AllFilesModel> recentOpenedFileNames = RecentFilesManager
				.getRecentOpenedFileNames(getActivity());
		// A null or empty result leaves the list and adapter as they are.
		if ((recentOpenedFileNames != null) && !recentOpenedFileNames.isEmpty()) {
			// Created while the list was empty: the list gets its adapter and shows in place of the
			// empty layout.
			if (fileAdapter == null) {
				fileAdapter = new AllFilesArrayAdapter(
						getActivity().getApplicationContext(), R.layout.single_file,
						new ArrayList<AllFilesModel>());
				((ListView) rootView.findViewById(android.R.id.list)).setAdapter(fileAdapter);
				rootView.findViewById(android.R.id.list).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.empty).setVisibility(View.GONE);
			}
			// The adapter's contents are replaced: cleared, then refilled from the freshly read
			// list.
			fileAdapter.clear();
			// ArrayAdapter.addAll exists from Honeycomb (API 11); older versions add the items one
			// at a time.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				fileAdapter.addAll(recentOpenedFileNames);
				fileAdapter.notifyDataSetChanged();
			} else {
				for (final AllFilesModel name : recentOpenedFileNames) {
					fileAdapter.add(name);
					fileAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt("position", savedPosition);
	}

	@Override
	public void update(final Observable observable, final Object data) {

	}

	@Override
	public void onDestroyView() {
		// Removed here but added in onStart; java.util.Observable ignores adding an observer that
		// is already registered, so repeated onStart calls do not register it twice.
		SyncManager.getInstance().deleteObserver(this);
		super.onDestroyView();
	}

	@Override
	public void onStart() {
		SyncManager.getInstance().addObserver(this);
		super.onStart();
	}
}
