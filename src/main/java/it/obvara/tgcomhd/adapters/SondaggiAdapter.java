/*
 * Feeds a grid of poll launches: each cell shows the launch's small image, its poll date and its
 * title, and tapping a cell opens a detail dialog for that launch. The list, the activity and the
 * fragment manager are fixed in the constructor, and the list can be swapped later. getCount and
 * getItem guard against a null list, while getView reads the list directly and relies on its catch
 * block.
 */
package it.obvara.tgcomhd.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.handlerexploit.prime.widgets.RemoteImageView;

import it.obvara.android.tgcom.shared.model.DettaglioSondaggioVO;
import it.obvara.android.tgcom.shared.model.LancioVO;
import it.obvara.tgcomhd.R;
import it.obvara.tgcomhd.fragments.SondaggioDetailDialogFragment;

import java.util.List;

public class SondaggiAdapter extends BaseAdapter {
	
	private LayoutInflater _inflater;
	
	private static final int POS_ADV=-1;
	
	private Activity activity = null;
	private List<LancioVO> listLancio = null;
	private FragmentManager fragmentManager = null;
	
	public SondaggiAdapter(Activity activity, FragmentManager fragmentManager, List<LancioVO> listLancio) {
		this.activity = activity;
		this.listLancio = listLancio;
		this.fragmentManager = fragmentManager;
		
		this._inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Only replaces the reference; the grid reads the new list once the adapter's observers are
	 * notified or it next asks for cells.
	 */
	public void setListLancio(List<LancioVO> listLancio) {
		this.listLancio = listLancio;
	}

	@Override
	public int getCount() {
		return listLancio==null?0:listLancio.size();
	}

	@Override
	public Object getItem(int position) {
		Object obj=null;
		
		// A null or empty list, or a position outside the list (the exception is swallowed),
		// yields null instead of throwing.
		if(this.listLancio!=null && this.listLancio.size()>0) {
			try {
				obj=this.listLancio.get(position);
			} catch (Exception e) {}
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		long itemId=-1;
		
		if(this.listLancio!=null && this.listLancio.size()<=0) {
		}
		return itemId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			Log.i("Tgcom24 HD", this.getClass().getName() + " - position: " + position);
			
			// A fresh cell is inflated on every call, so a recycled convertView passed in is
			// discarded.
			convertView = _inflater.inflate(R.layout.lancio_sondaggio_grid, null);
			final LancioVO lancioVO = this.listLancio.get(position);
			// The launch's detail must be a poll detail; any other type throws here, and the catch
			// logs it and returns the inflated but unfilled cell.
			DettaglioSondaggioVO dettaglioSondaggioVO = (DettaglioSondaggioVO)lancioVO.getDettaglioVO();
			
			this.manageContenuto(convertView, lancioVO, dettaglioSondaggioVO);
			
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// The dialog gets the launch serialized under the "lancioVO" key and is shown
					// through the adapter's fragment manager with a fixed tag.
					bundle.putSerializable("lancioVO", lancioVO);
					SondaggioDetailDialogFragment sondaggioDetailDialogFragment = new SondaggioDetailDialogFragment();
			    	sondaggioDetailDialogFragment.setArguments(bundle);
			    	sondaggioDetailDialogFragment.show(fragmentManager, "sondaggioDetailDialogFragment");
				}
			});
		} catch (Exception e) {
			Log.e("Tgcom24 HD", e.getMessage(), e);
		}
		return convertView;
	}
	
	private void manageContenuto(View convertView, LancioVO lancioVO, DettaglioSondaggioVO dettaglioSondaggioVO) {
		RemoteImageView remoteImageView_lancio_immagine = ((RemoteImageView)convertView.findViewById(R.id.lancio_immagine));
		// A null or blank small-image URL hides the image view instead of leaving an empty slot.
		if (lancioVO.getImmagine_small() != null && !lancioVO.getImmagine_small().trim().equals(""))
			remoteImageView_lancio_immagine.setImageURL(lancioVO.getImmagine_small());
		else
			remoteImageView_lancio_immagine.setVisibility(View.GONE);
		
		TextView textView_lancio_data = ((TextView)convertView.findViewById(R.id.lancio_data));
		textView_lancio_data.setText(dettaglioSondaggioVO.getData());
		
		TextView textView_lancio_titolo = ((TextView)convertView.findViewById(R.id.lancio_titolo));
		textView_lancio_titolo.setText(lancioVO.getTitolo());
	}
}
