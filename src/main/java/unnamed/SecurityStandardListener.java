/*
 * Checked-change handler for the standard-security option, the mirror of the maximum one. Checked
 * sets "standard" and unchecked sets "maximum"; the handler then refreshes the security views and
 * updates the changed state.
 */
package unnamed;

import android.widget.CompoundButton;

import com.telbevex.cloudz.fragments.SecurityFragment;

public class SecurityStandardListener implements CompoundButton.OnCheckedChangeListener {
    
    final SecurityFragment fragment;
    
    public SecurityStandardListener(SecurityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        
        if(buttonView.isChecked()){
            
            SecurityFragment.setSecurityLevel(fragment, "standard");
        }else{
            
            SecurityFragment.setSecurityLevel(fragment, "maximum");
        }
        
        // Reads the level back from the fragment, so the views receive exactly the value just
        // stored.
        SecurityFragment.invokeUpdateSecurityViews(fragment, SecurityFragment.getSecurityLevel(fragment));
        SecurityFragment.invokeUpdateSettingChanged(fragment);

    }

}
