/*
 * Stand-in for the SlidingMenu library (not served). The app has no side menu to slide open, so the
 * stand-in ignores the touch mode the pages set (2: the menu cannot be opened by a swipe).
 */
package com.jeremyfeinstein.slidingmenu.lib;

/**
 * Here this is a plain class, while the library's SlidingMenu is a RelativeLayout.
 */
public class SlidingMenu {

	public void setTouchModeAbove(int touchModeAbove) {
	}
}
