/*
 * Detail for a live-stream item: a numeric id, an active flag held as a string, a connection
 * value, a streaming URL and an image, all stored without checks.
 */
package it.obvara.android.tgcom.shared.model;

public class DettaglioLancioDirettaVO extends DettaglioVO {
	
	/**
	 * Starts at -1 until setIddiretta runs, so an unset id differs from 0.
	 */
	private int iddiretta = -1;
	private String attiva = null;
	private String connection = null;
	private String url_streaming = null;
	private String immagine = null;
	

	public int getIddiretta() {
		return iddiretta;
	}

	public void setIddiretta(int iddiretta) {
		this.iddiretta = iddiretta;
	}
	
	public String getAttiva() {
		return attiva;
	}

	public void setAttiva(String attiva) {
		this.attiva = attiva;
	}

	public String getConnection() {
		return connection;
	}

	public void setConnection(String connection) {
		this.connection = connection;
	}

	public String getUrl_streaming() {
		return url_streaming;
	}

	public void setUrl_streaming(String url_streaming) {
		this.url_streaming = url_streaming;
	}

	public String getImmagine() {
		return immagine;
	}

	public void setImmagine(String immagine) {
		this.immagine = immagine;
	}
	

}
