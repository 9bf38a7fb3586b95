/*
 * Shows one video entry as a pager page. The title and description come from the video VO, and the
 * preview image comes from the big image of the LancioVO and is drawn top-cropped. Tapping the
 * preview starts the video detail activity with the Android video link, the connection value and
 * the LancioVO's title. Both VOs are read back from the arguments in onCreate, and onCreateView
 * keeps the activity for the image loader and the click listener.
 */
package it.obvara.tgcomhd.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.handlerexploit.prime.utils.ImageManager;

import it.obvara.android.tgcom.shared.model.DettaglioVideoVO;
import it.obvara.android.tgcom.shared.model.LancioVO;
import it.obvara.android.tgcom.shared.utils.RemoteImageViewObvara;
import it.obvara.tgcomhd.R;
import it.obvara.tgcomhd.activities.VideoDetailActivity;

/**
 * Both VOs come through the constructor, which also keeps them in the arguments for a re-creation
 * by the system. Only dettaglioVideoVO is checked, so callers must pass both non-null.
 */
@SuppressLint("ValidFragment")
public class DettaglioVideoFragment extends SherlockFragment {
	private View _rootView = null;	
	private Activity activity = null;
	private LancioVO lancioVO = null;
	private DettaglioVideoVO dettaglioVideoVO = null;
	
	/**
	 * Used when the system re-creates the fragment. The VOs then come only from the arguments.
	 */
	public DettaglioVideoFragment() {}
	
	public DettaglioVideoFragment(LancioVO lancioVO, DettaglioVideoVO dettaglioVideoVO) {
		this.lancioVO = lancioVO;
		this.dettaglioVideoVO = dettaglioVideoVO;
		Bundle arguments = new Bundle();
		arguments.putSerializable("lancioVO", lancioVO);
		arguments.putSerializable("dettaglioVideoVO", dettaglioVideoVO);
		setArguments(arguments);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both fields are read back from the arguments, so a fragment the system re-created ends
		// with the same values as one built with the VOs.
		lancioVO = (LancioVO) getArguments().getSerializable("lancioVO");
		dettaglioVideoVO = (DettaglioVideoVO) getArguments().getSerializable("dettaglioVideoVO");
	}
		
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActivity().setTheme(R.style.Finelco);
		activity = getActivity();
		_rootView = inflater.inflate(R.layout.dettaglio_video_fragment, container, false);
		// Any exception while filling the views is logged, and the inflated view is still
		// returned, possibly only partly filled.
		try {
			// When there is no video VO, nothing is filled in and no listener is set. The miss is
			// only logged.
			if(dettaglioVideoVO == null) {
    			Log.e("Tgcom24 HD", getClass().getSimpleName() + " dettaglioVideoVO: " + dettaglioVideoVO);
    		} else {
    			final TextView dettaglio_video_title = (TextView) _rootView.findViewById(R.id.dettaglio_video_title);
        		final TextView dettaglio_video_desc = (TextView) _rootView.findViewById(R.id.dettaglio_video_desc);
        		
        		dettaglio_video_title.setText(dettaglioVideoVO.getTitolo());
        		dettaglio_video_desc.setText(dettaglioVideoVO.getDescrizione());
        		
        		final RemoteImageViewObvara dettaglio_video_img = (RemoteImageViewObvara) _rootView.findViewById(R.id.dettaglio_video_img);
        		dettaglio_video_img.setOnClickListener(new View.OnClickListener() {
    				public void onClick(final View v) {
    					Log.i("Tgcom24 HD", getClass().getSimpleName() + " - instantiateItem - titolo: " + dettaglioVideoVO.getTitolo());
    					
    					final Intent intent = new Intent(activity, VideoDetailActivity.class);
    					intent.putExtra("urlVideo", dettaglioVideoVO.getLink_video_android());
    					intent.putExtra("connection", dettaglioVideoVO.getConnection());
    					// The extra title comes from the LancioVO, while the page title shown
    					// above comes from the video VO.
    					intent.putExtra("titolo", lancioVO.getTitolo());
    					
    					startActivity(intent);
    				}
    			});
        		
        		// The preview uses the big image of the listing item, not any field of the video
        		// VO.
        		String immagine = lancioVO.getImmagine_big();
        		ImageManager.getInstance(activity).get(immagine, new ImageManager.OnImageReceivedListener() {
    				public void onImageReceived(final String source, final Bitmap bitmap) {
    					try {
    						if(bitmap != null) {
    							// The scale type is switched to MATRIX just before the top-crop
    							// bitmap is set, because ImageView ignores its image matrix under
    							// any other scale type.
    							dettaglio_video_img.setScaleType(ImageView.ScaleType.MATRIX);
    							dettaglio_video_img.setImageBitmapTopCrop(bitmap);
    						} else {
    							// When no bitmap arrives, the preview is left as inflated and the
    							// miss is only logged.
    							Log.w("Tgcom24 HD", getClass().getSimpleName() + " - source: " + source + " - bitmap null");
    						}
    					} catch (Exception e) {
    						Log.e("Tgcom24 HD", getClass().getSimpleName() + " - " + e.getMessage(), e);
    					}
    				}
    			});
    		} 
			
		} catch (Exception e) {
			Log.e("Tgcom24 HD", e.getMessage(), e);
		}
		return _rootView;
	}
	
	@Override
	public void onResume() {
		Log.i("Tgcom24 HD", getClass().getSimpleName() + " onResume");
		super.onResume();
	}
}
