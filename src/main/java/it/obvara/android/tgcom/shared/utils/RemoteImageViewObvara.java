package it.obvara.android.tgcom.shared.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

public class RemoteImageViewObvara extends ImageView {
	/**
	 * 0 means unset. setImageBitmapTopCrop then falls back to the view width, then a fixed
	 * layout-params width, and with neither it leaves the bitmap at its own scale.
	 */
	private float frameWidth = 0;

	public float getFrameWidth() {
		return frameWidth;
	}

	public void setFrameWidth(final float frameWidth) {
		this.frameWidth = frameWidth;
		if (frameWidth == 0) {
			Log.w("SportmediasetCommons", getClass().getSimpleName() + " - setFrameWidth: " + frameWidth);
		}
	}

	public RemoteImageViewObvara(final Context context) {
		super(context);
	}

	public RemoteImageViewObvara(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public RemoteImageViewObvara(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImageBitmapTopCrop(final Bitmap bm) {
		try {
			if (frameWidth == 0) {
				// The first nonzero width found is stored in frameWidth and reused on later calls.
				frameWidth = getWidth();
				if (frameWidth == 0 && getLayoutParams() != null && getLayoutParams().width > 0) {
					frameWidth = getLayoutParams().width;
				}
			}
			// scale to fit the frame width, anchored at the top-left corner
			final float originalImageWidth = bm.getWidth();
			final float fitHorizontallyScaleFactor = frameWidth > 0 ? frameWidth / originalImageWidth : 1;
			final Matrix matrix = getImageMatrix();
			// Uniform scale pivoted at 0,0, so the image fills the width and any extra height
			// falls below the frame. Frame 720 and bitmap 480 give 1.5. The image matrix takes
			// effect only with ScaleType.MATRIX.
			matrix.setScale(fitHorizontallyScaleFactor, fitHorizontallyScaleFactor, 0, 0);
			setImageMatrix(matrix);
			super.setImageBitmap(bm);
		} catch (final Exception e) {
			// On an exception, such as a null bitmap, the bitmap is not set.
			Log.e("SportmediasetCommons", getClass().getSimpleName() + " - " + e.getMessage(), e);
		}
	}
}
