/*
 * Plays one video clip at full screen width, optionally preceded by a pre-roll ad described by a
 * VMAP XML document. onCreate checks the connection and sizes the view. It then either requests
 * the ad XML (downloadPreRoll, then onDownloadFinished parses it and calls playVideoUrl) or
 * resumes a stream restored from saved state. setVideoPath leads to onPrepared, which seeks and
 * starts. onCompletion switches from the ad to the main video, requests the ad's completion
 * tracking URL, and closes the activity once the main video ends. The _currentStream marker, seek
 * position and pause flag carry playback across activity recreation, and onCreate also fills the
 * ShinyStat statistics fields.
 */
package it.obvara.tgcomhd.activities;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.actionbarsherlock.app.ActionBar;

import it.obvara.android.tgcom.shared.utils.Cache;
import it.obvara.android.tgcom.shared.utils.XmlTools;
import it.obvara.commons.net.DownloadManager;
import it.obvara.commons.net.DownloadManagerListener;
import it.obvara.commons.net.DownloadManagerStatusEnum;
import it.obvara.commons.net.responsehandlers.StringResponseHandler;
import it.obvara.tgcomhd.App;
import it.obvara.tgcomhd.R;
import it.obvara.tgcomhd.dialogs.MessageDialogFragment;
import it.velnobex.utils.ShinyStat;

import java.io.StringReader;
import java.util.Random;

import org.w3c.dom.Document;

/**
 * The activity is its own player listener (prepared, completion) and its own DownloadManager
 * listener, and it registers itself on the shared DownloadManager before each request;
 * onNavigationItemSelected handles nothing and returns false.
 */
public class VideoDetailActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, ActionBar.OnNavigationListener, MediaPlayer.OnPreparedListener, DownloadManagerListener {

	/**
	 * Intent extra keys read in onCreate; each missing string extra falls back to "" and each
	 * missing boolean to false.
	 */
	public static final String PARAM_TITOLO = "titolo";
	public static final String PARAM_NOME_SEZIONE = "nome_sezione";
	public static final String PARAM_NOME_SOTTOSEZIONE = "nome_sottosezione";
	public static final String PARAM_URL_VIDEO = "urlVideo";

	public static final String PARAM_IS_DIRETTA = "lancioIsDiretta";
	public static final String PARAM_IS_LIVE24 = "lancioIsLive24";
	public static final String PARAM_IS_VIDEO24 = "lancioIsVideo24";
	
	/**
	 * Extra compared case-insensitively with "wifi": any other non-null value lets playback start
	 * without Wi-Fi.
	 */
	public static final String PARAM_CONNECTION = "connection";
	
	/**
	 * Extras that, when present, replace the computed ShinyStat view, page and category, though
	 * only outside the live (diretta) branch.
	 */
	public static final String SHINYSTAT_VIEW = "shinystat-view";
	public static final String SHINYSTAT_PAGE = "shinystat-page";
	public static final String SHINYSTAT_CATEGORY = "shinystat-category";

	/**
	 * Besides naming extras, these two values are the only markers stored in _currentStream, and
	 * playVideoUrl and onCompletion branch on them.
	 */
	public static final String EXTRA_PREROLL = "url_preroll";
	public static final String EXTRA_VIDEO = "url_video";

	private VideoView _videoView = null;
	private MediaController _mediaController = null;

	/**
	 * Playback position in milliseconds, applied by onPrepared each time a stream is prepared.
	 */
	private int _seekPosition = 0;

	private String _prerollMediaFile = null;
	private String _prerollClickLink = null;
	/**
	 * URL of the ad's "complete" tracking event, requested in onCompletion when the pre-roll ends.
	 */
	private String _eventUrlOnComplete = null;

	private String _videoUrl = null;
	/**
	 * Null or blank means no stream has been chosen yet, which makes onCreate fetch the pre-roll;
	 * otherwise it is EXTRA_PREROLL or EXTRA_VIDEO.
	 */
	private String _currentStream = null;
	/**
	 * True when the player was not playing at the last onPause, so onPrepared leaves the video
	 * paused after restoring it.
	 */
	private boolean _pause = false;

