/*
 * Shows one page of the photo pager: an image loaded from the "imageUrl" argument and the caption
 * from the "didascalia" argument.
 */
package it.obvara.tgcomhd.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.handlerexploit.prime.widgets.RemoteImageView;

import it.obvara.tgcomhd.R;

public class PhotoFragment extends SherlockFragment {
  @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	  View view = null;
	  // A missing argument bundle or view throws into the catch, which logs the error and returns
	  // a null view instead of a partly filled one.
	  try {
	    view = inflater.inflate(R.layout.photo_gallery_pager_detail, container, false);
	    String imageUrl = getArguments().getString("imageUrl");
	    String didascalia = getArguments().getString("didascalia");
	    Log.i("Tgcom24 HD", getClass().getSimpleName() + " - imageUrl: " + imageUrl);
	    RemoteImageView remoteImageView = (RemoteImageView) view.findViewById(R.id.photo_gallery_image);
	    remoteImageView.setImageURL(imageUrl);

	    TextView textView_didascalia = (TextView) view.findViewById(R.id.photo_gallery_didascalia);
	    // The caption is set as given, so a missing "didascalia" key leaves the text view empty.
	    textView_didascalia.setText(didascalia);
	    
	  } catch (Exception e) {
			Log.e("Tgcom24 HD", e.getMessage(), e);
			view = null;
	  }

    return view;
  }
}
