package it.obvara.android.tgcom.shared.model;

import org.json.JSONArray;

/**
 * Gallery detail; its descrizione is what ShareVO uses as the share text.
 */
public class DettaglioFotogalleryVO extends DettaglioVO{
	
	private String descrizione = null;
	/**
	 * Gallery items stay a raw JSONArray, null until set.
	 */
	private JSONArray gallery = null;

	public String getDescrizione() {
		return descrizione;
	}

	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}
	
	public JSONArray getGallery() {
		return gallery;
	}

	public void setGallery(JSONArray gallery) {
		this.gallery = gallery;
	}

}
