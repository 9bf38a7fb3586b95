/*
 * Serializable node of the menu tree: each item holds its label, type and feed index, and its
 * children sit in listSubMenu; MappingTest expects submenuDepth 0 at the top and 1 one level down.
 */
package it.obvara.android.tgcom.shared.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One menu entry; index is the address of its feed, listSubMenu its entries one level down.
 */
public class MenuItemVO implements Serializable {

	private String label = null;
	private String imglogo = null;
	private String type = null;
	private String index = null;
	/**
	 * Defaults to 0; nothing here ties it to the item's actual place in the tree, so whatever
	 * builds the tree must set it.
	 */
	private int submenuDepth = 0;
	/**
	 * No setter: children go into the live list that getListSubMenu returns, which is empty, not
	 * null, for a leaf.
	 */
	private List<MenuItemVO> listSubMenu = new ArrayList<MenuItemVO>();

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getImglogo() {
		return imglogo;
	}

	public void setImglogo(String imglogo) {
		this.imglogo = imglogo;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public int getSubmenuDepth() {
		return submenuDepth;
	}

	public void setSubmenuDepth(int submenuDepth) {
		this.submenuDepth = submenuDepth;
	}

	public List<MenuItemVO> getListSubMenu() {
		return listSubMenu;
	}
}
