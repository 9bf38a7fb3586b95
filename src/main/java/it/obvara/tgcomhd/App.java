/*
 * Application entry point that keeps a static reference to itself so plain classes such as
 * AdvHandler and MenuHandler can reach the shared ConfigurationHelper through
 * App.getInstance().getConfiguration(). onCreate fills the instance, the starting activity class
 * and the version fields, then logs a Base64 SHA digest for each signing certificate. The
 * configuration stays null until setConfiguration is called, so that call must come before any
 * code that reads configuration keys. noInternetDialog shows a blocking dialog whose OK button can
 * also close the calling activity.
 */
package it.obvara.tgcomhd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import it.obvara.commons.configuration.ConfigurationHelper;
import it.obvara.tgcomhd.activities.HomeActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class App extends Application {
	/** TAG print */
	public static final String TAG = "Tgcom24 HD";
	/** VERSIONNAME */
	public static String VersionName = "";
	/** VERSIONCODE */
	public static int VersionCode = 0;
	/** TEST */
	public static boolean TEST = false;
	/** PATH_TEST */
	public static String PATH_TEST = "test/";
	/** CONFIGURATION_URI file di configurazione */
	public static final String CONFIGURATION_URI = App.CONFIGURATION_URI_MEDIASET;
	/**
	 * Template with ${VERSION} and ${PATH_TEST} placeholders; nothing in this class replaces them.
	 */
	private static final String CONFIGURATION_URI_MEDIASET = "http://config.example/app/tgcom24/Android_Tab/${VERSION}/${PATH_TEST}tgcom24_android_tab_config.json";
	/**CONFIG_FILENAME_MEDIASET file di configurazione preinstallato */
	private static final String CONFIG_FILENAME_MEDIASET = "tgcom24_android_tab_config.json";
	/** Nome classe della prima activity */
	public static final Class CLASS_INITIAL = HomeActivity.class;
	/** Classe dell'activity corrente */
	public Class classCurrent = null; 
    /** Differenza dimensione testo */
    public float diffTextSize = 0;
    /** nome vista corrente gestito per le statistiche */
    public String shinyStatCurrentView = "Home";
    /** CHIAVI MIA_SQUADRA */
    public static final String MIA_SQUADRA_PREFERENCES = "mia_squadra_preferences";
	/**
	 * Keys for the MIA_SQUADRA_PREFERENCES store: index, logo image and label of the chosen team.
	 */
	public static final String MIA_SQUADRA_KEY_INDEX = "index";
	public static final String MIA_SQUADRA_KEY_IMGLOGO = "imglogo";
	public static final String MIA_SQUADRA_KEY_LABEL = "label";
	/**
	 * Names used as cache keys for the launch lists.
	 */
	public static final String CACHE_LIST_LANCIO_ELENCO = "listLancioElenco";
	public final static String CACHE_LIST_LANCIO_FLASH = "listLancioFlash";
	public static final String CACHE_LIST_LANCIO_FLASH_DIRETTA = "listLancioFlashDiretta";
	public static final String CACHE_LIST_LANCIO_ELENCO_VIDEO24 = "listLancioElencoVideo24";
	/**
	 * Null until setConfiguration runs; AdvHandler.init and MenuHandler.startLoading read it
	 * without a null check.
	 */
	private ConfigurationHelper configuration;
	public static final String DEFAULT_THEME_KEY = "default";
	
	/**
	 * Set in onCreate, so getInstance returns null if called before the application is created.
	 */
	private static App instance = null; 
	
	@Override 
	public void onCreate() { 
	    super.onCreate(); 
	    try {
	    	// Assigned first so getInstance works even if the version lookup below throws.
	    	instance = this;
	    	instance.classCurrent = CLASS_INITIAL;
	    	// Both version fields keep their defaults ("" and 0) if the package lookup fails.
	    	VersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
	    	VersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (Exception e) {Log.e(TAG, e.getMessage(), e);}
		try {
		    PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
	        // Each signing certificate is hashed with SHA and logged as Base64, one log line per
	        // signature.
	        for (Signature signature : info.signatures) {
	            MessageDigest md = MessageDigest.getInstance("SHA");
	            md.update(signature.toByteArray());
	            Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT) + " [" + getPackageName()+"]");
	        }
		} catch (PackageManager.NameNotFoundException e) {
		} catch (NoSuchAlgorithmException e) {
	    }

	}	    
	/** 
	 * Get l'istanza di App
	 * @return App l'istanza
	 */
	public static App getInstance() {
		// Static accessor; the value is whatever onCreate last stored.
		return instance;
	}	
		
    /** 
     * Imposta la configurazione
     *  
     * @param configuration - ConfigurationHelper configuration
     */
    public void setConfiguration(ConfigurationHelper configuration) {
    	// Replaces any previous configuration; later reads see the new object.
    	this.configuration = configuration;
    }
    
    /** 
     * Ritorna la configurazione
     * 
     * @return ConfigurationHelper configuration
     */
    public ConfigurationHelper getConfiguration() {
    	return this.configuration;
    }
		
	
	/**
	 * Mostra un dialogo di errore per internet
	 * 
	 * @param context
	 * @param activity
	 */
	public void noInternetDialog(Context context, final Activity activity) {
		try {
			Resources res = getResources();
			// The builder uses the caller's context, while the message view below is created with
			// the application context.
			AlertDialog.Builder builder = new AlertDialog.Builder(context);			
			// Not cancelable, so only the OK button closes the dialog.
			builder.setCancelable(false);
			builder.setPositiveButton(res.getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					// Finishes the given activity after dismissal; with a null activity only the
					// dialog closes.
					if (activity != null) {
						activity.finish();
					}
				}
			});
			TextView textView = new TextView(App.this);
			textView.setGravity(Gravity.CENTER_HORIZONTAL);
			textView.setText(res.getString(R.string.nointernet));
			// Padding values are in pixels, 10 on every side.
			textView.setPadding(10, 10, 10, 10);
			builder.setView(textView);
			AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}
	
	
}
