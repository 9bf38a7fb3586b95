/*
 * Shows blog items as list rows, each with an image sized to the screen. Each row is a freshly
 * inflated blog_item layout, and its small image is requested from the shared ImageManager. When
 * the bitmap arrives, the callback sizes the image view to a share of the screen width, keeps the
 * bitmap's aspect ratio, and then sets the bitmap. Any failure while building a row or handling
 * the image is logged with the app's tag, and the row is returned as far as it got.
 */
package it.obvara.tgcomhd.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.handlerexploit.prime.utils.ImageManager;
import com.handlerexploit.prime.widgets.RemoteImageView;

import it.obvara.android.tgcom.shared.model.LancioVO;
import it.obvara.tgcomhd.R;

import java.util.List;

public class BlogAdapter extends BaseAdapter {

    /**
     * Used for the inflater service, for the ImageManager instance and for the display metrics
     * read in the image callback.
     */
    private Activity activity = null;

    private List<LancioVO> listLancioBlogItem = null;

    private LayoutInflater _inflater;

    public BlogAdapter(Activity activity, List<LancioVO> listLancioBlogItem) {
        this.activity = activity;
        this.listLancioBlogItem = listLancioBlogItem;
        _inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list shows nothing rather than failing.
        return listLancioBlogItem == null ? 0 : listLancioBlogItem.size();
    }

    @Override
    public Object getItem(int position) {
        // A null or empty list gives null, and so does any exception from get, for example an
        // out-of-range position.
        if (listLancioBlogItem == null || listLancioBlogItem.size() <= 0) {

        } else {
            try {
                return listLancioBlogItem.get(position);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        if (listLancioBlogItem == null || listLancioBlogItem.size() <= 0) {

        }
        // Every position gets -1, so the id carries nothing about the item.
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            final LancioVO lancioVO = listLancioBlogItem.get(position);
            // A new view is inflated on every call and convertView is not reused, so the image
            // callback below always targets the view created here.
            convertView = _inflater.inflate(R.layout.blog_item, null);
            manageContenuto(convertView, lancioVO);
        } catch (Exception e) {
            Log.e("Tgcom24 HD", e.getMessage(), e);
        }
        // If get or inflate throws, the convertView that was passed in is returned unchanged.
        return convertView;
    }

    private void manageContenuto(View convertView, LancioVO lancioVO) {
        final RemoteImageView remoteImageView_blog_item_image = (RemoteImageView) convertView.findViewById(R.id.blog_item_image);

        ImageManager imageManager = ImageManager.getInstance(activity);
        // The listener receives the source URL and the bitmap, and the null-bitmap branch below
        // handles a failed load.
        imageManager.get(lancioVO.getImmagine_small(), new ImageManager.OnImageReceivedListener() {

            @Override
            public void onImageReceived(String source, Bitmap bitmap) {
                try {
                    if (bitmap == null) {
                        Log.w("Tgcom24 HD", getClass().getSimpleName() + " - source: " + source + " - bitmap null");
                    } else {
                        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
                        // Multiplying before dividing keeps precision: a 1080px-wide screen gives
                        // 1080*70/100 = 756, then scaleWidth 746, and a 400x300 bitmap gives
                        // 746*300/400 = 559 with integer division.
                        int widthPixels = metrics.widthPixels * 70 / 100;
                        int scaleWidth = widthPixels - 10;
                        int scaleHeight = ((scaleWidth * bitmap.getHeight()) / bitmap.getWidth());

                        // The view's existing layout params from the inflated layout are changed
                        // in place, so they must not be null.
                        ViewGroup.LayoutParams paramsImg = remoteImageView_blog_item_image.getLayoutParams();
                        paramsImg.width = scaleWidth;
                        paramsImg.height = scaleHeight;
                        remoteImageView_blog_item_image.setImageBitmap(bitmap);
                    }
                } catch (Exception e) {
                    Log.e("Tgcom24 HD", getClass().getSimpleName() + " - " + e.getMessage(), e);
                }
            }
        });
    }
}
