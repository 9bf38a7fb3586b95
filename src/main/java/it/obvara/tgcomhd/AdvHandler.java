package it.obvara.tgcomhd;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.dotandmedia.android.sdk.AdListener;
import com.dotandmedia.android.sdk.AdView;

import it.obvara.commons.net.DownloadManager;
import it.obvara.commons.net.DownloadManagerListener;
import it.obvara.commons.net.DownloadManagerStatusEnum;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gestione ADV
 * 
 */
public class AdvHandler implements DownloadManagerListener  {
	public static final String SLOT_TYPE_NOTIZIE = "notizie";
	public static final String SLOT_TYPE_VIDEO = "video";
	private static final String DLTAG_ADV_CONFIGURATION = "adv_configuration";
	/**
	 * Process-wide singleton holding the ad configuration state and the listeners; every ad view
	 * in the app is routed through it.
	 */
	private static AdvHandler instance = null;
	private String strResponse = null;
	private String adv_cid = null;
	private boolean bInit = false;
	private boolean adv_active = false;
	public boolean isAdvShow = false;
	private AdvConfigListener advConfigListener = null;
	private AdvLoadedListener advLoadedListener = null; 
	
	private AdvHandler() {
	}
	
	/**
	 * Lazily creates the instance. After destroy(), the next call builds a fresh one with bInit
	 * and adv_active false and no listeners.
	 */
	public static AdvHandler getInstance() {
		if (instance == null) {
			instance = new AdvHandler();
		}
		return instance;
	}
	
	/**
	 * Resetta l'istanza di AdvHandler
	 */
	public void destroy() {
		// Only clears the static reference. Code still holding the old instance keeps its state
		// and listeners.
		instance = null;
        Log.d(App.TAG, getClass().getSimpleName() + " - destroy");
	}
	
	/**
	 * Chiamata al caricamento del file di configurazione
	 * Inizializza l'istanza
	 */
	public void init() {
		// bInit makes init run once per instance; a second call only logs. Re-initialising
		// requires destroy() followed by getInstance().
		if (bInit == false) {
			bInit = true;
			// adv_active is read only here. Before init() it stays false, so showAdv hides every
			// ad view.
			adv_active = App.getInstance().getConfiguration().getBoolean("adv_active");
			if (adv_active == false) {
				Log.d(App.TAG, getClass().getSimpleName() + " - adv_active: " + adv_active);
				// Both branches hand the listener null; only a successful configuration download
				// delivers an actual stream.
				if (advConfigListener != null) {
					advConfigListener.onAdvConfigLoaded(null);
				}
			} else {
				String adv_configuration = App.getInstance().getConfiguration().getString("adv_configuration");

				Log.d(App.TAG, getClass().getSimpleName() + " - adv_configuration: " + adv_configuration);
				if (advConfigListener != null) {
					advConfigListener.onAdvConfigLoaded(null);
				} else {
					Log.w(App.TAG, getClass().getSimpleName() + " - advConfigListener: " + advConfigListener);
				}
			}
		} else {
			Log.w(App.TAG, getClass().getSimpleName() + " - already init");
		}
	}
	
	/**
	 * Get InputStream del file remoto di configurazione ADV
	 * 
	 * @return ByteArrayInputStream del file remoto di configurazione ADV
	 */
	public ByteArrayInputStream getConfigIS() {
		try {
			// strResponse is set only by a successful configuration download, so this returns null
			// until then. Each call wraps the same bytes in a new stream, so callers read
			// independently.
			if (strResponse != null) {
				ByteArrayInputStream bais = new ByteArrayInputStream(strResponse.getBytes("UTF-8"));
				// An empty stream is only logged and is still returned.
				if (bais.available() <= 0) {
					Log.w(App.TAG, getClass().getSimpleName() + " - getConfigIS bais: " + bais.available());
				}
				return bais;
			} else {
				Log.w(App.TAG, getClass().getSimpleName() + " - getConfigIS strResponse: " + strResponse);
			}
		} catch (Exception e) {
            Log.e(App.TAG, e.getMessage(), e);
		}
		return null;
	}
	
	/**
	 * Get del cid ADV
	 * @return String il cid ADV
	 */
	public String getAdv_cid() {
		return adv_cid;
	}
	
	@Override
	public void onDownloadStarted(Object tag) {
		// tag must be non-null here and in the other callbacks, because equals is called on it.
		if (tag.equals(DLTAG_ADV_CONFIGURATION)) {
			
		}
	}

	@Override
	public void onDownloadFinished(byte[] response, DownloadManagerStatusEnum status, Object tag) {
		if (tag.equals(DLTAG_ADV_CONFIGURATION)) {
			
		}
	}
	
