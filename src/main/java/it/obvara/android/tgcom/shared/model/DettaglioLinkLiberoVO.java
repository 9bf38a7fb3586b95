/*
 * Detail holding only a link string, null until set, besides the shared detail fields.
 */
package it.obvara.android.tgcom.shared.model;

public class DettaglioLinkLiberoVO extends DettaglioVO{

	private String link_libero = null;

	public String getLink_libero() {
		return link_libero;
	}

	public void setLink_libero(String link_libero) {
		this.link_libero = link_libero;
	}
	
}
