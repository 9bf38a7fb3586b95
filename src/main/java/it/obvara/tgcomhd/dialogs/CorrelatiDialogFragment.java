/*
 * Shows the related items of one article in a cancelable dialog pinned to the top right. Each URL
 * under "articoli", "fotogallery" and "video" in the article's related JSON is downloaded, and
 * each "linkliberi" entry becomes a text row that opens its link in a web view. download() starts
 * each request with a tag made of a type prefix, the article's internal id and the array index,
 * and onDownloadStarted adds an empty row of the matching layout that carries the same tag. When a
 * JSON response arrives, onDownloadFinished maps it to a LancioVO, finds the row by its tag, fills
 * it and sets a click action that opens the article, gallery or video and closes the dialog.
 * Successful object completions, byte-array completions and errors with a matching tag are
 * counted. Once that count equals the number of requests started, the fragment unregisters from
 * the shared DownloadManager.
 */
package it.obvara.tgcomhd.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.handlerexploit.prime.utils.ImageManager;

import it.obvara.android.tgcom.shared.model.DettaglioArticoloVO;
import it.obvara.android.tgcom.shared.model.DettaglioFotogalleryVO;
import it.obvara.android.tgcom.shared.model.DettaglioVO;
import it.obvara.android.tgcom.shared.model.DettaglioVideoVO;
import it.obvara.android.tgcom.shared.model.LancioVO;
import it.obvara.android.tgcom.shared.model.ShareVO;
import it.obvara.android.tgcom.shared.model.TypeEnum;
import it.obvara.android.tgcom.shared.model.mapping.Mapping;
import it.obvara.android.tgcom.shared.utils.LayoutTools;
import it.obvara.android.tgcom.shared.utils.RemoteImageViewObvara;
import it.obvara.android.tgcom.shared.utils.StringTools;
import it.obvara.commons.net.DownloadManager;
import it.obvara.commons.net.DownloadManagerListener;
import it.obvara.commons.net.DownloadManagerStatusEnum;
import it.obvara.commons.net.responsehandlers.JsonObjectResponseHandler;
import it.obvara.tgcomhd.R;
import it.obvara.tgcomhd.activities.HomeActivity;
import it.obvara.tgcomhd.activities.PhotoGalleryPagerActivity;
import it.obvara.tgcomhd.activities.VideoDetailActivity;
import it.obvara.tgcomhd.activities.WebViewActivity;
import it.obvara.tgcomhd.fragments.CorrelatiDettaglioArticoloFragment;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lint reports fragments that have non-default constructors; this turns that check off for the
 * two-argument constructor below.
 */
@SuppressLint("ValidFragment")
public class CorrelatiDialogFragment extends SherlockDialogFragment implements DownloadManagerListener {

	/**
	 * Tag prefixes, one per related type. A full tag is prefix, internal id, a dash and the array
	 * index, so the callbacks can tell both the type and the owning article. For internal id 42,
	 * the second article gets "correlatoarticolo42-1".
	 */
	private static final String DL_TAG_ARTICOLO_CORRELATO = "correlatoarticolo";
	private static final String DL_TAG_FOTOGALLERY_CORRELATO = "correlatofotogallery";
	private static final String DL_TAG_VIDEO_CORRELATO = "correlatovideo";
		
	/**
	 * Used only as the back stack name when a related article is opened.
	 */
	private static final String DL_ROOT_TAG_CORRELATO = "correlato";
	
	/**
	 * Host activity, used for inflaters, UI-thread posts, the fragment manager and intents.
	 */
	protected HomeActivity homeActivity = null;
	private DettaglioArticoloVO dettaglioArticoloVO = null;
	
	/**
	 * Dialog content; every row, downloaded or free link, goes into its LinearLayout
	 * dettaglio_correlati_articoli.
	 */
	private View _rootView = null;
	
	/**
	 * Counts completions and errors for this fragment's tags; when it equals numDownloadStarted
	 * the listener is removed.
	 */
	private int numDownloadFinished = 0;
	/**
	 * Raised in download() once per request, before that request is handed to DownloadManager.
	 */
	private int numDownloadStarted = 0;
	/**
	 * Internal id of the article whose related items load; stays -1 until download() reads it, and
	 * is part of every tag the callbacks match.
	 */
	private int internalId = -1;
	
