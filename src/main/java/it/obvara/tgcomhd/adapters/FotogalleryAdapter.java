/*
 * Fills a photo gallery grid in which each cell shows an item's big image with a center crop, its
 * title and its description. A cell is inflated fresh on every call. A description ending in a tab
 * is shown as it is. Any other description waits until the title view reports its width; it is
 * then cut by LayoutTools.checkSizeLines, and the cut text is stored back into the item. A
 * position equal to POS_ADV gets an ad layout filled by AdvHandler for the "foto" section instead
 * of an item cell.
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
import com.handlerexploit.prime.widgets.RemoteImageView;

import it.obvara.android.tgcom.shared.model.LancioVO;
import it.obvara.android.tgcom.shared.utils.LayoutTools;
import it.obvara.android.tgcom.shared.utils.TextViewExt;
import it.obvara.tgcomhd.AdvHandler;
import it.obvara.tgcomhd.R;

import java.util.List;

public class FotogalleryAdapter extends BaseAdapter {

    /**
     * Sentinel position: getView takes the ad branch only when it is asked for position -1.
     */
    private static final int POS_ADV = -1;

    private Activity activity = null;

    private List<LancioVO> listLancio = null;

    private FragmentManager fragmentManager = null;

    private LayoutInflater _inflater;

    public FotogalleryAdapter(Activity activity, FragmentManager fragmentManager, List<LancioVO> listLancio) {
        this.activity = activity;
        this.listLancio = listLancio;
        this.fragmentManager = fragmentManager;
        _inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Only swaps the list; the caller has to trigger a refresh for the grid to show the change.
     */
    public void setListLancio(List<LancioVO> listLancio) {
        this.listLancio = listLancio;
    }

    @Override
    public int getCount() {
        // A null list gives zero cells.
        return listLancio == null ? 0 : listLancio.size();
    }

    @Override
    public Object getItem(int position) {
        // A null or empty list, or an exception from get such as an out-of-range position, gives
        // null.
        if (listLancio == null || listLancio.size() <= 0) {

        } else {
            try {
                return listLancio.get(position);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        if (listLancio == null || listLancio.size() <= 0) {

        }
        // Returns -1 for every position.
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            Log.i("Tgcom24 HD", this.getClass().getName() + " - position: " + position);
            if (position == POS_ADV) {
                convertView = _inflater.inflate(R.layout.lancio_fotogallery_grid_adv, null);
                AdvHandler.getInstance().showAdvBySection(convertView, "foto", R.id.ad);
            } else {
                convertView = _inflater.inflate(R.layout.lancio_fotogallery_grid, null);
                // An out-of-range position throws here; the exception is caught and logged, and
                // the passed-in convertView is returned.
                LancioVO lancioVO = listLancio.get(position);
                manageContenuto(convertView, lancioVO);
            }
        } catch (Exception e) {
            Log.e("Tgcom24 HD", e.getMessage(), e);
        }
        return convertView;
    }

    private void manageContenuto(View convertView, final LancioVO lancioVO) {
        // Immagine
        final RemoteImageView remoteImageView_lancio_immagine = (RemoteImageView) convertView.findViewById(R.id.lancio_immagine);
        // The scale type is set before the request and again when the bitmap arrives, so the crop
        // applies whether or not the view's state has changed in between.
        remoteImageView_lancio_immagine.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageManager imageManager = ImageManager.getInstance(activity);
        imageManager.get(lancioVO.getImmagine_big(), new ImageManager.OnImageReceivedListener() {

            @Override
            public void onImageReceived(String source, Bitmap bitmap) {
                try {
                    if (bitmap == null) {
                        Log.w("Tgcom24 HD", getClass().getSimpleName() + " - source: " + source + " - bitmap null");
                    } else {
                        remoteImageView_lancio_immagine.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        remoteImageView_lancio_immagine.setImageBitmap(bitmap);
                    }
                } catch (Exception e) {
                    Log.e("Tgcom24 HD", getClass().getSimpleName() + " - " + e.getMessage(), e);
                }
            }
        });

        // Titolo
        final TextViewExt textView_lancio_titolo = (TextViewExt) convertView.findViewById(R.id.lancio_titolo);
        textView_lancio_titolo.setText(lancioVO.getTitolo());

        // Descrizione
        final TextView textView_lancio_descrizione = (TextView) convertView.findViewById(R.id.lancio_descrizione);
        // A description ending in a tab, which also covers "...\t", is set directly without
        // measuring.
        if (lancioVO.getDescrizione().endsWith("...\t") || lancioVO.getDescrizione().endsWith("\t")) {
            textView_lancio_descrizione.setText(lancioVO.getDescrizione());
        } else {
            // The cut depends on the title's measured width, so it is deferred until the title
            // view reports its size through this listener.
            textView_lancio_titolo.setSizeChangedListener(new TextViewExt.SizeChangedListener() {

                @Override
                public void onSizeChanged(int maxWidth) {
                    String descrizioneCut = LayoutTools.checkSizeLines(lancioVO.getDescrizione(), textView_lancio_titolo, textView_lancio_descrizione, maxWidth);
                    // The LancioVO is changed in place, so the cut text stays in the adapter's
                    // list after this cell.
                    lancioVO.setDescrizione(descrizioneCut);
                    textView_lancio_descrizione.setText(lancioVO.getDescrizione());
                    // Asks for a fresh layout of the description, so the new text is measured the
                    // next time the cell is laid out.
                    textView_lancio_descrizione.forceLayout();
                    // Removing the listener makes the cut run only once for this title view.
                    textView_lancio_titolo.setSizeChangedListener(null);
                }
            });
        }
    }
}
