/*
 * Describes one launch entry of a listing: display texts and images, a TypeEnum type, the owning
 * block and, optionally, the detail it opens. Serializing it also serializes bloccoVO and
 * dettaglioVO, so their types must be serializable too; with no serialVersionUID declared, the
 * runtime derives one from the class, so changing its fields changes that id.
 */
package it.obvara.android.tgcom.shared.model;

import java.io.Serializable;

public class LancioVO implements Serializable{
	
	// value object per i lanci
	
	private String id = null;
	private String contenuto = null;
	
	private BloccoVO bloccoVO = null;
	
	private String occhiello = null;
	private String titolo = null;
	private String descrizione = null;
	private String immagine_big = null;
	private String immagine_small = null;
	/**
	 * Starts as an empty string rather than null, unlike the other texts, though setFormato(null)
	 * can still make it null.
	 */
	private String formato = "";
	private String link_lancio = null;
	
	/**
	 * Null until setType runs; a switch on a null enum throws NullPointerException.
	 */
	private TypeEnum type = null;
	
	/**
	 * Accepts any DettaglioVO subclass; the getter returns the base type, so reaching subclass
	 * fields needs a cast.
	 */
	private DettaglioVO dettaglioVO = null;

	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContenuto() {
		return contenuto;
	}

	public void setContenuto(String contenuto) {
		this.contenuto = contenuto;
	}


	public BloccoVO getBloccoVO() {
		return bloccoVO;
	}

	public void setBloccoVO(BloccoVO bloccoVO) {
		this.bloccoVO = bloccoVO;
	}

	public String getOcchiello() {
		return occhiello;
	}

	public void setOcchiello(String occhiello) {
		this.occhiello = occhiello;
	}

	public String getTitolo() {
		return titolo;
	}

	public void setTitolo(String titolo) {
		this.titolo = titolo;
	}

	public String getDescrizione() {
		return descrizione;
	}

	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}

	public String getImmagine_big() {
		return immagine_big;
	}

	public void setImmagine_big(String immagine_big) {
		this.immagine_big = immagine_big;
	}

	public String getImmagine_small() {
		return immagine_small;
	}

	public void setImmagine_small(String immagine_small) {
		this.immagine_small = immagine_small;
	}

	public String getFormato() {
		return formato;
	}

	public void setFormato(String formato) {
		this.formato = formato;
	}

	
	public TypeEnum getType() {
		return type;
	}

	public void setType(TypeEnum type) {
		this.type = type;
	}

	public DettaglioVO getDettaglioVO() {
		return dettaglioVO;
	}

	public void setDettaglioVO(DettaglioVO dettaglioVO) {
		this.dettaglioVO = dettaglioVO;
	}

	
	public String getLink_lancio() {
		return link_lancio;
	}

	public void setLink_lancio(String link_lancio) {
		this.link_lancio = link_lancio;
	}

}
