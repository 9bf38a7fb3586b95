package it.obvara.android.tgcom.shared.model;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Gallery detail; its descrizione is what ShareVO uses as the share text.
 */
public class DettaglioFotogalleryVO extends DettaglioVO{
	
	private String descrizione = null;
	/**
	 * Gallery items are kept as their JSON text, null until set, so that the object stays
	 * serializable; the getter parses it again.
	 */
	private String gallery = null;

	public String getDescrizione() {
		return descrizione;
	}

	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}
	
	public JSONArray getGallery() {
		try {
			return gallery == null ? null : new JSONArray(gallery);
		} catch (JSONException e) {
			return null;
		}
	}

	public void setGallery(JSONArray gallery) {
		this.gallery = gallery == null ? null : gallery.toString();
	}

}
