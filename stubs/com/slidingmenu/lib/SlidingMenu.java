package com.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Small replacement for the sliding-menu library (not served here): a frame holding the content
 * and, over its left side, the menu (the behind view), which showMenu opens and showContent
 * closes. Shadow, fade and touch settings are kept but not drawn.
 */
public class SlidingMenu extends FrameLayout {
	public static final int TOUCHMODE_NONE = 2;

	private View behind = null;
	private int behindOffset = 0;
	private int shadowWidth = 0;
	private int shadowDrawable = 0;
	private float fadeDegree = 0;
	private int touchModeAbove = 0;
	private OnOpenedListener onOpenedListener = null;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setContent(View content) {
		addView(content, 0);
	}

	public void setMenu(View menu) {
		behind = menu;
		behind.setVisibility(View.GONE);
		addView(behind, new LayoutParams(getResources().getDisplayMetrics().widthPixels - behindOffset, LayoutParams.MATCH_PARENT));
	}

	public boolean isMenuShowing() {
		return behind != null && behind.getVisibility() == View.VISIBLE;
	}

	/**
	 * Shows the menu at once over the content and calls onOpened right away; the library slides
	 * the content aside to reveal the menu behind it and calls onOpened when that slide ends.
	 */
	public void showMenu() {
		behind.setVisibility(View.VISIBLE);
		behind.bringToFront();
		if (onOpenedListener != null) {
			onOpenedListener.onOpened();
		}
	}

	public void showContent() {
		if (behind != null) {
			behind.setVisibility(View.GONE);
		}
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		if (behind != null) {
			behind.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels - behindOffset;
		}
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		shadowDrawable = resId;
	}

	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
	}

	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	public void setOnOpenedListener(OnOpenedListener onOpenedListener) {
		this.onOpenedListener = onOpenedListener;
	}

	public interface OnOpenedListener {
		void onOpened();
	}
}
