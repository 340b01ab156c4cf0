/*
 * Shows a two-option security screen (maximum or standard) and keeps the chosen level in
 * securityLevel until it is applied. onStart reads the stored level, checks the matching radio
 * button and dims the other row, then recomputes the inherited changed flag and attaches the
 * check-change listeners, which reach private state through the static accessors. The changed flag
 * is set by comparing the pending level with the one in StorageManager. Applying, from the options
 * menu or saveSettings, stores the level and refreshes the settings list. For maximum, it also
 * wipes stored keys, the recent list and the decrypted values before notifying the host activity.
 */
package com.telbevex.cloudz.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.telbevex.cloudz.R;
import com.telbevex.cloudz.alerts.AlertManager;
import com.telbevex.cloudz.model.userData.SettingsDataModel;
import com.telbevex.cloudz.model.userData.UserDataModel;
import com.telbevex.cloudz.storage.CacheManager;
import com.telbevex.cloudz.storage.StorageManager;

import unnamed.SecurityMaximumListener;
import unnamed.SecurityStandardListener;

public class SecurityFragment
  extends SubSettingFragment
{
  public static final String TAG = SecurityFragment.class.getSimpleName();
  /**
   * Pending level. "maximum" selects the maximum option and any other value is treated as
   * standard. It is loaded from storage in onStart and persisted only when applied.
   */
  private String securityLevel;
  /**
   * The host activity, cast in onAttach. It is called each time maximum security is applied.
   */
  private OnMaxSecuritySelectedListener securityListener;
  /**
   * Starts at -1 and is carried through saved instance state under the key "position".
   */
  private int position = -1;
  
  // Accessors used by the check-change listeners, which live in another package
  public static String getSecurityLevel(SecurityFragment fragment)
  {
    return fragment.securityLevel;
  }
  
  /**
   * Returns the same value it stores.
   */
  public static String setSecurityLevel(SecurityFragment fragment, String securityLevel)
  {
    fragment.securityLevel = securityLevel;
    return securityLevel;
  }
  
  /**
   * Static wrappers so code outside this class can run the private update methods.
   */
  public static void invokeUpdateSettingChanged(SecurityFragment fragment)
  {
    fragment.updateSettingChanged();
  }
  
  public static void invokeUpdateSecurityViews(SecurityFragment fragment, String securityLevel)
  {
    fragment.updateSecurityViews(securityLevel);
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // Restores position only when recreated from saved state; otherwise it keeps -1.
    if (savedInstanceState != null) {
      this.position = savedInstanceState.getInt("position");
    }
    // Without this, onOptionsItemSelected would not receive the apply action.
    setHasOptionsMenu(true);
    
    return inflater.inflate(R.layout.fragment_settings_security, container, false);
  }
  
  /**
   * Views are looked up through the activity, so the fragment must be attached and its layout
   * inflated.
   */
  private void updateSecurityViews(String securityLevel)
  {
    CompoundButton radioMax = (CompoundButton)getActivity().findViewById(R.id.radioSettingsSecurityMax);
    CompoundButton radioStd = (CompoundButton)getActivity().findViewById(R.id.radioSettingsSecurityStandard);
    
    RelativeLayout maxLevelLayout = (RelativeLayout)getActivity().findViewById(R.id.layoutSettingsSecurityMax);
    RelativeLayout standardLevelLayout = (RelativeLayout)getActivity().findViewById(R.id.layoutSettingsSecurityStandard);
    
    // A zero-duration animation with fillAfter acts as an instant, lasting opacity change: the
    // selected row shows at full opacity and the other at 40%.
    AlphaAnimation dim = new AlphaAnimation(1.0F, 0.4F);
    dim.setDuration(0L);
    dim.setFillAfter(true);
    
    AlphaAnimation show = new AlphaAnimation(0.4F, 1.0F);
    show.setDuration(0L);
    show.setFillAfter(true);
    // Any level other than "maximum" selects standard; securityLevel must not be null here.
    if (securityLevel.equals("maximum"))
    {
      radioMax.setChecked(true);
      radioStd.setChecked(false);
      maxLevelLayout.startAnimation(show);
      standardLevelLayout.startAnimation(dim);
    }
    else
    {
      radioMax.setChecked(false);
      radioStd.setChecked(true);
      maxLevelLayout.startAnimation(dim);
      standardLevelLayout.startAnimation(show);
    }
  }
  
  @Override
  public void onStart()
  {
    super.onStart();
    
    // Reloads from storage on every start, so a choice that was never applied is dropped when the
    // fragment restarts.
    this.securityLevel = StorageManager.getInstance(getActivity().getApplicationContext()).getSecurityLevel();
    updateSecurityViews(this.securityLevel);
    // Right after loading, the stored and pending values match, so this clears the changed flag.
    updateSettingChanged();
    
    CompoundButton radioStandard = (CompoundButton)getActivity().findViewById(R.id.radioSettingsSecurityStandard);
    CompoundButton radioMaximum = (CompoundButton)getActivity().findViewById(R.id.radioSettingsSecurityMax);
    // Listeners are attached after the setChecked calls above, so painting the initial state does
    // not trigger them.
    radioStandard.setOnCheckedChangeListener(new SecurityStandardListener(this));
    radioMaximum.setOnCheckedChangeListener(new SecurityMaximumListener(this));
  }
  
  private void updateSettingChanged()
  {
    try
    { 
      // For example, stored "standard" with pending "maximum" marks the setting changed; equal
      // values clear it.
      if (StorageManager.getInstance(getActivity().getApplicationContext()).getSecurityLevel().equals(this.securityLevel)) {
        setSettingChanged(false);
      } else {
        setSettingChanged(true);
      }
    }
    catch (Exception e)
    {
      // Any exception is only logged and leaves the flag as it was.
      Log.d(TAG, "setNewSettings error " + e.getMessage());
    }
  }
  
  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    
    outState.putInt("position", this.position);
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean handled = false;
    switch (item.getItemId())
    {
    // Passes an alert manager so the standard branch can show its dialog. It then recomputes the
    // flag, which is now false because stored and pending levels match.
    case R.id.action_fragment_settings_apply: 
      AlertManager alertManager = new AlertManager(getActivity());
      applySecuritySetting(alertManager);
      updateSettingChanged();
      handled = true;
      break;
    default: 
      handled = super.onOptionsItemSelected(item);
    }
    return handled;
  }
  
  @Override
  public void saveSettings()
  {
    // Passes no alert manager, so saving this way shows no dialog for the standard level.
    applySecuritySetting(null);
  }
  
  /**
   * alertManager may be null; it is used only on the standard branch.
   */
  private void applySecuritySetting(AlertManager alertManager)
  {
    StorageManager.getInstance(getActivity().getApplicationContext()).setSecurityLevel(this.securityLevel);
    SettingsDataModel.getInstance().refreshSettingsListWithSecuritySetting(getActivity());
    if (this.securityLevel.equals("maximum"))
    {
      // Maximum discards persisted user keys and the recent list and updates the cache. It also
      // clears the in-memory decrypted key and secret before the host is told.
      StorageManager.getInstance(getActivity()).deleteUserKeys();
      StorageManager.getInstance(getActivity()).deleteRecentList();
      CacheManager.updateCache(getActivity().getApplicationContext());
      UserDataModel.getInstance().setKeyDecrypted(null);
      UserDataModel.getInstance().setSecretDecrypted(null);
      
      this.securityListener.onMaxSecuritySelected();
    }
    else if (alertManager != null)
    {
      // Standard only shows a notification built from two string resources, with an empty third
      // argument.
      alertManager.showNotificationDialog(
        getString(R.string.dialog_title_maxSecurity_alert_1), 
        getString(R.string.dialog_title_maxSecurity_alert_2), "");
    }
  }
  
  @Override
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
    try
    {
      // Fails fast when attached to an activity that does not implement
      // OnMaxSecuritySelectedListener.
      this.securityListener = ((OnMaxSecuritySelectedListener)activity);
    }
    catch (ClassCastException e)
    {
      throw new ClassCastException(activity.toString() + " must implement OnSecuritySelectedListener");
    }
  }
  
  /**
   * Implemented by the host activity; called once per apply that selects maximum.
   */
  public interface OnMaxSecuritySelectedListener
  {
    void onMaxSecuritySelected();
  }
}
