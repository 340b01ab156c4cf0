/*
 * Describes one row of the settings screen: id, title, optional status text, group heading, icons,
 * action bar menu code and enabled flag, all filled by SettingsDataModel when it loads a list. A
 * row's id also decides what the row opens. getIntent maps the logout and support ids to intents,
 * and getFragment maps the remaining screen ids to new fragment instances while recording the
 * matching tag. Call getFragment before getFragmentTag, because the tag is set only there.
 */
package com.telbevex.cloudz.model.userData;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.telbevex.cloudz.activity.LoginActivity;
import com.telbevex.cloudz.fragments.AboutFragment;
import com.telbevex.cloudz.fragments.CacheSettingsFragment;
import com.telbevex.cloudz.fragments.MobileDataFragment;
import com.telbevex.cloudz.fragments.MyAccountFragment;
import com.telbevex.cloudz.fragments.PasscodeFragment;
import com.telbevex.cloudz.fragments.RecentSettingsFragment;
import com.telbevex.cloudz.fragments.SecurityFragment;

public class Settings {
    private int mId;
    /**
     * Menu code from Constants, chosen per id by SettingsDataModel; ids that have no case there
     * leave it at 0.
     */
    private int mActionBarMenu;

    private String mTitle;
    /**
     * Status text such as on or off; loadSettings sets it only on the passcode row, so other rows
     * keep null.
     */
    private String mText;
    /**
     * Group heading shown above the row; SettingsDataModel stores an empty string for rows that
     * don't start a group.
     */
    private String mBlockTitle;
    /**
     * Set only as a side effect of getFragment, so it stays null until that has run with a
     * matching id.
     */
    private String mFragmentTag;
    private Bitmap mImgIcon;
    private Bitmap mImgNavigation;

    private boolean mEnabled;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public Bitmap getImageIcon() {
        return mImgIcon;
    }

    public void setImageIcon(Bitmap imgSrc) {
        this.mImgIcon = imgSrc;
    }

    public Bitmap getImageNavigation() {
        return mImgNavigation;
    }

    public void setImageNavigation(Bitmap imgSrc) {
        this.mImgNavigation = imgSrc;
    }

    public String getBlockTitle() {
        return mBlockTitle;
    }

    public void setBlockTitle(String blockTitle) {
        this.mBlockTitle = blockTitle;
    }

    /**
     * Returns null for every id except LOGOUT, which targets LoginActivity, and SUPPORT, which
     * opens the help page in a viewing app; it switches on the id argument, not on mId.
     */
    public Intent getIntent(Context context, int id) {
        Intent intent = null;
        switch (id) {
            case SettingsDataModel.LOGOUT:
                intent = new Intent(context, LoginActivity.class);
                break;
            case SettingsDataModel.SUPPORT:
                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://help-center.example/faq/"));
                break;
        }

        return intent;
    }

    /**
     * Builds a new fragment on each call and sets mFragmentTag to that fragment's TAG; for LOGOUT,
     * SUPPORT or unknown ids it returns null and keeps the previous tag.
     */
    public Fragment getFragment(int id) {
        Fragment fragment = null;

        switch (id) {
            case SettingsDataModel.MY_ACCOUNT:
                fragment = new MyAccountFragment();
                mFragmentTag = MyAccountFragment.TAG;
                break;
            case SettingsDataModel.SECURITY:
                fragment = new SecurityFragment();
                mFragmentTag = SecurityFragment.TAG;
                break;
            case SettingsDataModel.PASSCODE_LOCK:
                fragment = new PasscodeFragment();
                mFragmentTag = PasscodeFragment.TAG;
                break;
            case SettingsDataModel.MOBILE_DATA_USAGE:
                fragment = new MobileDataFragment();
                mFragmentTag = MobileDataFragment.TAG;
                break;
            case SettingsDataModel.RECENT_FILES:
                fragment = new RecentSettingsFragment();
                mFragmentTag = RecentSettingsFragment.TAG;
                break;
            case SettingsDataModel.CACHE:
                fragment = new CacheSettingsFragment();
                mFragmentTag = CacheSettingsFragment.TAG;
                break;
            case SettingsDataModel.ABOUT:
                fragment = new AboutFragment();
                mFragmentTag = AboutFragment.TAG;
                break;
        }

        return fragment;
    }

    public int getActionBarMenu() {
        return mActionBarMenu;
    }

    public void setActionBarMenu(int actionBarMenu) {
        mActionBarMenu = actionBarMenu;
    }

    public String getFragmentTag() {
        return mFragmentTag;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }
}
