/*
 * Base activity that restores the app-wide configuration from saved state, hides the default
 * action bar title and home icons, reports start and stop to ShinyStat, adds an info menu item,
 * builds plain-text share intents and manages one shared progress dialog. The progress dialog
 * works by reference counting: each showProgress call increments a counter and the dialog is
 * dismissed only when matching dismissProgress calls bring it back to zero. Subclasses call
 * setActionBarBase to install a custom title bar with a back button.
 */
package it.obvara.tgcomhd.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import it.obvara.android.tgcom.shared.model.ShareVO;
import it.obvara.android.tgcom.shared.utils.StringTools;
import it.obvara.commons.configuration.ConfigurationHelper;
import it.obvara.tgcomhd.App;
import it.obvara.tgcomhd.R;
import it.obvara.tgcomhd.dialogs.ProgressDialogFragment;
import it.obvara.tgcomhd.fragments.InfoDialogFragment;
import it.velnobex.utils.ShinyStat;

public class BaseActivity extends SherlockFragmentActivity {
	private ProgressDialogFragment progressDialog = new ProgressDialogFragment();
	/**
	 * Number of outstanding showProgress calls. The dialog is shown when this goes up from zero or
	 * below, and hidden when it falls back to zero.
	 */
	private long _progressCounter = 0;
	protected long _categoryId = 0;
	protected boolean bShareEnabled = true;
	protected ShareActionProvider shareActionProvider = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The configuration is also restored here, not only in onRestoreInstanceState. That method
		// runs after onStart, so subclass onCreate code would otherwise read the configuration
		// before it is restored.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("configuration")) {
				ConfigurationHelper conf = savedInstanceState.getParcelable("configuration");
				App.getInstance().setConfiguration(conf);
			}
		}

		// The title, home and up elements are turned off so that setActionBarBase can replace them
		// with a custom view.
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
	}

	@Override
	protected void onStart() {
		Log.d("Tgcom24 HD", "[onStart] " + getClass().getSimpleName());
		super.onStart();
		ShinyStat.setStartContext(this);
	}

	@Override
	protected void onStop() {
		Log.d("Tgcom24 HD", "[onStop] " + getClass().getSimpleName());
		super.onStop();
		ShinyStat.checkSession(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.menu_main, menu);

		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result;
		switch (item.getItemId()) {

		// The info item opens an InfoDialogFragment tagged "fragment_info". Every other item is
		// passed to the superclass.
		case R.id.menu_item_info:
			// info
			InfoDialogFragment msgBox = new InfoDialogFragment();
			FragmentManager fm = getSupportFragmentManager();

			msgBox.show(fm, "fragment_info");
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	protected Intent getDefaultShareIntent(ShareVO shareVO) {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);

		// A null shareVO returns a bare ACTION_SEND intent with no type or extras. If an exception
		// is thrown partway through, the intent is returned with only the extras set so far.
		if (shareVO != null) {
			try {
				String titolo = "Tgcom24 HD: " + StringTools.removeHtmlTag(shareVO.getTitolo());
				String descrizione = StringTools.removeHtmlTag(shareVO.getDescrizione());
				String url = shareVO.getShorturl();
				String share_subfix = App.getInstance().getConfiguration()
						.getString("share_subfix");
				// For example, title "A", description "B", URL "u" and suffix "s" give "Tgcom24
				// HD: A \nB \nu \n\ns".
				String text = titolo + " \n" + descrizione + " \n" + url + " \n\n" + share_subfix;

				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, titolo);
				intent.putExtra(Intent.EXTRA_TEXT, text);

				intent.putExtra(Intent.EXTRA_TITLE, titolo);
			} catch (Exception e) {
				Log.e("Tgcom24 HD", getClass().getSimpleName() + " - "
						+ e.getMessage(), e);
			}
		}
		return intent;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		Log.d("Tgcom24 HD", "[ BaseActivity - SAVE onSaveInstanceState ] CONFIGURATION");
		// The configuration is saved under the "configuration" key, which onCreate and
		// onRestoreInstanceState both read back.
		outState.putParcelable("configuration", App.getInstance().getConfiguration());
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		
		super.onRestoreInstanceState(savedInstanceState);

		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("configuration")) {
				ConfigurationHelper conf = savedInstanceState.getParcelable("configuration");
				App.getInstance().setConfiguration(conf);

				Log.d("Tgcom24 HD", "[ BaseActivity - RESTORE onRestoreInstanceState ] CONFIGURATION");
			}
		}
	}
	
	public void showProgress() {
		showProgress(true);
	}

	public void showProgress(boolean cancelable) {
		try {
			// Example: two show calls move the counter 0→1→2 and display the dialog once. The
			// first dismiss leaves it at 1 and the dialog stays; the second reaches 0 and closes
			// it.
			if (_progressCounter <= 0) {
				FragmentManager fm = getSupportFragmentManager();

				progressDialog.setCancelable(cancelable);

				progressDialog.show(fm, "fragment_progress");
				// Clears any negative count before incrementing, so the first caller after a reset
				// always starts from 1.
				_progressCounter = 0;
			}
			_progressCounter++;
		} catch (Exception e) {
			Log.e("Tgcom24 HD", getClass().getSimpleName() + " - " + e.getMessage(),
					e);
		}
	}

	public void dismissProgress() {
		try {
			// Resetting to 0 after dismissal keeps an extra dismiss call from leaving the counter
			// negative.
			_progressCounter--;
			if (progressDialog != null) {
				if (_progressCounter <= 0) {
					try {
						progressDialog.dismiss();
					} catch (Exception e) {
						Log.w("Tgcom24 HD", "error on progressDialog.dismiss()");
					}
					_progressCounter = 0;
				}
			}
		} catch (Exception e) {
			Log.e("Tgcom24 HD", getClass().getSimpleName() + " - " + e.getMessage(),
					e);
		}
	}

	public void dismissProgress(boolean force) {
		try {
			// Setting -1 makes the following decrement reach -2, so the dialog closes however many
			// shows are outstanding, and the counter ends at 0.
			_progressCounter = -1;
			dismissProgress();
		} catch (Exception e) {
			Log.e("Tgcom24 HD", getClass().getSimpleName() + " - " + e.getMessage(),
					e);
		}
	}

	public void setActionBarBase(String text) {
		// The custom layout must be installed before findViewById, because the title and back
		// views exist only in action_bar_base.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.action_bar_base);

		TextView textView_action_bar_title = ((TextView) findViewById(R.id.action_bar_title));
		textView_action_bar_title.setText(text);

		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.img_navbar));

		ImageView image_action_bar_back = ((ImageView) this.findViewById(R.id.action_bar_back));
		image_action_bar_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("Tgcom24 HD", BaseActivity.this.getClass().getSimpleName()
						+ " setActionBar - image_action_bar_back");
				
				// The back image behaves like the system back button.
				BaseActivity.this.onBackPressed();
			}
		});
	}

}
