/*
 * Shows one photo gallery entry as a pager page, with its title, its description and a cover image
 * taken from the small image of the first gallery item and drawn top-cropped. Tapping the cover
 * reads the gallery JSON into two parallel arrays, one of big image URLs and one of captions, and
 * opens the full-screen gallery pager at the first photo, passing the title and a share object.
 * The VO is read back from the arguments in onCreate, then used in onCreateView and in both
 * listeners. The activity kept in onCreateView is the one those listeners use to start the pager
 * and to reach the ImageManager.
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

import it.obvara.android.tgcom.shared.model.DettaglioFotogalleryVO;
import it.obvara.android.tgcom.shared.model.ShareVO;
import it.obvara.android.tgcom.shared.utils.RemoteImageViewObvara;
import it.obvara.tgcomhd.R;
import it.obvara.tgcomhd.activities.PhotoGalleryPagerActivity;

import org.json.JSONObject;

/**
 * The VO comes through the constructor, which also keeps it in the arguments, so that the fragment
 * that the system re-creates through the empty constructor gets it back in onCreate.
 */
@SuppressLint("ValidFragment")
public class DettaglioFotogalleryFragment extends SherlockFragment {
	private View _rootView = null;	
	/**
	 * Set in onCreateView. The click listener and the image loader use this reference rather than
	 * calling getActivity() again.
	 */
	private Activity activity = null;
	private DettaglioFotogalleryVO dettaglioFotogalleryVO = null;
	
	
	/**
	 * Used when the system re-creates the fragment. The VO then comes only from the arguments.
	 */
	public DettaglioFotogalleryFragment() {}
	
	public DettaglioFotogalleryFragment(DettaglioFotogalleryVO dettaglioFotogalleryVO) {
		this.dettaglioFotogalleryVO = dettaglioFotogalleryVO;
		Bundle arguments = new Bundle();
		arguments.putSerializable("dettaglioFotogalleryVO", dettaglioFotogalleryVO);
		setArguments(arguments);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The field is read back from the arguments even after the other constructor set it, so
		// both ways of creating the fragment end with the same value.
		dettaglioFotogalleryVO = (DettaglioFotogalleryVO) getArguments().getSerializable("dettaglioFotogalleryVO");
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActivity().setTheme(R.style.Finelco);
		activity = getActivity();
		_rootView = inflater.inflate(R.layout.dettaglio_fotogallery_fragment, container, false);
		// This outer try also covers the first-image lookup. If the gallery is empty or its first
		// item has no "immagine_small", the exception is logged, and the view is returned with its
		// texts and click listener already set but no cover image.
		try {
			if(dettaglioFotogalleryVO == null) {
    			Log.e("Tgcom24 HD", getClass().getSimpleName() + " dettaglioFotogalleryVO" + dettaglioFotogalleryVO);
    		} else {
    			final TextView dettaglio_fotogallery_title = (TextView) _rootView.findViewById(R.id.dettaglio_fotogallery_title);
        		final TextView dettaglio_fotogallery_desc = (TextView) _rootView.findViewById(R.id.dettaglio_fotogallery_desc);
        		
        		dettaglio_fotogallery_title.setText(dettaglioFotogalleryVO.getTitolo());
        		dettaglio_fotogallery_desc.setText(dettaglioFotogalleryVO.getDescrizione());
        		
        		final RemoteImageViewObvara dettaglio_fotogallery_img = (RemoteImageViewObvara) _rootView.findViewById(R.id.dettaglio_fotogallery_img);
        		dettaglio_fotogallery_img.setOnClickListener(new View.OnClickListener() {
    				public void onClick(final View v) {
    					Log.i("Tgcom24 HD", getClass().getSimpleName() + " - instantiateItem - titolo: " + dettaglioFotogalleryVO.getTitolo());
    					// If parsing fails partway, the slots not yet filled stay null and the
    					// intent is still sent. For example, in a gallery of 3 whose item 1 lacks
    					// "didascalia", images ends as [u0,u1,null] and didascalias as
    					// [d0,null,null].
    					String[] images = null;
    					String[] didascalias = null;
    					JSONObject jsonObjectGallery = null;
    					try {
    						images = new String[dettaglioFotogalleryVO.getGallery().length()];
    						didascalias = new String[dettaglioFotogalleryVO.getGallery().length()];
    						for(int i=0; i<dettaglioFotogalleryVO.getGallery().length(); i++) {
    							jsonObjectGallery = dettaglioFotogalleryVO.getGallery().getJSONObject(i);
    							// Index i holds the photo and its caption from the same gallery
    							// item, so the pager can pair them by position.
    							images[i] = jsonObjectGallery.getString("immagine_big");
    							didascalias[i] = jsonObjectGallery.getString("didascalia");
    						}
    					} catch (Exception e) {
    						Log.e("Tgcom24 HD", getClass().getSimpleName() + " - " + e.getMessage(), e);
    					}
    					
    					final Intent intent = new Intent(activity, PhotoGalleryPagerActivity.class);
    					// The pager always opens at index 0, which is the same item whose small
    					// version is shown as the cover.
    					intent.putExtra("position", 0);
    					intent.putExtra("images", images);
    					intent.putExtra("didascalias", didascalias); 
    					intent.putExtra("titolo", dettaglioFotogalleryVO.getTitolo());
    					final ShareVO shareVO = new ShareVO(dettaglioFotogalleryVO);
    					intent.putExtra("shareVO", shareVO);
    					
    					activity.startActivity(intent);
    				}
    			});
        		
        		// The cover uses the small version of the first item, while the pager gets the big
        		// versions of every item.
        		String immagine = dettaglioFotogalleryVO.getGallery().getJSONObject(0).getString("immagine_small");
        		ImageManager.getInstance(activity).get(immagine, new ImageManager.OnImageReceivedListener() {
    				public void onImageReceived(final String source, final Bitmap bitmap) {
    					try {
    						if(bitmap != null) {
    							// The scale type is switched to MATRIX just before the top-crop
    							// bitmap is set, because ImageView ignores its image matrix under
    							// any other scale type.
    							dettaglio_fotogallery_img.setScaleType(ImageView.ScaleType.MATRIX);
    							dettaglio_fotogallery_img.setImageBitmapTopCrop(bitmap);
    						} else {
    							// When no bitmap arrives, the image view is left as inflated and
    							// the miss is only logged.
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
