/*
 * Article detail that also carries a list of image strings.
 */
package it.obvara.android.tgcom.shared.model;

import java.util.ArrayList;
import java.util.List;

public class DettaglioArticoloConFotoVO extends DettaglioArticoloVO{
	
	// lista immagini
	private List<String> listaImmagini = new ArrayList<String>();
	

	public List<String> getListaImmagini() {
		return listaImmagini;
	}

	/**
	 * Keeps the given list itself rather than a copy, and accepts null in place of the initially
	 * empty list.
	 */
	public void setListaImmagini(List<String> listaImmagini) {
		this.listaImmagini = listaImmagini;
	}

	

}
