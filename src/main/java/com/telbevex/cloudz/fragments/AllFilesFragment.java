package com.telbevex.cloudz.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.telbevex.cloudz.R;
import com.telbevex.cloudz.activity.ContainerActivity;
import com.telbevex.cloudz.adapters.AllFilesArrayAdapter;
import com.telbevex.cloudz.alerts.AlertManager;
import com.telbevex.cloudz.api.ServerApiMethod;
import com.telbevex.cloudz.api.ServerApiRequestManager;
import com.telbevex.cloudz.api.ServerApiSyncMessage;
import com.telbevex.cloudz.api.response.guest.GuestAllFilesResponse;
import com.telbevex.cloudz.errorLog.ErrorManager;
import com.telbevex.cloudz.model.guest.AllFilesModel;
import com.telbevex.cloudz.model.userData.UserDataModel;
import com.telbevex.cloudz.service.SyncManager;
import com.telbevex.cloudz.storage.CacheManager;
import com.telbevex.cloudz.storage.StorageManager;
import com.telbevex.cloudz.util.Constants;
import com.telbevex.cloudz.util.NetworkUtil;
import com.telbevex.cloudz.util.RobotoFont;
import com.telbevex.cloudz.util.SystemProperties;
import com.telbevex.cloudz.util.UserDataCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import unnamed.AllFilesNavigationListener;
import unnamed.AllFilesScrollListener;
import unnamed.OpenFileDialogClickListener;
import unnamed.DismissDialogClickListener;
import unnamed.FooterUpdateRunnable;
import unnamed.AllFilesResponseRunnable;
import unnamed.AllFilesSpinnerItemListener;
import unnamed.AllFilesSpinnerAdapter;
import unnamed.RefreshClickListener;

/**
 * Browser Fragment. 
 * 
 * Represents the file browser of the application. The action bar can contain a parent folder spinner (navigation)
 * and a refresh button.
 *
 */
public class AllFilesFragment extends ListFragment implements OnRefreshListener, Observer {
	
	/**
	 * Callback definition for requesting a file to be opened
	 *
	 */
	public interface OnFileOpenRequestListener {
		
		public void onFileOpenRequest(String fileName);
		
	}
	
	/**
	 * Used as the log tag and as the prefix of the error source sent to ErrorManager.
	 */
	public static final String TAG = AllFilesFragment.class.getSimpleName();
		
	//received callback
	private OnFileOpenRequestListener fileOpenListener;
	
	private ListView listView;
	
	private AllFilesArrayAdapter fileAdapter;
	
	private int navigationState = 0;
	
	private int fileCount = 0;
	
	private int savedPosition = -1;
	
	private boolean pendingRefresh = false;
	
	private AlertManager alertManager;
	
	public static ActionBar supportActionBar;
	
	//action bar list navigation listener
	private ActionBar.OnNavigationListener navigationListener = new AllFilesNavigationListener(this);

	//loading footer shown while content is requested
	private View loadingFooter;

	//current displayed folder of the files hierarchy
	public static AllFilesModel currentDir;
	
	public String openedFileName = "";
	
	private List<AllFilesModel> fileList = new ArrayList<AllFilesModel>();
	
	//used folder stack
	private List<AllFilesModel> folderStack = new ArrayList<AllFilesModel>();
	
	private boolean dataLoaded = false;
	
	private boolean scrollToTop = false;
	
	private boolean contentLoading = false;
	
	// The scroll listener requests the next page only while this is set
	private boolean canLoadMore = true;
	
	public SwipeRefreshLayout mSwipeRefreshLayout;

