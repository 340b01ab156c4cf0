/*
 * Lists the settings and forwards a tapped row to the host activity. On start it takes the list
 * held in SettingsDataModel. If that list is empty, it loads the user or guest set depending on
 * which login StorageManager reports; with neither, the empty list stays. The host must implement
 * OnSettingsSelectedListener, which onAttach checks. The position field is carried through saved
 * instance state.
 */
package com.telbevex.cloudz.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telbevex.cloudz.R;
import com.telbevex.cloudz.adapters.SettingsBaseAdapter;
import com.telbevex.cloudz.model.userData.Settings;
import com.telbevex.cloudz.model.userData.SettingsDataModel;
import com.telbevex.cloudz.storage.StorageManager;

import java.util.List;

public class SettingsFragment
  extends ListFragment
{
  public static final String TAG = SettingsFragment.class.getSimpleName();
  private OnSettingsSelectedListener settingsSelectedListener;
  private int position = -1;
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    if (savedInstanceState != null) {
      this.position = savedInstanceState.getInt("position");
    }
    return inflater.inflate(R.layout.fragment_settings_list, container, false);
  }
  
  @Override
  public void onStart()
  {
    super.onStart();
    List<Settings> settingsList = SettingsDataModel.getInstance().getSettingsList();
    // A user login takes precedence over a guest login when both are reported.
    if (settingsList.isEmpty()) {
      if (StorageManager.getInstance(getActivity().getApplicationContext()).isUserSuccessfullyLogged()) {
        settingsList = SettingsDataModel.getInstance().loadSettings(getActivity().getApplicationContext(), SettingsDataModel.USER_SETTINGS);
      } else if (StorageManager.getInstance(getActivity().getApplicationContext()).isGuestSuccessfullyLogged()) {
        settingsList = SettingsDataModel.getInstance().loadSettings(getActivity().getApplicationContext(), SettingsDataModel.GUEST_SETTINGS);
      }
    }
    // A null list can only come from loadSettings, since an earlier null would already have failed
    // at isEmpty.
    if (settingsList != null)
    {
      ListView lvSetting = (ListView)getActivity().findViewById(16908298);
      SettingsBaseAdapter adapter = new SettingsBaseAdapter(getActivity().getApplicationContext(), settingsList);
      // An adapter is set only when it has rows, so an empty list leaves the view's previous
      // contents in place.
      if (adapter.getCount() > 0) {
        lvSetting.setAdapter(adapter);
      }
    }
  }
  
  @Override
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
    try
    {
      this.settingsSelectedListener = ((OnSettingsSelectedListener)activity);
    }
    catch (ClassCastException e)
    {
      throw new ClassCastException(activity.toString() + " must implement OnSettingsSelectedListener");
    }
  }
  
  @Override
  public void onListItemClick(ListView l, View v, int position, long id)
  {
    // Marks the tapped row checked before passing its index to the host.
    getListView().setItemChecked(position, true);
    this.settingsSelectedListener.onSettingsSelected(position);
  }
  
  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    
    outState.putInt("position", this.position);
  }
  
  /**
   * Implemented by the host activity; it receives the zero-based row index.
   */
  public interface OnSettingsSelectedListener
  {
    void onSettingsSelected(int position);
  }
}
