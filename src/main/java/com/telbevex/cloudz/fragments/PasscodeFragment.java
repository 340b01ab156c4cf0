/*
 * Shows the passcode lock switch and a text entry for setting the passcode. The host activity must
 * implement OnSetPasscodeListener, which onAttach enforces. Each onStart reads the stored lock
 * flag, sets the switch, enables or dims the text, and attaches PasscodeToggleListener and
 * PasscodeSetClickListener; both receive this fragment, whose activity callback they can reach
 * through getPasscodeListener.
 */
package com.telbevex.cloudz.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.telbevex.cloudz.R;
import com.telbevex.cloudz.errorLog.ErrorManager;
import com.telbevex.cloudz.storage.StorageManager;

import unnamed.PasscodeSetClickListener;
import unnamed.PasscodeToggleListener;

/**
 * The passcode showing fragment to activate or deactivate passcode lock
 * 
 */
public class PasscodeFragment extends Fragment {

	public static final String TAG = PasscodeFragment.class.getSimpleName();
	private OnSetPasscodeListener passcodeListener;
	private int savedPosition = -1;

	public PasscodeFragment() {
		// Empty constructor required for fragment subclasses
	}

	public static OnSetPasscodeListener getPasscodeListener(PasscodeFragment fragment) {
		return fragment.passcodeListener;
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the interface fails here with a ClassCastException
			// naming the activity, at attach time instead of on first use.
			passcodeListener = (OnSetPasscodeListener) activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnSetPasscodeListener");
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		if (savedInstanceState != null) {
			savedPosition = savedInstanceState.getInt("position");
		}

		return inflater.inflate(
				R.layout.fragment_settings_passcode, container, false);
	}

	/**
	 * Initialize the layout objects and set the layout data
	 */
	private void initPasscodeSwitch() {
		try {
			final CompoundButton passcodeSwitch = (CompoundButton) getActivity()
					.findViewById(R.id.passcodeSwitch);
			final TextView passcodeText = (TextView) getActivity()
					.findViewById(R.id.passcodeText);

			final AlphaAnimation fadeOutAnimation = new AlphaAnimation(1,
					0.4f);
			fadeOutAnimation.setDuration(0);
			fadeOutAnimation.setFillAfter(true);

			final AlphaAnimation fadeInAnimation = new AlphaAnimation(
					0.4f, 1);
			fadeInAnimation.setDuration(0);
			fadeInAnimation.setFillAfter(true);

			// The listener is removed before setChecked so that restoring the stored state does
			// not fire the toggle listener; it is attached again below.
			passcodeSwitch.setOnCheckedChangeListener(null);
			final boolean isPasscodeLockActivated = StorageManager
					.getInstance(getActivity().getApplicationContext())
					.isPasscodeLockActivated();

			passcodeSwitch.setChecked(isPasscodeLockActivated);
			// With the lock active the text is enabled at full opacity; otherwise it is disabled
			// and dimmed to alpha 0.4 at once (zero duration, fill-after).
			passcodeText.setEnabled(isPasscodeLockActivated);
			passcodeText
					.startAnimation(isPasscodeLockActivated ? fadeInAnimation
							: fadeOutAnimation);

			passcodeSwitch.setOnCheckedChangeListener(new PasscodeToggleListener(
					this));
			passcodeText
					.setOnClickListener(new PasscodeSetClickListener(this));
		} catch (final Exception ex) {
			// Any failure is logged and reported through sendError under
			// "PasscodeFragment>setLayout" with code "1".
			Log.d("Tag", "setLayout " + ex.getMessage());
			ErrorManager.getInstance(getActivity().getApplicationContext())
					.sendError(TAG + ">setLayout", "1",
							ex.getMessage());
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		initPasscodeSwitch();
	}

	@Override
	public void onSaveInstanceState(final Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt("position", savedPosition);
	}

	/**
	 * Callback the host activity implements to receive a bundle when a passcode is to be set.
	 */
	public interface OnSetPasscodeListener {
		void onSetPasscode(Bundle bundle);
	}
}
