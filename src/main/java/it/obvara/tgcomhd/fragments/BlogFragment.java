/*
 * Shows a list of blog items that the caller passes in and opens the matching blog page when one
 * is tapped. onCreateView inflates the layout and binds a BlogAdapter over the same list that the
 * click handler indexes. Only items of type Lancio_blog react to a tap. Each tap starts
 * BlogActivity with the item's title and link, then sets ShinyStat's static fields and calls
 * getShinyStat_pageView.
 */
package it.obvara.tgcomhd.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import it.obvara.android.tgcom.shared.model.LancioVO;
import it.obvara.android.tgcom.shared.model.TypeEnum;
import it.obvara.tgcomhd.R;
import it.obvara.tgcomhd.activities.BlogActivity;
import it.obvara.tgcomhd.activities.HomeActivity;
import it.obvara.tgcomhd.adapters.BlogAdapter;
import it.velnobex.utils.ShinyStat;

import java.util.List;

@SuppressLint("ValidFragment")
public class BlogFragment extends LancioBaseFragment {
	
	private View _rootView = null;
	protected HomeActivity activity = null;
	/**
	 * Used both as the adapter's data and to look up the tapped item, so the two must be the same
	 * list.
	 */
	private List<LancioVO> listLancioBlogItem = null;
	
	public BlogFragment(){
	}

	/**
	 * Only this constructor sets the list; the no-argument one leaves it null.
	 */
	public BlogFragment(List<LancioVO> listLancioBlogItem){
		this.listLancioBlogItem = listLancioBlogItem;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_rootView = inflater.inflate(R.layout.blog_fragment, container, false);
		
		activity = (HomeActivity)getActivity();
		// onCreateView runs on the UI thread, and runOnUiThread runs the action at once when
		// called there, so the list is bound before the view is returned.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				BlogAdapter blogAdapter = new BlogAdapter(activity, listLancioBlogItem);
				ListView blog_list = (ListView)_rootView.findViewById(R.id.blog_list);
				blog_list.setAdapter(blogAdapter);
				blog_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						try {
							Log.i("Tgcom24 HD", BlogFragment.this.getClass().getSimpleName() + " onItemClick - position: " + position);
							
							// The list position is used as the index into listLancioBlogItem,
							// which assumes the adapter shows the items in list order.
							LancioVO lancioVO = listLancioBlogItem.get(position);
							// Items of any other type are ignored, so tapping them does nothing.
							if(lancioVO.getType() == TypeEnum.Lancio_blog){
								Log.i("Tgcom24 HD", getClass().getSimpleName() + " - blog - position: " + position);
								
								Intent intent = new Intent(activity, BlogActivity.class);
								
								intent.putExtra("titolo", lancioVO.getTitolo());
								intent.putExtra("link_lancio", lancioVO.getLink_lancio());
								
								startActivity(intent);
								
								// The statistics are recorded after the activity starts, with
								// pageName built as "occhiello|titolo".
								ShinyStat.view = "Blog";
								ShinyStat.category = "Blog";
								ShinyStat.pageName = lancioVO.getOcchiello() + "|" + lancioVO.getTitolo();
								ShinyStat.getShinyStat_pageView(BlogFragment.this.activity);
							}
						} catch (Exception e) {
							// Any failure, such as a position outside the list, is logged and the
							// tap is dropped.
							Log.e("Tgcom24 HD", getClass().getSimpleName() + " - " + e.getMessage(), e);
						}						
						
					}
				});
			}
		});
		
		return _rootView;
	}

}
