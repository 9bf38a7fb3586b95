/*
 * Starts the app. It reads the version name and the test_config manifest flag, builds the
 * configuration URI from them, and hands App a ConfigurationHelper that reports to confListener.
 * Once the configuration loads, an enabled pushbox is shown as a dialog first; otherwise
 * startFirstActivity runs at once, and a failure shows the no-internet dialog. startFirstActivity
 * opens the ShinyStat session and waits for the menu, then the ad configuration, then the splash
 * ad, and finally starts App's classCurrent and finishes itself. Each step is started from the
 * previous step's callback, so that order is fixed.
 */
package it.obvara.tgcomhd.activities;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import it.obvara.commons.configuration.ConfigurationHelper;
import it.obvara.commons.configuration.ConfigurationListener;
import it.obvara.commons.configuration.PushBoxData;
import it.obvara.tgcomhd.AdvHandler;
import it.obvara.tgcomhd.App;
import it.obvara.tgcomhd.BuildConfig;
import it.obvara.tgcomhd.MenuHandler;
import it.obvara.tgcomhd.R;
import it.obvara.tgcomhd.fragments.PushboxDialogFragment;
import it.velnobex.utils.ShinyStat;

import java.io.InputStream;

import org.json.JSONObject;

public class SplashActivity extends SherlockFragmentActivity {

	/**
	 * Kept as a field so onStart can show it in the test toast. It stays empty if onCreate fails
	 * before building it.
	 */
	private String configUri = "";

