package com.telbevex.cloudz.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbevex.cloudz.R;
import com.telbevex.cloudz.activity.baseActivity.BaseActivity;
import com.telbevex.cloudz.alerts.AlertManager;
import com.telbevex.cloudz.api.ServerApiManager;
import com.telbevex.cloudz.api.ServerApiMethod;
import com.telbevex.cloudz.api.ServerApiRequestManager;
import com.telbevex.cloudz.api.ServerApiSyncMessage;
import com.telbevex.cloudz.api.response.login.LoginResponse;
import com.telbevex.cloudz.clouds.CloudManager;
import com.telbevex.cloudz.errorLog.ErrorManager;
import com.telbevex.cloudz.fragments.AboutFragment;
import com.telbevex.cloudz.fragments.AllFilesFragment;
import com.telbevex.cloudz.fragments.AllFilesFragment.OnFileOpenRequestListener;
import com.telbevex.cloudz.fragments.CacheSettingsFragment;
import com.telbevex.cloudz.fragments.DisplayFileFragment;
import com.telbevex.cloudz.fragments.DisplayFileFragment.OnDisplayFileFinishListener;
import com.telbevex.cloudz.fragments.DownloadFileFragment;
import com.telbevex.cloudz.fragments.DownloadFileFragment.OnCancelDownloadListener;
import com.telbevex.cloudz.fragments.DownloadFileFragment.OnDisplayFileListener;
import com.telbevex.cloudz.fragments.MobileDataFragment;
import com.telbevex.cloudz.fragments.MyAccountFragment;
import com.telbevex.cloudz.fragments.PasscodeFragment;
import com.telbevex.cloudz.fragments.PasscodeFragment.OnSetPasscodeListener;
import com.telbevex.cloudz.fragments.RecentFilesFragment;
import com.telbevex.cloudz.fragments.RecentSettingsFragment;
import com.telbevex.cloudz.fragments.SecurityFragment;
import com.telbevex.cloudz.fragments.SecurityFragment.OnMaxSecuritySelectedListener;
import com.telbevex.cloudz.fragments.SettingsFragment;
import com.telbevex.cloudz.fragments.SettingsFragment.OnSettingsSelectedListener;
import com.telbevex.cloudz.fragments.SubSettingFragment;
import com.telbevex.cloudz.model.refreshToken.RefreshTokenModel;
import com.telbevex.cloudz.model.userData.Settings;
import com.telbevex.cloudz.model.userData.SettingsDataModel;
import com.telbevex.cloudz.model.userData.UserDataModel;
import com.telbevex.cloudz.service.SyncManager;
import com.telbevex.cloudz.storage.CacheManager;
import com.telbevex.cloudz.storage.StorageManager;
import com.telbevex.cloudz.util.AppTitleMap;
import com.telbevex.cloudz.util.Constants;
import com.telbevex.cloudz.util.RobotoFont;
import com.telbevex.cloudz.util.UserDataCache;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import unnamed.ConnectivityChangeReceiver;
import unnamed.SettingsChangeYesListener;
import unnamed.SettingsChangeNoListener;
import unnamed.CustomBarBackClickListener;
import unnamed.MaximizeClickListener;
import unnamed.MinimizeClickListener;
import unnamed.PasscodeSetupCancelListener;
import unnamed.PasscodeSetupConfirmListener;

