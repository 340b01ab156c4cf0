/*
 * Lets the user choose between a limit on the number of cached files and a limit on total cache
 * size, then saves that choice. onStart builds the controls from the values in StorageManager and
 * records a text snapshot of them. After each change, checkSettingChanged compares the controls
 * with that snapshot and sets the parent class's changed flag. The listener classes reach the
 * private views, layouts and animations through the static accessors at the end, and they call
 * back into checkSettingChanged. The save menu item writes all four values at once and then asks
 * CacheManager to apply them.
 */
package com.telbevex.cloudz.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.telbevex.cloudz.R;
import com.telbevex.cloudz.alerts.AlertManager;
import com.telbevex.cloudz.storage.CacheManager;
import com.telbevex.cloudz.storage.StorageManager;

import unnamed.CacheDisabledCheckListener;
import unnamed.CacheEnabledCheckListener;
import unnamed.CacheLargeSeekBarListener;
import unnamed.CacheSmallSeekBarListener;
import unnamed.ClearCacheClickListener;

public class CacheSettingsFragment extends SubSettingFragment {

  	public static final String TAG = CacheSettingsFragment.class.getSimpleName();
  
	/**
	 * Stored in the bundle under "position" and read back in onCreateView; it stays -1 when there
	 * is no saved state.
	 */
	private int position = -1;
	private CompoundButton noLimitToggle;
	private SeekBar filesSeekBar;
	private CompoundButton sizeLimitToggle;
	private SeekBar sizeSeekBar;
	/**
	 * Both animations take no time and keep their end state, so they only set an alpha: 0.4 dims
	 * the inactive section and 1.0 restores the active one.
	 */
	private AlphaAnimation fadeIn;
	private AlphaAnimation fadeOut;
	private RelativeLayout filesLayout;
	private RelativeLayout sizeLayout;
	/**
	 * The four snapshots hold the control values as text, taken at the end of initViews, and
	 * checkSettingChanged compares against them.
	 */
	private String initialSizeLimit;
	private String initialFilesLimit;
	private String initialNoLimit;
	private String initialSizeLimitActivated;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// A null bundle means a first creation, so position keeps its default of -1.
		if (savedInstanceState != null) {
   			position = savedInstanceState.getInt("position");
   		}
		
		setHasOptionsMenu(true);
		
