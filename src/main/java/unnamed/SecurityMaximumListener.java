/*
 * Checked-change handler for the maximum-security option. Checked sets the fragment's level to
 * "maximum" and unchecked sets it to "standard"; the handler then refreshes the security views and
 * updates the changed state.
 */
package unnamed;

import android.widget.CompoundButton;

import com.telbevex.cloudz.fragments.SecurityFragment;

public class SecurityMaximumListener implements CompoundButton.OnCheckedChangeListener {
    
    final SecurityFragment fragment;
    
    public SecurityMaximumListener(SecurityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if(buttonView.isChecked()){
            
            SecurityFragment.setSecurityLevel(fragment, "maximum");
        }else{
            
            SecurityFragment.setSecurityLevel(fragment, "standard");
        }
        
        // Reads the level back from the fragment, so the views receive exactly the value just
        // stored.
        SecurityFragment.invokeUpdateSecurityViews(fragment, SecurityFragment.getSecurityLevel(fragment));
        SecurityFragment.invokeUpdateSettingChanged(fragment);

    }

}