	// Accessors used by the listener classes
	public static ListView getFilesListView(AllFilesFragment fragment) { return fragment.listView; }
	public static View getFooterView(AllFilesFragment fragment) { return fragment.loadingFooter; }
	public static AllFilesArrayAdapter getFilesAdapter(AllFilesFragment fragment) { return fragment.fileAdapter; }
	public static List<AllFilesModel> getNavigationList(AllFilesFragment fragment) { return fragment.folderStack; }
	public static void setLoading(AllFilesFragment fragment, boolean loading) { fragment.contentLoading = loading; }
	public static boolean getListUpdateMode(AllFilesFragment fragment) { return fragment.contentLoading; }
	public static void refreshFilesList(AllFilesFragment fragment) { fragment.updateLayoutData(); }
	public static void refreshNavigation(AllFilesFragment fragment) { fragment.updateNavigationList(); }
	public static boolean canLoadMore(AllFilesFragment fragment) { return fragment.canLoadMore; }
	public static void setCanLoadMore(AllFilesFragment fragment, boolean canLoadMore) { fragment.canLoadMore = canLoadMore; }
	public static void setListScrollable(AllFilesFragment fragment, boolean scrollable) { fragment.listView.setVerticalScrollBarEnabled(scrollable); }
	public static AlertManager getAlertManager(AllFilesFragment fragment) { return fragment.alertManager; }
	public static void setNavigationPosition(AllFilesFragment fragment, int position) { fragment.navigationState = position; }
	public static void setRefreshRequested(AllFilesFragment fragment, boolean refreshRequested) { fragment.pendingRefresh = refreshRequested; }
	public static int getItemsCount(AllFilesFragment fragment) { return fragment.fileCount; }
	public static OnFileOpenRequestListener getFileOpenListener(AllFilesFragment fragment) { return fragment.fileOpenListener; }

	/**
	 * Called when a fragment is first attached to its activity. OnCreate(android.os.Bundle) 
	 * will be called after this
	 * 
	 * @param activity
	 * 			  container activity
	 */
	@Override
	public void onAttach(Activity activity){
		
		super.onAttach(activity);
		
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			// The host activity must implement OnFileOpenRequestListener. The cast fails here, at
			// attach time, rather than later on the first file click.
			fileOpenListener = (OnFileOpenRequestListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFileOpenRequestListener");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
		if (savedInstanceState != null) {
	         savedPosition = savedInstanceState.getInt("position");
	    }
		
		
		setHasOptionsMenu(true);
		alertManager = new AlertManager(this.getActivity());
		
		View root = inflater.inflate(R.layout.fragment_files, container, false);
		
		//define loading footer
		LayoutInflater footerInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		loadingFooter = footerInflater.inflate(R.layout.fragment_loading, null);
		
		// Now find the SwipeRefreshLayout to setup
        mSwipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.ptr_layout);

        // Now setup the SwipeRefreshLayout
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // We can now setup the SwipeRefreshLayout colors
		mSwipeRefreshLayout.setColorSchemeResources(R.color.color_scheme_1_1, R.color.color_scheme_1_2, R.color.color_scheme_1_3, R.color.color_scheme_1_4);

		navigationText = (TextView)root.findViewById(R.id.navigation_text);
		
		RobotoFont.getInstance().setRobotoFont(navigationText, Typeface.BOLD);
		
		listView = (ListView) root.findViewById(android.R.id.list);
		// The footer is added before setAdapter and removed right after. On older platforms,
		// addFooterView only works if a footer existed when the adapter was set, so
		// getContentRefresh depends on this step to show the loading footer later.
		listView.addFooterView(loadingFooter);
		
		
		//scroll listener only for logged in users
		if(StorageManager.getInstance(this.getActivity().getApplicationContext()).isUserSuccessfullyLogged()) {
			listView.setOnScrollListener(new AllFilesScrollListener(this));	
		}

		fileAdapter = new AllFilesArrayAdapter(this.getActivity().getApplicationContext(), R.layout.item_file, fileList);
		
		listView.setAdapter(fileAdapter);
		
		 listView.removeFooterView(loadingFooter);
		
		return(root);
	}
	
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {       
       try{
    	   getListView().setItemChecked(position, true);
    	   // The bound is checked against the model list, not the adapter, so a click on the
    	   // footer row (position == list size) is ignored.
    	   if(UserDataModel.getInstance().getAllFilesList() != null && UserDataModel.getInstance().getAllFilesList().size() > position){
    		   AllFilesModel file = UserDataModel.getInstance().getAllFilesList().get(position);
    		   // "d" entries open as folders and "f" entries open as files; any other type does
    		   // nothing.
    		   if(file.getType().equals("d")){
    			   currentDir = file;
    			   getContentRefresh(currentDir);
    		   }
    		   else{
    			   if(file.getType().equals("f")){
    				   openedFileName = file.getItem_name();
    				   UserDataModel.getInstance().setFileToOpen(file);
    				   boolean isAvailable = new SystemProperties().isSdCardAvailable();
    				   if(!isAvailable){
    					   AlertManager alert = new AlertManager(this.getActivity());
   			    		   alert.showNotificationDialog(getString(R.string.sdcard_not_available_lb), null, null);
    				   } else{
    					   boolean isPermitted = NetworkUtil.isNetworkOperationPermitted(this.getActivity(), null);
    					   if(isPermitted){
    						   fileOpenListener.onFileOpenRequest(openedFileName);						
    					   } else {
    						   //check if the file is already opened and cached
    						   long localFileSize = CacheManager.getCachedFileSize(file, getActivity());
    						   if(localFileSize > -1){
    							   final AlertManager alert = new AlertManager(this.getActivity());
	   			    			   //ask user if to use local file or to retry to open the web version
	   			    			   alert.showYesNoAlertNotification(getString(R.string.opening_file_lb), getString(R.string.local_copy_lb));
	   			    			   // The buttons are fetched only after the dialog is shown.
	   			    			   // Setting their click listeners directly replaces the dialog's
	   			    			   // default auto-dismiss, so the alert is passed to both
	   			    			   // listeners.
	   			    			   Button negativeButton = alert.getAlertYesNoDialog().getButton(AlertDialog.BUTTON_NEGATIVE);
	   		    		           Button positiveButton = alert.getAlertYesNoDialog().getButton(AlertDialog.BUTTON_POSITIVE);
	   		    		           positiveButton.setOnClickListener(new OpenFileDialogClickListener(this, alert));
	   		    		           negativeButton.setOnClickListener(new DismissDialogClickListener(this, alert));
	   		    		           
    						   }
    					   }
    				  }
    			   }
    		   }
    	   }
       } catch (Exception e){
    	  Log.d(TAG, e.getMessage());
       }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	
        super.onSaveInstanceState(outState);       
        outState.putInt("position", savedPosition);
        
    }

