package com.dotandmedia.android.sdk;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the ad service's view (the service can't be had here): a plain grey placeholder.
 * update() opens a blank ad, so its listener hears onOpen.
 */
public class AdView extends TextView {

	private String cid, mpo, mpt;
	private AdListener adListener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.LTGRAY);
		setTextColor(Color.DKGRAY);
		setGravity(Gravity.CENTER);
		setText("ADV");
	}

	public void setAdParams(String cid, String mpo, String mpt) {
		this.cid = cid;
		this.mpo = mpo;
		this.mpt = mpt;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void update() {
		setContentDescription("ADV cid=" + cid + " mpo=" + mpo + " mpt=" + mpt);
		if (adListener != null) {
			adListener.onOpen();
		}
	}
}
