/*
 * Feeds a grid of video launches, binding each cell's image, title and description. getView
 * inflates a new cell per position and hands it to manageContenuto. That method requests the image
 * asynchronously from ImageManager and fills it in when the bitmap arrives. It sets the title at
 * once. The description is either set as is or cut later, when the title view reports its width.
 * Any exception while binding is logged, and the cell is still returned.
 */
package it.obvara.tgcomhd.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handlerexploit.prime.utils.ImageManager;

import it.obvara.android.tgcom.shared.model.DettaglioLancioDirettaVO;
import it.obvara.android.tgcom.shared.model.LancioVO;
import it.obvara.android.tgcom.shared.utils.LayoutTools;
import it.obvara.android.tgcom.shared.utils.RemoteImageViewObvara;
import it.obvara.android.tgcom.shared.utils.TextViewExt;
import it.obvara.tgcomhd.R;

import java.util.List;

public class VideoGalleryAdapter extends BaseAdapter {
	
	private LayoutInflater _inflater;
	
	private Activity activity = null;
	private List<LancioVO> listLancio = null;
	private FragmentManager fragmentManager = null;
	
	public VideoGalleryAdapter(Activity activity, FragmentManager fragmentManager, List<LancioVO> listLancio) {
		this.activity = activity;
		this.listLancio = listLancio;
		this.fragmentManager = fragmentManager;
		
		this._inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the grid shows no cells.
		return listLancio==null?0:listLancio.size();
	}

	@Override
	public Object getItem(int position) {
		Object obj=null;
		
		// Out-of-range positions and null or empty lists give null rather than an exception.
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
			  // The item is read before inflating, so a bad position throws before any cell exists
			  // and getView returns the convertView it was given.
			  final LancioVO lancioVO = this.listLancio.get(position);
			  convertView = _inflater.inflate(R.layout.lancio_videogallery_grid, null);

			  manageContenuto(convertView, lancioVO);
		} catch (Exception e) {
			Log.e("Tgcom24 HD", e.getMessage(), e);
		}
		return convertView;
	}
	
	private void manageContenuto(View convertView, final LancioVO lancioVO) {
		final RemoteImageViewObvara remoteImageView_lancio_immagine = ((RemoteImageViewObvara)convertView.findViewById(R.id.lancio_immagine));
		remoteImageView_lancio_immagine.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Live launches ("diretta") take their image from the live detail object, which must then
		// be a DettaglioLancioDirettaVO. All other launches use the big image URL.
		String imageSource = (lancioVO.getContenuto().equals("diretta") ? ((DettaglioLancioDirettaVO)lancioVO.getDettaglioVO()).getImmagine() : lancioVO.getImmagine_big());
		// The callback may run after the cell has been reused or discarded. It writes only to the
		// image view captured for this bind.
		ImageManager.getInstance(activity).get(imageSource, new ImageManager.OnImageReceivedListener() {
			@Override
			public void onImageReceived(String source, Bitmap bitmap) {
				try {
					// A null bitmap leaves the image view as inflated and only logs a warning.
					if(bitmap!=null) {
						remoteImageView_lancio_immagine.setScaleType(ImageView.ScaleType.CENTER_CROP);
						remoteImageView_lancio_immagine.setImageBitmap(bitmap);
					} else {
						Log.w("Tgcom24 HD", getClass().getSimpleName() + " - source: " + source + " - bitmap null");
					}
				} catch (Exception e) {
					Log.e("Tgcom24 HD", getClass().getSimpleName() + " - " + e.getMessage(), e);
				}
			}
		});
		
		final TextViewExt textView_lancio_titolo = ((TextViewExt)convertView.findViewById(R.id.lancio_titolo));
		textView_lancio_titolo.setText(lancioVO.getTitolo());
		
		final TextView textView_lancio_descrizione = ((TextView)convertView.findViewById(R.id.lancio_descrizione));
		
		// A description ending in a tab is shown unchanged; any other is cut once the title's
		// width is known.
		if(lancioVO.getDescrizione().endsWith("...\t") || lancioVO.getDescrizione().endsWith("\t")) {
			textView_lancio_descrizione.setText(lancioVO.getDescrizione());
		} else {
			// The listener runs once. It clears itself after the first size report, so the cut and
			// the write-back into the item happen a single time per bind.
			textView_lancio_titolo.setSizeChangedListener(new TextViewExt.SizeChangedListener() {
				@Override
				public void onSizeChanged(int maxWidth) {
					// The description is cut to the title's measured width and written back into
					// the item, so later binds of the same item see the cut text.
					String descrizioneCut = LayoutTools.checkSizeLines(lancioVO.getDescrizione(), textView_lancio_titolo, textView_lancio_descrizione, maxWidth);
					lancioVO.setDescrizione(descrizioneCut);
					
					textView_lancio_descrizione.setText(lancioVO.getDescrizione());
					textView_lancio_descrizione.forceLayout();
					textView_lancio_titolo.setSizeChangedListener(null);
				}
			});
		}
	}
}