	@Override
	public void onDownloadFinished(Object response, DownloadManagerStatusEnum status, Object tag) {
        Log.d(App.TAG, getClass().getSimpleName() + " - status: " + status + " - tag: " + tag);
		// Only a successful download with this handler's own tag is handled; other tags belong to
		// other listeners of the shared DownloadManager.
		if (status == DownloadManagerStatusEnum.ConnectionSuccess) {
			if (tag.equals(DLTAG_ADV_CONFIGURATION)) {
				try {
					// The listener is detached before the response is touched, so it stops
					// receiving callbacks even if the cast or encoding below throws.
					DownloadManager.getInstance().removeDownloadListener(this);
					// The response must be a String. Any other type throws ClassCastException,
					// which is logged, and the listener is never notified.
					strResponse = (String) response;
					ByteArrayInputStream bais = new ByteArrayInputStream(strResponse.getBytes("UTF-8"));
					if (advConfigListener != null) {
						advConfigListener.onAdvConfigLoaded(bais);
					} else {
						Log.w(App.TAG, getClass().getSimpleName() + " - advConfigListener: " + advConfigListener);
					}
				} catch (Exception e) {
		            Log.e(App.TAG, e.getMessage(), e);
				}
			}
		}
	}

	@Override
	public void onDownloadError(DownloadManagerStatusEnum status, Object tag) {
        Log.w(App.TAG, getClass().getSimpleName() + " - status: " + status + " - tag: " + tag);
		// On error the listener still gets null, so a caller waiting on the configuration can go
		// on without it.
		if (tag.equals(DLTAG_ADV_CONFIGURATION)) {
			DownloadManager.getInstance().removeDownloadListener(this);
			if (advConfigListener != null) {
				advConfigListener.onAdvConfigLoaded(null);
			}
		}		
	}
	
	
	/**
	 * Mostra l'adv tramite id slot della sezione
	 * 
	 * @param obj - oggetto
	 * @param key - es. categorie, notizie, etc...
	 * @param resId - id risorsa layout del display adv
	 */
	public void showAdvBySection(Object obj, String key, int resId) {
		// All overloads end in the five-argument version; a missing section or listener is passed
		// as null.
		showAdvBySection(obj, key, null, resId, null);
	}
	
	/**
	 * Mostra l'adv tramite id slot della sezione
	 * 
	 * @param obj - oggetto
	 * @param key - es. categorie, notizie, etc...
	 * @param resId - id risorsa layout del display adv
	 * @param adEventListener - AdEventListener listener dello stato di ADV
	 */
	public void showAdvBySection(Object obj, String key, int resId, AdEventListener adEventListener) {
		showAdvBySection(obj, key, null, resId, adEventListener);
	}
	
	/**
	 * Mostra l'adv tramite id slot della sezione
	 * 
	 * @param obj - oggetto
	 * @param key - video | notizie | etc...
	 * @param section - categoria
	 * @param resId - id risorsa layout del display adv
	 */	
	public void showAdvBySection(Object obj, String key, String section, int resId) {
		showAdvBySection(obj, key, section, resId, null);
	}
    
	/**
	 * Mostra l'adv tramite id slot della sezione
	 * 
     * @param obj - oggetto
     * @param key - video | notizie | etc...
     * @param section - categoria
	 * @param resId - id risorsa layout del display adv
	 * @param adEventListener - AdEventListener listener dello stato di ADV
     */
	public void showAdvBySection(Object obj, String key, String section, int resId, AdEventListener adEventListener) {
		// A malformed adv_slot_id is logged here, and the view is then neither shown nor hidden.
		try {
			String slot_id = findSlotId(key, section);
            Log.d("Tgcom24 HD-ADV", "ADV showAdvBySection - slot_id: " + slot_id + " - type: " + key + " - section: " + section);
			showAdv(obj, slot_id, resId, adEventListener);
		} catch (Exception e) {
            Log.e(App.TAG, e.getMessage(), e);
		}
	}
	
    
    /**
     * Ricerca l'id dello slot corrispondente a key e sottosezione
     * 
     * @param key - video | notizie | etc...
     * @param section - categoria
     * @return String id dello slot corrispondente a key e sottosezione
     * @throws JSONException
     */
    private String findSlotId(String key, String section) throws JSONException {
    	// First match wins and keys compare case-insensitively. Example: with
    	// [{"key":"video","slots":[{"key":"cronaca","slot_id":"A"}]},{"key":"notizie","slot_id":"B"}],
    	// ("VIDEO","Cronaca") gives "A" and ("notizie", any section) gives "B".
    	JSONArray jsonArray = App.getInstance().getConfiguration().getJSONArray("adv_slot_id");
    	for (int i = 0; i < jsonArray.length(); i++) {
    		JSONObject jsonObjectItem = jsonArray.getJSONObject(i);
    		String strKeyItem = jsonObjectItem.getString("key");
    		if (strKeyItem.equalsIgnoreCase(key)) {
    			// When no slot matches the section, the search goes on to later entries with the
    			// same key. A null section never matches a slot, because equalsIgnoreCase(null) is
    			// false.
    			if (jsonObjectItem.has("slots")) {
    				JSONArray jsonArraySlots = jsonObjectItem.getJSONArray("slots");
    				for (int j = 0; j < jsonArraySlots.length(); j++) {
    					JSONObject jsonObjectSlot = jsonArraySlots.getJSONObject(j);
        	    		String strKeySlot = jsonObjectSlot.getString("key");
        	    		if (strKeySlot.equalsIgnoreCase(section)) {
        	    			return jsonObjectSlot.getString("slot_id");
        	    		} else {
        	    			continue;
        	    		}
    				}
    			} else if (jsonObjectItem.has("slot_id")) {
    				return jsonObjectItem.getString("slot_id");
    			} else {
    				continue;
    			}
    		} else {
    			continue;
    		}    		
    	}
    	// null means no slot, and showAdv then hides the view.
    	return null;
    }
    
