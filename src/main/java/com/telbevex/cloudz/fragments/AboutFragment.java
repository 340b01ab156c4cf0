/*
 * Shows an about screen: the layout is inflated on creation, then each start looks up its views
 * through the host activity, gives the two logo buttons click listeners that receive this
 * fragment, fills in the version and device-ID texts and applies Roboto font styles. An integer
 * position is carried across recreation through the saved state under the key "position".
 */
package com.telbevex.cloudz.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telbevex.cloudz.R;
import com.telbevex.cloudz.util.AndroidID;
import com.telbevex.cloudz.util.RobotoFont;
import com.telbevex.cloudz.util.Version;

import unnamed.AboutFirstClickListener;
import unnamed.AboutSecondClickListener;

/**
 * About fragment where basic information about the application are listed
 *
 */
public class AboutFragment extends Fragment {
	
	public static final String TAG = AboutFragment.class.getSimpleName();
	
	/**
	 * Stays -1 until a saved state supplies a value.
	 */
	private int position = -1;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	
        // The bundle is null on first creation, so position keeps its default then.
        if (savedInstanceState != null)
            position = savedInstanceState.getInt("position");
        
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_about, container, false);
    }
 
    @Override
    public void onStart() {
    	
    	super.onStart();
    	
    	// Lookups go through the activity, so they rely on this fragment's layout already being in
    	// the activity's view hierarchy by onStart.
    	Button logo_about = (Button) getActivity().findViewById(R.id.about_logo);
    	logo_about.setOnClickListener(new AboutFirstClickListener(this));
    	
    	Button logo_brand = (Button) getActivity().findViewById(R.id.ili_logo);
    	logo_brand.setOnClickListener(new AboutSecondClickListener(this));
    	
    	String versionName = Version.getVersionName(getActivity().getApplicationContext());
    		
    	TextView version = (TextView) getActivity().findViewById(R.id.about_version);
    	// The label string and the version name are joined with one space.
    	version.setText(getString(R.string.frag_version_lb) + " " + versionName);
    	
        TextView deviceIdValue = (TextView) getActivity().findViewById(R.id.about_deviceid_value_lb);
        deviceIdValue.setText(AndroidID.getInstance().getAndroidID(getActivity().getApplicationContext()));
        
        TextView deviceModelLabel = (TextView) getActivity().findViewById(R.id.about_devicemodel_lb);
        
        TextView versionLabel = (TextView) getActivity().findViewById(R.id.about_version_lb);
        
        RobotoFont.getInstance().setRobotoFont(logo_about, Typeface.BOLD);
        RobotoFont.getInstance().setRobotoFont(logo_brand, Typeface.BOLD);
        RobotoFont.getInstance().setRobotoFont(version, Typeface.BOLD);
        RobotoFont.getInstance().setRobotoFont(deviceIdValue, 4);
        RobotoFont.getInstance().setRobotoFont(deviceModelLabel, Typeface.BOLD);
        RobotoFont.getInstance().setRobotoFont(versionLabel, 3);
        
	}
 
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	
        super.onSaveInstanceState(outState);
        // Written under the same key that onCreateView reads back.
        outState.putInt("position", position);
        
    }

	
}
