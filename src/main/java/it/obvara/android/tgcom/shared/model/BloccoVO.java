/*
 * Serializable holder of a lancio's blocco, which MappingTest expects the mapping to fill from the
 * feed's "blocco" object; every field is a raw String and stays null until set.
 */
package it.obvara.android.tgcom.shared.model;

import java.io.Serializable;

/**
 * Where a lancio sits on the page: block number, position (centrale, sinistra, destra) and size.
 */
public class BloccoVO implements Serializable {

	/**
	 * Kept as text, e.g. "2", and never parsed into a number here.
	 */
	private String num = null;
	private String pos = null;
	private String dimensione = null;

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getPos() {
		return pos;
	}

	public void setPos(String pos) {
		this.pos = pos;
	}

	public String getDimensione() {
		return dimensione;
	}

	public void setDimensione(String dimensione) {
		this.dimensione = dimensione;
	}
}
