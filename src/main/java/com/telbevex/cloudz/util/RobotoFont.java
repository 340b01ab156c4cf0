package com.telbevex.cloudz.util;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * Applies faces of the system sans-serif family (Roboto) to text views. Styles: 1 bold (equal to
 * Typeface.BOLD, which some callers pass), 2 regular, 3 condensed, 4 light, 5 medium. Any other
 * value leaves the view's typeface unchanged.
 */
public class RobotoFont {
	
	private static RobotoFont instance = new RobotoFont();
	
	private RobotoFont() {
	}
	
	public static RobotoFont getInstance() {
		return instance;
	}
	
	public void setRobotoFont(TextView view, int style) {
		// Callers pass findViewById results unchecked, some looked up by a fixed numeric id, so
		// the view may be null.
		if (view == null) {
			return;
		}
		switch (style) {
			case 1:
				view.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
				break;
			case 2:
				view.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
				break;
			case 3:
				view.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
				break;
			case 4:
				view.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
				break;
			case 5:
				view.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
				break;
		}
	}
	
	/**
	 * Applies style 1 to the title of the activity's support action bar, the title set with
	 * ActionBar.setTitle while no custom view is shown. The bar is the support library's Toolbar,
	 * and its title is the child TextView that shows the toolbar's title.
	 */
	public void setRobotoTitleActionBarDefault(Activity activity) {
		Toolbar toolbar = (Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			View child = toolbar.getChildAt(i);
			if (child instanceof TextView && TextUtils.equals(((TextView) child).getText(), toolbar.getTitle())) {
				setRobotoFont((TextView) child, 1);
			}
		}
	}
}