	public CorrelatiDialogFragment() {
        // Empty constructor required for DialogFragment
        setCancelable(true);
    }

    /**
     * The system recreates fragments through the empty constructor only, so the article is kept in
     * the arguments too, and the activity is taken again when the view is made.
     */
    public CorrelatiDialogFragment(HomeActivity homeActivity, DettaglioArticoloVO dettaglioArticoloVO) {
    	this.homeActivity = homeActivity;
    	this.dettaglioArticoloVO = dettaglioArticoloVO;
        setCancelable(true);
        Bundle arguments = new Bundle();
        arguments.putSerializable("dettaglioArticoloVO", dettaglioArticoloVO);
        setArguments(arguments);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the value set by the constructor with the article kept in the arguments.
        dettaglioArticoloVO = (DettaglioArticoloVO) getArguments().getSerializable("dettaglioArticoloVO");
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The cast throws if the host activity is not a HomeActivity.
        homeActivity = (HomeActivity) getActivity();
        
    	_rootView = inflater.inflate(R.layout.fragment_correlati, container);
    	
    	// Window features have to be requested before the dialog installs its content, which is
    	// why this runs while the view is being made.
    	getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
    	// The attributes are changed in place: top-right gravity, shifted down by the correlati_y
    	// dimension in pixels.
    	WindowManager.LayoutParams wmlp = getDialog().getWindow().getAttributes(); 
    	wmlp.gravity = Gravity.TOP | Gravity.RIGHT; 
    	wmlp.y = getResources().getDimensionPixelSize(R.dimen.correlati_y);
    	
    	getDialog().setTitle("Correlati");
    	
    	// Requests start only after _rootView exists, because every callback adds rows to it.
    	download();
        
        return _rootView;
    }
  
