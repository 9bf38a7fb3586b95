/*
 * Shows a swipeable gallery of the images passed in the launching intent, one PhotoFragment per
 * page holding an image URL and an optional caption. onCreate reads the extras and builds
 * MyAdapter, whose constructor also attaches the pager's page-change listener, then picks the
 * starting page. Each selected page sends a ShinyStat page-view hit with the gallery title and a
 * 1-based page number. When _USE_PAGE_LOOP is set, the adapter pads the arrays with a copy of the
 * last image in front and of the first at the end, so swiping past either end wraps around. The
 * action bar gets a custom back view and a share action fed by the ShareVO extra.
 */
package it.obvara.tgcomhd.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import it.obvara.android.tgcom.shared.model.ShareVO;
import it.obvara.tgcomhd.App;
import it.obvara.tgcomhd.R;
import it.obvara.tgcomhd.fragments.PhotoFragment;
import it.velnobex.utils.ShinyStat;

public class PhotoGalleryPagerActivity extends BaseActivity implements ActionBar.OnNavigationListener {

	public static final String PARAM_POSITION = "position";
	public static final String PARAM_IMAGES = "images";
	public static final String PARAM_DIDASCALIAS = "didascalias";
	public static final String PARAM_TITOLO = "titolo";
	/**
	 * A mutable static read by both the activity and the adapter. The start offset in onCreate,
	 * the adapter's padding and the reported page numbers all assume the same value, so it must
	 * not change while a gallery is open.
	 */
	public static boolean _USE_PAGE_LOOP=true;