    @Override
    public void onDestroyView(){
    	// Pairs with addObserver in onStart. Observable ignores a duplicate add, so repeated
    	// onStart calls do not stack observers.
    	SyncManager.getInstance().deleteObserver(this);

    	super.onDestroyView();
    }
    
	/**
	 * Listener that gets called when a user swipes down
	 * 
	 */
	@Override
	public void onRefresh() {
		//the swipe has already shown the spinner, which stays only while a server call runs
		mSwipeRefreshLayout.setRefreshing(false);
		//get content only if the scroll is at top of list 
		if(listView.getFirstVisiblePosition() == 0){
			if(getContentRefresh(currentDir)) {
	 			mSwipeRefreshLayout.setRefreshing(true); 
	 		}
		}
	}    
	
	/**
	 * method called when fragment becomes visible to the user
	 * 
	 */
	@Override
    public void onStart() {
    	
    	SyncManager.getInstance().addObserver(this);
		
		//startup init
		if (UserDataCache.getInstance().isAllFilesFragmentInitialState()){
			currentDir = new AllFilesModel(this.getActivity().getApplicationContext());
			UserDataCache.getInstance().setAllFilesFragmentInitialState(false);
			getContentRefresh(currentDir);
		}
		
		//try recover last navigation
		if(navigationPath != null && !navigationPath.equals("")){
			navigationText.setText(navigationPath);
		}
		
		// Covers the case where the static folder was never set, for example when the initial
		// state had already been consumed elsewhere.
		if(currentDir == null){
			currentDir = new AllFilesModel(this.getActivity().getApplicationContext());
			getContentRefresh(currentDir);
		}
        
        super.onStart();
    }

