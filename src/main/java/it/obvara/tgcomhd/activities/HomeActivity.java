/*
 * Runs the main screen as a sliding-menu activity with three areas: a main content frame, a
 * right-hand panel, and a menu behind the content. onCreate installs fragments in all three, using
 * either the fragment saved under "mContent" or the homepage item from MenuHandler's list for the
 * main frame. switchContent later swaps the main fragment and shows or hides the right panel. The
 * setActionBar* methods swap the custom action bar, and their back and logo handlers restore the
 * home bar and the menu_home options. Fragments hook into option items and back presses through
 * the two listener interfaces, share one counted progress dialog, and the app configuration is
 * carried across recreation in the instance-state bundle.
 */
package it.obvara.tgcomhd.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.facebook.AppEventsLogger;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import it.obvara.android.tgcom.shared.SportmediasetConstants;
import it.obvara.android.tgcom.shared.model.MenuItemVO;
import it.obvara.android.tgcom.shared.utils.Cache;
import it.obvara.commons.configuration.ConfigurationHelper;
import it.obvara.tgcomhd.AdvHandler;
import it.obvara.tgcomhd.App;
import it.obvara.tgcomhd.MenuHandler;
import it.obvara.tgcomhd.R;
import it.obvara.tgcomhd.dialogs.ProgressDialogFragment;
import it.obvara.tgcomhd.fragments.ContentRightFragment;
import it.obvara.tgcomhd.fragments.HomeFragment;
import it.obvara.tgcomhd.fragments.InfoDialogFragment;
import it.obvara.tgcomhd.fragments.MenuFragment;
import it.obvara.tgcomhd.fragments.RefreshableFragment;
import it.velnobex.utils.ShinyStat;

import java.util.Iterator;

public class HomeActivity extends SlidingFragmentActivity {

	// main content
	private Fragment						mContent					= null;
	// progress dialog
	private ProgressDialogFragment			progressDialog				= new ProgressDialogFragment();
	// progress counter
	private long							_progressCounter			= 0;
	// option menu from onCreateOptionsMenu
	public com.actionbarsherlock.view.Menu	_optionMenu					= null;

	/**
	 * Menu item of the current section; setActionBarSection reads its label for the title, so
	 * setMenuItemVO must be called before that method.
	 */
	private MenuItemVO						menuItemVO					= null;
	
	/**
	 * Right-panel fragment created in onCreate; both showAdv overloads forward to it.
	 */
	private ContentRightFragment 			contentRightFragment 		= null;

	/**
	 * When set, receives every option item other than info and refresh, and its return value
	 * becomes the result of onOptionsItemSelected.
	 */
	private OptionsItemSelectedListener		optionsItemSelectedListener	= null;
	
	/**
	 * When set, onBackPressed asks it first and runs the default back handling only if onBack
	 * returns false.
	 */
	private BackListener					backListener				= null;

	/**
	 * @return the menuItemVO
	 */
	public MenuItemVO getMenuItemVO() {
		return menuItemVO;
	}

	/**
	 * @param menuItemVO the menuItemVO to set
	 */
	public void setMenuItemVO(MenuItemVO menuItemVO) {
		this.menuItemVO = menuItemVO;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		// set configuration
		if (savedInstanceState != null && savedInstanceState.containsKey("configuration")) {
			// The configuration written by onSaveInstanceState is pushed back into the App
			// singleton here, and again in onRestoreInstanceState.
			ConfigurationHelper conf = savedInstanceState.getParcelable("configuration");
			App.getInstance().setConfiguration(conf);
		}

		// set the Above View
		if (savedInstanceState != null){
			// On recreation, looks up a fragment stored under the key "mContent"; a null result
			// falls through to the homepage lookup below.
			mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
		}

		if (mContent == null){
			// On a fresh start the homepage item is used; getHomeFragment returns null when the
			// menu list has no such item.
			mContent = getHomeFragment();
		}

		if (mContent != null) {
			// set the Above View
			setContentView(R.layout.content_frame);
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commit();
			
		} else {
			Log.e("Tgcom24 HD", this.getClass().getSimpleName() +" menu item non trovato - " + SportmediasetConstants.MENU_TYPE_HOMEPAGE );
		}

		// set contentright frame
		contentRightFragment = new ContentRightFragment();
		// The right-panel container comes from R.layout.content_frame; keeping the fragment
		// reference lets showAdv delegate to it.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame_right, contentRightFragment).commit();

		// set the Behind View
		setBehindContentView(R.layout.menu_frame);
		// The menu fragment lives in the behind view, which the action-bar menu button reveals
		// through toggle().
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new MenuFragment()).commit();

		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		// TOUCHMODE_NONE stops swipes on the content from opening the menu, so it opens only
		// through toggle() or from code.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

