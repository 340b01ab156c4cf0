/*
 * Shows the account screen: a header with the username and a subscription badge, and a list of the
 * clouds cached in UserDataModel. Each onStart registers with SyncManager and calls
 * refreshAccountInfo, which sends a clouds request (the user or guest variant) and redraws the
 * header and list from cached data. Responses arrive in update: a successful clouds response
 * replaces the cached clouds and updates the adapter, and when a logged-in user has no profile yet
 * it requests user data. A successful user-data response stores the result and calls
 * refreshAccountInfo again, which also sends another clouds request. The observer is removed in
 * onStop.
 */
package com.telbevex.cloudz.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbevex.cloudz.R;
import com.telbevex.cloudz.adapters.AccountBaseAdapter;
import com.telbevex.cloudz.alerts.AlertManager;
import com.telbevex.cloudz.api.ServerApiMethod;
import com.telbevex.cloudz.api.ServerApiRequestManager;
import com.telbevex.cloudz.api.ServerApiSyncMessage;
import com.telbevex.cloudz.api.response.clouds.GetCloudsResponse;
import com.telbevex.cloudz.api.response.login.LoginResponse;
import com.telbevex.cloudz.errorLog.ErrorManager;
import com.telbevex.cloudz.model.login.UserProfileModel;
import com.telbevex.cloudz.model.userData.UserDataModel;
import com.telbevex.cloudz.service.SyncManager;
import com.telbevex.cloudz.storage.StorageManager;
import com.telbevex.cloudz.util.RobotoFont;

import java.util.Observable;
import java.util.Observer;

/**
 * The account fragment to display all the Clouds list and the username
 * 
 */
public class MyAccountFragment extends Fragment implements Observer {

	public static final String TAG = MyAccountFragment.class.getSimpleName();

	private ListView accountListView;
	private TextView subscriptionBadge;
	private TextView usernameText;
	private AccountBaseAdapter accountAdapter;
	/**
	 * Application context, set only when the activity is available; it is passed to the singletons
	 * and the adapter.
	 */
	private Context context;
	private AlertManager alertManager;
	private RelativeLayout headerLayout;
	private int savedPosition = -1;

	public MyAccountFragment() {
		// Empty constructor required for fragment subclasses
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		if (savedInstanceState != null) {
			savedPosition = savedInstanceState.getInt("position");
		}

		final View rootView = inflater.inflate(R.layout.fragment_account,
				container, false);
		alertManager = new AlertManager(getActivity());
		if (getActivity() != null) {
			context = getActivity().getApplicationContext();
		}

		accountListView = (ListView) rootView.findViewById(R.id.acc_listview);
		// Because a non-null root is passed, inflate attaches the header layout to the new
		// LinearLayout and returns that LinearLayout, so the list header is this wrapper.
		final View headerView = inflater.inflate(
				R.layout.fragment_account_header, new LinearLayout(context));
		accountListView.addHeaderView(headerView);
		subscriptionBadge = (TextView) rootView
				.findViewById(R.id.acc_header_subscription_badge);
		usernameText = (TextView) rootView.findViewById(R.id.acc_header_user);
		headerLayout = (RelativeLayout) rootView
				.findViewById(R.id.AccountRelativeLayout);
		final TextView explain = (TextView) rootView
				.findViewById(R.id.account_free_plan_text);
		final TextView learnMore = (TextView) rootView
				.findViewById(R.id.account_learnmore);

		// Must run after headerLayout is assigned above, since it changes that view's layout
		// params.
		calculateLayoutHeight();

		RobotoFont.getInstance().setRobotoFont(subscriptionBadge, 1);
		RobotoFont.getInstance().setRobotoFont(usernameText, 5);
		RobotoFont.getInstance().setRobotoFont(explain, 1);
		RobotoFont.getInstance().setRobotoFont(learnMore, 1);

		return rootView;
	}

	/**
	 * Adjust the header layout according to the screen resolution
	 */
	private void calculateLayoutHeight() {
		try {
			if (!(getActivity().getResources()
					.getBoolean(R.bool.isLanguageRtl))) {
				final int width = getActivity().getWindowManager()
						.getDefaultDisplay().getWidth();
				final ViewGroup.LayoutParams params = headerLayout
						.getLayoutParams();
				// The height is 0.4875 of the screen width, truncated; a width of 1080 gives
				// 526.5, stored as 526. This runs only when the isLanguageRtl resource is false.
				params.height = Double.valueOf(width * 0.4875).intValue();
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			}
		} catch (final Exception ex) {
			Log.d(TAG, "calculateLayoutHeight error " + ex.getMessage());
		}
	}

	@Override
	public void onStart() {
		// The observer is registered before refreshAccountInfo fires its request, so the response
		// is received. It is removed in onStop and re-added on the next onStart.
		SyncManager.getInstance().addObserver(this);
		refreshAccountInfo();
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		// While stopped, the fragment is not an observer, so responses arriving then are not
		// applied here.
		SyncManager.getInstance().deleteObserver(this);
	}

