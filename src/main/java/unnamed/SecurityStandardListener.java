package unnamed;

import android.widget.CompoundButton;

import com.telbevex.cloudz.fragments.SecurityFragment;

public class SecurityStandardListener implements CompoundButton.OnCheckedChangeListener {
    
    final SecurityFragment frament;
    
    public SecurityStandardListener(SecurityFragment frament) {
        this.frament = frament;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        
        if(buttonView.isChecked()){
            
            // Checked selects standard and unchecked selects maximum. This is the inverse of
            // SecurityMaximumListener, so both switches map to one level.
            SecurityFragment.setSecurityLevel2(frament, "standard");
        }else{
            
            SecurityFragment.setSecurityLevel2(frament, "maximum");
        }
        
        // Views are refreshed from the stored level, then the changed flag is recomputed.
        SecurityFragment.invokeUpdateSecurityViews(frament, SecurityFragment.getSecurityLevel2(frament));
        SecurityFragment.invokeUpdateSettingChanged(frament);

    }

}