	private void download() {
		try {
	    	// prendo i dati
	    	internalId = dettaglioArticoloVO.getInternalId(); 
	    	// Without a related object, only a warning is logged and the dialog stays empty.
	    	if (dettaglioArticoloVO.getCorrelati() == null) {
	    		Log.w("Tgcom24 HD", "correlati null");
	    	} else {
	    		// getJSONArray throws when a key is missing. All four arrays are read before any
	    		// request starts, so one missing key sends control to the catch below and nothing
	    		// is shown.
	    		JSONArray jsonArrayArticoli = dettaglioArticoloVO.getCorrelati().getJSONArray("articoli");
	    		JSONArray jsonArrayFotogallery = dettaglioArticoloVO.getCorrelati().getJSONArray("fotogallery");
	    		JSONArray jsonArrayVideo = dettaglioArticoloVO.getCorrelati().getJSONArray("video");
	    		JSONArray jsonArrayLinkliberi = dettaglioArticoloVO.getCorrelati().getJSONArray("linkliberi");
	    		
	    		// When all four arrays are empty, no request starts and no row is added.
	    		if (jsonArrayArticoli.length()!=0 
	    				|| jsonArrayFotogallery.length()!=0
	    				|| jsonArrayVideo.length()!=0
	    				|| jsonArrayLinkliberi.length()!=0) {
		    		for (int i=0; i<jsonArrayArticoli.length(); i++) {
		    			String articoloUrl = jsonArrayArticoli.getString(i);
		    			Log.d("Tgcom24 HD", getClass().getSimpleName() + " articoloUrl: " + articoloUrl);
		    			numDownloadStarted++;
		    			// The listener is set again before each request. The tag carries the loop
		    			// index, so two URLs of the same type get distinct tags and therefore
		    			// distinct rows.
		    			DownloadManager.getInstance().setDownloadListener(this);
		    			DownloadManager.getInstance().download(articoloUrl, DL_TAG_ARTICOLO_CORRELATO + internalId + "-" + i, new JsonObjectResponseHandler("UTF-8"));
		    		}
		    		for (int i=0; i<jsonArrayFotogallery.length(); i++) {
		    			String fotogalleryUrl = jsonArrayFotogallery.getString(i);
		    			Log.d("Tgcom24 HD", getClass().getSimpleName() + " fotogalleryUrl: " + fotogalleryUrl);
		    			numDownloadStarted++;
		    			DownloadManager.getInstance().setDownloadListener(this);
		    			DownloadManager.getInstance().download(fotogalleryUrl, DL_TAG_FOTOGALLERY_CORRELATO + internalId + "-" + i, new JsonObjectResponseHandler("UTF-8"));
		    		}
		    		for (int i=0; i<jsonArrayVideo.length(); i++) {
		    			String videoUrl = jsonArrayVideo.getString(i);
		    			Log.d("Tgcom24 HD", getClass().getSimpleName() + " videoUrl: " + videoUrl);
		    			numDownloadStarted++;
		    			DownloadManager.getInstance().setDownloadListener(this);
		    			DownloadManager.getInstance().download(videoUrl, DL_TAG_VIDEO_CORRELATO + internalId + "-" + i, new JsonObjectResponseHandler("UTF-8"));
		    		}
		    		// Free links need no download. Each row is built here from "testo", with HTML
		    		// tags removed, and a click opens "link" in WebViewActivity.
		    		for (int i=0; i<jsonArrayLinkliberi.length(); i++) {
		    			JSONObject jsonObjectLinkliberi = jsonArrayLinkliberi.getJSONObject(i);
		        		String testo = jsonObjectLinkliberi.getString("testo");
		        		final String link = jsonObjectLinkliberi.getString("link");
		        		// inflate e aggiungo il layout
		    			LayoutInflater layoutInflater = (LayoutInflater) homeActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		    			final View viewLinkLibero = layoutInflater.inflate(R.layout.correlato_link_libero, null);
		    			TextView textView_correlato_link = (TextView)viewLinkLibero.findViewById(R.id.correlato_link);
		    			textView_correlato_link.setText(StringTools.removeHtmlTag(testo));
		    			viewLinkLibero.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(homeActivity, WebViewActivity.class);
			            		intent.putExtra("url", link);
			                    startActivity(intent);
							}
		    			});
		    			// Added to the same container as the downloaded rows.
		    			homeActivity.runOnUiThread(new Runnable() {			
		    				@Override
		    				public void run() {
		    					LinearLayout linearLayout = (LinearLayout)_rootView.findViewById(R.id.dettaglio_correlati_articoli);
		    					linearLayout.addView(viewLinkLibero);
		    				}
		    			});
		    		}
	    		}
	    	}
    	} catch (Exception e) {
    		// An exception stops the loops where it happens. Requests already started still report
    		// to the callbacks and are still counted there.
    		Log.e("Tgcom24 HD", e.getMessage(), e);
    	}
	}
	
	@Override
	public void onDownloadStarted(Object tag) {
		Log.d("Tgcom24 HD", getClass().getSimpleName() + " - onDownloadStarted - tag: " + tag);
		// A placeholder row is made as each start is reported, before any data arrives. The tag
		// stored on the row is how onDownloadFinished finds it later.
		if (tag instanceof String) {
			final String sTag = (String)tag;
			homeActivity.runOnUiThread(new Runnable() {			
				@Override
				public void run() {
					LayoutInflater layoutInflater = (LayoutInflater) homeActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
					View convertView = null;
					// The dash after the id stops ids matching each other by prefix:
					// "correlatoarticolo42-1" does not start with "correlatoarticolo4-". Tags of
					// other articles or other requests leave convertView null, and no row is
					// added.
					if (sTag.startsWith(DL_TAG_ARTICOLO_CORRELATO + internalId + "-")) {
						convertView = layoutInflater.inflate(R.layout.correlato_articolo, null);
					} else if (sTag.startsWith(DL_TAG_FOTOGALLERY_CORRELATO + internalId + "-")) {
						convertView = layoutInflater.inflate(R.layout.correlato_fotogallery, null);
					} else if (sTag.startsWith(DL_TAG_VIDEO_CORRELATO + internalId + "-")) {
						convertView = layoutInflater.inflate(R.layout.correlato_video, null);
					}
					if (convertView != null) {
						convertView.setTag(tag);
						LinearLayout linearLayout = (LinearLayout)_rootView.findViewById(R.id.dettaglio_correlati_articoli);
						linearLayout.addView(convertView);
					}
				}
			});
		}
	}
	
	@Override
	public void onDownloadFinished(byte[] response, DownloadManagerStatusEnum status, Object tag) {
		// Byte-array completions are only counted, not rendered. They share the counter so that
		// the listener still comes off once every request has reported.
		if (tag instanceof String && (((String)tag).startsWith(DL_TAG_ARTICOLO_CORRELATO + internalId + "-")
				|| ((String)tag).startsWith(DL_TAG_FOTOGALLERY_CORRELATO + internalId + "-")
				|| ((String)tag).startsWith(DL_TAG_VIDEO_CORRELATO + internalId + "-"))) {
			numDownloadFinished++;
			if (numDownloadFinished == numDownloadStarted) {
				DownloadManager.getInstance().removeDownloadListener(this);
			}
		}
	}
	
	@Override
	public void onDownloadFinished(Object response, DownloadManagerStatusEnum status, Object tag) {
		Log.d("Tgcom24 HD", getClass().getSimpleName() + " - status: " + status + " - tag: " + tag);
		// Only successful completions whose tag belongs to this article are rendered and counted
		// here. Other statuses with a matching tag are ignored by this method.
		if (status == DownloadManagerStatusEnum.ConnectionSuccess && tag instanceof String) {
			final String sTag = (String)tag;
			if (sTag.startsWith(DL_TAG_ARTICOLO_CORRELATO + internalId + "-") 
				|| sTag.startsWith(DL_TAG_FOTOGALLERY_CORRELATO + internalId + "-") 
				|| sTag.startsWith(DL_TAG_VIDEO_CORRELATO + internalId + "-")) {
				
				try {
					// The response has to be the JSONObject built by JsonObjectResponseHandler.
					// Any other type throws ClassCastException, which is caught below.
					JSONObject jsonObject_lancio = (JSONObject)response;
					
					final LancioVO lancioVO = Mapping.mapLancioVO(jsonObject_lancio);
					
					// details
					Object object_dettaglio = jsonObject_lancio.get("dettaglio");
					// Only an object-valued "dettaglio" is mapped here. A missing key throws from
					// get(), so the row is never filled, although the download is still counted.
					if(object_dettaglio instanceof JSONObject) {
						JSONObject jsonObject_dettaglio = (JSONObject)object_dettaglio;
						DettaglioVO dettaglioVO = Mapping.mapDettaglioVO(jsonObject_dettaglio, lancioVO);
						lancioVO.setDettaglioVO(dettaglioVO);
					}
					
					homeActivity.runOnUiThread(new Runnable() {			
						@Override
						public void run() {
							LinearLayout linearLayout = (LinearLayout)_rootView.findViewById(R.id.dettaglio_correlati_articoli);
							// Finds the placeholder by tag equality; if no row with that tag was
							// added, nothing is filled.
							View view = linearLayout.findViewWithTag(tag);
							if (view != null) {
								final TextView textView_correlato_titolo = (TextView)view.findViewById(R.id.correlato_titolo);
								textView_correlato_titolo.setText(StringTools.removeHtmlTag(lancioVO.getTitolo()));
								final TextView textView_correlato_descrizione = (TextView)view.findViewById(R.id.correlato_descrizione);
								// The description can be cut only once the title's laid-out size
								// is known. The trimming therefore waits for the first global
								// layout and then removes its own listener so that it runs once.
								ViewTreeObserver vto = textView_correlato_titolo.getViewTreeObserver(); 
			                    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
			                        @Override 
			                        public void onGlobalLayout() { 
			                        	ViewTreeObserver obs_titolo = textView_correlato_titolo.getViewTreeObserver();
			                            obs_titolo.removeGlobalOnLayoutListener(this);
			                            
			                            // The cut text is stored back into lancioVO, so the object
			                            // holds the shortened description from then on.
			                            String descrizioneCut = LayoutTools.checkLayoutLines(lancioVO.getDescrizione(), textView_correlato_titolo, textView_correlato_descrizione);
			                            lancioVO.setDescrizione(descrizioneCut);
			                            textView_correlato_descrizione.setText(lancioVO.getDescrizione());
			                        } 
			                    });
								final RemoteImageViewObvara remoteImageView_correlato_immagine = (RemoteImageViewObvara)view.findViewById(R.id.correlato_immagine);
								// The format chooses the crop: "orizzontale" centre-crops the
								// small image, "verticale" top-crops it, and any other value hides
								// the image view.
								if (lancioVO.getFormato().equals("orizzontale")) {
									remoteImageView_correlato_immagine.setScaleType(ImageView.ScaleType.CENTER_CROP);
									ImageManager.getInstance(homeActivity).get(lancioVO.getImmagine_small(), new ImageManager.OnImageReceivedListener() {
										@Override
										public void onImageReceived(String source, Bitmap bitmap) {
											try {
												if (bitmap != null) {
													remoteImageView_correlato_immagine.setScaleType(ImageView.ScaleType.CENTER_CROP);
													remoteImageView_correlato_immagine.setImageBitmap(bitmap);
												} else {
													Log.w("Tgcom24 HD", getClass().getSimpleName() + " - source: " + source + " - bitmap null");
												}
											} catch (Exception e) {
												Log.e("Tgcom24 HD", getClass().getSimpleName() + " - " + e.getMessage(), e);
											}
										}
									});
								} else if (lancioVO.getFormato().equals("verticale")) {
									// For articles with a gallery and for video content, the frame
									// width is set to the full screen width in pixels before the
									// top crop.
									if (lancioVO.getType() == TypeEnum.Articolo_con_fotogallery || lancioVO.getContenuto().equals("video")) {
										DisplayMetrics metrics = homeActivity.getResources().getDisplayMetrics();
								    	remoteImageView_correlato_immagine.setFrameWidth(metrics.widthPixels);
									}
									ImageManager.getInstance(homeActivity).get(lancioVO.getImmagine_small(), new ImageManager.OnImageReceivedListener() {
										@Override
										public void onImageReceived(String source, Bitmap bitmap) {
											try {
												if (bitmap != null) {
													remoteImageView_correlato_immagine.setScaleType(ImageView.ScaleType.MATRIX);
													remoteImageView_correlato_immagine.setImageBitmapTopCrop(bitmap);
												} else {
													Log.w("Tgcom24 HD", getClass().getSimpleName() + " - source: " + source + " - bitmap null");
												}
											} catch (Exception e) {
												Log.e("Tgcom24 HD", getClass().getSimpleName() + " - " + e.getMessage(), e);
											}
										}
									});
								} else {
									Log.w("Tgcom24 HD", getClass().getSimpleName() + " - lancioVO.getFormato(): " + lancioVO.getFormato());
									remoteImageView_correlato_immagine.setVisibility(View.GONE);
								}
								
								// Only a detail of one of these three types gets a click action;
								// any other row stays inert.
								if (lancioVO.getDettaglioVO() instanceof DettaglioArticoloVO) {
									final DettaglioArticoloVO dettaglioArticoloVO = (DettaglioArticoloVO)lancioVO.getDettaglioVO();
									view.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// The opened article gets an empty related object and
											// the argument "correlati" set to false. It is added
											// over content_frame under the back stack name
											// "correlato", so going back returns to the previous
											// content.
											dettaglioArticoloVO.setCorrelati(new JSONObject());
											CorrelatiDettaglioArticoloFragment correlatiDettaglioArticoloFragment = new CorrelatiDettaglioArticoloFragment(dettaglioArticoloVO);
											Bundle bundle = new Bundle();
											bundle.putBoolean("correlati", false);
											correlatiDettaglioArticoloFragment.setArguments(bundle);
											FragmentTransaction fragmentTransaction = homeActivity.getSupportFragmentManager().beginTransaction();
											fragmentTransaction.add(R.id.content_frame, correlatiDettaglioArticoloFragment);
											fragmentTransaction.addToBackStack(DL_ROOT_TAG_CORRELATO);
					        				fragmentTransaction.commit();
					        				CorrelatiDialogFragment.this.dismiss();
										}
									});
								} else if (lancioVO.getDettaglioVO() instanceof DettaglioFotogalleryVO) {
									final DettaglioFotogalleryVO dettaglioFotogalleryVO = (DettaglioFotogalleryVO)lancioVO.getDettaglioVO();
									view.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											try {
												// Builds two parallel arrays from the gallery
												// entries: index i holds the big image and its
												// caption. The pager opens at the first image. A
												// missing key throws and is logged, and the dialog
												// stays open.
												JSONArray jsonArrayGallery = dettaglioFotogalleryVO.getGallery();
												String[] images = new String[jsonArrayGallery.length()];
												String[] didascalias = new String[jsonArrayGallery.length()];
												for (int i=0; i<jsonArrayGallery.length(); i++) {
													JSONObject jsonObjectGallery = jsonArrayGallery.getJSONObject(i);
													images[i] = jsonObjectGallery.getString("immagine_big");
													didascalias[i] = jsonObjectGallery.getString("didascalia");
												}
												Intent intent = new Intent(homeActivity, PhotoGalleryPagerActivity.class);
												intent.putExtra("position", 0);
								                intent.putExtra("images", images);
								                intent.putExtra("didascalias", didascalias);
								                intent.putExtra("titolo", dettaglioFotogalleryVO.getTitolo());
								                ShareVO shareVO = new ShareVO(dettaglioFotogalleryVO);
								                intent.putExtra("shareVO", shareVO);
								                homeActivity.startActivity(intent);
								                CorrelatiDialogFragment.this.dismiss();
											} catch (Exception e) {
												Log.e("Tgcom24 HD", getClass().getSimpleName() + " - " + e.getMessage(), e);
											}
										}
									});
								} else if (lancioVO.getDettaglioVO() instanceof DettaglioVideoVO) {
									final DettaglioVideoVO dettaglioVideoVO = (DettaglioVideoVO)lancioVO.getDettaglioVO();
									view.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											try {
												// Passes the Android video link, the connection and
												// the item's title. The activity is started from
												// this fragment, and then the dialog closes.
												Intent intent = new Intent(homeActivity, VideoDetailActivity.class);
								                intent.putExtra("urlVideo", dettaglioVideoVO.getLink_video_android());
								                intent.putExtra("connection", dettaglioVideoVO.getConnection());
								                intent.putExtra("titolo", lancioVO.getTitolo());
								                startActivity(intent);
								                CorrelatiDialogFragment.this.dismiss();
											} catch (Exception e) {
												Log.e("Tgcom24 HD", getClass().getSimpleName() + " - " + e.getMessage(), e);
											}
										}
									});
								}
							}
						}
					});
				} catch (Exception e) {
					Log.e("Tgcom24 HD", e.getMessage(), e);
				}
				// Counted after the try, so a response that fails to map still counts toward
				// completion.
				numDownloadFinished++;
				if (numDownloadFinished == numDownloadStarted) {
					DownloadManager.getInstance().removeDownloadListener(this);
				}
			}
		}
	}

	@Override
	public void onDownloadError(DownloadManagerStatusEnum status, Object tag) {
		Log.d("Tgcom24 HD", getClass().getSimpleName() + " - status: " + status + " - tag: " + tag);
		// Failed requests count as finished. Without this, one error would keep
		// numDownloadFinished below numDownloadStarted and leave the listener registered.
		if (tag instanceof String && (((String)tag).startsWith(DL_TAG_ARTICOLO_CORRELATO + internalId + "-")
				|| ((String)tag).startsWith(DL_TAG_FOTOGALLERY_CORRELATO + internalId + "-")
				|| ((String)tag).startsWith(DL_TAG_VIDEO_CORRELATO + internalId + "-"))) {
			numDownloadFinished++;
			if (numDownloadFinished == numDownloadStarted) {
				DownloadManager.getInstance().removeDownloadListener(this);
			}
		}
	}
}
