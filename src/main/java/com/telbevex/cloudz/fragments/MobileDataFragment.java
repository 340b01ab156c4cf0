/*
 * Shows two switches for mobile data settings, Wi-Fi only and a mobile data warning, fills them
 * from StorageManager when the fragment starts, and writes the switch states back when the save
 * menu item is chosen. onCreateView only inflates the layout and restores the saved position. The
 * views are looked up from the activity in onStart through initViews, so the view and animation
 * fields stay null until onStart has run. The listeners attached in onStart receive this fragment
 * and can read its state through the static accessors. Saving shows a notification dialog and
 * clears the inherited changed flag.
 */
package com.telbevex.cloudz.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.telbevex.cloudz.R;
import com.telbevex.cloudz.alerts.AlertManager;
import com.telbevex.cloudz.storage.StorageManager;

import unnamed.MobileDataEnabledListener;
import unnamed.MobileDataSwitchListener;

/**
 * The mobile data settings fragment class
 * 
 */
public class MobileDataFragment extends SubSettingFragment {

	public static final String TAG = MobileDataFragment.class.getSimpleName();

	private CompoundButton wifiOnlySwitch;
	private CompoundButton mobileDataWarningSwitch;
	private RelativeLayout warningLayout;
	private AlphaAnimation fadeInAnimation;
	private AlphaAnimation fadeOutAnimation;
	private boolean wifiOnly;
	private boolean mobileDataWarningActivated;
	/**
	 * Read from and written back to the bundle under "position" but not otherwise changed here; it
	 * stays -1 when no state was restored.
	 */
	private int savedPosition = -1;

	public MobileDataFragment() {
		// Empty constructor required for fragment subclasses
	}

	/**
	 * The static accessors give code holding a fragment reference access to its private views,
	 * animations and loaded flags; the views and animations are null until initViews has run.
	 */
	public static CompoundButton getMobileDataWarningSwitch(MobileDataFragment fragment) {
		return fragment.mobileDataWarningSwitch;
	}

	public static AlphaAnimation getFadeOutAnimation(MobileDataFragment fragment) {
		return fragment.fadeOutAnimation;
	}

	public static AlphaAnimation getFadeInAnimation(MobileDataFragment fragment) {
		return fragment.fadeInAnimation;
	}

	public static RelativeLayout getWarningLayout(MobileDataFragment fragment) {
		return fragment.warningLayout;
	}

	/**
	 * wifiOnly and mobileDataWarningActivated hold the values read from storage in initViews, not
	 * the live switch states.
	 */
	public static boolean isWifiOnly(MobileDataFragment fragment) {
		return fragment.wifiOnly;
	}

	public static CompoundButton getWifiOnlySwitch(MobileDataFragment fragment) {
		return fragment.wifiOnlySwitch;
	}

	public static boolean isMobileDataWarningActivated(MobileDataFragment fragment) {
		return fragment.mobileDataWarningActivated;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (savedInstanceState != null) {
			savedPosition = savedInstanceState.getInt("position");
		}

		setHasOptionsMenu(true);
		return inflater.inflate(R.layout.fragment_settings_mobile_data,
				container, false);
	}

	/**
	 * Initialize the layout objects and set their data
	 */
	private void initViews() {
		// Views are looked up through the activity, not the fragment's own view, so this needs the
		// fragment layout to be attached already, as it is by onStart.
		wifiOnlySwitch = (CompoundButton) getActivity().findViewById(
				R.id.wifiOnlySwitch);
		mobileDataWarningSwitch = (CompoundButton) getActivity().findViewById(
				R.id.mobileDataWarningSwitch);
		warningLayout = (RelativeLayout) getActivity().findViewById(
				R.id.warning_layout);

		// Zero duration with fill-after applies alpha 0.4 at once and keeps it, dimming the
		// warning section; fadeInAnimation restores full opacity the same way.
		fadeOutAnimation = new AlphaAnimation(1, 0.4f);
		fadeOutAnimation.setDuration(0);
		fadeOutAnimation.setFillAfter(true);

		fadeInAnimation = new AlphaAnimation(0.4f, 1);
		fadeInAnimation.setDuration(0);
		fadeInAnimation.setFillAfter(true);

		/* Get the savedPreferences */
		final StorageManager settings = StorageManager
				.getInstance(getActivity().getApplicationContext());
		wifiOnly = settings.isWifiOnly();
		mobileDataWarningActivated = settings.isMobileDataWarningActivated();

		wifiOnlySwitch.setChecked(wifiOnly);
		mobileDataWarningSwitch.setChecked(mobileDataWarningActivated);
		// With Wi-Fi only stored as true, the Wi-Fi switch is checked, the warning switch is
		// disabled and its section drawn at alpha 0.4.
		mobileDataWarningSwitch.setEnabled(!wifiOnly);
		if (wifiOnly) {
			warningLayout.startAnimation(fadeOutAnimation);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		initViews();
		// Listeners are attached after initViews has set the stored states, so those setChecked
		// calls do not reach them.
		wifiOnlySwitch
				.setOnCheckedChangeListener(new MobileDataSwitchListener(this));
		mobileDataWarningSwitch
				.setOnCheckedChangeListener(new MobileDataEnabledListener(this));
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
			AlertManager dialog = new AlertManager(getActivity());
			dialog.showNotificationDialog(getString(R.string.settings_save),
					getString(R.string.settings_refresh_message),
					getString(R.string.ok_button));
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
		// Reads the live switch states rather than the loaded fields, so what the user toggled is
		// what gets stored.
		StorageManager
				.getInstance(getActivity())
				.setWifiOnly(
						wifiOnlySwitch
								.isChecked());
		StorageManager.getInstance(getActivity()).setMobileDataWarningActivated(mobileDataWarningSwitch
				.isChecked());
	}
}