	/**
	 * Tags passed to download and matched in the callbacks: one listener serves both requests, and
	 * these tags tell them apart.
	 */
	private static final String DL_TAG_VIDEO_PRE_ROLL = "video pre roll";
	private static final String DL_TAG_EVENT_ON_COMPLETE = "event on complete";

	/**
	 * Bundle keys written by onSaveInstanceState and read back by both onCreate and
	 * onRestoreInstanceState.
	 */
	private static final String SAVEDINSTANCE_SEEKPOSITION = "_seek_position";
	private static final String SAVEDINSTANCE_CURRENT_STREAM = "_currentStream";
	private static final String SAVEDINSTANCE_VIDEO_URL = "_videoUrl";
	private static final String SAVEDINSTANCE_PREROLL_MEDIA_FILE = "_preroll_media_file";
	private static final String SAVEDINSTANCE_PREROLL_CLICK_LINK = "_prerollClickLink";
	private static final String SAVEDINSTANCE_PAUSE = "_pause";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTheme(R.style.Finelco);
		setContentView(R.layout.video_detail_activity);
		try {

			String connection = null;
			if (getIntent().hasExtra(PARAM_CONNECTION)) {
				connection = getIntent().getExtras().getString(PARAM_CONNECTION);
			}

			Log.d("Tgcom24 HD", getClass().getSimpleName() + " connection: " + connection);

			String titolo = "";
			if (getIntent().hasExtra(PARAM_TITOLO)) {
				titolo = getIntent().getExtras().getString(PARAM_TITOLO);
			}

			Log.d("Tgcom24 HD", getClass().getSimpleName() + " titolo: " + titolo);

			String nome_sezione = "";
			if (getIntent().hasExtra(PARAM_NOME_SEZIONE)) {
				nome_sezione = getIntent().getExtras().getString(PARAM_NOME_SEZIONE);
			}

			Log.d("Tgcom24 HD", getClass().getSimpleName() + " nome_sezione: " + nome_sezione);

			String nome_sottosezione = "";
			if (getIntent().hasExtra(PARAM_NOME_SOTTOSEZIONE)) {
				nome_sottosezione = getIntent().getExtras().getString(PARAM_NOME_SOTTOSEZIONE);
			}

			boolean lancioIsDiretta = false;
			if (getIntent().hasExtra(PARAM_IS_DIRETTA)) {
				lancioIsDiretta = getIntent().getExtras().getBoolean(PARAM_IS_DIRETTA);
			}

			boolean lancioIsLive24 = false;
			if (getIntent().hasExtra(PARAM_IS_LIVE24)) {
				lancioIsLive24 = getIntent().getExtras().getBoolean(PARAM_IS_LIVE24);
			}

			boolean lancioIsVideo24 = false;
			if (getIntent().hasExtra(PARAM_IS_VIDEO24)) {
				lancioIsVideo24 = getIntent().getExtras().getBoolean(PARAM_IS_VIDEO24);
			}

			Log.d("Tgcom24 HD", getClass().getSimpleName() + " nome_sottosezione: " + nome_sottosezione);

			ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			// Plays when Wi-Fi is connected or the extra names another connection, e.g. connection
			// "3g" with Wi-Fi off plays; null or "wifi" with Wi-Fi off shows the warning instead
			// and leaves _videoView null.
			if ((connection != null && !connection.equalsIgnoreCase("wifi")) || mWifi.isConnected()) {

				_videoView = (VideoView) findViewById(R.id.videoView);
				_videoView.setKeepScreenOn(true);
				_videoView.setOnPreparedListener(this);
				_videoView.setOnCompletionListener(this);
				_videoView.requestFocus();
				_mediaController = new MediaController(VideoDetailActivity.this);

				// State is restored here as well as in onRestoreInstanceState because that
				// callback runs after onStart, too late for the stream decision further down in
				// onCreate.
				if (savedInstanceState != null && savedInstanceState.containsKey(SAVEDINSTANCE_SEEKPOSITION)) {
					_seekPosition = savedInstanceState.getInt(SAVEDINSTANCE_SEEKPOSITION);
					Log.d("Tgcom24 HD", "[ RESTORE onCreate ] _seekPosition = " + _seekPosition);
				}
				if (savedInstanceState != null && savedInstanceState.containsKey(SAVEDINSTANCE_CURRENT_STREAM)) {
					_currentStream = savedInstanceState.getString(SAVEDINSTANCE_CURRENT_STREAM);
					Log.d("Tgcom24 HD", "[ RESTORE onCreate ] _currentStream = " + _currentStream);
				}
				if (savedInstanceState != null && savedInstanceState.containsKey(SAVEDINSTANCE_VIDEO_URL)) {
					_videoUrl = savedInstanceState.getString(SAVEDINSTANCE_VIDEO_URL);
					Log.d("Tgcom24 HD", "[ RESTORE onCreate ] _videoUrl = " + _videoUrl);
				}
				if (savedInstanceState != null && savedInstanceState.containsKey(SAVEDINSTANCE_PREROLL_MEDIA_FILE)) {
					_prerollMediaFile = savedInstanceState.getString(SAVEDINSTANCE_PREROLL_MEDIA_FILE);
					Log.d("Tgcom24 HD", "[ RESTORE onCreate ] _prerollMediaFile = " + _prerollMediaFile);
				}
				if (savedInstanceState != null && savedInstanceState.containsKey(SAVEDINSTANCE_PREROLL_CLICK_LINK)) {
					_prerollClickLink = savedInstanceState.getString(SAVEDINSTANCE_PREROLL_CLICK_LINK);
					Log.d("Tgcom24 HD", "[ RESTORE onCreate ] _prerollClickLink = " + _prerollClickLink);
				}
				if (savedInstanceState != null && savedInstanceState.containsKey(SAVEDINSTANCE_PAUSE)) {
					_pause = savedInstanceState.getBoolean(SAVEDINSTANCE_PAUSE);
					Log.d("Tgcom24 HD", "[ RESTORE onCreate ] _pause = " + _pause);
				}

				// A non-blank URL from the intent overrides any restored _videoUrl; a blank or
				// missing one keeps the restored value.
				String urlVideoExtra = getIntent().getExtras().getString(VideoDetailActivity.PARAM_URL_VIDEO);

				Log.d("Tgcom24 HD", getClass().getName() + " - urlVideoExtra: " + urlVideoExtra);

				if (urlVideoExtra != null && !urlVideoExtra.trim().equals("")) {
					_videoUrl = urlVideoExtra;
				}

				// Forces a 16:9 box as wide as the screen and hides the action bar so the video
				// fills the width.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						try {

							DisplayMetrics display = getResources().getDisplayMetrics();
							int screenWidth = display.widthPixels;

							int maxWidth = screenWidth;
							// Integer division truncates: a 1080-pixel-wide screen gives 1080 *
							// 720 / 1280 = 607 pixels of height.
							int maxHeight = (screenWidth * 720) / 1280;

							ViewGroup.LayoutParams paramsVideo = _videoView.getLayoutParams();
							paramsVideo.height = maxHeight;
							paramsVideo.width = maxWidth;
							_videoView.getHolder().setFixedSize(maxWidth, maxHeight);

							getSupportActionBar().hide();

						} catch (Exception e) {
							Log.e("Tgcom24 HD", e.getMessage(), e);
						}
					}
				});
			} else {

				// Shows the configured Wi-Fi warning in a dialog; no player is set up in this
				// branch.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						String video_wifi_error = App.getInstance().getConfiguration().getString("video_wifi_error");

						MessageDialogFragment messageDialogFragment = new MessageDialogFragment("Attenzione", video_wifi_error);
						FragmentManager fm = getSupportFragmentManager();
						messageDialogFragment.show(fm, "messageDialogFragment");
					}
				});
			}
			setActionBarBase(getResources().getString(R.string.video));

			if (_videoView == null) {
				// Without the Wi-Fi that the clip needs nothing plays: only the warning shows.
			} else if (_currentStream == null || _currentStream.trim().equals("")) {
				// The cached section label selects which per-section ad code downloadPreRoll uses;
				// live launches always use the "DIRETTE" label.
				String label_sezione = (String) Cache.getInstance().getObject("label_section");

				if (lancioIsLive24 || lancioIsDiretta) {
					label_sezione = "DIRETTE";
				}

				Log.d("Tgcom24 HD", getClass().getSimpleName() + " label_sezione = " + label_sezione);
				downloadPreRoll(label_sezione);
			} else {
				// A restored stream resumes directly, so the ad XML is not downloaded again after
				// recreation.
				playVideoUrl();
			}

			// Sets the static ShinyStat fields: live launches get fixed values, while others
			// depend on the section name ("video24", "CLIP" or anything else) plus the subsection
			// and title.
			ShinyStat.view = App.getInstance().shinyStatCurrentView;
			if(lancioIsDiretta) {
				ShinyStat.view = "Video|Dirette";
				ShinyStat.category = "Video|Dirette";
				ShinyStat.pageName = titolo;
			} else {
				ShinyStat.category = "video|videonotizia";
				if(nome_sezione.equalsIgnoreCase("video24")) {
					ShinyStat.view = "video24";
					ShinyStat.category = "video|video24";
					ShinyStat.pageName = "video24|"+titolo;
				} else {
					if(nome_sezione.equalsIgnoreCase("CLIP")) {
						ShinyStat.view = "video|clip";
						ShinyStat.category = "video|videoclip";
						ShinyStat.pageName = nome_sottosezione+"|"+titolo;
					} else {
						if(nome_sottosezione!=null && !nome_sottosezione.equals("")) {
							ShinyStat.pageName = nome_sottosezione+"|"+titolo;
						} else {
							ShinyStat.pageName = titolo;
						}
						
					}
				}
				// Extras, when present, override whatever the section rules above computed.
				if(getIntent().getExtras()!=null) {
					Bundle extras = getIntent().getExtras();
					if(extras.getString(SHINYSTAT_VIEW)!=null) {
						ShinyStat.view = extras.getString(SHINYSTAT_VIEW);
					}
					if(extras.getString(SHINYSTAT_CATEGORY)!=null) {
						ShinyStat.category = extras.getString(SHINYSTAT_CATEGORY);
					}
					if(extras.getString(SHINYSTAT_PAGE)!=null) {
						ShinyStat.pageName = extras.getString(SHINYSTAT_PAGE);
					}
				}
			}
			// The page view is reported for every launch except Live24 and Video24 ones.
			if(!lancioIsLive24 && !lancioIsVideo24) {
				ShinyStat.getShinyStat_pageView(VideoDetailActivity.this);
			}
		} catch (Exception e) {
			Log.e("Tgcom24 HD", e.getMessage(), e);
		}
	}

	private void downloadPreRoll(String label_sezione) {

		// The template's [MPT] placeholder is replaced with the per-section value looked up from
		// the configuration key that ends with the label.
		String video_preroll_sezione_mpt = App.getInstance().getConfiguration().getString("video_preroll_sezione_mpt." + label_sezione);
		String video_preroll_url = App.getInstance().getConfiguration().getString("video_preroll_url").replace("[MPT]", video_preroll_sezione_mpt);
		// [RANDOM] gets two random numbers from 0 to 99999 joined as text, not added, e.g. 42 and
		// 7 give "427".
		video_preroll_url = video_preroll_url.replace("[RANDOM]", "" + new Random().nextInt(100000) + new Random().nextInt(100000));

		// The listener must be registered on the shared DownloadManager before the request so that
		// the start and finish callbacks reach this activity.
		DownloadManager.getInstance().setDownloadListener(this);

		Log.d("Tgcom24 HD", getClass().getSimpleName() + " downloadPreRoll - video_preroll_url: " + video_preroll_url);

		DownloadManager.getInstance().download(video_preroll_url, DL_TAG_VIDEO_PRE_ROLL, new StringResponseHandler());
	}

	@Override
	public void onResume() {
		try {
			super.onResume();
		} catch (Exception e) {
			Log.e("Tgcom24 HD", e.getMessage(), e);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if(_videoView!=null) {
			// Keeps the current position. Before the player is prepared it reads 0, and then a
			// restored seek is kept, which would otherwise be lost.
			_seekPosition = _videoView.getCurrentPosition() > 0 ? _videoView.getCurrentPosition() : _seekPosition;
			// Records whether playback was already stopped before pausing it here, so a video the
			// user had paused stays paused after onPrepared.
			_pause = !_videoView.isPlaying();
			_videoView.pause();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		try {

			// Runs after each setVideoPath; seeking to 0 starts a stream from its beginning.
			_videoView.seekTo(_seekPosition);

			// When restoring a paused state, playback starts and a background thread pauses it
			// again about 100 ms later.
			if (_pause) {
				_videoView.start();

				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(100);

							_videoView.pause();
						} catch (Exception e) {
							Log.e("Tgcom24 HD", getClass().getSimpleName() + " - " + e.getMessage(), e);
						}
					}
				});

				thread.start();
			} else {
				_videoView.start();
			}

		} catch (Exception e) {
			Log.e("Tgcom24 HD", e.getMessage(), e);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// Saves the six playback fields under the keys that onCreate and onRestoreInstanceState
		// read back.
		outState.putInt(SAVEDINSTANCE_SEEKPOSITION, _seekPosition);
		Log.d("Tgcom24 HD", "[ SAVE    ] _seekPosition = " + _seekPosition);
		outState.putString(SAVEDINSTANCE_CURRENT_STREAM, _currentStream);
		Log.d("Tgcom24 HD", "[ SAVE    ] _currentStream = " + _currentStream);
		outState.putString(SAVEDINSTANCE_VIDEO_URL, _videoUrl);
		Log.d("Tgcom24 HD", "[ SAVE    ] _videoUrl = " + _videoUrl);
		outState.putString(SAVEDINSTANCE_PREROLL_MEDIA_FILE, _prerollMediaFile);
		Log.d("Tgcom24 HD", "[ SAVE    ] _prerollMediaFile = " + _prerollMediaFile);
		outState.putString(SAVEDINSTANCE_PREROLL_CLICK_LINK, _prerollClickLink);
		Log.d("Tgcom24 HD", "[ SAVE    ] _prerollClickLink = " + _prerollClickLink);
		outState.putBoolean(SAVEDINSTANCE_PAUSE, _pause);
		Log.d("Tgcom24 HD", "[ SAVE    ] _pause = " + _pause);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		// Each field is overwritten only when its key is present, so a missing key keeps the
		// current value.
		if (savedInstanceState != null && savedInstanceState.containsKey(SAVEDINSTANCE_SEEKPOSITION)) {
			_seekPosition = savedInstanceState.getInt(SAVEDINSTANCE_SEEKPOSITION);
			Log.d("Tgcom24 HD", "[ RESTORE ] _seekPosition = " + _seekPosition);
		}
		if (savedInstanceState != null && savedInstanceState.containsKey(SAVEDINSTANCE_CURRENT_STREAM)) {
			_currentStream = savedInstanceState.getString(SAVEDINSTANCE_CURRENT_STREAM);
			Log.d("Tgcom24 HD", "[ RESTORE ] _currentStream = " + _currentStream);
		}
		if (savedInstanceState != null && savedInstanceState.containsKey(SAVEDINSTANCE_VIDEO_URL)) {
			_videoUrl = savedInstanceState.getString(SAVEDINSTANCE_VIDEO_URL);
			Log.d("Tgcom24 HD", "[ RESTORE ] _videoUrl = " + _videoUrl);
		}
		if (savedInstanceState != null && savedInstanceState.containsKey(SAVEDINSTANCE_PREROLL_MEDIA_FILE)) {
			_prerollMediaFile = savedInstanceState.getString(SAVEDINSTANCE_PREROLL_MEDIA_FILE);
			Log.d("Tgcom24 HD", "[ RESTORE ] _prerollMediaFile = " + _prerollMediaFile);
		}
		if (savedInstanceState != null && savedInstanceState.containsKey(SAVEDINSTANCE_PREROLL_CLICK_LINK)) {
			_prerollClickLink = savedInstanceState.getString(SAVEDINSTANCE_PREROLL_CLICK_LINK);
			Log.d("Tgcom24 HD", "[ RESTORE ] _prerollClickLink = " + _prerollClickLink);
		}
		if (savedInstanceState != null && savedInstanceState.containsKey(SAVEDINSTANCE_PAUSE)) {
			_pause = savedInstanceState.getBoolean(SAVEDINSTANCE_PAUSE);
			Log.d("Tgcom24 HD", "[ RESTORE ] _pause = " + _pause);
		}
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		return false;
	}

	/**
	 * Loads the stream named by _currentStream on the UI thread; preparing it then triggers
	 * onPrepared, and a value other than the two markers loads nothing.
	 */
	private void playVideoUrl() {
		Log.d("Tgcom24 HD", getClass().getSimpleName() + " playVideoUrl()");

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The ad plays without playback controls, and touching it opens the click-through
				// link in a browser.
				if (_currentStream.equals(EXTRA_PREROLL)) {
					Log.d("Tgcom24 HD", getClass().getSimpleName() + " playVideoUrl - _prerollMediaFile: " + _prerollMediaFile + " ...");

					_videoView.setVideoPath(_prerollMediaFile);
					_videoView.setMediaController(null);

					_videoView.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							try {
								Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(_prerollClickLink));
								startActivity(browserIntent);
							} catch (Exception e) {
								Log.e("Tgcom24 HD", e.getMessage(), e);
							}
							// Returning false does not consume the touch event.
							return false;
						}
					});
				} else if (_currentStream.equals(EXTRA_VIDEO)) {
					
					// Sends the video start event each time the main video is loaded, then clears
					// the ad's touch handler and attaches the controls.
					ShinyStat.getShinyStat_event(VideoDetailActivity.this, "Video", "Start");
					
					_videoView.setOnTouchListener(null);
					Log.d("Tgcom24 HD", getClass().getSimpleName() + " playVideoUrl - _videoUrl: " + _videoUrl + " ...");

					_videoView.setVideoPath(_videoUrl);
					_videoView.setMediaController(_mediaController);
				}
			}
		});
	}

	@Override
	public void onCompletion(MediaPlayer mp) {

		Log.d("Tgcom24 HD", getClass().getSimpleName() + " onCompletion()");

		// The end of the ad reports the completion tracking URL and moves to the main video; the
		// end of the main video closes the activity.
		if (_currentStream.equals(EXTRA_PREROLL)) {
			
			DownloadManager.getInstance().setDownloadListener(this);

			Log.d("Tgcom24 HD", getClass().getSimpleName() + " download - _eventUrlOnComplete: " + _eventUrlOnComplete);

			DownloadManager.getInstance().download(_eventUrlOnComplete, DL_TAG_EVENT_ON_COMPLETE, new StringResponseHandler());

			// Must be set before playVideoUrl, whose UI-thread runnable reads _currentStream. The
			// main video starts from its beginning, not from the pre-roll's position.
			_currentStream = EXTRA_VIDEO;
			_seekPosition = 0;

			playVideoUrl();
		} else {
			finish();
		}
	}

	// ------------------------------------------------------------- //
	// --- INIZIO - Implementazione DownloadManagerListener --- //
	// ------------------------------------------------------------- //
	@Override
	public void onDownloadStarted(Object tag) {
		// Only the pre-roll request shows the progress indicator; the tracking request runs
		// without one.
		if (tag.equals(DL_TAG_VIDEO_PRE_ROLL)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showProgress(false);
				}
			});
		}
	}

	@Override
	public void onDownloadFinished(byte[] response, DownloadManagerStatusEnum status, Object tag) {

		// For either tag this overload only unregisters the listener, and for the pre-roll it also
		// hides progress; it does not parse or start playback.
		if (tag.equals(DL_TAG_VIDEO_PRE_ROLL)) {
			DownloadManager.getInstance().removeDownloadListener(this);

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dismissProgress();
				}
			});
		} else if (tag.equals(DL_TAG_EVENT_ON_COMPLETE)) {
			DownloadManager.getInstance().removeDownloadListener(this);
		}
	}

	@Override
	public void onDownloadFinished(Object response, DownloadManagerStatusEnum status, Object tag) {

		Log.d("Tgcom24 HD", getClass().getSimpleName() + " - status: " + status + " - tag: " + tag);

		// Only a successful status is handled; any other status in this callback neither
		// unregisters the listener nor starts playback.
		if (status == DownloadManagerStatusEnum.ConnectionSuccess) {
			if (tag.equals(DL_TAG_VIDEO_PRE_ROLL)) {

				try {
					DownloadManager.getInstance().removeDownloadListener(this);

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissProgress();
						}
					});

					// The StringResponseHandler passed to download makes the response a String
					// here; an empty body leaves the pre-roll fields unchanged.
					String xmlPreRoll = (String) response;

					if (xmlPreRoll != null && !xmlPreRoll.trim().equals("")) {
						Document document = XmlTools.parse(new StringReader(xmlPreRoll));

						// XPath lookups into the VMAP structure: the media file becomes the ad
						// stream and ClickThrough becomes the link opened on touch.
						_prerollMediaFile = XmlTools.getProperty(document, "/VMAP/AdBreak/AdSource/AdCreative/MediaFile");
						_prerollClickLink = XmlTools.getProperty(document, "/VMAP/AdBreak/AdSource/AdCreative/ClickThrough");

						// XPath indexes start at 1, so the loop runs from 1 to the event count,
						// e.g. a count of 3 checks Event[1] to Event[3]; if several events are
						// named "complete", the last one wins.
						String value = XmlTools.getProperty(document, "count(/VMAP/AdBreak/AdSource/AdCreative/TrackingEvents/Event)");
						if (value != null) {
							int maxIndex = Integer.parseInt(value);
							for (int j=1;j<=maxIndex;j++) {
								String name = XmlTools.getProperty(document, "/VMAP/AdBreak/AdSource/AdCreative/TrackingEvents/Event["+j+"]/@name");
								if(name!=null && name.equals("complete")) {
									_eventUrlOnComplete = XmlTools.getProperty(document, "/VMAP/AdBreak/AdSource/AdCreative/TrackingEvents/Event["+j+"]");

									Log.d("Tgcom24 HD", getClass().getSimpleName() + " onDownloadFinished - _eventUrlOnComplete: " + _eventUrlOnComplete);
								}
							}
						}
					}
				} catch (Exception e) {
					Log.e("Tgcom24 HD", e.getMessage(), e);
				}

				try {
					Log.d("Tgcom24 HD", getClass().getSimpleName() + " onDownloadFinished - _prerollUrl: " + _prerollMediaFile);

					// Any parse failure was logged above, and this step still runs: with no media
					// file the main video plays straight away.
					if (_prerollMediaFile != null && !_prerollMediaFile.trim().equals("")) {
						_currentStream = EXTRA_PREROLL;
					} else {
						_currentStream = EXTRA_VIDEO;
					}
					playVideoUrl();

				} catch (Exception e) {
					Log.e("Tgcom24 HD", e.getMessage(), e);
				}
			} else if (tag.equals(DL_TAG_EVENT_ON_COMPLETE)) {
				// The tracking response is not used; the request only has to reach the server.
				DownloadManager.getInstance().removeDownloadListener(this);

				Log.d("Tgcom24 HD", getClass().getSimpleName() + " onDownloadFinished - _eventUrlOnComplete OK");
			}
		}
	}

	private String getXmlTagValue(String xml, String tagNameXml) {

		String xmlValue = null;

		String startTagXml = "<" + tagNameXml;
		String stopTagXml = "</" + tagNameXml + ">";

		int iStartTag;
		int iStartTagClose;
		int iStopTag;

		iStartTag = xml.indexOf(startTagXml);
		if (iStartTag != -1) {

			iStartTagClose = xml.indexOf(">", iStartTag) + 1;
			iStopTag = xml.indexOf(stopTagXml, iStartTagClose);

			if (iStopTag != -1) {
				xmlValue = xml.substring(iStartTagClose, iStopTag).trim();

				if (xmlValue.startsWith("<![CDATA[")) {

					int iCDataStop = xmlValue.indexOf("]]>");

					xmlValue = xmlValue.substring("<![CDATA[".length(), iCDataStop);
				}
			}
		}

		return xmlValue;
	}

	@Override
	public void onDownloadError(DownloadManagerStatusEnum status, Object tag) {

		Log.d("Tgcom24 HD", getClass().getSimpleName() + " - status: " + status + " - tag: " + tag);

		// A failed pre-roll request unregisters the listener, hides progress and plays the main
		// video without the ad.
		if (tag.equals(DL_TAG_VIDEO_PRE_ROLL)) {
			DownloadManager.getInstance().removeDownloadListener(this);

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dismissProgress();
				}
			});
			_currentStream = EXTRA_VIDEO;
			playVideoUrl();
		} else if (tag.equals(DL_TAG_EVENT_ON_COMPLETE)) {
			// A failed tracking request only unregisters the listener; the main video is already
			// playing and is not affected.
			DownloadManager.getInstance().removeDownloadListener(this);
		}
	}
	// ------------------------------------------------------------ //
	// --- FINE - Implementazione DownloadManagerListener --- //
	// ------------------------------------------------------------ //

}
