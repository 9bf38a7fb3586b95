/*
 * Exact feed strings that a menu entry's type (MenuItemVO) and a blocco's pos (BloccoVO) can hold;
 * they are plain case-sensitive Strings, so a match needs equals with the same spelling as the
 * feed.
 */
package it.obvara.android.tgcom.shared;

/**
 * Values of the menu's "type" and of a blocco's "pos" in the feeds.
 */
public class SportmediasetConstants {
	/**
	 * Menu type values, e.g. "lancio_flash" and "lancio_elenco" as used in MappingTest's menu
	 * JSON.
	 */
	public static final String MENU_TYPE_HOMEPAGE = "homepage";
	public static final String MENU_TYPE_LANCIO_ELENCO = "lancio_elenco";
	public static final String MENU_TYPE_LANCIO_FLASH = "lancio_flash";
	public static final String MENU_TYPE_LANCIO_FLASH_MERCATO_ORAXORA = "lancio_flash_mercato_oraxora";
	public static final String MENU_TYPE_LANCIO_FLASH_CALCIO_ORAXORA = "lancio_flash_calcio_oraxora";
	public static final String MENU_TYPE_ARTICOLI = "articoli";
	public static final String MENU_TYPE_FOTOGALLERY = "fotogallery";
	public static final String MENU_TYPE_VIDEO_SEZIONE = "video_sezione";
	public static final String MENU_TYPE_VIDEO24 = "video24";
	public static final String MENU_TYPE_BLOG = "blog";
	public static final String MENU_TYPE_WEB = "web";
	public static final String MENU_TYPE_PREFERITO = "preferito";
	public static final String MENU_TYPE_SONDAGGI = "sondaggi";

	/**
	 * The three pos values; MappingTest expects BloccoVO.getPos to give, e.g., "destra" from the
	 * feed's blocco.
	 */
	public static final String BLOCCO_POS_CENTRALE = "centrale";
	public static final String BLOCCO_POS_SINISTRA = "sinistra";
	public static final String BLOCCO_POS_DESTRA = "destra";
}
