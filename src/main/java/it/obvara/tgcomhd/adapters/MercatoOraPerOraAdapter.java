/*
 * Shows LancioVO entries as rows with three texts: the occhiello, the title and the description.
 * It reuses a recycled row view when one is passed in and inflates only when none is given. There
 * is no exception handling, so a null list or a bad position throws to the caller.
 */
package it.obvara.tgcomhd.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import it.obvara.android.tgcom.shared.model.LancioVO;
import it.obvara.tgcomhd.R;

import java.util.List;

public class MercatoOraPerOraAdapter extends BaseAdapter {

    private Context _context = null;

    private List<LancioVO> listLancioMercatoOraPerOra = null;

    private LayoutInflater _inflater;

    public MercatoOraPerOraAdapter(Context context, List<LancioVO> listLancioMercatoOraPerOra) {
        this._context = context;
        this.listLancioMercatoOraPerOra = listLancioMercatoOraPerOra;
        _inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView is not reached for a null list.
        return listLancioMercatoOraPerOra == null ? 0 : listLancioMercatoOraPerOra.size();
    }

    @Override
    public Object getItem(int position) {
        if (listLancioMercatoOraPerOra == null || listLancioMercatoOraPerOra.size() <= 0) {

        }
        // getItem returns null for every position, whatever the list holds.
        return null;
    }

    @Override
    public long getItemId(int position) {
        if (listLancioMercatoOraPerOra == null || listLancioMercatoOraPerOra.size() <= 0) {

        }
        // Returns -1 for every position.
        return -1;
    }

    @Override
    // Il metodo che ce permette di customizzare il singolo item
    public View getView(int position, View convertView, ViewGroup parent) {
        // Gonfiamo il layout solo se la view non è riciclata
        if (convertView == null) {
            convertView = _inflater.inflate(R.layout.mercato_ora_per_ora_item, null);
        }
        // All three texts are set on every call, so a recycled row never keeps text from the item
        // it showed before.
        LancioVO lancioVO = listLancioMercatoOraPerOra.get(position);
        TextView textView_mercato_ora_per_ora_item_ora = (TextView) convertView
                .findViewById(R.id.mercato_ora_per_ora_item_ora);
        textView_mercato_ora_per_ora_item_ora.setText(lancioVO.getOcchiello());

        TextView textView_mercato_ora_per_ora_item_titolo = (TextView) convertView
                .findViewById(R.id.mercato_ora_per_ora_item_titolo);
        textView_mercato_ora_per_ora_item_titolo.setText(lancioVO.getTitolo());

        TextView textView_mercato_ora_per_ora_item_descrizione = (TextView) convertView
                .findViewById(R.id.mercato_ora_per_ora_item_descrizione);
        textView_mercato_ora_per_ora_item_descrizione.setText(lancioVO.getDescrizione());

        return convertView;
    }
}