	/**
	 * fills the list adapter with the content of the current folder
	 */
	private void updateLayoutData(){
		try{
			//properly clear the adapter in order to avoid applying 'add' after
			if(fileAdapter != null){
				// Clears first so the adds below replace the content instead of appending to the
				// previous folder's files.
				fileAdapter.clear();
			}
			List<AllFilesModel> files = UserDataModel.getInstance().getAllFilesList();
			
			if(files != null && files.size() != 0){	
				// ArrayAdapter.addAll exists only from API 11, so older devices add items one at a
				// time.
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
					fileAdapter.addAll(files);
					fileAdapter.notifyDataSetChanged();
				}else{
					for (AllFilesModel file : files){
						fileAdapter.add(file);
						fileAdapter.notifyDataSetChanged();
					}
				}
				dataLoaded = true;
				// The scroll request is consumed only when files arrive; after an empty result it
				// stays pending for the next load.
				if(scrollToTop){
					listView.setSelection(0);
					scrollToTop = false;
				}
			} 
			if(listView != null){
				listView.post(new FooterUpdateRunnable(this));
			}
			// The refresh indicator is stopped even when the folder is empty.
			mSwipeRefreshLayout.setRefreshing(false);
			
		} catch(Exception e){
			Log.d(TAG, "updateLayoutData " + e.getMessage());
			ErrorManager.getInstance(this.getActivity().getApplicationContext()).sendError(TAG + ">updateLayoutData", "1", e.getMessage());
		}
	}
	
	/**
	 * request server for new content of the given folder
	 * 
	 */
	public boolean getContentRefresh(AllFilesModel folder){
		boolean serverCallStarted = false;
		// A guest login takes precedence over a user login. With neither, no request is made and
		// false is returned.
		if(StorageManager.getInstance(this.getActivity().getApplicationContext()).isGuestSuccessfullyLogged()){
			serverCallStarted = ServerApiRequestManager.getInstance(this.getActivity().getApplicationContext()).getGuestContent(folder.getItem_id(), alertManager);
		} else {
			if(StorageManager.getInstance(this.getActivity().getApplicationContext()).isUserSuccessfullyLogged()){
				serverCallStarted = ServerApiRequestManager.getInstance(this.getActivity().getApplicationContext()).getUserContent(folder.getItem_id(), "0", "", alertManager);
				
				if(listView != null && serverCallStarted){
					// The footer is added at most once while loading; only user content gets it.
					if(listView.getFooterViewsCount() == 0){
						listView.addFooterView(loadingFooter);
						fileAdapter.notifyDataSetChanged();
					}
				}
			} 
		}
		return serverCallStarted;
	}

    //observer updates
	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof ServerApiSyncMessage) {
			ServerApiSyncMessage apiResponse = (ServerApiSyncMessage) data;
			// Successful folder-content messages, guest or user, are read as GuestAllFilesResponse.
			// A failed request or an error reply ends the loading state.
			if ((apiResponse.getApiMethod() == ServerApiMethod.GUEST_GET_FOLDER_CONTENT || apiResponse.getApiMethod() == ServerApiMethod.GET_FOLDER_CONTENT)
					&& apiResponse.getMessageCode() == 0) {
				AlertManager alertManager = new AlertManager(getActivity());
				GuestAllFilesResponse filesResp = (GuestAllFilesResponse) apiResponse.getWhat();
				if(!ErrorManager.getInstance(getActivity().getApplicationContext()).isErrorOccurred(filesResp.getErr().getSub_err_code(), filesResp.getErr().getErr_code(), filesResp.getErr().getErr_msg(), apiResponse, alertManager)){
					// fileCount is set here, before the UI update is posted.
					fileCount = filesResp.getData().size();
					// A full page of n items may have more after it; a shorter one is the folder's last.
					canLoadMore = fileCount == Integer.parseInt(getResources().getBoolean(R.bool.is_tablet) ? Constants.CONTENT_TABLET_LIMIT : Constants.CONTENT_PHONE_LIMIT);
					if (getActivity() != null) {
						AllFilesResponseRunnable filesResRunnable = new AllFilesResponseRunnable(this, filesResp);
						// The list and views may only be touched on the UI thread, so the response
						// is handed over as a runnable.
						getActivity().runOnUiThread(filesResRunnable);
					}
				} else if (!"401503".equals(filesResp.getErr().getSub_err_code())) {
					// An expired token's request is sent again after the refresh, so it stays loading
					endContentLoading();
				}
			} else if (apiResponse.getApiMethod() == ServerApiMethod.GUEST_GET_FOLDER_CONTENT || apiResponse.getApiMethod() == ServerApiMethod.GET_FOLDER_CONTENT) {
				endContentLoading();
			}
	 	}
  
	}

	/**
	 * ends the loading of a request that brings no files: the loading mode, the refresh spinner
	 * and the loading footer
	 */
	private void endContentLoading(){
		contentLoading = false;
		mSwipeRefreshLayout.setRefreshing(false);
		if(listView.getFooterViewsCount() != 0){
			listView.removeFooterView(loadingFooter);
			fileAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * go back to the last folder if applicable
	 * 
	 * @return true if the back action is allowed, false otherwise
	 */
	public boolean allowBackPressed(){
		boolean allowNavigationUp = true;
		// Item id "0" is the root, where back is always allowed. Elsewhere, if the stack is
		// non-empty, back reloads the last stacked entry and consumes the press.
		if(currentDir == null || !currentDir.getItem_id().equals("0")) {
			if(folderStack != null && folderStack.size() > 0){
				currentDir = folderStack.get(folderStack.size()-1);
				getContentRefresh(currentDir);
				allowNavigationUp = false;
			} 
		} 		
		return allowNavigationUp;
	}
	
	public boolean isRootFolder(){
		boolean rootFolder = true;
		// Root means an empty folder stack, regardless of currentDir.
		if(folderStack != null && folderStack.size() > 0){
			rootFolder = false;
		} 		
		return rootFolder;
	}
	
	/**
	 * Depth-first search that returns spinners in view-tree order.
	 */
	private List<View> findSpinners(ViewGroup viewGroup) {
	    List<View> spinners = new ArrayList<View>();
	    for (int i = 0; i < viewGroup.getChildCount(); ++i) {
	        View nextChild = viewGroup.getChildAt(i);
	        if (nextChild instanceof Spinner) {
	        	spinners.add(nextChild);
	        } else if (nextChild instanceof ViewGroup) {
	        	spinners.addAll(findSpinners((ViewGroup)nextChild));
	        }
	    }
	    return spinners;
	}
	
	private TextView navigationText;
	private Spinner navigationSpinner;
	private String navigationPath = "";
	
	/**
	 * set up while using CustomView created action bar
	 * 
	 */
	public void setActionBarCurrentNavigation() {
		ActionBar actionbar = ((ActionBarActivity) this.getActivity()).getSupportActionBar();
		
		// A non-empty stack means a subfolder is shown. Without portrait_only, the platform list
		// navigation is used; with it, a custom view holding a spinner and a refresh button is
		// used.
		if(folderStack != null && folderStack.size() > 0){
			actionbar.setCustomView(null);
			actionbar.setDisplayShowTitleEnabled(false);
    		actionbar.setDisplayHomeAsUpEnabled(true);

			if(!this.getResources().getBoolean(R.bool.portrait_only)){
    			actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        		actionbar.setListNavigationCallbacks(createNavigationAdapter(), navigationListener);
    			actionbar.setDisplayShowCustomEnabled(false);
        		setSpinnerBackground();
    		}else{
    			actionbar.setCustomView(R.layout.custom_actionbar_filenavigation_portrait);
        		actionbar.setDisplayShowCustomEnabled(true);
        		initActionBarViews(actionbar);

    			((ContainerActivity)this.getActivity()).handleMaximizeMinimizeAction(actionbar.getCustomView(), openedFileName);
    			
        		TextView fileTitle = (TextView)actionbar.getCustomView().findViewById(R.id.filetitle);
            	RobotoFont.getInstance().setRobotoFont(fileTitle, Typeface.BOLD);
            	fileTitle.setText(openedFileName);
        		
        		
        		//add custom navigation spinner
        		if (navigationSpinner!=null){
        			setupNavigationSpinner();
        		}
    		}
			
		} else {
			actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			if(!this.getResources().getBoolean(R.bool.portrait_only)){
				//setting actionbar to 'no content root' view
				actionbar.setDisplayHomeAsUpEnabled(false);
	    		actionbar.setCustomView(R.layout.custom_actionbar_nohome);
	    		actionbar.setDisplayShowTitleEnabled(false);
	    		actionbar.setDisplayShowCustomEnabled(true);
			} else {
				if(navigationState == 1 || folderStack.size() == 0){
					//setting actionbar to no content view
					actionbar.setCustomView(R.layout.custom_actionbar_nomenu);
					actionbar.setDisplayHomeAsUpEnabled(false);
		    		((ContainerActivity)this.getActivity()).setTabletCustomActionBar(R.layout.custom_actionbar_nomenu, Constants.ACTION_BAR_MENU_FULL, openedFileName, actionbar.getCustomView(), actionbar);
				}
			}
		}
		
	}
	
	/**
     * Set the background of the first spinner found in the activity's view hierarchy
     */
	private void setSpinnerBackground() {	
		// Searches from the window root so the action bar's list-navigation spinner is found; only
		// the first match is restyled.
		List<View> spinners = findSpinners((ViewGroup)getActivity().findViewById(android.R.id.content).getRootView());
	    if (spinners != null && spinners.size() > 0){
	    	Spinner sp = ((Spinner)spinners.get(0));
	    	sp.setBackgroundResource(R.drawable.spinner_background_holo_dark);
	    }    	
	}
	
   /**
    * Attach spinner adapter to the custom nav bar (spinner + btn)
    */
	private void setupNavigationSpinner() {
		navigationSpinner.setAdapter(createNavigationAdapter());
		navigationSpinner.setOnItemSelectedListener(new AllFilesSpinnerItemListener(this));
	}
	
   /**
    * Create file path navigation adapter. Custom view inside the spinner.
    */
	private SpinnerAdapter createNavigationAdapter() {
    		return(new AllFilesSpinnerAdapter(this, this.getActivity().getApplicationContext(),
    										  R.layout.browser_item_folder, 
    										  folderStack));
	}
	
	private void initActionBarViews(ActionBar actionbar) {
		View view = actionbar.getCustomView();
    	ImageButton refresh = (ImageButton) view.findViewById(R.id.btn_refresh);
    	navigationSpinner = (Spinner) view.findViewById(R.id.navigationbar);
    	refresh.setOnClickListener(new RefreshClickListener(this));
	}
	
	/**
	 * Update the folder stack and the navigation text with the path names
	 */
	private void updateNavigationList(){
		try{
			// Stack layout is [current, root placeholder, …, parent], and the path reads from
			// index 1 onward and ends at current. For example, [A, root] opening B gives index 2 =
			// size, so A is appended and index 0 becomes B: [B, root, A], shown as "root > A > B".
			// Going back to A finds A at index 2, trims to [B, root], then sets index 0: [A,
			// root].
			if(!currentDir.getItem_id().equals("0")){
				if(!folderStack.isEmpty()){
					 int index = 0;
					 for (AllFilesModel folder : folderStack) {
						//looping for last added to the stack elements until current node is found
						 if(currentDir.getItem_id().equals(folder.getItem_id())){	
							 break;
						 } else {
							 index++;
						 }
					 }
					
					 //trim the stack when the current folder is found further in the stack
					 if(index != 0){
						 if(index < folderStack.size()){
							 for (int i = folderStack.size() - 1; i>= index; i--){
								 folderStack.remove(i);
							 }
						 } else {
							 //need to keep at least one element here for navigation process
							 AllFilesModel aux = folderStack.get(0);
							 folderStack.add(aux);
						 }
						
						 folderStack.set(0, currentDir);
					 }
				} else {
					folderStack.add(0, currentDir);
				}
				//need to keep at least one element for navigation set-up, even if it is not in use
				if(folderStack.size() == 1){
					folderStack.add(new AllFilesModel(this.getActivity().getApplicationContext()));
				}
				
				String path = "";
				for(int i = 1; i < folderStack.size(); i++){
					path += folderStack.get(i).getItem_name();
					path += " > ";
				}
				path += currentDir.getItem_name();
				
				navigationText.setText(path);
				navigationPath = path;
			}
			else{
				//clear navigation stack
				folderStack.clear();
				navigationText.setText(currentDir.getItem_name());
				navigationPath = currentDir.getItem_name();
			}
		} catch (Exception e){
			Log.d(TAG, "updateNavigationList " + e.getMessage());
			ErrorManager.getInstance(this.getActivity().getApplicationContext()).sendError(TAG + ">updateNavigationList", "1", e.getMessage());
		}
	}
	
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
		 	switch(item.getItemId()){
		 	case R.id.refresh:
		 		// The toolbar refresh also scrolls to the top once the new content arrives.
		 		scrollToTop = true;
		 		if(getContentRefresh(currentDir)) {
		 			mSwipeRefreshLayout.setRefreshing(true); 
		 		}
		 		break;
		 	default:
		 		break;
			 }
			 
			 
			 return super.onOptionsItemSelected(item);
			}

}