		sm.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			
			@Override
			public void onOpened() {
				// Records an analytics event each time the menu finishes opening.
				ShinyStat.getShinyStat_event(App.getInstance(), "Menu", "Menu");				
			}
		});
		
	}
	
	/**
	 * Builds a new HomeFragment on every call from the first MENU_TYPE_HOMEPAGE item in
	 * MenuHandler's list, and stores that item's label in the Cache under "label_section" as a
	 * side effect; returns null if no item matches.
	 */
	public HomeFragment getHomeFragment(){
		HomeFragment fragment = null;
		//search for MENU_TYPE_HOMEPAGE menu item
		// The first match wins; the break below ends the loop.
		for(Iterator<MenuItemVO> iterMenuItemVO = MenuHandler.getInstance().listMenuItemVO.iterator(); iterMenuItemVO.hasNext();){
			MenuItemVO menuItemVO = iterMenuItemVO.next();
			if (menuItemVO.getType().equals(SportmediasetConstants.MENU_TYPE_HOMEPAGE)){
		
				fragment = new HomeFragment(menuItemVO);
				
				Cache.getInstance().addObject("label_section", menuItemVO.getLabel());
				
				break;
			}
		}
		
		return fragment;
	}

	@Override
	protected void onStart() {
		Log.d("Tgcom24 HD", "[onStart] " + getClass().getSimpleName() );
		super.onStart();
		// shinystat
		ShinyStat.setStartContext(this);
		
	}

	@Override
	protected void onStop() {
		Log.d("Tgcom24 HD", "[onStop] " + getClass().getSimpleName() );
		super.onStop();
		//	shinystat Verifies the activity context.
		ShinyStat.checkSession(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Facebook
		AppEventsLogger.activateApp(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Releases the ad handler singleton when this activity is destroyed.
		AdvHandler.getInstance().destroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_home, menu);

		// Kept so the back and action-bar handlers can clear it and re-inflate menu_home later; it
		// stays null until the system first calls this method.
		_optionMenu = menu;
		
		return true;
	}
	
	/**
	 * @return the optionsItemSelectedListener
	 */
	public OptionsItemSelectedListener getOptionsItemSelectedListener() {
		return optionsItemSelectedListener;
	}

	/**
	 * @param optionsItemSelectedListener the optionsItemSelectedListener to set
	 */
	public void setOptionsItemSelectedListener(
			OptionsItemSelectedListener optionsItemSelectedListener) {
		this.optionsItemSelectedListener = optionsItemSelectedListener;
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		// Defaults to true, so info and refresh are reported as handled even when mContent is not
		// refreshable.
		boolean retVal = true;
		
		if (item.getItemId() == R.id.menu_item_info){
			// info
			InfoDialogFragment msgBox = new InfoDialogFragment();
			FragmentManager fm = getSupportFragmentManager();
			msgBox.show(fm, "fragment_info");	
			
		 } else if (item.getItemId() == R.id.menu_item_refresh){
			// refresh 
			if (mContent instanceof RefreshableFragment){
				RefreshableFragment refreshableFragment = (RefreshableFragment) mContent;
				// Refresh only reaches content that implements RefreshableFragment; other content
				// ignores the button but the item still counts as handled.
				refreshableFragment.refreshFragment();
				
	        	ShinyStat.getShinyStat_event(App.getInstance(), "Aggiorna", "Aggiorna");

			}
		} else {
			// routes to handle its own
			if (optionsItemSelectedListener != null){
				// Once a fragment sets a listener, it takes over every other item and the
				// superclass handling is skipped.
				retVal = optionsItemSelectedListener.onCustomOptionsItemSelected(item.getItemId());
			} else {
				retVal = super.onOptionsItemSelected(item);
			}
		}
		
		return retVal;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.d("Tgcom24 HD", "[ BaseActivity - SAVE onSaveInstanceState ] CONFIGURATION");
		
		// Stored as a Parcelable under "configuration" and read back in both onCreate and
		// onRestoreInstanceState.
		outState.putParcelable("configuration", App.getInstance().getConfiguration());
		
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// Restore UI state from the savedInstanceState.
		// This bundle has also been passed to onCreate.
		if (savedInstanceState != null && savedInstanceState.containsKey("configuration")) {
			
			// recovery configuration
			ConfigurationHelper conf = savedInstanceState.getParcelable("configuration");
			
			// onRestoreInstanceState runs after onStart, so this sets the configuration a second
			// time, after fragments have started.
			App.getInstance().setConfiguration(conf);
			
			Log.d("Tgcom24 HD", "[ BaseActivity - RESTORE onRestoreInstanceState ] CONFIGURATION");
		}
	}	
	
	/**
	 * Replaces the main fragment without adding to the back stack, remembers it in mContent for
	 * refresh, hides the right panel when fullscreen is true, and closes the sliding menu. Any
	 * exception is logged and swallowed, so mContent stays unchanged if the transaction throws
	 * before the assignment.
	 */
	public void switchContent(Fragment fragment, boolean fullscreen){
		try {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();

			// set content frame
			transaction.replace(R.id.content_frame, fragment);
			// commit() schedules the change asynchronously, so the new fragment's views are not
			// yet attached when this method returns.
			transaction.commit();

			mContent = fragment;

			// set content frame right
			FrameLayout frameLayout = (FrameLayout) findViewById(R.id.content_frame_right);
			if (fullscreen){
				frameLayout.setVisibility(View.GONE);
			} else {
				frameLayout.setVisibility(View.VISIBLE);
			}

			// Closes the behind menu so that picking an entry from it reveals the new content.
			getSlidingMenu().showContent();
		} catch (Exception e) {
			Log.e( "Tgcom24 HD", getClass().getSimpleName() + " - " + e.getMessage(), e);
		}
	}

	/**
	 * Installs the home custom bar; the ids looked up below must exist in action_bar_home, and
	 * listeners are bound again on each call because the custom view is replaced.
	 */
	public void setActionBarHome() {
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.action_bar_home);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.img_navbar));
		
		// handling button menu 
		ImageView imageButton_menu = (ImageView) findViewById(R.id.action_bar_button_menu);
		imageButton_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});

		// handling image logo
		ImageView imageView_logo = (ImageView) findViewById(R.id.action_bar_logo);
		imageView_logo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each logo tap builds a fresh HomeFragment rather than reusing the current one.
				switchContent(getHomeFragment(), false);
			}
		});
	}
	
	/**
	 * Uses the action_bar_mia_squadra layout with the same menu button, titled from menuItemVO's
	 * label.
	 */
	public void setActionBarSection() {
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.action_bar_mia_squadra);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.img_navbar));
		
		// handling button menu 
		ImageView imageButton_menu = (ImageView) findViewById(R.id.action_bar_button_menu);
		imageButton_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
		
		// setta title
		TextView textView_action_bar_title = (TextView) findViewById(R.id.action_bar_title);
		textView_action_bar_title.setText(menuItemVO.getLabel());
		
	}

	/**
	 * @return the backListener
	 */
	public BackListener getBackListener() {
		return backListener;
	}

	/**
	 * @param backListener the backListener to set
	 */
	public void setBackListener(BackListener backListener) {
		this.backListener = backListener;
	}

	@Override
	public void onBackPressed() {
		Log.d("Tgcom24 HD", this.getClass().getSimpleName() + " onBackPressed - backListener: " + backListener);
		
		if (backListener != null){
			//override default back
			boolean managed = backListener.onBack();
			// The listener returns true when it consumed the press; false lets the default
			// behaviour pop the back stack or finish the activity.
			if (!managed) {
				super.onBackPressed();
			}
		} else {			
			// Without a listener, the home option menu and home action bar are restored before the
			// default back handling runs, so leaving a detail or section screen shows the home bar
			// again.
			_optionMenu.clear();
			getSupportMenuInflater().inflate(R.menu.menu_home, _optionMenu);
			
			setActionBarHome();
			
			//handle back original behaviour
			super.onBackPressed();
		}

	}


	/**
	 * Detail bar: back pops the fragment back stack, then either notifies backListener, ignoring
	 * its return value, or restores the home bar and menu; the logo jumps to a new home fragment
	 * and resets the option menu.
	 */
	public void setActionBarDettaglio(String text) {
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.action_bar_articolo);
		TextView textView_action_bar_title = (TextView) findViewById(R.id.action_bar_title);
		textView_action_bar_title.setText(text);
		
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.img_navbar));

		// handling button back 
		ImageView image_action_bar_back = (ImageView) findViewById(R.id.action_bar_back);
		image_action_bar_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("Tgcom24 HD", HomeActivity.this.getClass().getSimpleName() + " setActionBar - image_action_bar_back" );
				
				// popBackStack is asynchronous, so the pop is carried out after this handler
				// returns, after the bar change below.
				getSupportFragmentManager().popBackStack();
				
				if (backListener != null){
					backListener.onBack();
				} else {
					_optionMenu.clear();
					getSupportMenuInflater().inflate(R.menu.menu_home, _optionMenu);
					setActionBarHome();
				}
				
			}
		});

		// handling image logo
		ImageView imageView_logo = (ImageView) findViewById(R.id.action_bar_logo);
		imageView_logo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchContent(getHomeFragment(), false);
				
				_optionMenu.clear();
				getSupportMenuInflater().inflate(R.menu.menu_home, _optionMenu);
			}
		});		
		
	}


	/**
	 * Same as the detail bar but with action_bar_base, and its back button always restores the
	 * home bar without consulting backListener.
	 */
	public void setActionBarBase(String text) {
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.action_bar_base);
		TextView textView_action_bar_title = (TextView) findViewById(R.id.action_bar_title);
		textView_action_bar_title.setText(text);
		
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.img_navbar));

		// handling button back 
		ImageView image_action_bar_back = (ImageView) findViewById(R.id.action_bar_back);
		image_action_bar_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("Tgcom24 HD", HomeActivity.this.getClass().getSimpleName() + " setActionBar - image_action_bar_back" );
				
				getSupportFragmentManager().popBackStack();
				
				_optionMenu.clear();
				getSupportMenuInflater().inflate(R.menu.menu_home, _optionMenu);
				setActionBarHome();
			}
		});

		// handling image logo
		ImageView imageView_logo = (ImageView) findViewById(R.id.action_bar_logo);
		imageView_logo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchContent(getHomeFragment(), false);
				
				_optionMenu.clear();
				getSupportMenuInflater().inflate(R.menu.menu_home, _optionMenu);
			}
		});
		
	}	
	 
	/**
	 * The dialog is cancelable by default.
	 */
	public void showProgress() {
		showProgress(true);
	}	
	/**
	 * Reference-counted: only the first of nested calls shows the dialog, and matching
	 * dismissProgress calls must bring the count back to zero before it closes. For example, two
	 * calls give a count of 2; the first dismissProgress leaves 1 and keeps the dialog, and the
	 * second reaches 0 and dismisses it.
	 */
	public void showProgress(boolean cancelable) {
		try {
			if (_progressCounter <= 0){
				// Create an instance of the dialog fragment and show it
				FragmentManager fm = getSupportFragmentManager();
				progressDialog.setCancelable(cancelable);
				progressDialog.show(fm, "fragment_progress_home");	

				// Resets a negative count to 0 before the increment below, so the count reads 1
				// once the dialog is shown.
				_progressCounter = 0;
			}

			_progressCounter++;
		} catch (Exception e) {
			Log.e( "Tgcom24 HD", getClass().getSimpleName() + " - " + e.getMessage(), e);
		}

	}

	public void dismissProgress(){
		try {
			// Decrements first; at zero or below the dialog is dismissed and the count clamped to
			// 0, so extra dismiss calls don't leave it negative.
			_progressCounter--;

			if (progressDialog != null && _progressCounter <= 0){	
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
					Log.w("Tgcom24 HD", "error on progressDialog.dismiss()");
				}

				_progressCounter = 0;
			}
		} catch (Exception e) {
			Log.e( "Tgcom24 HD", getClass().getSimpleName() + " - " + e.getMessage(), e);
		}
	}
	
	/**
	 * The force value is not read; the dialog is dismissed whatever the count. Setting -1 makes
	 * the decrement reach -2, which passes the <=0 check, and the count is then reset to 0.
	 */
	public void dismissProgress(boolean force){		
		try {
			// force dismiss progress setting
			_progressCounter = -1;
			
			dismissProgress();
		} catch (Exception e) {
			Log.e( "Tgcom24 HD", getClass().getSimpleName() + " - " + e.getMessage(), e);
		}
	}
	
	// mostra adv nel pannello destro
	public void showAdv(String type, String section){
		// Delegates to the right-panel fragment created in onCreate.
		contentRightFragment.showAdv(type, section);
	}
	
	// mostra adv nel pannello destro
	public void showAdv(String section){
		contentRightFragment.showAdv(section);
	}
	
	//Interfaces------------------------------------------------------------------------------

	public interface OptionsItemSelectedListener {
        /**
         * Receives the id of any option item not handled by the activity; the return value is
         * passed back as the handled flag.
         */
        boolean onCustomOptionsItemSelected(int itemId);
    }
	
	public interface BackListener {
		/**
		 * Return true when the back press was fully handled by the listener.
		 */
		boolean onBack();
	}
}