    /**
     * Mostra l'ADV
     * 
     * @param obj - Activity | View
     * @param strSlotID - id univoco Slot
     * @param resId - id risorsa layout del display adv
     * @param adEventListener - AdEventListener listener dello stato di ADV
     */
    private void showAdv(Object obj, final String strSlotID, int resId, final AdEventListener adEventListener) {
    	try {
    		// -1 means the layout has no ad view; return without touching anything.
    		if (resId == -1) {
                Log.w(App.TAG, getClass().getSimpleName() + " - resId: " + resId);
    			return;
    		}
    		if (obj == null) {
    			Log.w(App.TAG, getClass().getSimpleName() + " - obj: " + obj);
    			return;
    		}
    		
    		AdView mAdView = null;
    		
    		// Ads inactive or no slot: the view is disabled and set to GONE so it takes no layout
    		// space.
    		if (adv_active == false || strSlotID == null) {
        		if (obj instanceof Activity) {
        			Activity activity = (Activity) obj;
        			// ClassCastException if resId is not an AdView; it is caught at the end. If
        			// obj is neither an Activity nor a View, mAdView stays null and only a warning
        			// is logged.
        			mAdView = (AdView) activity.findViewById(resId);
        		} else if (obj instanceof View) {
        			View view = (View) obj;
        			mAdView = (AdView) view.findViewById(resId);
        		}
        		if (mAdView == null) {
        			Log.w(App.TAG, getClass().getSimpleName() + " - mAdView null in activity: " + obj.getClass().getSimpleName());
        		} else {
        			mAdView.setEnabled(false);
        			mAdView.setVisibility(View.GONE);
        		}					
    		} else {
        		if (obj instanceof Activity) {
        			Activity activity = (Activity) obj;
        			mAdView = (AdView) activity.findViewById(resId);
        		} else if (obj instanceof View) {
        			View view = (View) obj;
        			mAdView = (AdView) view.findViewById(resId);
        		}
        		if (mAdView == null) {
        			Log.w(App.TAG, getClass().getSimpleName() + " - mAdView null in activity: " + obj.getClass().getSimpleName());
        		} else {
        			
                    Log.d("Tgcom24 HD-ADV", 
                    		"ADV" + 
                    		" showAdv" + 
                    		" - params: cid[" + App.getInstance().getConfiguration().getString("adv_cid") + "]" + 
                    		" mpo[" + App.getInstance().getConfiguration().getString("adv_mpo") + "]" +
                    		" mpt[" + strSlotID + "]"
                    		);
        			// cid and mpo are read from the configuration on every call; the slot comes
        			// from findSlotId.
        			mAdView.setAdParams(
        					App.getInstance().getConfiguration().getString("adv_cid"), 
        					App.getInstance().getConfiguration().getString("adv_mpo"),
        					strSlotID);

        			mAdView.setAdListener(new AdListener() {
						
						@Override
						public void onPlayVideo() {
							Log.d("Tgcom24 HD-ADV", "ADV onPlayVideo() mpt[" + strSlotID + "]");
						}
						
						@Override
						public boolean onOpen() {
							Log.d("Tgcom24 HD-ADV", "ADV onOpen() mpt[" + strSlotID + "]");
							// isAdvShow becomes true here and false only in onHide. The close,
							// skip and error events leave it unchanged.
							isAdvShow = true;
							if (adEventListener != null) {
								adEventListener.onShow();
							}
							return false;
						}
						
						@Override
						public void onOrientationProperties() {
						}
						
						@Override
						public void onNotifySoundOn() {
							Log.d("Tgcom24 HD-ADV", "ADV onNotifySoundOn() mpt[" + strSlotID + "]");
						}
						
						@Override
						public void onNotifySoundOff() {
							Log.d("Tgcom24 HD-ADV", "ADV onNotifySoundOff() mpt[" + strSlotID + "]");
						}
						
						public boolean onHide() {
							Log.d("Tgcom24 HD-ADV", "ADV onHide() mpt[" + strSlotID + "]");
							isAdvShow = false;
							if (adEventListener != null) {
								adEventListener.onClose();
							}
							return false;
						}
						
						@Override
						public boolean onExpand() {
							Log.d("Tgcom24 HD-ADV", "ADV onExpand() mpt[" + strSlotID + "]");
							return false;
						}
						
						@Override
						public boolean onClose() {
							Log.d("Tgcom24 HD-ADV", "ADV onClose() mpt[" + strSlotID + "]");
							// Close, skip-by-frequency, ad error and load error all map to
							// onClose, so callers cannot tell these endings apart.
							if (adEventListener != null) {
								adEventListener.onClose();
							}
							return false;
						}
						
						@Override
						public boolean onAdSkippedByFreq() {
							Log.d("Tgcom24 HD-ADV", "ADV onAdSkippedByFreq() mpt[" + strSlotID + "]");
							if (adEventListener != null) {
								adEventListener.onClose();
							}
							return false;
						}
						
						public boolean onAdError() {
							Log.d("Tgcom24 HD-ADV", "ADV onAdError() mpt[" + strSlotID + "]");
							if (adEventListener != null) {
								adEventListener.onClose();
							}
							return false;
						}
						
						@Override
						public void onAdReLoadedByRefresh() {
							Log.d("Tgcom24 HD-ADV", "ADV onAdReLoadedByRefresh() mpt[" + strSlotID + "]");
						}
						
						@Override
						public void onNoAdv() {
							Log.d("Tgcom24 HD-ADV", "ADV onNoAdv() mpt[" + strSlotID + "]");
						}
						
						@Override
						public void onCreateEvent() {
							Log.d("Tgcom24 HD-ADV", "ADV onCreateEvent() mpt[" + strSlotID + "]");
						}
						
						@Override
						public void onConfigurationLoaded() {
							Log.d("Tgcom24 HD-ADV", "ADV onConfigurationLoaded() mpt[" + strSlotID + "]");
						}
						
						@Override
						public void handleRequest(String arg0) {
							Log.d("Tgcom24 HD-ADV", "ADV handleRequest() mpt[" + strSlotID + "]");
						}
						
						@Override
						public boolean onResize() {
							Log.d("Tgcom24 HD-ADV", "ADV onResize() mpt[" + strSlotID + "]");
							return false;
						}
						
						@Override
						public void onLoadError(boolean arg0) {
							Log.d("Tgcom24 HD-ADV", "ADV onLoadError() mpt[" + strSlotID + "]");
							if (adEventListener != null) {
								adEventListener.onClose();
							}
						}
					});
        			// update() runs after the params and listener are set, so the request uses
        			// them and its events reach this listener.
        			mAdView.update();
        		}
    		}
    	} catch (Exception e) {
            Log.e(App.TAG, getClass().getSimpleName() + " - " + e.getMessage(), e);
    	}
    }

