/*
 * Holds the article-specific texts on top of the shared detail fields. Paragraphs and related
 * items enter as org.json objects, and each getter call builds a new instance from the stored
 * text, so edits to a returned object are lost unless passed back through the setter.
 */
package it.obvara.android.tgcom.shared.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DettaglioArticoloVO extends DettaglioVO {
	
	// value object per i dettagli
	
	private String catenaccio = null;
	private String autore = null;
	private String primoparagrafo = null;
	private String immagine = null;
	private String occhiello = null;
	
	private String tipologia = null;
	private String ora = null;
	
	/**
	 * Paragraphs and related items are kept as their JSON text, so that the object stays
	 * serializable; the getters parse it again, and readers take the items from the JSON.
	 */
	private String paragrafi = null;
	private String correlati = null;
	
	/**
	 * Constant for the tipologia field; setTipologia accepts any string, so this value is not
	 * enforced.
	 */
	public static final String TIPOLOGIA_TEMPOREALE = "temporeale";
	

	public String getCatenaccio() {
		return catenaccio;
	}

	public void setCatenaccio(String catenaccio) {
		this.catenaccio = catenaccio;
	}

	public String getAutore() {
		return autore;
	}

	public void setAutore(String autore) {
		this.autore = autore;
	}

	public String getPrimoparagrafo() {
		return primoparagrafo;
	}

	public void setPrimoparagrafo(String primoparagrafo) {
		this.primoparagrafo = primoparagrafo;
	}

	public String getImmagine() {
		return immagine;
	}

	public void setImmagine(String immagine) {
		this.immagine = immagine;
	}

	public JSONArray getParagrafi() {
		try {
			// Null stays null; otherwise the text is parsed again, e.g. stored [1,2] yields a new
			// two-element JSONArray.
			return paragrafi == null ? null : new JSONArray(paragrafi);
		} catch (JSONException e) {
			// Text that fails to parse also yields null, so it looks the same as an unset field.
			return null;
		}
	}

	public void setParagrafi(JSONArray paragrafi) {
		// The text is taken at call time, so later changes to the passed array are not kept.
		this.paragrafi = paragrafi == null ? null : paragrafi.toString();
	}

	public JSONObject getCorrelati() {
		try {
			return correlati == null ? null : new JSONObject(correlati);
		} catch (JSONException e) {
			return null;
		}
	}

	public void setCorrelati(JSONObject correlati) {
		this.correlati = correlati == null ? null : correlati.toString();
	}

	public String getOcchiello() {
		return occhiello;
	}

	public void setOcchiello(String occhiello) {
		this.occhiello = occhiello;
	}
	
	public void setTipologia(String tipo) {
		tipologia = tipo;
	}
	public String getTipologia() {
		return tipologia;
	}
	
	public void setOra(String ora) {
		this.ora = ora;
	}
	public String getOra() {
		return ora;
	}

	

}