	ConfigurationListener confListener = new ConfigurationListener() {

		public void onConfigurationLoaded(PushBoxData pushboxData) {
			// check pushbox
			if ( pushboxData.isEnabled() ){
				FragmentManager fm = getSupportFragmentManager();
				PushboxDialogFragment.OnDismissListener onDismissListener = new PushboxDialogFragment.OnDismissListener() {
					public void onDismiss() {
						startFirstActivity();		
					}
				};
				// Only dismissing this dialog continues to startFirstActivity, so the next screen
				// waits for the user.
				PushboxDialogFragment dialogFragment = new PushboxDialogFragment(SplashActivity.this, pushboxData, onDismissListener);
				dialogFragment.show(fm, "fragment_pushbox");
			} else {
				// start next activity
				startFirstActivity ();
			}

		}

        @Override
        public void onConfigurationFailed(String error) {
            Log.e("Tgcom24 HD", "onConfigurationFailed - " + error);
            // Posted with runOnUiThread because dialogs must be shown on the main thread, and this
            // callback may arrive on another thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    App.getInstance().noInternetDialog(SplashActivity.this, SplashActivity.this);
                }
            });
        }
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			this.setContentView(R.layout.splash_activity);
			getSupportActionBar().hide();
			// reperimento version name
			String version = "";
			// A failure here is only logged; version stays empty and ${VERSION} is replaced by an
			// empty string.
			try{

				PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				version = pInfo.versionName;

			}catch(Exception e){
				Log.e("Tgcom24 HD", "{SplashActivity.onCreate} Exception: "+e.getMessage());
				Log.e("Tgcom24 HD",getClass().getSimpleName()+" - "+e.getMessage(), e);
			}
			
			
			// inserito per test config
			boolean isDebuggable =  ( 0 != ( getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) );
			Log.d("Tgcom24 HD", "-+-+-+- isDebuggable: " + isDebuggable );
			Log.d("Tgcom24 HD", "-+-+-+- BuildConfig.DEBUG: " + BuildConfig.DEBUG );

			String pathTest = "";
			// inserito per test config
			ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			Boolean test_config = ai.metaData.getBoolean("test_config");
			App.TEST = test_config;
			if ( App.TEST ) {
				pathTest = App.PATH_TEST;
			} 

			// Both placeholders in App.CONFIGURATION_URI are replaced, and outside test mode
			// ${PATH_TEST} becomes empty.
			configUri = TextUtils.replace(App.CONFIGURATION_URI,
					new String[] {"${VERSION}", "${PATH_TEST}"},
					new CharSequence[] {version, pathTest}
			).toString();

			Log.d("Tgcom24 HD","configUri: "+configUri);
			// Handing this helper to App is what eventually triggers confListener.
			App.getInstance().setConfiguration(new ConfigurationHelper(configUri, null,confListener ));


		} catch (Exception e) {
			Log.e("Tgcom24 HD", getClass().getName() + " - onCreate", e);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// App.TEST is set in onCreate, which runs before onStart, so the toast reflects this
		// launch's flag.
		if ( App.TEST ) {
			Toast.makeText(this, "TEST CONFIG:"+"\n"+configUri, Toast.LENGTH_SHORT).show();
		}
	}

	/** la funzione prosegue la chiamata alla pagina principale */
	private void startFirstActivity() {
		// Runs before the menu load. Errors in initShinystatAndOpenSession are caught there, so a
		// bad shinystat entry does not stop startup.
		initShinystatAndOpenSession();

		MenuHandler.NotifyMenuLoaded notifyMenuLoaded = new MenuHandler.NotifyMenuLoaded() {
			@Override
			public void onMenuLoaded() {
				Log.d("Tgcom24 HD",getClass().getSimpleName()+" - onMenuLoaded");
				AdvHandler.AdvConfigListener advConfigListener = new AdvHandler.AdvConfigListener() {
					@Override
					public void onAdvConfigLoaded(InputStream inputStream) {
						try{
							runOnUiThread(new Runnable() {
								public void run() {
									// Created on the UI thread inside runOnUiThread, so
									// runFirstActivity is posted to the main looper.
									final Handler starterHandler = new Handler();

									// onShow schedules the next screen after splashscreen.duration
									// milliseconds. onClose removes that pending post and posts it
									// at once, so closing the ad skips the rest of the wait.
									AdvHandler.getInstance().showAdvBySection(SplashActivity.this, "splash", R.id.ad, new AdvHandler.AdEventListener() {
										@Override
										public void onShow() {
											starterHandler.postDelayed(runFirstActivity, App.getInstance().getConfiguration().getInt("splashscreen.duration"));
										}

										@Override
										public void onClose() {
											starterHandler.removeCallbacks(runFirstActivity);
											starterHandler.post(runFirstActivity);
										}
									});
								}
							});
						}catch(Exception e){
							Log.e("Tgcom24 HD", getClass().getSimpleName()+" - "+e.getMessage(), e);
						}
					}

					Runnable runFirstActivity = new Runnable() {
						@Override
						public void run() {
							// finish removes the splash so Back does not return to it; the target
							// class comes from App.classCurrent.
							Intent i = new Intent(SplashActivity.this, App.getInstance().classCurrent);
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(i);
							SplashActivity.this.finish();
						}
					};
				};
				// The listener is set before init so the ad configuration callback has a receiver.
				AdvHandler.getInstance().setAdvConfigListener(advConfigListener);
				AdvHandler.getInstance().init();
			}
		};

		// Obtains the MenuHandler with this callback, and the menu-loaded notification starts the
		// ad step.
		MenuHandler.getInstance(notifyMenuLoaded);
	}


	/**
	 * Reads the shinystat object and the shinystat.debug and debug flags from the loaded
	 * configuration, so it must run after the configuration is available. A missing key is caught
	 * and logged, and the session is then not opened.
	 */
	public void initShinystatAndOpenSession() {
		// SHINYSTATS
		try {
			boolean debug = App.getInstance().getConfiguration().getBoolean("shinystat.debug");
			JSONObject jsonObjectShinyStat = App.getInstance().getConfiguration().getJSONObject("shinystat");
			ShinyStat.isDebug = debug;
			ShinyStat.getShinyStat_open_session(
					this, 
					jsonObjectShinyStat.getString("shinystat_user"),
					jsonObjectShinyStat.getString("shinystat_app"),
					jsonObjectShinyStat.getString("shinystat_server"),
					jsonObjectShinyStat.getString("shinystat_script"),
					App.getInstance().getConfiguration().getBoolean("debug")
					);

			Log.d("Tgcom24 HD", getClass().getSimpleName() + " -+-+- username: " + ShinyStat.username);
			Log.d("Tgcom24 HD", getClass().getSimpleName() + " -+-+- appname: " + ShinyStat.appname);
			Log.d("Tgcom24 HD", getClass().getSimpleName() + " -+-+- server: " + ShinyStat.server);
			Log.d("Tgcom24 HD", getClass().getSimpleName() + " -+-+- script: " + ShinyStat.script);
			Log.d("ShinyStat_open_session", "http - ShinyStat_open_session");
		} catch (Exception e) {
			Log.e("Tgcom24 HD", getClass().getSimpleName() + " - " + e.getMessage(), e);
		}
	}
}
