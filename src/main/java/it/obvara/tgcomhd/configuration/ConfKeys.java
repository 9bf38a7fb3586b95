/*
 * Names the configuration keys the app looks up on top of the inherited set. They cover
 * advertising, splash timing, the HTML root path, the menu, share links, poll URLs, live, video
 * and result links, video preroll and error settings, and debug flags.
 */
package it.obvara.tgcomhd.configuration;

import it.obvara.commons.configuration.ConfigurationKeys;

public class ConfKeys extends ConfigurationKeys {
	public static final String adv_configuration = "adv_configuration";
	public static final String adv_active = "adv_active";
	public static final String adv_mpo = "adv_mpo";
	public static final String adv_slot_id = "adv_slot_id";
	public static final String adv_cid = "adv_cid";
	
	/**
	 * Most values equal their field names. This one, DEBUG and shinystat_debug map to different
	 * strings, so lookups must use the constant.
	 */
	public static final String SPLASH_DURATION = "splashscreen.duration";
	public static final String root_path_html = "root_path_html";
	
	public static final String menu = "menu";
	public static final String share_subfix = "share_subfix";
	
	public static final String poll_list_url_format = "poll_list_url_format";
	public static final String poll_vote_url_format = "poll_vote_url_format";
	
	public static final String link_live = "link_live";
	public static final String link_video_android = "link_video_android";
	public static final String link_risultati = "link_risultati";
	
	public static final String video_wifi_error = "video_wifi_error";
	public static final String video_preroll_sezione_mpt = "video_preroll_sezione_mpt";
	public static final String video_preroll_url = "video_preroll_url";
	
	public static final String DEBUG = "debug";
	public static final String shinystat_debug = "shinystat.debug";	
}
