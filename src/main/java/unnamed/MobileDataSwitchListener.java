/*
 * Checked-change handler that ties the mobile data warning switch to the toggled switch. Checking
 * it unchecks and disables the warning switch and fades the warning layout out. Unchecking it
 * checks and re-enables the warning switch and fades the layout in.
 */
package unnamed;

import android.view.animation.Animation;
import android.widget.CompoundButton;

import com.telbevex.cloudz.fragments.MobileDataFragment;
import com.telbevex.cloudz.util.UserDataCache;

public class MobileDataSwitchListener implements CompoundButton.OnCheckedChangeListener {

    final MobileDataFragment fragment;
    
    public MobileDataSwitchListener(MobileDataFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // The warning switch is set before the comparison below, so the change check sees the
        // forced value.
        MobileDataFragment.getMobileDataWarningSwitch(fragment).setChecked(!isChecked);
        MobileDataFragment.getMobileDataWarningSwitch(fragment).setEnabled(!isChecked);

        Animation animation = isChecked ? MobileDataFragment.getFadeOutAnimation(fragment) : MobileDataFragment.getFadeInAnimation(fragment);
        MobileDataFragment.getWarningLayout(fragment).startAnimation(animation);

        // Compared against the stored wifi-only and warning values. For example, stored wifi-only
        // false with the switch now checked gives true.
        boolean hasChanged = MobileDataFragment.isWifiOnly(fragment) != MobileDataFragment.getWifiOnlySwitch(fragment).isChecked() || MobileDataFragment.isMobileDataWarningActivated(fragment) != MobileDataFragment.getMobileDataWarningSwitch(fragment).isChecked();
        fragment.setSettingChanged(hasChanged);

        //reset when show again warning
        UserDataCache.getInstance().setMobileDataWarningPresented(false);
    }
}
