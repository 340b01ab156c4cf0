package com.telbevex.cloudz.fragments;

import android.os.Bundle;

/**
 * The host activity of PasscodeFragment must implement this; the fragment casts the activity to it
 * in onAttach.
 */
public interface PasscodeFragment$OnSetPasscodeListener {
	void onSetPasscode(Bundle bundle);
}
