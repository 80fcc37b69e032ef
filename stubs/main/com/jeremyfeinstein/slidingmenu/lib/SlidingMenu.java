/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), which no registry
 * serves: a small working replacement with only the members this app calls. The menu lies behind
 * the window's content, and opening it slides the content (action bar included) aside.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	/** A swipe opens the menu only from the left edge. */
	public static final int TOUCHMODE_MARGIN = 0;
	/** A swipe anywhere opens the menu. */
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private final int touchSlop;
	/** Width of the left edge, and of the content strip left visible beside an open menu. */
	private final int marginWidth;
	private View menu;
	private View above;
	private boolean slidingEnabled = true;
	private boolean menuShowing;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private float downX;
	private float downY;
	private boolean touchOnContent;

	public SlidingMenu(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		marginWidth = (int) (48 * getResources().getDisplayMetrics().density);
	}

	/** Inflates the menu behind the content; it stays hidden until the menu opens. */
	public void setMenu(int layoutId) {
		menu = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
		menu.setVisibility(INVISIBLE);
		addView(menu, 0);
	}

	/** Puts the activity's window content in front of the menu. */
	public void attachToActivity(Activity activity) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		above = decor.getChildAt(0);
		decor.removeView(above);
		addView(above);
		decor.addView(this, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	/** A menu that is not enabled does not open. */
	public void setSlidingEnabled(boolean enabled) {
		slidingEnabled = enabled;
	}

	public void toggle(boolean animate) {
		if (menuShowing) {
			slide(false, animate);
		} else if (slidingEnabled) {
			slide(true, animate);
		}
	}

	public void showContent() {
		slide(false, true);
	}

	private void slide(boolean open, boolean animate) {
		menuShowing = open;
		menu.setVisibility(open ? VISIBLE : INVISIBLE);
		float x = open ? getWidth() - marginWidth : 0;
		above.animate().cancel();
		if (animate) {
			above.animate().translationX(x);
		} else {
			above.setTranslationX(x);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
			touchOnContent = menuShowing && downX >= above.getTranslationX();
		} else if (action == MotionEvent.ACTION_MOVE && swipeCanOpen()) {
			float dx = event.getX() - downX;
			if (dx > touchSlop && dx > Math.abs(event.getY() - downY)) {
				slide(true, true);
			}
		}
		// While the menu is open the content takes no touches; a tap on it closes the menu.
		if (touchOnContent) {
			if (action == MotionEvent.ACTION_UP) {
				showContent();
			}
			return true;
		}
		// A down event that no view takes is claimed where a swipe could open the menu, so that
		// the moves arrive.
		return super.dispatchTouchEvent(event)
				|| action == MotionEvent.ACTION_DOWN && swipeCanOpen();
	}

	/** Whether a swipe from the last down event may open the menu. */
	private boolean swipeCanOpen() {
		return slidingEnabled && !menuShowing
				&& (touchModeAbove == TOUCHMODE_FULLSCREEN || downX < marginWidth);
	}
}
