/*
 * Downloads a JSON feed of blog items for one menu entry and shows it as pages in a ViewPager.
 * download registers this fragment with the shared DownloadManager and tags the request, so the
 * callbacks act only on their own tag. On success, mappingListLanciBlog turns the response into
 * LancioVO objects on the callback thread. A BlogPagerAdapter built over that list is then
 * installed on the UI thread, and ShinyStat gets a page view for the first page and for each page
 * selected later. refreshFragment repeats the download, and onResume asks the host activity for
 * the "blog" advert.
 */
package it.obvara.tgcomhd.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.obvara.android.tgcom.shared.model.LancioVO;
import it.obvara.android.tgcom.shared.model.MenuItemVO;
import it.obvara.android.tgcom.shared.model.mapping.Mapping;
import it.obvara.commons.net.DownloadManager;
import it.obvara.commons.net.DownloadManagerListener;
import it.obvara.commons.net.DownloadManagerStatusEnum;
import it.obvara.commons.net.responsehandlers.JsonObjectResponseHandler;
import it.obvara.tgcomhd.R;
import it.obvara.tgcomhd.activities.HomeActivity;
import it.obvara.tgcomhd.adapters.BlogPagerAdapter;
import it.velnobex.utils.ShinyStat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class BlogPagerFragment extends BaseFragment implements DownloadManagerListener, RefreshableFragment{
		
	private ViewPager _viewPager;
	private BlogPagerAdapter _pageAdapter;
	/**
	 * Tag passed with each request and checked in every callback, because the DownloadManager
	 * singleton reports all downloads to its listener.
	 */
	private String DLTAG_BLOG = "blog";
	
	private View _rootView = null;
	protected HomeActivity homeActivity = null;
	private MenuItemVO menuItemVO = null;
	
	
	public BlogPagerFragment(){
	}

	/**
	 * Besides the field, the menu item is stored as a fragment argument. When the system recreates
	 * the fragment through the no-argument constructor, onCreate reads it back.
	 */
	public BlogPagerFragment(MenuItemVO menuItemVO){
		this.menuItemVO = menuItemVO;
		setMenuItemArgument(menuItemVO);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores menuItemVO from the arguments, so it is set both when the fragment is built
		// directly and when it is recreated.
		menuItemVO = getMenuItemArgument();
	}
	
	@Override
	public View	onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		_rootView = inflater.inflate(R.layout.blog_pager_fragment, container, false);
		
		homeActivity = (HomeActivity)getActivity();
		
		_viewPager = (ViewPager) _rootView.findViewById(R.id.views_pager);
		
		// homeActivity is assigned before this call and before onResume uses it, because
		// onCreateView runs ahead of onResume.
		homeActivity.setActionBarHome();
		
		// A new download starts every time the view is created.
		download();
		
		return _rootView;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		homeActivity.showAdv("blog");
	}
	
	public void download() {
		// The listener is set before the request starts, so the started and finished callbacks
		// reach this fragment.
		DownloadManager.getInstance().setDownloadListener(this);
		
		// The menu item's index is the source that is fetched, and the response is parsed as a
		// JSON object with UTF-8.
		DownloadManager.getInstance().download(menuItemVO.getIndex(), DLTAG_BLOG, new JsonObjectResponseHandler("UTF-8"));
		
	}
	
	@Override
	public void onDownloadStarted(Object tag) {
		if(tag.equals(DLTAG_BLOG)){
			homeActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					homeActivity.showProgress(false);
				}
			});
		}
	}

	/**
	 * Left empty: this fragment acts only on the Object overload.
	 */
	@Override
	public void onDownloadFinished(byte[] response, DownloadManagerStatusEnum status, Object tag) {
		
	}
	@Override
	public void onDownloadFinished(Object response, final DownloadManagerStatusEnum status, Object tag) {
		
		Log.i("Tgcom24 HD", getClass().getSimpleName() + " - status: " + status + " - tag: " + tag);
		// Only a ConnectionSuccess status carrying this fragment's tag is handled. Other
		// combinations pass through without effect.
		if(status == DownloadManagerStatusEnum.ConnectionSuccess && tag.equals(DLTAG_BLOG)){
			
			try{
				// Unregisters once the blog result arrives, so later downloads no longer call back
				// into this fragment.
				DownloadManager.getInstance().removeDownloadListener(this);
				
				homeActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						homeActivity.dismissProgress();
					}
				});
				
				// A response that is not a JSONObject throws ClassCastException, which the catch
				// below logs.
				JSONObject jsonObjectResponse = (JSONObject) response;
				
				// Mapping runs on the callback's thread. The list is final so the UI runnable can
				// capture it.
				final List<LancioVO> listLancioBlog = mappingListLanciBlog(jsonObjectResponse);
				
				homeActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A new adapter replaces any earlier one on each successful download.
						_pageAdapter = new BlogPagerAdapter(menuItemVO, homeActivity, homeActivity.getSupportFragmentManager(), listLancioBlog);
						_viewPager.setAdapter(_pageAdapter);
						
						_viewPager.setCurrentItem(0);
						
						// Reads entry 0 of the adapter's occhiello list to name the first page, so
						// that list must have at least one entry at this point.
						String currentOcchiello = _pageAdapter.getListOcchiello().get(0);
						
						ShinyStat.view = "Blog";
						ShinyStat.category = "Blog";
						ShinyStat.pageName = currentOcchiello;
						ShinyStat.getShinyStat_pageView(homeActivity);
						
						// After this, every page change records a page view named by that page's
						// occhiello.
						_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
							
							@Override
							public void onPageSelected(int position) {
								String currentOcchiello = _pageAdapter.getListOcchiello().get(position);
								
								ShinyStat.view = "Blog";
								ShinyStat.category = "Blog";
								ShinyStat.pageName = currentOcchiello;
								ShinyStat.getShinyStat_pageView(homeActivity);
								
							}
							
							@Override
							public void onPageScrolled(int arg0, float arg1, int arg2) {
								
							}
							
							@Override
							public void onPageScrollStateChanged(int arg0) {
								
							}
						});
					}
				});
			} catch (Exception e) {
				Log.e("Tgcom24 HD", e.getMessage(), e);
			}
		}
	}
	@Override
	public void onDownloadError(final DownloadManagerStatusEnum status, Object tag) {
		Log.i("Tgcom24 HD", getClass().getSimpleName() + " - status: " + status + " - tag: " + tag);
		
		// On an error for this tag, the listener is removed and the progress indicator dismissed,
		// without changing the pager.
		if(tag.equals(DLTAG_BLOG)){
			DownloadManager.getInstance().removeDownloadListener(this);
			
			homeActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					homeActivity.dismissProgress();
				}
			});
		}
	}
	
	/**
	 * Parses the "list" value, which may be one object or an array. If "list" is missing, the
	 * JSONException propagates to the caller.
	 */
	protected List<LancioVO> mappingListLanciBlog(JSONObject jsonObjectResponse)
			throws JSONException {
		List<LancioVO> listLancio = new ArrayList<LancioVO>();
		JSONObject jsonObject_lancio = null;
		JSONArray jsonArray_list = null;
		Object obj = jsonObjectResponse.get("list");
		// A single object is wrapped in a one-element array, so both shapes go through the same
		// loop. For example, "list": {...} yields one item.
		if(obj instanceof JSONObject){
			JSONObject jsonObject_list = jsonObjectResponse.getJSONObject("list");
			Log.i("Tgcom24 HD", obj.getClass().getName());
			jsonArray_list = new JSONArray();
			jsonArray_list.put(jsonObject_list);
		} else if(obj instanceof JSONArray){
			jsonArray_list = jsonObjectResponse.getJSONArray("list");
		}
		// If "list" is neither an object nor an array, the array stays null and an empty list is
		// returned.
		if(jsonArray_list != null){
			for (int i = 0; i < jsonArray_list.length(); i++) {					
				// This call is outside the inner try, so an element that is not an object aborts
				// the whole mapping with JSONException.
				jsonObject_lancio = jsonArray_list.getJSONObject(i);
				// One bad item is logged and skipped, and null results are dropped. With three
				// items where the second throws, two items are returned.
				try{
					LancioVO lancioVO = Mapping.mapLancioVO(jsonObject_lancio);
					if(lancioVO != null){
						listLancio.add(lancioVO);
					}
				} catch (Exception e) {
					Log.e("Tgcom24 HD", "mapping lancio - " + e.getMessage(), e);
				}
			}	
			return listLancio;		
		}
		return listLancio;
	}

	@Override
	public void refreshFragment() {
		// The current adapter is notified before the new download, which later installs a fresh
		// adapter.
		if(_pageAdapter != null)
		_pageAdapter.notifyDataSetChanged();
		download();
	}
}