    /**
     * Get listener per il caricamento della configurazione
     * 
     * @return AdvConfigListener listener per il caricamento della configurazione
     */
	public AdvConfigListener getAdvConfigListener() {
		return advConfigListener;
	}

	/**
	 * Set listener per il caricamento della configurazione
	 * 
	 * @param advConfigListener - AdvConfigListener listener per il caricamento della configurazione
	 */
	public void setAdvConfigListener(AdvConfigListener advConfigListener) {
		this.advConfigListener = advConfigListener;
	}

	/**
	 * Get listener per il caricamento degli ADV richiesti
	 * 
	 * @return AdvLoadedListener listener per il caricamento degli ADV richiesti
	 */
	public AdvLoadedListener getAdvLoadedListener() {
		return advLoadedListener;
	}

	/**
	 * Set listener per il caricamento degli ADV richiesti
	 * 
	 * @param advLoadedListener - AdvLoadedListener listener per il caricamento degli ADV richiesti
	 */
	public void setAdvLoadedListener(AdvLoadedListener advLoadedListener) {
		this.advLoadedListener = advLoadedListener;
	}

	/**
	 * Listener per il caricamento della configurazione 
	 */
	public interface AdvConfigListener {
		public void onAdvConfigLoaded(InputStream is);
	}
	
	/**
	 * Listener per il caricamento degli ADV richiesti
	 */
	public interface AdvLoadedListener {
		public void onAdvLoaded();
	}
	
	/**
	 * Listener per gli eventi dell'ADV
	 */
	public interface AdEventListener {
		public void onShow();
		public void onClose();
	}
	
}
