/*
 * Lets the user pick how many recent files to keep with a seek bar from 0 to 200, and clear the
 * recent list with a button. initViews loads the stored limit into both recentFilesLimit and
 * selectedLimit. The seek bar listener can change selectedLimit through setSelectedLimit and call
 * checkSettingChanged, which compares the two values and sets the inherited changed flag. Saving
 * writes selectedLimit through RecentFilesManager, shows a notification dialog and clears the
 * flag.
 */
package com.telbevex.cloudz.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telbevex.cloudz.R;
import com.telbevex.cloudz.alerts.AlertManager;
import com.telbevex.cloudz.storage.RecentFilesManager;
import com.telbevex.cloudz.storage.StorageManager;
import com.telbevex.cloudz.util.RobotoFont;

import unnamed.ClearRecentClickListener;
import unnamed.RecentSeekBarListener;

/**
 * The recent settings fragment class
 * 
 */
public class RecentSettingsFragment extends SubSettingFragment {

	public static final String TAG = RecentSettingsFragment.class
			.getSimpleName();

	/**
	 * recentFilesLimit is the stored limit loaded in initViews; selectedLimit is the value picked
	 * on the seek bar.
	 */
	private int recentFilesLimit;
	private int selectedLimit = 0;
	private int savedPosition = -1;

	public RecentSettingsFragment() {
		// Empty constructor required for fragment subclasses
	}

	/**
	 * Updates the selected file limit value
	 * 
	 * @param fragment
	 *            the fragment to update
	 * @param limit
	 *            the count of the files to show
	 * @return the given limit
	 */
	public static int setSelectedLimit(RecentSettingsFragment fragment, int limit) {
		// Returns the limit it set, so a caller can use it in the same expression.
		fragment.selectedLimit = limit;
		return limit;
	}

	public static void checkSettingChanged(RecentSettingsFragment fragment) {
		fragment.updateSettingChanged();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		if (savedInstanceState != null) {
			savedPosition = savedInstanceState.getInt("position");
		}

		setHasOptionsMenu(true);
		return inflater.inflate(R.layout.fragment_settings_recent, container,
				false);
	}

	/**
	 * Initialize the layout objects and set their data
	 */
	private void initViews() {
		recentFilesLimit = StorageManager.getInstance(getActivity().getApplicationContext())
				.getRecentFilesLimit();
		// Both start equal, so the setting counts as unchanged until selectedLimit is changed.
		selectedLimit = recentFilesLimit;
		final Button clearRecentButton = (Button) getActivity().findViewById(
				R.id.recentClearButton);
		final SeekBar limitSeekbar = (SeekBar) getActivity().findViewById(
				R.id.recentFileLimitSeekBar);
		final TextView selectedNumber = (TextView) getActivity().findViewById(
				R.id.selectedNumberView);
		final TextView limit10Text = (TextView) getActivity().findViewById(
				R.id.recentLimit10Text);
		final TextView limit50Text = (TextView) getActivity().findViewById(
				R.id.recentLimit50Text);
		final TextView limit200Text = (TextView) getActivity().findViewById(
				R.id.recentLimit200Text);
		final TextView limitLabelText = (TextView) getActivity().findViewById(
				2131230896);

		RobotoFont.getInstance().setRobotoFont(clearRecentButton, 1);
		RobotoFont.getInstance().setRobotoFont(selectedNumber, 1);
		RobotoFont.getInstance().setRobotoFont(limit10Text, 1);
		RobotoFont.getInstance().setRobotoFont(limit50Text, 1);
		RobotoFont.getInstance().setRobotoFont(limit200Text, 1);
		RobotoFont.getInstance().setRobotoFont(limitLabelText, 1);

		// The seek bar covers 0 to 200; a stored limit of 50 puts the thumb a quarter of the way,
		// and ProgressBar clamps values above the maximum to 200.
		limitSeekbar.setMax(200);
		limitSeekbar.setProgress(recentFilesLimit);
		// Listeners are attached after setProgress, so placing the stored value does not reach
		// them.
		limitSeekbar.setOnSeekBarChangeListener(new RecentSeekBarListener(this));
		clearRecentButton.setOnClickListener(new ClearRecentClickListener(this));
	}

	@Override
	public void onStart() {
		super.onStart();
		// This runs before initViews, so it compares the values left from the previous start (both
		// 0 on the first one); initViews then resets both to the stored limit.
		updateSettingChanged();
		initViews();
	}

	/**
	 * Checks whether the settings are changed by the user or not
	 */
	private void updateSettingChanged() {
		try {
			// With a stored limit of 50, picking 120 marks the setting changed, and moving back to
			// 50 clears it again.
			if (recentFilesLimit == selectedLimit) {
				setSettingChanged(false);
			} else {
				setSettingChanged(true);
			}
		} catch (final Exception ex) {
			Log.d(TAG, "setNewSettings error " + ex.getMessage());
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt("position", savedPosition);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.menu_save:
			handled = true;
			saveSettings();
			final AlertManager dialog = new AlertManager(getActivity());
			dialog.showNotificationDialog(getString(R.string.settings_save),
					getString(R.string.settings_refresh_message),
					getString(R.string.ok_button));
			// The changed flag is cleared once the selected limit has been written.
			setSettingChanged(false);
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	public void saveSettings() {
		// Saves selectedLimit, the stored limit unless the seek bar listener has set another.
		RecentFilesManager.setRecentFilesLimit(selectedLimit, getActivity());
	}
}
