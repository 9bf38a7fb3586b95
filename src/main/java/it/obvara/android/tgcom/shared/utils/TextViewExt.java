/*
 * TextView subclass that forwards each size change to one optional listener, passing only the new
 * width; the height and the old size are dropped.
 */
package it.obvara.android.tgcom.shared.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that tells its listener its new width whenever its size changes.
 */
public class TextViewExt extends TextView {

	/**
	 * One listener at a time: setSizeChangedListener replaces it, and null turns the callback off.
	 */
	private SizeChangedListener sizeChangedListener = null;

	public TextViewExt(Context context) {
		super(context);
	}

	public TextViewExt(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextViewExt(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setSizeChangedListener(SizeChangedListener sizeChangedListener) {
		this.sizeChangedListener = sizeChangedListener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The TextView's own handling runs before the listener is told.
		super.onSizeChanged(w, h, oldw, oldh);
		if (sizeChangedListener != null) {
			sizeChangedListener.onSizeChanged(w);
		}
	}

	public interface SizeChangedListener {
		public void onSizeChanged(int maxWidth);
	}
}