	private ViewPager mPager;
	private MyAdapter mAdapter;
	private ShareVO shareVO = null;
	private String titolo = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.photo_gallery_pager);

		if(getIntent().hasExtra(PARAM_TITOLO)){
			this.titolo = getIntent().getExtras().getString(PARAM_TITOLO);
		}

		Log.i("Tgcom24 HD", getClass().getSimpleName()+ " titolo: " + titolo);
		// position is a 0-based index into the images extra, and getInt gives 0 when the key is
		// absent.
		final int position 				= getIntent().getExtras().getInt(PARAM_POSITION);
		Log.i("Tgcom24 HD", PhotoGalleryPagerActivity.class.getSimpleName()+" - onCreate - position: "+position);

		String[] images 		= getIntent().getExtras().getStringArray(PARAM_IMAGES);
		String[] didascalias 	= null;

		if(getIntent().getExtras().containsKey(PARAM_DIDASCALIAS)){
			didascalias = getIntent().getExtras().getStringArray(PARAM_DIDASCALIAS);
		}

        // It feeds the share intent built in onCreateOptionsMenu and the title sent with the share
        // event.
        shareVO = (ShareVO) getIntent().getExtras().getSerializable("shareVO");

		// The adapter constructor also installs the page-change listener on this pager, so it must
		// get the same ViewPager that receives it as adapter.
		mPager = (ViewPager)findViewById(R.id.pager);
		// Instantiate our MyAdapter with the Activity
		mAdapter = new MyAdapter(this, mPager, getSupportFragmentManager(), titolo, images, didascalias);
		mPager.setAdapter(mAdapter);
		
		// With looping on, real image i sits at adapter slot i+1 because slot 0 holds the copy of
		// the last image, so position 0 opens slot 1.
		if(_USE_PAGE_LOOP){
			mPager.setCurrentItem(position+1);
		} else{
			mPager.setCurrentItem(position);
		}
		
		setActionBarFotogallery(getResources().getString(R.string.foto));

		// SHINYSTAT
		ShinyStat.view = App.getInstance().shinyStatCurrentView;
		// These static ShinyStat fields are set before the hit below, and the page name uses
		// position+1, so the first image is reported as page 1.
		ShinyStat.category = "foto|fotonotizia";
		ShinyStat.pageName = titolo+"|"+(position+1);

		// QUESTO PER INVIARE HIT
		ShinyStat.getShinyStat_pageView(this);
	}


	/**
	 * Replaces the standard action bar with the fotogallery layout. The title and back views are
	 * looked up only after setCustomView has inflated them.
	 */
	public void setActionBarFotogallery(String title) {

		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.action_bar_fotogallery);

		TextView textView_action_bar_title = (TextView) findViewById(R.id.action_bar_title);
		textView_action_bar_title.setText(title);


		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.img_navbar));

		ImageView image_action_bar_back = (ImageView) findViewById(R.id.action_bar_back);
		image_action_bar_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("Tgcom24 HD", PhotoGalleryPagerActivity.this.getClass().getSimpleName()+" setActionBar - image_action_bar_back");
				onBackPressed();
			}
		});

		// This looks up the same action_bar_back view as above, so this listener replaces the
		// logging one, and a tap still calls onBackPressed.
		ImageView imageView_logo = (ImageView) findViewById(R.id.action_bar_back);
		imageView_logo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});


	}

	// SHARE
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_fotogallery, menu);

        MenuItem shareItem = menu.findItem(R.id.menu_item_share);
        // The provider keeps its share history in the named file and starts with the intent that
        // getDefaultShareIntent builds from shareVO.
        shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
        shareActionProvider.setShareHistoryFileName("share_history.xml");
        shareActionProvider.setShareIntent( getDefaultShareIntent(shareVO) );
		
        // The listener only records a ShinyStat event named after the ShareVO title, and returning
        // false does not claim the share as handled.
        shareActionProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {
			@Override
			public boolean onShareTargetSelected(ShareActionProvider shareActionProvider, Intent intent) {
				
				// Shinystat
				String event_name = "Condividi Fotogallery";
				String event_value = shareVO.getTitolo();
				ShinyStat.getShinyStat_event( getApplicationContext(), event_name, event_value);
				return false;
				
			}
		});
        
        return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// No list navigation is used, so every item is reported as unhandled.
		return false;
	}

	
	/**
	 * Holds the image and caption arrays, padded or not, and builds a new PhotoFragment for each
	 * slot. Its constructor also wires the wrap-around and analytics listener onto the pager.
	 */
	public static class MyAdapter extends FragmentPagerAdapter {

		private String[] images = null;
		private String[] didascalias = null;

		public MyAdapter(final PhotoGalleryPagerActivity activity, final ViewPager pager, FragmentManager fm, String titolo, String[] images, String[] didascalias) {
			super(fm);

			// With images {A,B,C} the array becomes {C,A,B,C,A}: the originals move to slots 1 to
			// 3, slot 0 copies the last image and slot 4 the first. Null or empty input leaves the
			// field null, so getCount returns 0.
			if(_USE_PAGE_LOOP){
				if(images!=null){
					int numberOfItems = images.length;
					if(numberOfItems>0){
						this.images = new String[numberOfItems+2];
						for (int index = 0; index < numberOfItems; index++) {
							this.images[index+1] 				= images[index];
						}
						this.images[0] 				= images[numberOfItems-1];
						this.images[numberOfItems+1] 		= images[0];
					}
				}
				// Captions are padded the same way on their own length. getItem indexes them by
				// the image slot, so both arrays need the same length to stay aligned.
				if(didascalias!=null){
					int numberOfItems = didascalias.length;
					if(numberOfItems>0){
						this.didascalias = new String[numberOfItems+2];
						for (int index = 0; index < numberOfItems; index++) {
							this.didascalias[index+1] 				= didascalias[index];
						}
						this.didascalias[0] 				= didascalias[numberOfItems-1];
						this.didascalias[numberOfItems+1] 	= didascalias[0];
					}
				}
			} else{
				this.images = images;
				this.didascalias = didascalias;
			}
			// Copied into a final local so the anonymous listener can capture it.
			final String pageNameTitle = titolo; 
			pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				public void onPageScrollStateChanged(int state) {
				}
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}
				public void onPageSelected(int position) {
					if(_USE_PAGE_LOOP){
						int pageCount = getCount();
						// Slot 0 and the last slot are copies. Landing on one jumps without
						// animation to the real page. With 3 images pageCount is 5: position 0
						// jumps to 3 and position 4 jumps to 1.
						// The jump selects the real page again, and that call sends its hit.
						if(position==0){
							pager.setCurrentItem(pageCount-2, false);
							return;
						} else if(position==pageCount-1){
							pager.setCurrentItem(1, false);
							return;
						}
					}
					
					// SHINYSTAT
					ShinyStat.category = "foto|fotonotizia";
					// The page name is 1-based, as in onCreate; with looping on the pager index
					// already is.
					ShinyStat.pageName = pageNameTitle+"|"+(_USE_PAGE_LOOP ? position : position+1);
					ShinyStat.getShinyStat_pageView(activity);
				}
			});
		}

		@Override
		public int getCount() {
			// With looping on, this is the number of images + 2; without images it is 0.
			return images == null ? 0 : images.length;
		}

		/**
		 * FragmentPagerAdapter calls this when a slot needs a fragment. The caption falls back to
		 * an empty string when no captions were passed, and position must be a valid index into
		 * both arrays.
		 */
		@Override
		public Fragment getItem(int position) {
			String imageUrl = images[position];
			String didascalia = "";
			if(didascalias!=null) didascalia = didascalias[position];
			PhotoFragment photoFragment = new PhotoFragment();
			Bundle bundle = new Bundle();
			bundle.putString("imageUrl", imageUrl);
			bundle.putString("didascalia", didascalia);
			photoFragment.setArguments(bundle);
			return photoFragment;
		}
	}

}