		return inflater.inflate(R.layout.fragment_cache_settings, container, false);
	}

	/**
	 * The views are looked up through the activity, so this must run after the fragment's layout
	 * is attached, which is why onStart calls it and onCreateView does not.
	 */
	private void initViews() {
		
		int cacheFilesNumberLimit = StorageManager.getInstance(getActivity().getApplicationContext()).getCacheFilesNumberLimit();
		int cacheSizeLimit = StorageManager.getInstance(getActivity().getApplicationContext()).getCacheSizeLimit();
		boolean cacheSizeLimitActivated = StorageManager.getInstance(getActivity().getApplicationContext()).isCacheSizeLimitActivated();
		Button deleteCacheButton = (Button)getActivity().findViewById(R.id.delete_cache_button);
		noLimitToggle = (CompoundButton)getActivity().findViewById(R.id.no_limit_toggle);
		sizeLimitToggle = (CompoundButton)getActivity().findViewById(R.id.cache_size_limit_toggle);
		filesSeekBar = (SeekBar)getActivity().findViewById(R.id.files_seekbar);
		sizeSeekBar = (SeekBar)getActivity().findViewById(R.id.size_seekbar);
		filesLayout = (RelativeLayout)getActivity().findViewById(R.id.files_layout);
		sizeLayout = (RelativeLayout)getActivity().findViewById(R.id.size_layout);
		// The files bar ranges 0 to 200 and the size bar 0 to 500, and a stored limit above either
		// maximum is shown clamped.
		filesSeekBar.setMax(200);
		sizeSeekBar.setMax(500);
		filesSeekBar.setProgress(cacheFilesNumberLimit);
		sizeSeekBar.setProgress(cacheSizeLimit);
		fadeOut = new AlphaAnimation(1.0f, 0.4f);
		fadeOut.setDuration(0);
    	fadeOut.setFillAfter(true);
		fadeIn = new AlphaAnimation(0.4f, 1.0f);
		fadeIn.setDuration(0);
    	fadeIn.setFillAfter(true);
    	// Only one section is active at a time: size limit on dims the file-count section and
    	// disables its bar, and size limit off checks the no-limit toggle, disables the size
    	// controls and dims the size section.
    	if (cacheSizeLimitActivated) {
    		noLimitToggle.setChecked(false);
    		sizeLimitToggle.setChecked(true);
    		sizeLimitToggle.setEnabled(true);
    		sizeSeekBar.setEnabled(true);
			filesSeekBar.setEnabled(false);
			filesLayout.startAnimation(fadeOut);
			sizeLayout.startAnimation(fadeIn);
    	} else {
    		noLimitToggle.setChecked(true);
    		sizeLimitToggle.setChecked(false);
    		sizeLimitToggle.setEnabled(false);
    		sizeSeekBar.setEnabled(false);
			filesLayout.startAnimation(fadeIn);
			sizeLayout.startAnimation(fadeOut);
    	}
		
		// The seek bar listeners are set after setProgress, so loading the stored values does not
		// count as a user change.
		filesSeekBar.setOnSeekBarChangeListener(new CacheSmallSeekBarListener(this));
		sizeSeekBar.setOnSeekBarChangeListener(new CacheLargeSeekBarListener(this));
		deleteCacheButton.setOnClickListener(new ClearCacheClickListener(this));
		
		// Taken after the toggles and bars are set, so the snapshot matches what is on screen and
		// a fresh screen compares as unchanged.
		this.initialFilesLimit = String.valueOf(filesSeekBar.getProgress());
		this.initialSizeLimit = String.valueOf(sizeSeekBar.getProgress());
		this.initialNoLimit = String.valueOf(noLimitToggle.isChecked());
		this.initialSizeLimitActivated = String.valueOf(sizeLimitToggle.isChecked());
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// The toggle listeners are set only after initViews has called setChecked, so those calls
		// do not reach the new listeners.
		initViews();
		checkSettingChanged();
		noLimitToggle.setOnCheckedChangeListener(new CacheEnabledCheckListener(this));
		sizeLimitToggle.setOnCheckedChangeListener(new CacheDisabledCheckListener(this));
	}
	
	/**
	 * The flag is cleared only when all four values still equal their snapshots. For example,
	 * moving the files bar from 50 to 60 and back to 50 clears it again.
	 */
	private void checkSettingChanged() {
		
		try {
			if (this.initialNoLimit.equals(String.valueOf(noLimitToggle.isChecked()))
					&& this.initialSizeLimitActivated.equals(String.valueOf(sizeLimitToggle.isChecked()))
					&& this.initialFilesLimit.equals(String.valueOf(filesSeekBar.getProgress()))
					&& this.initialSizeLimit.equals(String.valueOf(sizeSeekBar.getProgress()))) {
				setSettingChanged(false);
			} else {
				setSettingChanged(true);
			}
		} catch (Exception e) {
			Log.d(TAG, "setNewSettings error " + e.getMessage());
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("position", position);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
     	
		switch (item.getItemId()) {
    		// Saving writes the values, confirms with a dialog, and clears the flag. Other items
    		// go to the parent class.
    		case R.id.menu_item_save:
      			saveSettings();
      			new AlertManager(getActivity()).showNotificationDialog(getString(R.string.settingsSavedTitle), 
      			getString(R.string.settingsSavedMsg), getString(R.string.ok));
      			setSettingChanged(false);
      			return true;
      		default:
      			return super.onOptionsItemSelected(item);
      	}
    }
	
	@Override
	public void saveSettings() {
		// All four values are stored in one call, including the toggle that is currently inactive,
		// and then the cache is updated to match.
		StorageManager.getInstance(getActivity().getApplicationContext()).setCacheSettings(filesSeekBar.getProgress(), 
		sizeSeekBar.getProgress(), noLimitToggle.isChecked(), sizeLimitToggle.isChecked());
		CacheManager.updateCache(getActivity());
	}
	
	// Accessors used by the listener classes
	public static void checkSettingChanged(CacheSettingsFragment fragment) {
		fragment.checkSettingChanged();
	}
	
	public static CompoundButton getNoLimitToggle(CacheSettingsFragment fragment) {
		return fragment.noLimitToggle;
	}
	
	public static SeekBar getFilesSeekBar(CacheSettingsFragment fragment) {
		return fragment.filesSeekBar;
	}
	
	public static CompoundButton getSizeLimitToggle(CacheSettingsFragment fragment) {
		return fragment.sizeLimitToggle;
	}
	
	public static SeekBar getSizeSeekBar(CacheSettingsFragment fragment) {
		return fragment.sizeSeekBar;
	}
	
	/**
	 * The show animation is fadeIn, which makes a layout fully opaque. The hide animation from
	 * getHideAnimation is fadeOut, which dims to 0.4.
	 */
	public static AlphaAnimation getShowAnimation(CacheSettingsFragment fragment) {
		return fragment.fadeIn;
	}
	
	public static RelativeLayout getFilesLayout(CacheSettingsFragment fragment) {
		return fragment.filesLayout;
	}
	
	public static AlphaAnimation getHideAnimation(CacheSettingsFragment fragment) {
		return fragment.fadeOut;
	}
	
	public static RelativeLayout getSizeLayout(CacheSettingsFragment fragment) {
		return fragment.sizeLayout;
	}
}
