/*
 * Checked-change handler for a switch on the mobile data screen. It enables the warning switch,
 * marks the setting changed when either switch differs from the fragment's stored values, and
 * clears the cache flag that records the mobile data warning as presented.
 */
package unnamed;

import android.widget.CompoundButton;

import com.telbevex.cloudz.fragments.MobileDataFragment;
import com.telbevex.cloudz.util.UserDataCache;

public class MobileDataEnabledListener implements CompoundButton.OnCheckedChangeListener {
    
    final MobileDataFragment fragment;
    
    public MobileDataEnabledListener(MobileDataFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        
        MobileDataFragment.getMobileDataWarningSwitch(fragment).setEnabled(true);
        // Either difference is enough. Returning both switches to their stored states clears the
        // changed mark again.
        boolean hasChanged = MobileDataFragment.isWifiOnly(fragment) != MobileDataFragment.getWifiOnlySwitch(fragment).isChecked() || MobileDataFragment.isMobileDataWarningActivated(fragment) != MobileDataFragment.getMobileDataWarningSwitch(fragment).isChecked();
        fragment.setSettingChanged(hasChanged);

        UserDataCache.getInstance().setMobileDataWarningPresented(false);
        
    }
}
