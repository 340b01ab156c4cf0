/*
 * Maps fragment tags to their localized screen titles, so a caller holding a tag can look up the
 * title to show for that screen. All ten titles are read from string resources once, in the
 * constructor, and a tag with no entry yields null.
 */
package com.telbevex.cloudz.util;

import android.content.Context;

import com.telbevex.cloudz.R;
import com.telbevex.cloudz.fragments.AboutFragment;
import com.telbevex.cloudz.fragments.AllFilesFragment;
import com.telbevex.cloudz.fragments.CacheSettingsFragment;
import com.telbevex.cloudz.fragments.MobileDataFragment;
import com.telbevex.cloudz.fragments.MyAccountFragment;
import com.telbevex.cloudz.fragments.PasscodeFragment;
import com.telbevex.cloudz.fragments.RecentFilesFragment;
import com.telbevex.cloudz.fragments.RecentSettingsFragment;
import com.telbevex.cloudz.fragments.SecurityFragment;
import com.telbevex.cloudz.fragments.SettingsFragment;

import java.util.HashMap;

public class AppTitleMap {
	
	// Application titles map
	private HashMap<String, String> titles = new HashMap<String, String>();
	
	// Application titles map constructor
	public AppTitleMap(Context context){		
		// Titles are resolved through the passed context at construction, so they reflect that
		// context's configuration at that moment; a later locale change needs a new instance to
		// pick up other strings.
		this.titles.put(AllFilesFragment.TAG, context.getResources().getString(R.string.app_all_files));
		this.titles.put(SettingsFragment.TAG, context.getResources().getString(R.string.app_settings));
		this.titles.put(RecentFilesFragment.TAG, context.getResources().getString(R.string.app_recent_files));
		this.titles.put(RecentSettingsFragment.TAG, context.getResources().getString(R.string.app_recent_settings));
		this.titles.put(MyAccountFragment.TAG, context.getResources().getString(R.string.app_my_account));
		this.titles.put(SecurityFragment.TAG, context.getResources().getString(R.string.app_security));
		this.titles.put(MobileDataFragment.TAG, context.getResources().getString(R.string.app_mobile_data));
		this.titles.put(PasscodeFragment.TAG, context.getResources().getString(R.string.app_passcode));
		this.titles.put(CacheSettingsFragment.TAG, context.getResources().getString(R.string.app_cache));
		this.titles.put(AboutFragment.TAG, context.getResources().getString(R.string.app_about));
	}
	
	// Get title by fragment tag
	public String getTitleByViewTag(String viewTag){
		// getString throws rather than returning null for a missing resource, so a null result
		// here only means the tag has no entry; if two fragments shared a TAG value, the later put
		// above would win.
		if(this.titles.containsKey(viewTag)) return this.titles.get(viewTag);		
		else return null;		
	}

}
