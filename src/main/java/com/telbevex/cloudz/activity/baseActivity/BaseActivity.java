/*
 * Base for the app's activities. On creation it takes the support action bar, hides its title,
 * gives it the ab_background drawable and then checks the screen orientation, and each
 * configuration change repeats that check. When the boolean resource fix_orientation is true and
 * the display is in either landscape orientation, the activity requests sensor portrait.
 * getScreenOrientation feeds that decision by combining the display rotation with its current
 * width and height.
 */
package com.telbevex.cloudz.activity.baseActivity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Display;
import android.view.Surface;

import com.telbevex.cloudz.R;

public abstract class BaseActivity extends ActionBarActivity {

    /**
     * Set in onCreate, so subclasses may use it only after calling super.onCreate.
     */
    public ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ab_background));
        // Runs after the action bar is set up, so the orientation check happens on every fresh
        // creation and not only on configuration changes.
        updateOrientation();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Checked before the change is passed on, so a switch into landscape is answered with a
        // portrait request straight away.
        updateOrientation();
        super.onConfigurationChanged(newConfig);
    }

    private void updateOrientation(){
        boolean isFixedOrientation = getResources().getBoolean(R.bool.fix_orientation);
        int screenOrientation = getScreenOrientation();
        // Portrait and reverse portrait fall through untouched, so this method only changes the
        // requested orientation toward sensor portrait.
        if(isFixedOrientation){
            switch (screenOrientation) {
                case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    break;
            }
        }
    }

    // Derives the current screen orientation from the display rotation and its size
    @SuppressWarnings("deprecation")
    private int getScreenOrientation(){
        Display display = getWindowManager().getDefaultDisplay();
        int orientationResult;
        int rotation = display.getRotation();
        Point size = new Point();
        size.set(display.getWidth(), display.getHeight());
        // Width and height are read after rotation, so together with the rotation they show which
        // way the device's natural orientation lies. Example: a phone reporting 1080x1920 at
        // ROTATION_0 gives PORTRAIT; at ROTATION_90 it reports 1920x1080 and gives LANDSCAPE, and
        // at ROTATION_270 it gives REVERSE_LANDSCAPE.
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            if (size.x > size.y) {
                if (rotation == Surface.ROTATION_0) {
                    orientationResult = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                } else {
                    orientationResult = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                }
            } else {
                if (rotation == Surface.ROTATION_0) {
                    orientationResult = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                } else {
                    orientationResult = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                }
            }
        } else {
            if (size.x > size.y) {
                if (rotation == Surface.ROTATION_90) {
                    orientationResult = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                } else {
                    orientationResult = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                }
            } else {
                if (rotation == Surface.ROTATION_90) {
                    orientationResult = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                } else {
                    orientationResult = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                }
            }
        }
        return orientationResult;
    }

}
