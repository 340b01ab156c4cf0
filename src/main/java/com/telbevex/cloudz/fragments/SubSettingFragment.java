/*
 * Base for settings detail screens, holding a changed flag that subclasses maintain and a required
 * saveSettings hook that persists pending changes.
 */
package com.telbevex.cloudz.fragments;

import android.support.v4.app.Fragment;

public abstract class SubSettingFragment
  extends Fragment
{
  private boolean settingChanged = false;
  
  public boolean isSettingChanged()
  {
    return this.settingChanged;
  }
  
  public void setSettingChanged(boolean settingChanged)
  {
    this.settingChanged = settingChanged;
  }
  
  public abstract void saveSettings();
}
