/*
 * Lists teams from a JSON array, each row showing the team's logo and label. Tapping the logo
 * saves the team's index, label and imglogo in the "mia_squadra_preferences" shared preferences,
 * then switches the home activity to a MiaSquadraContenutiFragment built from the menu item. Rows
 * are inflated fresh on each call, and a JSON error is logged, with the row returned as far as it
 * was filled.
 */
package it.obvara.tgcomhd.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.handlerexploit.prime.widgets.RemoteImageView;

import it.obvara.android.tgcom.shared.model.MenuItemVO;
import it.obvara.tgcomhd.R;
import it.obvara.tgcomhd.activities.HomeActivity;
import it.obvara.tgcomhd.fragments.MiaSquadraContenutiFragment;

import org.json.JSONArray;
import org.json.JSONObject;

public class MiaSquadraAdapter extends BaseAdapter {

    private HomeActivity homeActivity = null;

    private MenuItemVO menuItemVO = null;

    private JSONArray jsonArraySquadre = null;

    private LayoutInflater _inflater;

    /**
     * The HomeActivity type is needed because the click handler calls switchContent on it.
     */
    public MiaSquadraAdapter(HomeActivity homeActivity, MenuItemVO menuItemVO, JSONArray jsonArraySquadre) {
        this.homeActivity = homeActivity;
        this.menuItemVO = menuItemVO;
        this.jsonArraySquadre = jsonArraySquadre;
        _inflater = (LayoutInflater) this.homeActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Only replaces the array; the caller has to refresh the list for the change to show.
     */
    public void setJsonArraySquadre(JSONArray jsonArraySquadre) {
        this.jsonArraySquadre = jsonArraySquadre;
    }

    @Override
    public int getCount() {
        // A null array gives zero rows.
        return jsonArraySquadre == null ? 0 : jsonArraySquadre.length();
    }

    @Override
    public Object getItem(int position) {
        if (jsonArraySquadre == null || jsonArraySquadre.length() <= 0) {

        } else {
            try {
                // An out-of-range index throws a JSONException, which is caught here and gives
                // null.
                return jsonArraySquadre.get(position);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        if (jsonArraySquadre == null || jsonArraySquadre.length() <= 0) {

        }
        // Returns -1 for every position.
        return -1;
    }

    @Override
    // Il metodo che ce permette di customizzare il singolo item
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            // Creiamo un gonfiatore della View e lo creiamo tramite un inflater offerto da android
            convertView = _inflater.inflate(R.layout.mia_squadra_item, null);
            // Inflation runs first, so if any of these lookups throws, for example because a key
            // is missing, the returned row is the bare layout with no logo, label or click
            // handler.
            JSONObject jsonObjectSquadra = jsonArraySquadre.getJSONObject(position);
            final String index = jsonObjectSquadra.getString("index");
            final String label = jsonObjectSquadra.getString("label");
            final String imglogo = jsonObjectSquadra.getString("imglogo");

            RemoteImageView remoteImageView_mia_squadra_icon = (RemoteImageView) convertView.findViewById(R.id.mia_squadra_icon);
            remoteImageView_mia_squadra_icon.setImageURL(imglogo);
            // Only the logo view handles taps; the rest of the row does not.
            remoteImageView_mia_squadra_icon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SharedPreferences prefs = homeActivity.getSharedPreferences("mia_squadra_preferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("label", label);
                    editor.putString("index", index);
                    editor.putString("imglogo", imglogo);
                    // commit writes the values synchronously, so they are saved before the content
                    // switch below.
                    editor.commit();
                    MiaSquadraContenutiFragment miaSquadraContenutiFragment = new MiaSquadraContenutiFragment(menuItemVO);
                    homeActivity.switchContent(miaSquadraContenutiFragment, false);
                }
            });

            TextView textView_mia_squadra_name = (TextView) convertView.findViewById(R.id.mia_squadra_name);
            textView_mia_squadra_name.setText(label);

        } catch (Exception e) {
            Log.e("Tgcom24 HD", this.getClass().getSimpleName() + " - " + e.getMessage(), e);
        }
        return convertView;
    }
}