public class ContainerActivity extends BaseActivity implements
		OnFileOpenRequestListener, OnDisplayFileFinishListener,
		OnCancelDownloadListener, OnDisplayFileListener,
		OnSetPasscodeListener, OnMaxSecuritySelectedListener,
		OnSettingsSelectedListener, Observer {
	
	private static final String logTag = ContainerActivity.class.getSimpleName();
	
	/** Request code for PasscodeUnlockActivity */
	public static final int PASSCODE_UNLOCK_ACTIVITY = 3;

	// Passcode is required when resuming the activity.
	// The flag will be set to false, once the passcode was set successfully, or
	// if already the correct passcode was set
	private boolean passcodeRequired = true;

	// Flag needed to turn off passcode unlock activity so it not to appear when
	// application is in logout state
	private boolean logoutPending = false;
	
	// Flag indicating that the user data is loaded
	private static boolean userDataLoaded = false;

	// Current action bar mode
	private int actionBarMode = Constants.ACTION_BAR_MENU_FULL;

	private FragmentManager fragmentManager;
	private List<String> backStackTags = new ArrayList<String>();
	private String currentFileName = "";

	private String previousFragmentTag = "";

	private AlertManager alertManager;

	private Menu optionsMenu;
	private TextView titleView;
	
	/**
	 * Registered in onStart and unregistered in onStop, so connectivity events arrive only while
	 * the activity is visible.
	 */
	private BroadcastReceiver connectivityReceiver = new ConnectivityChangeReceiver(this);
	
	// True if resolution is tablet
    private boolean isTablet;

    // On tablets, back restores the fragment holder and title while this is set
	private boolean passcodeScreenShown = false;
	
	private ImageView emptyStateImage;
	private boolean downloadFragmentShown;
	private boolean displayFragmentShown;
	
	// Variable storing current fragment tag on top of the back stack. This tag is either added to it,
	// or removed from it, depending on if the user back navigates, or changes current fragment
	private String currentFragmentTag;

	// Accessors used by the listener classes
	public static void callRefreshActionBarTitle(ContainerActivity activity) {
		activity.refreshActionBarTitle();
	}

	public static void callPushFragment(ContainerActivity activity, Fragment fragment, String tag) {
		activity.pushFragment(fragment, tag);
	}

	public static void callShowCustomActionBar(ContainerActivity activity, String title) {
		activity.showCustomActionBar(title);
	}

	/**
	 * Returns the value it was given.
	 */
	public static boolean setPasscodeScreenShown(ContainerActivity activity, boolean passcodeScreenShown) {
		activity.passcodeScreenShown = passcodeScreenShown;
		return passcodeScreenShown;
	}

	public static FragmentManager fragmentManagerOf(ContainerActivity activity) {
		return activity.fragmentManager;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Crashlytics.start(this);

		isTablet = getResources().getBoolean(R.bool.is_tablet);
		
        if (isTablet) {
            setContentView(R.layout.activity_tablet);
        } else {
            setContentView(R.layout.activity_container);
        }
        
        if (actionBar != null) {
	        // Enable the Up button
        	actionBar.setHomeButtonEnabled(true);
        }
        
        // Set the default size of the fragment holder frame layout, if it's not a tablet layout
        if (!isTablet) {
            FrameLayout detailFrame = (FrameLayout) findViewById(R.id.detailFragmentHolder);
            detailFrame.setVisibility(View.GONE);
            
            FrameLayout frame = (FrameLayout) findViewById(R.id.switcher);
            ViewGroup.LayoutParams params = frame.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            frame.setLayoutParams(params);
        }
        
        alertManager = new AlertManager(this);
	}
	
	@Override
    protected void onStop() {
        // If the passcode lock is enabled, the passcode will be required on next
        // application start
        if (StorageManager.getInstance(getApplicationContext()).isPasscodeLockActivated()) {
            // Forces the passcode screen on the next resume, whatever the last unlock result was.
            passcodeRequired = true;
        }
        
    	// Clear stack in case of MAX level security
        if (StorageManager.getInstance(this).isSecurityLevelMaximum()) {
        	currentFileName = "";
        	cancelDownloadFragment();
        	clearFragmentStack();
        }

        SyncManager.getInstance().deleteObserver(this);
        unregisterReceiver(connectivityReceiver);
        // Reset the flag so the user data is loaded again on restart
        userDataLoaded = false;
        
        super.onStop();
    }
	
	@Override
	protected void onResume() {

		// Every fragment method here uses this field, so they only work once onResume has run.
		fragmentManager = getSupportFragmentManager();
		
		// Update cache if a file is not in use
		if (!UserDataCache.getInstance().isFileInUse()) {
			CacheManager.updateCache(this);
		}
		
		super.onResume();
	}
	
	@Override
	protected void onPostResume() {
		// If login is not valid then the fragment stack is cleared
		if (!UserDataCache.getInstance().isLoginValid()) {
			clearFragmentStack();
		} 

		UserDataCache.getInstance().setLoginValid();
		
		// A logout was requested from another screen
		if (logoutPending) {
			logout();
		}
		
		// If security level is maximum, ensure user is logged and show the root screen
		if (StorageManager.getInstance(getApplicationContext()).isSecurityLevelMaximum()) {
			// Under max security an unlogged user goes to login, unconfirmed user data is fetched
			// (the answer arrives in update), and only confirmed data shows the files screen.
			if (!StorageManager.getInstance(getApplicationContext()).isUserSuccessfullyLogged()) {
				startLoginActivity();
			} else if (!userDataLoaded) {
				ServerApiRequestManager.getInstance(getApplicationContext()).getUserData(alertManager);	
			} else {
				setHomeFragment();
			}
		} else {
			// requirePasscodeUnlock returns false when it has just started the passcode screen.
			// The login check then waits for the passcode result and the next resume.
			if (requirePasscodeUnlock()) {
				if (!ensureLoggedIn()) {
					startLoginActivity();
				}
			}
		}
		
		super.onPostResume();
	}
	
	@Override
    protected void onStart() {
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));	        
 		
        SyncManager.getInstance().addObserver(this);
        super.onStart();
    }


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		try {

			// Request code 1 is the login screen (startLoginActivity) and 2 the security question
			// screen (update). Any result code not listed finishes the activity.
			if (requestCode == 1) {
				// Result of the login activity
				switch (resultCode) {

				case 2:
					// User canceled login
					break;

				case 1:
					// Login succeeded
					logoutPending = false;
					userDataLoaded = true;
					break;
					
				case 3:
					StorageManager.getInstance(getApplicationContext()).setGuestSuccessfullyLogged(true);
					break;

				default:
					finish();
					break;
				}
				
			} else if (requestCode == 2) {

				// Result of the security question activity
				switch (resultCode) {

				case 2:
					break;

				case 1:
					userDataLoaded = true;
					break;
					
				case 4:
					logoutPending = true;
					break;

				// Any other result finishes the activity.
				default:
					finish();
					break;
				}
				
			} else if (requestCode == PASSCODE_UNLOCK_ACTIVITY) {

				// Result of the passcode unlock activity, updates the flag
				// {@link #passcodeRequired}

				if (data != null && data.hasExtra("status")) {

					int result = data.getIntExtra("status", -1);
					switch (result) {

					case PasscodeUnlockActivity.STATUS_USE_PASSCODE:
						// The passcode is set, or correct passcode was entered, hence user has a pass to go
						passcodeRequired = false;
						break;
						
					case PasscodeUnlockActivity.STATUS_NO_PASSCODE:
							// The passcode is set, or correct passcode was entered, hence user has a pass to go
							passcodeRequired = false;
							break;

					case PasscodeUnlockActivity.STATUS_LOGOUT:
						logoutPending = true;
						break;

					case PasscodeUnlockActivity.STATUS_LOCKED:
						passcodeRequired = true;
						break;
						
					case PasscodeUnlockActivity.STATUS_UNLOCKED:
						passcodeRequired = false;
						break;

					default:
						break;
					}
				} else {

					// No status returned, the passcode is not required
					passcodeRequired = false;
				}
			} 

		} catch (Exception e) {
			Log.d(logTag, "onActivityResult " + e.getMessage());
			ErrorManager.getInstance(getApplicationContext()).sendError(logTag + ">onActivityResult", "1", e.getMessage());
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The mode comes from the last setActionBar call. Modes 1 and 5 inflate no menu, and
		// optionsMenu is kept only on tablets and in download mode.
		switch (actionBarMode) {

		case Constants.ACTION_BAR_MENU_FULL:
			if (StorageManager.getInstance(getApplicationContext()).isUserSuccessfullyLogged()) { 
				if (isTablet) {
					getMenuInflater().inflate(R.menu.tablet_main, menu);
					optionsMenu = menu;
				} else {
					getMenuInflater().inflate(R.menu.main, menu);				
				}
			} else {
				if (isTablet) {
					getMenuInflater().inflate(R.menu.tablet_main_not_loggedin, menu);
					optionsMenu = menu;
				} else {
					getMenuInflater().inflate(R.menu.main_not_loggedin, menu);
				}
			}
			break;
			
		case Constants.ACTION_BAR_MENU_NAVIGATION:
			if (StorageManager.getInstance(getApplicationContext()).isUserSuccessfullyLogged()) {
				if (isTablet) {
					getMenuInflater().inflate(R.menu.tablet_main, menu);
					optionsMenu = menu;
				} else {
					getMenuInflater().inflate(R.menu.main, menu);
					// Mode 4 differs from mode 3 only on phones, where the cancel item is hidden.
					MenuItem item = menu.findItem(R.id.action_cancel);
					item.setVisible(false);
				}
			} else {
				if (isTablet) {
					getMenuInflater().inflate(R.menu.tablet_main_not_loggedin, menu);
					optionsMenu = menu;
				} else {
					getMenuInflater().inflate(R.menu.main_not_loggedin, menu);
					MenuItem item = menu.findItem(R.id.action_cancel);
					item.setVisible(false);
				}
			}
			break;
			
		case Constants.ACTION_BAR_MENU_SAVE:
			getMenuInflater().inflate(R.menu.download, menu);
			optionsMenu = menu;
			break;

		default:
			break;
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = false;

		switch (item.getItemId()) {

		case android.R.id.home:
			handleBackPressed(2);
			handled = true;
			break;
			
		case R.id.action_refresh:
			resetToAllFilesScreen();
			handled = true;
			break;

		case R.id.action_recent:
			// Selecting the screen already shown pushes nothing and leaves the action bar as it
			// is.
			if (!currentFragmentTag.equals(RecentFilesFragment.TAG)) {
				pushFragment(new RecentFilesFragment(), RecentFilesFragment.TAG);
				setActionBar(Constants.ACTION_BAR_MENU_NAVIGATION, getString(R.string.recent), true);
			}
			handled = true;
			break;
			
		case R.id.action_settings:
			if (!currentFragmentTag.equals(SettingsFragment.TAG)) {
				pushFragment(new SettingsFragment(), SettingsFragment.TAG);
				setActionBar(Constants.ACTION_BAR_MENU_NAVIGATION, getString(R.string.settings), true);
			}
			handled = true;
			break;

		// Local session state is cleared before the login screen opens.
		case R.id.action_logout:
			logout();
			startLoginActivity();
			handled = true;
			break;

		default:
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onBackPressed() {
		handleBackPressed(1);
	}
	
	private void pushFragment(Fragment fragment, String tag) {
		
		try {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.replace(R.id.switcher, fragment, tag);
			// Check if the tag was already added
			if (backStackTags != null && backStackTags.size() > 0 && tag.equals(backStackTags.get(backStackTags.size() - 1))) {
				// The fragment is already on top, do not add it again, just commit the transaction.
			} else {
				transaction.addToBackStack(null);
				// Keep track of the currently displayed fragment
				currentFragmentTag = tag;
				backStackTags.add(tag);
			}
			transaction.commit();
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		} catch (Exception e) {
        	Log.d(logTag, "setFragment " + e.getMessage());
        	ErrorManager.getInstance(getApplicationContext()).sendError(logTag + ">setFragment", "1", e.getMessage());
        }
	}
	
	private void showDetailFragment(Fragment fragment, String tag) {
		
		try {
			// Only the display and download fragments are shown here
			if (tag.equals(DisplayFileFragment.TAG) || tag.equals(DownloadFileFragment.TAG)) {
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				// Check if the fragment is displayed in a tablet layout
		        if (isTablet) {
		            transaction.replace(R.id.detailFragmentHolder, fragment, tag);
		            emptyStateImage = (ImageView) findViewById(R.id.imgEmptyState);
		            emptyStateImage.setVisibility(View.GONE);
		        } else {
		            transaction.replace(R.id.switcher, fragment, tag);
					actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		        }
				transaction.commitAllowingStateLoss();
				// Set the variable to indicate that the proper fragment is shown
				if (tag.equals(DisplayFileFragment.TAG)) {
					displayFragmentShown = true;
				} else if (tag.equals(DownloadFileFragment.TAG)) {
					downloadFragmentShown = true;
				}
			}
		} catch (Exception e) {
        	Log.d(logTag, "setFragment " + e.getMessage());
        	ErrorManager.getInstance(getApplicationContext()).sendError(logTag + ">setFragment", "1", e.getMessage());
        }
	}
	
	/**
	 * Clears the fragment stack and shows the all files screen
	 */
	private void resetToAllFilesScreen() {
		
		// Reset the opened file and show the empty state on tablets
		if (isTablet) {
			currentFileName = "";
			emptyStateImage = (ImageView) findViewById(R.id.imgEmptyState);
            emptyStateImage.setVisibility(View.VISIBLE);
		}
        // Set the current state of the all files screen
        UserDataCache.getInstance().setAllFilesFragmentInitialState(true);

		// After clearing, the tag list is empty, so the push below always adds a back stack entry
		// and makes the files screen current.
		clearFragmentStack();
		// An existing files fragment found by its tag is reused rather than created again.
		AllFilesFragment filesFragment = (AllFilesFragment) fragmentManager.findFragmentByTag(AllFilesFragment.TAG);
		if (filesFragment == null) {			
			filesFragment = new AllFilesFragment();
		}
		pushFragment(filesFragment, AllFilesFragment.TAG);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		setActionBar(Constants.ACTION_BAR_MENU_FULL, getString(R.string.all_files), false);
	}

	/**
	 * Show the files screen.
	 */
	public void setHomeFragment() {
		resetToAllFilesScreen();
	}
	
	private void showCurrentFragment() {
		// Show the current fragment again, or the files screen if it is gone
		Fragment fragment = fragmentManager.findFragmentByTag(currentFragmentTag);
		if (fragment != null) {
			pushFragment(fragment, currentFragmentTag);
			updateActionBarForTag(currentFragmentTag);
		} else {
			setHomeFragment();
		}
	}
	
	private void removeFragment(Fragment fragment) {
		if (fragment != null) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.remove(fragment);
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
			try {
				transaction.commitAllowingStateLoss();
			} catch (Exception e) {
				Log.d(logTag, e.getMessage());
			}
		}
	}
	
	private void removeAllFragments() {
		List<Fragment> fragmentsList = fragmentManager.getFragments();
        if (fragmentsList != null && fragmentsList.size() > 0) {
        	// Fragments are removed from the last to the first; null entries in the list are
        	// skipped.
        	for (int i = fragmentsList.size() - 1; i >= 0; i--) {
        		Fragment fragment = fragmentsList.get(i);
        		if (fragment != null) {
        			removeFragment(fragment);
        		}
        	}
        }
	}
	
	private void popAllBackStack() {
		// The count is read once, so exactly that many pops are tried. An immediate pop that
		// throws falls back to a queued pop.
		int backstackSize = fragmentManager.getBackStackEntryCount();
        for (int i = 0; i < backstackSize; i++) {
        	try {
        		try {
        			fragmentManager.popBackStackImmediate();
        		} catch (Exception e) {
        			fragmentManager.popBackStack();
        		}
        	} catch (Exception e) {
        		Log.d(logTag, e.getMessage());
        	}
        }
	}
	
	/**
	 * Fragments are removed, then the entries are popped, then the tag list is emptied so it
	 * matches the now empty back stack.
	 */
	private void clearFragmentStack() {
		removeAllFragments();
		popAllBackStack();
		backStackTags.clear();
	}

	private void popToRecentFiles() {
		// On tablets step back while the recent files fragment is visible
		if (isTablet) {
			RecentFilesFragment recentFilesFragment = (RecentFilesFragment) fragmentManager.findFragmentByTag(RecentFilesFragment.TAG);
			// On tablets this keeps stepping back for as long as the recent files fragment is
			// visible.
			while (recentFilesFragment != null && recentFilesFragment.isVisible()) {
				setStepBack();
			}
		} else {
			setStepBack();
		}
	}
	
	private void cancelDownloadFragment() {
		DownloadFileFragment downloadFileFragment = (DownloadFileFragment) fragmentManager.findFragmentByTag(DownloadFileFragment.TAG);
		if (downloadFileFragment != null) {
			downloadFileFragment.cancelDownload();
		}
		
	}
	
	private void removeDownloadFragment() {
		DownloadFileFragment downloadFileFragment = (DownloadFileFragment) fragmentManager.findFragmentByTag(DownloadFileFragment.TAG);
		if (downloadFileFragment != null) {
			removeFragment(downloadFileFragment);
		}
		downloadFragmentShown = false;
	}
	
	private void removeDisplayFragment() {
		DisplayFileFragment displayFileFragment = (DisplayFileFragment) fragmentManager.findFragmentByTag(DisplayFileFragment.TAG);
		if (displayFileFragment != null) {
			removeFragment(displayFileFragment);
		}
		displayFragmentShown = false;
	}
	
	public void handleBackPressed(int calledFrom) {

		try {

			if (isTablet && passcodeScreenShown) {
				refreshActionBarTitle();
			} else {
				// Phone detail fragments come first because showDetailFragment never puts them on
				// the back stack. They are removed by their flags, and the current back stack
				// screen is shown again.
				if (displayFragmentShown && !isTablet) {
					// Update the cache before leaving the displayed file
					CacheManager.updateCache(this);
					// Remove display fragment if displayed
					removeDisplayFragment();
					showCurrentFragment();
				} else if (downloadFragmentShown && !isTablet) {
					// Cancel download fragment and remove it if displayed
					cancelDownloadFragment();
					removeDownloadFragment();
					showCurrentFragment();
				} else if (currentFragmentTag.equals(RecentFilesFragment.TAG)) {
					popToRecentFiles();
				} else if (currentFragmentTag.equals(SecurityFragment.TAG)
						|| currentFragmentTag.equals(MobileDataFragment.TAG)
						|| currentFragmentTag.equals(RecentSettingsFragment.TAG)
						|| currentFragmentTag.equals(CacheSettingsFragment.TAG)) {
					SubSettingFragment subSettingFragment = (SubSettingFragment) fragmentManager.findFragmentByTag(currentFragmentTag);
					// Unsaved sub setting changes ask for confirmation first; the step back is
					// then left to the yes/no listeners.
					if (subSettingFragment.isSettingChanged()) {
						final AlertManager alertManager = new AlertManager(this);
						alertManager.showYesNoAlertNotification(getString(R.string.setting_change_yes_no_alert_message), getString(R.string.setting_change_yes_no_alert_title));
						Button noButton = alertManager.getAlertYesNoDialog().getButton(DialogInterface.BUTTON_NEGATIVE);
						alertManager.getAlertYesNoDialog().getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new SettingsChangeYesListener(this, subSettingFragment, alertManager));
						noButton.setOnClickListener(new SettingsChangeNoListener(this, alertManager));
					} else {
						setStepBack();
					}
				} else if (currentFragmentTag.equals(AllFilesFragment.TAG)) {
					AllFilesFragment fragment = (AllFilesFragment) fragmentManager.findFragmentByTag(AllFilesFragment.TAG);
					if (fragment != null) {
						// calledFrom is 1 for the hardware back key and 2 for the Up button, so
						// only the back key leaves the app from the files screen. It does so only
						// when the files fragment allows it.
						if (fragment.allowBackPressed() && calledFrom == 1) {
							cancelDownloadFragment();
							CacheManager.updateCache(this);
							finish();
						}
					}
				} else {
					// Remembered so setActionBar on phones can show the opened file name after
					// leaving the settings or recent screens.
					previousFragmentTag = currentFragmentTag;
					setStepBack();
				}
				// A null tag means the tag list was emptied by the step back, so the files screen
				// is shown instead of a blank holder.
				if (currentFragmentTag == null) {
					setHomeFragment();
				}
			}

		} catch (Exception e) {
			Log.d(logTag, "handleBackPressed " + e.getMessage());
			ErrorManager.getInstance(getApplicationContext()).sendError(logTag + ">handleBackPressed", "1", e.getMessage());
		}
	}
	
	private void refreshActionBarTitle() {
		// Shows the main holder again and ends the tablet passcode state set through
		// setPasscodeScreenShown.
		FrameLayout fragmentFrameLayout = (FrameLayout) findViewById(R.id.switcher);
		fragmentFrameLayout.setVisibility(View.VISIBLE);
		passcodeScreenShown = false;
		AppTitleMap mTitleMap = new AppTitleMap(ContainerActivity.this);
    	String title = mTitleMap.getTitleByViewTag(currentFragmentTag);
    	// About, My Account and Passcode use mode 1, the four sub settings mode 2, and every other
    	// screen mode 4.
    	if (currentFragmentTag.equals(AboutFragment.TAG)
    			|| currentFragmentTag.equals(MyAccountFragment.TAG)) {
    		setActionBar(Constants.ACTION_BAR_MENU_NONE, title, true);
    	} else if (currentFragmentTag.equals(SecurityFragment.TAG) 
    			|| currentFragmentTag.equals(MobileDataFragment.TAG) 
    			|| currentFragmentTag.equals(RecentSettingsFragment.TAG)
    			|| currentFragmentTag.equals(CacheSettingsFragment.TAG)) {
    		setActionBar(Constants.ACTION_BAR_MENU_SAVE, title, true);
    	} else if (currentFragmentTag.equals(PasscodeFragment.TAG)) {
    		setActionBar(Constants.ACTION_BAR_MENU_NONE, title, true);
    	} else {
    		setActionBar(Constants.ACTION_BAR_MENU_NAVIGATION, title, true);
    	}
    	actionBar.setDisplayShowHomeEnabled(true);
	}
	
	public void setStepBack() {
		// The tag list is updated first, so currentFragmentTag already names the screen that will
		// show when the action bar is set. super.onBackPressed then pops the matching fragment
		// manager entry.
		removeFromBackStack(currentFragmentTag);
		updateActionBarForTag(currentFragmentTag);
		super.onBackPressed();
	}
	
	private void removeFromBackStack(String tag) {
		// Check that the last backstack value matches the tag of the fragment to pop,
		// then replace the current fragment with the one on top of the stack.
		// Tag list is updated accordingly
		if (backStackTags != null && backStackTags.size() > 0) { 
			// The list changes only when its top matches the given tag; otherwise it is left as
			// is, while setStepBack still pops the fragment manager. An emptied list sets
			// currentFragmentTag to null, which handleBackPressed turns into the home screen.
			if (backStackTags.get(backStackTags.size() - 1).equals(tag)) {
				backStackTags.remove(backStackTags.size() - 1);
				if (backStackTags != null && backStackTags.size() > 0) {
					currentFragmentTag = backStackTags.get(backStackTags.size() - 1);
				} else {
					currentFragmentTag = null;
				}
			}
		}
	}
	
	private void updateActionBarForTag(String tag) {
		// Both branches set the same files action bar; a sub folder additionally restores its
		// folder navigation.
		if (tag != null && tag.equals(AllFilesFragment.TAG)) {
			AllFilesFragment fragment = (AllFilesFragment) fragmentManager.findFragmentByTag(AllFilesFragment.TAG);
			if (fragment.isRootFolder()) {
				setActionBar(Constants.ACTION_BAR_MENU_FULL, getString(R.string.all_files), false);
			} else {
				setActionBar(Constants.ACTION_BAR_MENU_FULL, getString(R.string.all_files), false);
				fragment.setActionBarCurrentNavigation();
			}
 		} else {
 			AppTitleMap mTitleMap = new AppTitleMap(this);
 			String title = mTitleMap.getTitleByViewTag(tag);
 			setActionBar(Constants.ACTION_BAR_MENU_NAVIGATION, title, true);
 		}
	}

	/**
	 * Method used for preparing the all the necessary elements for the current displayed
	 * layout, such as a proper action bar
	 * 
	 * @param actionBarMode Represents the initial action bar mode used when updating the layout
	 * @param fragmentTitle Represents the string message that should be set in the title of the 
	 * 						action bar
	 * @param homeButtonEnabled Parameter used for specifying that the action item from the top left
	 * 							corner of the action bar should be enabled
	 */
	public void setActionBar(int actionBarMode, String fragmentTitle, boolean homeButtonEnabled) {
		
		// Stored for onCreateOptionsMenu, which supportInvalidateOptionsMenu at the end triggers
		// again.
		this.actionBarMode = actionBarMode;
		actionBar.setDisplayHomeAsUpEnabled(homeButtonEnabled);
		
		if (!isTablet) {
			// On phones a null or files title shows the default custom bar, unless the user came
			// from Settings or Recent to a screen other than files. In that case the opened file
			// name is the title.
			if (fragmentTitle == null || fragmentTitle.equals(getString(R.string.all_files))) {
				if (previousFragmentTag.equals(SettingsFragment.TAG) || previousFragmentTag.equals(RecentFilesFragment.TAG)) {
					if (!currentFragmentTag.equals(AllFilesFragment.TAG)) {
						resetActionBar();
	    				actionBar.setTitle(currentFileName);
	    				RobotoFont.getInstance().setRobotoTitleActionBarDefault(this);
					} else {
						showDefaultCustomActionBar();
					}
				} else {
					showDefaultCustomActionBar();
				}
	    	} else {
	    		resetActionBar();
	    		actionBar.setTitle(fragmentTitle);
	    		RobotoFont.getInstance().setRobotoTitleActionBarDefault(this);
	    	}
		} else if (fragmentTitle != null) {
			if (fragmentTitle.equals(getString(R.string.all_files))) {
				AllFilesFragment fragment = (AllFilesFragment) fragmentManager.findFragmentByTag(AllFilesFragment.TAG);	
			    if (fragment != null && !fragment.isRootFolder()) {
					// Fragment has dropdown navigation, so the all files dropdown menu will be shown
					fragment.setActionBarCurrentNavigation();
				} else {
					// Set in tablet layout the upper dropdown navigation
		            actionBar.setCustomView(R.layout.action_bar_tablet_normal);
		        	actionBar.setDisplayShowTitleEnabled(false);
		        	actionBar.setDisplayShowCustomEnabled(true);
		        	setTabletCustomActionBar(R.layout.action_bar_tablet_normal, Constants.ACTION_BAR_MENU_FULL, fragmentTitle, actionBar.getCustomView(), actionBar);
				}
	        // Case for cancel action bar
			} else if (fragmentTitle.equals(getString(R.string.recent)) || fragmentTitle.equals(getString(R.string.settings)) 
	        		|| fragmentTitle.equals(getString(R.string.about)) || fragmentTitle.equals(getString(R.string.my_account)) 
	        		|| fragmentTitle.equals(getString(R.string.cache_settings)) || fragmentTitle.equals(getString(R.string.mobile_data_settings)) 
	        		|| fragmentTitle.equals(getString(R.string.age_recent_files_settings)) || fragmentTitle.equals(getString(R.string.security_settings))) {
            	// Transition between fragments 
				actionBar.setCustomView(R.layout.action_bar_tablet_cancel);
            	actionBar.setDisplayShowTitleEnabled(false);
            	actionBar.setDisplayShowCustomEnabled(true);
            	setTabletCustomActionBar(R.layout.action_bar_tablet_cancel, Constants.ACTION_BAR_MENU_TITLE, fragmentTitle, actionBar.getCustomView(), actionBar);
			// Standard case
		    } else {
		    	// Show the opened file name in the tablet action bar
				View customActionView = actionBar.getCustomView();
				titleView = (TextView) customActionView.findViewById(R.id.txtTabletTitle);
				RobotoFont.getInstance().setRobotoFont(titleView, 1);
	    		titleView.setText(currentFileName);	
	    		handleMaximizeMinimizeAction(customActionView, currentFileName);
		    }
		}
		
		// Runs on every path, so title display ends enabled even where a branch above turned it
		// off.
		actionBar.setDisplayShowTitleEnabled(true);
		supportInvalidateOptionsMenu();
	}
	
	/**
	 * Method used for preparing all the action bar elements for a current resolution layout
	 * 
	 * @param actionBarLayoutId Represents the proper custom layout for this displayed action bar mode
	 * @param actionBarMode Represents the current action bar mode needed to be displayed
	 * @param fragmentTitle Represents the title of the current displayed fragment
	 * @param customActionView Represents the current custom action view of the action bar
	 * @param actionBar Represents the current action bar of the activity where this method is called
	 * 					from
	 */
	public void setTabletCustomActionBar(int actionBarLayoutId, int actionBarMode, String fragmentTitle, View customActionView, ActionBar actionBar) {
		try {
			TextView descriptionTextView;
			switch (actionBarMode) {
			// Mode 3 shows the file name only on the files screen with a file open; an empty name
			// clears the title, and any other case keeps the previous text.
			case Constants.ACTION_BAR_MENU_FULL:
				titleView = (TextView) customActionView.findViewById(R.id.txtTabletTitle);
				// Set the file name at the top of the action bar
				if (currentFragmentTag.equals(AllFilesFragment.TAG) && !currentFileName.equals("")) {
					RobotoFont.getInstance().setRobotoFont(titleView, 1);
					titleView.setText(currentFileName);	
				} else if (currentFileName.equals("")) {
					titleView.setText("");
				}
				handleMaximizeMinimizeAction(customActionView, fragmentTitle);
				break;
				
			case Constants.ACTION_BAR_MENU_TITLE:
				// Get the title of the current fragment that is displayed
				titleView = (TextView) customActionView.findViewById(R.id.txtTabletTitle);
				RobotoFont.getInstance().setRobotoFont(titleView, 1);
				titleView.setText(fragmentTitle);
				handleMaximizeMinimizeAction(customActionView, fragmentTitle);
				// If the layout has a description, show the fragment title there and the file name as title
				descriptionTextView = (TextView) customActionView.findViewById(R.id.txtTabletDescription);
				if (descriptionTextView != null) {
					RobotoFont.getInstance().setRobotoFont(descriptionTextView, 3);
					descriptionTextView.setText(fragmentTitle);	
					titleView.setText(currentFileName);
				} else {
					titleView.setText(fragmentTitle);
				}
				break;
			}
		} catch (Exception e) {
			Log.d(logTag, "setTabletCustomActionBar error " + e.getMessage());
		}
	}

	private void showDefaultCustomActionBar() {
		actionBar.setCustomView(R.layout.action_bar_portrait_normal);
    	actionBar.setDisplayShowTitleEnabled(false);
    	actionBar.setDisplayShowCustomEnabled(true);
	}
	
	private void resetActionBar() {
		actionBar.setCustomView(null);
    	actionBar.setDisplayShowTitleEnabled(true);
    	actionBar.setDisplayShowCustomEnabled(false);
	}
	
	private void showCustomActionBar(String title) {
		
		actionBar.setCustomView(R.layout.action_bar_search);
    	actionBar.setDisplayShowTitleEnabled(false);
    	actionBar.setDisplayShowCustomEnabled(true);
    	actionBar.setDisplayHomeAsUpEnabled(false);
    	actionBar.setHomeButtonEnabled(false);
    	actionBar.setDisplayUseLogoEnabled(false);
    	actionBar.setDisplayShowHomeEnabled(false);
    	
    	hideActionBarMenuItem();
    	
		TextView mTitleTextView = (TextView) actionBar.getCustomView().findViewById(R.id.txtTabletTitle);
    	RobotoFont.getInstance().setRobotoFont(mTitleTextView, 1);
   		
    	// Set title of the current fragment in case maximize action bar is displayed
    	if (title.equals(getString(R.string.recent)) || title.equals(getString(R.string.settings)) 
        		|| title.equals(getString(R.string.about)) || title.equals(getString(R.string.my_account)) 
        		|| title.equals(getString(R.string.cache_settings)) || title.equals(getString(R.string.mobile_data_settings)) 
        		|| title.equals(getString(R.string.age_recent_files_settings)) || title.equals(getString(R.string.security_settings)) 
        		|| title.equals(getString(R.string.all_files))) {
    		// Show the opened file name
    		mTitleTextView.setText(currentFileName);
    	} else {
    		// Standard case
    		mTitleTextView.setText(title);
    	}
   		
   		// Custom back click listener on the actionbar to overwrite the default back button
   		ImageButton myActionBackBtn = (ImageButton) actionBar.getCustomView().findViewById(R.id.btnActionBarBack);
   		CustomBarBackClickListener myActionBackBtnClickListener = new CustomBarBackClickListener(this);
		myActionBackBtn.setOnClickListener(myActionBackBtnClickListener);
	}
	
	private void hideActionBarMenuItem() {
		// Hide the first of the two menu items that is present
		if (optionsMenu != null) {
			MenuItem cancelItem = optionsMenu.findItem(R.id.action_dots);
			MenuItem cancelBackItem = optionsMenu.findItem(R.id.action_back);
			if (cancelItem != null) {
				cancelItem.setVisible(false);
			} else if (cancelBackItem != null) {
				cancelBackItem.setVisible(false);
			}
		}
	}

	public void handleMaximizeMinimizeAction(View customActionView, String title) {
		
		// Layouts without either button are skipped, as is a null view.
		if (customActionView != null) {
			ImageButton mMaximizeLayoutBtn = (ImageButton) customActionView.findViewById(R.id.btnMaximize);
	    	ImageButton mMinimizeLayoutBtn = (ImageButton) customActionView.findViewById(R.id.btnMinimize);
			if (mMaximizeLayoutBtn != null) {
				MaximizeClickListener mMaximizeLayoutBtnClickListener = new MaximizeClickListener(ContainerActivity.this, title);
				mMaximizeLayoutBtn.setOnClickListener(mMaximizeLayoutBtnClickListener);
			}
			if (mMinimizeLayoutBtn != null) {
				MinimizeClickListener mMinimizeLayoutBtnClickListener = new MinimizeClickListener(this);
				mMinimizeLayoutBtn.setOnClickListener(mMinimizeLayoutBtnClickListener);
			}
		}
	}

	@Override
	public void onSettingsSelected(int position) {

		// position is a place in the settings list, while getId is the setting's own id.
		Settings selectedSetting = SettingsDataModel.getInstance().getSettingsList().get(position);

		if (selectedSetting.getId() == SettingsDataModel.LOGOUT) {
			logout();
			startLoginActivity();
		} else {

			// Disabled settings are ignored. A setting with no fragment starts its activity, if it
			// has one.
			if (selectedSetting.isEnabled()) {

				// Show the setting's fragment, or start its activity if it has none
				Fragment selectedFragment = selectedSetting.getFragment(selectedSetting.getId());
				if (selectedFragment != null) {
					pushFragment(selectedFragment, selectedSetting.getFragmentTag());
					setActionBar(selectedSetting.getActionBarMenu(), selectedSetting.getTitle(), true);
				} else {
					Intent selectedActivity = selectedSetting.getIntent(this, selectedSetting.getId());
					if (selectedActivity != null) {
						startActivity(selectedActivity);
					}
				}
			}
		}

	}
	
	private void startLoginActivity() {
		// Start the login activity
		Intent intentLogin = new Intent(getApplicationContext(), LoginActivity.class);
		// Request code 1 is matched in onActivityResult as the login result.
		startActivityForResult(intentLogin, 1);
	}
	
	private void logout() {

		try {
			
			StorageManager storageManager = StorageManager
					.getInstance(ContainerActivity.this);

			// Disable the passcode setting
			storageManager.setPasscodeLockActivated(false);
			// A guest logout resets the turned-off flag, so the passcode offer appears again at
			// the next guest login.
			if (storageManager.isGuestSuccessfullyLogged()) {
				// If the logged user is guest, then the passcode set should
				// re-appear at the next guest login
				storageManager.setPasscodeLockTurnedOff(false);
			}
			
			// Logout the user
			storageManager.setUserSuccessfullyLogged(false);
			storageManager.setGuestSuccessfullyLogged(false);
			
			RefreshTokenModel.getInstance().clear();
			SettingsDataModel.getInstance().getSettingsList().clear();
			UserDataModel.getInstance().clear();
			UserDataCache.getInstance().clear();
			// Marked valid again after clearing, so the next onPostResume does not clear the stack
			// a second time.
			UserDataCache.getInstance().setLoginValid();
			CloudManager.getInstance().clear();
			
			// Show the empty state image on tablets
			if (isTablet) {
	            emptyStateImage = (ImageView) findViewById(R.id.imgEmptyState);
	            emptyStateImage.setVisibility(View.VISIBLE);
			}
			clearFragmentStack();
			
			currentFileName = "";
			
		} catch (Exception e) {
        	Log.d(logTag, "logout " + e.getMessage());
        	ErrorManager.getInstance(getApplicationContext()).sendError(logTag + ">logout", "1", e.getMessage());
        }
	}
	
	private boolean ensureLoggedIn() {

		boolean result = true;
		if (StorageManager.getInstance(getApplicationContext()).isGuestSuccessfullyLogged()) {
			// On each resume the home fragment will be loaded only in case the user is Guest
			if (fragmentManager.getBackStackEntryCount() == 0) {
				setHomeFragment();
			}
		} else if (StorageManager.getInstance(getApplicationContext()).isUserSuccessfullyLogged()) {
			if (fragmentManager.getBackStackEntryCount() == 0) {
				// Loads the user data 
				if (!ServerApiRequestManager.getInstance(getApplicationContext()).getUserData(alertManager)) {
					// If the user data request was not started, go to files
					setHomeFragment();
				}
			}
		} else {
			// Not logged in, reset the login process
			result = false;
		}
		
		return result;
	}
	
	private boolean requirePasscodeUnlock() {

		// Returns false only when it started the passcode screen, whose result comes back under
		// PASSCODE_UNLOCK_ACTIVITY.
		boolean result = true;
		if (StorageManager.getInstance(getApplicationContext()).isPasscodeLockActivated()
				&& passcodeRequired) {
			Intent intent = new Intent(getApplicationContext(), PasscodeUnlockActivity.class);
			intent.putExtra("requestCode", PasscodeUnlockActivity.REQUEST_CHECK);
			startActivityForResult(intent, PASSCODE_UNLOCK_ACTIVITY);
			result = false;
		}

		return result;
	}
	
	private void showPasscodeSetupDialog() {
		
		// Check if the passcode lock was turned off
		if (StorageManager.getInstance(getApplicationContext()).isPasscodeLockTurnedOff()) {

			// Set the flag on false, so it will not show it
			// more than once
			StorageManager.getInstance(getApplicationContext()).setPasscodeLockTurnedOff(false);
			
			// Refresh the passcode item in the settings list
			SettingsDataModel.getInstance().refreshSettingsListWithPasscodeSetting(getApplicationContext());

			// Allow the user to set the passcode if wanted
			new AlertDialog.Builder(this)

			.setMessage(getString(R.string.passcode_pop_dialog_text))

			.setTitle(getString(R.string.passcode_pop_dialog_title))

			.setCancelable(false).setPositiveButton(getString(R.string.passcode_pop_dialog_button_ok), new PasscodeSetupConfirmListener(this))

			.setNegativeButton(getString(R.string.passcode_pop_dialog_button_no), new PasscodeSetupCancelListener(this)).show();
		}
	}
	
	@Override
	public void onMaxSecuritySelected() {
		//after security question selection, reload the user data to show files
		userDataLoaded = false;
		setHomeFragment();
		ServerApiRequestManager.getInstance(getApplicationContext()).getUserData(alertManager);
	}

	@Override
	public void onFileOpenRequest(String fileName) {

		// Stored before setActionBar, which reads currentFileName for the title.
		this.currentFileName = fileName;
		
		// Cancel the current download task and remove its fragment
		cancelDownloadFragment();
		removeDownloadFragment();
		
		CacheManager.updateCache(this);
		
        if (isTablet) {
			setActionBar(Constants.ACTION_BAR_MENU_NAVIGATION, fileName, true);
        } else {
			setActionBar(Constants.ACTION_BAR_MENU_NONE, fileName, true);        	
        }
		
		DownloadFileFragment downloadFileFragment = new DownloadFileFragment();
		showDetailFragment(downloadFileFragment, DownloadFileFragment.TAG);
	}

	@Override
	public void onDisplayFile(String fileName) {

		if (isTablet) {
			RecentFilesFragment recentFilesFragment = (RecentFilesFragment) fragmentManager.findFragmentByTag(RecentFilesFragment.TAG);
			if (recentFilesFragment != null) {
				recentFilesFragment.refreshRecentListAdapter();
			}	
		}
		
		// Remove the download fragment
		removeDownloadFragment();
		
		// An existing display fragment is reused rather than created again.
		DisplayFileFragment displayFileFragment = (DisplayFileFragment) fragmentManager.findFragmentByTag(DisplayFileFragment.TAG);
		if (displayFileFragment == null) {
			displayFileFragment = new DisplayFileFragment();
		}
		if (isTablet) {
            setActionBar(Constants.ACTION_BAR_MENU_NAVIGATION, fileName, true);
        } else {
            setActionBar(Constants.ACTION_BAR_MENU_NONE, fileName, true);
        }
		showDetailFragment(displayFileFragment, DisplayFileFragment.TAG);
	}

	@Override
	public void onCancelDownload() {
		
		// Reset the opened file on tablets
		if (isTablet) {
			// titleView holds the tablet title view last set by setActionBar or
			// setTabletCustomActionBar.
			titleView.setText("");
            currentFileName = "";
            AllFilesFragment allFilesFragment = (AllFilesFragment) fragmentManager.findFragmentByTag(AllFilesFragment.TAG);
            allFilesFragment.openedFileName = "";
            emptyStateImage = (ImageView) findViewById(R.id.imgEmptyState);
            emptyStateImage.setVisibility(View.VISIBLE);
        }
		// Cancel the current download task and remove its fragment
		cancelDownloadFragment();		
		removeDownloadFragment();
		showCurrentFragment();
	}
	
	/**
	 * On setting the passcode in the passcode settings fragment, or on setting the passcode when the user decides 
	 * that the passcode setting was not set previously
	 */
	@Override
	public void onSetPasscode(Bundle bundle) {
		
		// Ignored while a logout is pending; the bundle's "request" value is passed on as the
		// request code.
		if (!logoutPending) {
			Intent intent = new Intent(this.getApplicationContext(), PasscodeUnlockActivity.class);
			intent.putExtra("requestCode", bundle.getInt("request"));
			startActivityForResult(intent, ContainerActivity.PASSCODE_UNLOCK_ACTIVITY);
		}
	}

	@Override
	public void onDisplayFinish() {
		// Tablets keep the display fragment and show the empty state; phones remove it and return
		// to the current screen.
		if (isTablet) {
            currentFileName = "";
            titleView.setText("");
            emptyStateImage = (ImageView) findViewById(R.id.imgEmptyState);
            emptyStateImage.setVisibility(View.VISIBLE);
        } else {
        	removeDisplayFragment();
            showCurrentFragment();
        }
	}

	@Override
	public void update(Observable observable, Object data) {
		// Messages come from SyncManager, which this activity observes only between onStart and
		// onStop.
		if (data instanceof ServerApiSyncMessage) {
			ServerApiSyncMessage response = (ServerApiSyncMessage) data;
			if (response.getApiMethod() == ServerApiMethod.REFRESH_TOKEN) {
				// Refresh token was requested
				ServerApiRequestManager.getInstance(this).setRefreshTokenRequestIsInQueue(false);
				// Check if the request was successful
				if (response.getMessageCode() == 0) {
					AlertManager alertManager = new AlertManager(this);
					LoginResponse refreshResponse = (LoginResponse) response.getWhat();
					boolean resultHasError = ErrorManager.getInstance(getApplicationContext()).isErrorOccurred(refreshResponse.getErr().getSub_err_code(), 
							refreshResponse.getErr().getErr_code(), refreshResponse.getErr().getErr_msg(), response, alertManager);
					if (!resultHasError) {
						// Update the tokens in the user session, and store the refresh token
						UserDataModel.getInstance().setTokens(refreshResponse);
						StorageManager.getInstance(getApplicationContext()).setRefreshToken(refreshResponse.getData().getRefresh_token());
						// Execute again the request that needed the refreshed token
						ServerApiManager.getInstance().execute(RefreshTokenModel.getInstance().getApiMethod(), 
								RefreshTokenModel.getInstance().getDataParams(), this);
					} else {
						// Check if refresh token has expired
						if (Integer.parseInt(refreshResponse.getErr().getSub_err_code()) == Constants.ERROR_CODE_REFRESH_TOKEN_DOESNT_EXIST) {
							// Logout and redirect to login
							logout();
							startLoginActivity();
						} else if (Integer.parseInt(refreshResponse.getErr().getErr_code()) == Constants.INTERNAL_SERVER_ERROR) {
							logout();
							startLoginActivity();
						}
					}
				}
			} else if (response.getApiMethod() == ServerApiMethod.GET_USER_DATA) {
				// User data was requested
				if (response.getMessageCode() == 0) {
					AlertManager alertManager = new AlertManager(this);
					LoginResponse userDataResponse = (LoginResponse) response.getWhat();
					boolean resultHasError = ErrorManager.getInstance(getApplicationContext()).isErrorOccurred(userDataResponse.getErr().getSub_err_code(), 
							userDataResponse.getErr().getErr_code(), userDataResponse.getErr().getErr_msg(), response, alertManager);
					// Service executes successful
					if (!resultHasError) {
						// Store the updated user data
						UserDataModel.getInstance().setResponse(userDataResponse);
						
						// Max security with user data not yet confirmed and no logout pending
						// sends the user to the security question screen under request code 2.
						// That screen's result sets userDataLoaded or logoutPending. Otherwise the
						// home screen is set only when the back stack is empty, so a resume keeps
						// the screen the user was on.
						if (StorageManager.getInstance(getApplicationContext()).isSecurityLevelMaximum() && !userDataLoaded && !logoutPending) {
							Intent intent = new Intent(getApplicationContext(), SecurityQuestionActivity.class);
							startActivityForResult(intent, 2);
							logoutPending = false;
						} else {
							if (fragmentManager.getBackStackEntryCount() == 0) {
								setHomeFragment();
								
								// Offer to set the passcode
								showPasscodeSetupDialog();
								
								// Send the the delayed error message
								ErrorManager.getInstance(this).sendErrorDelayed(alertManager);
							}
						}
					}
				}
			}
		}
	}
}
