/*
 * Collects the title, description and short URL used for sharing. Two constructors copy them from
 * detail objects, taking the description from a different field in each, and a third takes all
 * three directly.
 */
package it.obvara.android.tgcom.shared.model;

import java.io.Serializable;

public class ShareVO implements Serializable{
	
	/**
	 * Fixed, so serialized instances stay readable while compatible changes are made to the class.
	 */
	private static final long serialVersionUID = -7093038683196573013L;


	private String titolo = null;
	private String descrizione = null;
	private String shorturl = null;
	
	public ShareVO() {
		super();
	}
	
	/**
	 * A null argument throws NullPointerException on the first getter call; the same holds for the
	 * gallery constructor.
	 */
	public ShareVO(DettaglioArticoloConFotoVO dettaglioArticoloConFotoVO) {
		this.titolo = dettaglioArticoloConFotoVO.getTitolo();
		// For an article the catenaccio serves as the description.
		this.descrizione = dettaglioArticoloConFotoVO.getCatenaccio();
		this.shorturl = dettaglioArticoloConFotoVO.getShorturl();
	}
	
	public ShareVO(DettaglioFotogalleryVO dettaglioFotogalleryVO) {
		this.titolo = dettaglioFotogalleryVO.getTitolo();
		this.descrizione = dettaglioFotogalleryVO.getDescrizione();
		this.shorturl = dettaglioFotogalleryVO.getShorturl();
	}
	
	public ShareVO(String titolo, String descrizione, String shorturl) {
		this.titolo = titolo;
		this.descrizione = descrizione;
		this.shorturl = shorturl;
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

	public String getShorturl() {
		return shorturl;
	}

	public void setShorturl(String shorturl) {
		this.shorturl = shorturl;
	}

}