	@Override
	public void onSaveInstanceState(final Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt("position", savedPosition);
	}

	/**
	 * Updates the clouds list of the account and the subscription badges
	 */
	private void refreshAccountInfo() {
		final StorageManager settings = StorageManager.getInstance(context);
		// A logged-in user gets getUserClouds and a guest gets getClouds; with neither logged in
		// no request is sent, and only the cached list is shown.
		if (settings.isUserSuccessfullyLogged()) {
			ServerApiRequestManager.getInstance(context).getUserClouds(
					alertManager);
		} else if (settings.isGuestSuccessfullyLogged()) {
			ServerApiRequestManager.getInstance(context).getClouds(
					alertManager);

		}

		if (settings.isUserSuccessfullyLogged()) {
			final UserProfileModel profile = UserDataModel.getInstance()
					.getUserProfile();
			if (profile != null) {
				final String username = profile.getUsername();
				if (usernameText != null) {
					// A null username is shown as an empty string.
					usernameText.setText((username == null) ? "" : username);
				}
				if (profile.getSubscription() != null) {
					final String subscription = profile.getSubscription()
							.getName();
					// Names are compared exactly; a subscription name other than these three
					// leaves the badge unchanged.
					if (subscription.equals("Free")) {
						subscriptionBadge.setCompoundDrawablesWithIntrinsicBounds(
								0, R.drawable.badge_free_small_shadow, 0, 0);
					} else if (subscription.equals("Premium")) {
						subscriptionBadge.setCompoundDrawablesWithIntrinsicBounds(
								0, R.drawable.badge_premium_small_shadow, 0, 0);
					} else if (subscription.equals("Ultimate")) {
						subscriptionBadge.setCompoundDrawablesWithIntrinsicBounds(
								0, R.drawable.badge_ultimate_small_shadow, 0, 0);
					}
				}

			}
		} else if (settings.isGuestSuccessfullyLogged()) {
			subscriptionBadge.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.badge_lite_small_shadow, 0, 0);

		}

		// A new adapter is built on each refresh from the cached clouds, so the list shows the
		// cache until the response reaches update.
		accountAdapter = new AccountBaseAdapter(context, UserDataModel
				.getInstance().getClouds());
		accountListView.setAdapter(accountAdapter);
	}

	@Override
	public void update(final Observable observable, final Object data) {
		// Data that is not a ServerApiSyncMessage, and messages for other API methods, are
		// ignored.
		if (data instanceof ServerApiSyncMessage) {
			final ServerApiSyncMessage message = (ServerApiSyncMessage) data;
			if ((message.getApiMethod() == ServerApiMethod.GET_CLOUDS)
					|| (message.getApiMethod() == ServerApiMethod.GET_USER_CLOUDS)) {
				// Only message code 0 is handled; any other code leaves the cache and the list
				// unchanged.
				if (message.getMessageCode() == 0) {
					final AlertManager alert = new AlertManager(getActivity());
					final GetCloudsResponse response = (GetCloudsResponse) message
							.getWhat();
					// ErrorManager judges the response from its error fields and can use the
					// alert; the cached clouds change only when it reports no error.
					final boolean isError = ErrorManager.getInstance(context)
							.isErrorOccurred(
									response.getErr().getSub_err_code(),
									response.getErr().getErr_code(),
									response.getErr().getErr_msg(), message,
									alert);
					if (!isError) {
						UserDataModel.getInstance().setClouds(
								response.getData());
						accountAdapter.updateAdapter(UserDataModel
								.getInstance().getClouds());
					}
					final StorageManager settings = StorageManager
							.getInstance(getActivity());
					// This check runs whether or not the clouds response was an error, so a
					// logged-in user without a profile always triggers a user-data request.
					if (settings.isUserSuccessfullyLogged()
							&& (UserDataModel.getInstance().getUserProfile() == null)) {
						ServerApiRequestManager.getInstance(context)
								.getUserData(alert);
					}
				}
			} else if (message.getApiMethod() == ServerApiMethod.GET_USER_DATA) {
				if (message.getMessageCode() == 0) {
					final AlertManager alert = new AlertManager(getActivity());
					final LoginResponse response = (LoginResponse) message
							.getWhat();
					final boolean isError = ErrorManager.getInstance(context)
							.isErrorOccurred(
									response.getErr().getSub_err_code(),
									response.getErr().getErr_code(),
									response.getErr().getErr_msg(), message,
									alert);
					if (!isError) {
						// Stores the user data, then refreshAccountInfo redraws the header from it
						// and sends another clouds request.
						UserDataModel.getInstance().setResponse(response);
						refreshAccountInfo();
					}
				}
			}
		}
	}
}
