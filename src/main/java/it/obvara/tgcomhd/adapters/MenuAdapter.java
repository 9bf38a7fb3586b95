/*
 * Builds the rows of a menu from MenuItemVO entries. An entry whose image URL is null or blank
 * becomes a plain text row; any other entry becomes a sub-item row that loads its logo remotely
 * next to the label. A fresh view is inflated on each call, and any exception is logged with the
 * passed-in convertView returned.
 */
package it.obvara.tgcomhd.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.handlerexploit.prime.widgets.RemoteImageView;

import it.obvara.android.tgcom.shared.model.MenuItemVO;
import it.obvara.tgcomhd.R;

import java.util.List;

public class MenuAdapter extends BaseAdapter {

    private Context _context = null;

    private List<MenuItemVO> _listMenuItem = null;

    private LayoutInflater _inflater;

    /**
     * The raw List is stored unchecked, so its elements must be MenuItemVO; any other type fails
     * in getView, where the exception is caught and logged.
     */
    public MenuAdapter(Context context, List _listMenuItem) {
        this._context = context;
        this._listMenuItem = _listMenuItem;
        _inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return _listMenuItem == null ? 0 : _listMenuItem.size();
    }

    @Override
    public Object getItem(int position) {
        // A null or empty list, or any exception from get, gives null.
        if (_listMenuItem == null || _listMenuItem.size() <= 0) {

        } else {
            try {
                return _listMenuItem.get(position);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        if (_listMenuItem == null || _listMenuItem.size() <= 0) {

        }
        // Returns -1 for every position.
        return -1;
    }

    @Override
    // Il metodo che ce permette di customizzare il singolo item
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            MenuItemVO menuItemVO = _listMenuItem.get(position);
            // Trimming makes a whitespace-only value such as "  " count as no image, so that entry
            // gets the text-only layout.
            if (menuItemVO.getImglogo() == null || menuItemVO.getImglogo().trim().equals("")) {
                convertView = _inflater.inflate(R.layout.menu_item, null);
                TextView textView_menu_label = (TextView) convertView.findViewById(R.id.menu_label);
                textView_menu_label.setText(menuItemVO.getLabel());
            } else {
                convertView = _inflater.inflate(R.layout.menu_sub_item, null);
                RemoteImageView remoteImageView = (RemoteImageView) convertView.findViewById(R.id.menu_img);
                // The RemoteImageView loads the logo from this URL.
                remoteImageView.setImageURL(menuItemVO.getImglogo());
                TextView textView_menu_label = (TextView) convertView.findViewById(R.id.menu_label);
                textView_menu_label.setText(menuItemVO.getLabel());
            }
        } catch (Exception e) {
            Log.e("Tgcom24 HD", this.getClass().getSimpleName() + " - " + e.getMessage(), e);
        }
        // Restituiamo il menuItem
        return convertView;
    }
}
