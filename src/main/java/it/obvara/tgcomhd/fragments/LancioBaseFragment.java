/*
 * Turns JSON feed responses into lists of LancioVO and renders those lists as one HTML home page
 * inside a WebView. mappingListLanci is static; it maps each item together with its detail and may
 * mark the first one as News_principale. showData takes lists already split into ultimissime,
 * principale, left and right areas. It fills a stylesheet sized to the display and one asset
 * template per item by replacing ${...} placeholders, then assembles everything into home.html.
 * Templates come from the app assets through loadHtmlPage, which stores each one by asset name in
 * the shared Cache singleton. Clicks in the page arrive as custom-scheme URLs, which the
 * WebViewClient turns into fragment transactions or activity launches; some of these read lists
 * stored earlier in the same Cache.
 */
package it.obvara.tgcomhd.fragments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import it.obvara.android.tgcom.shared.model.DettaglioArticoloVO;
import it.obvara.android.tgcom.shared.model.DettaglioFotogalleryVO;
import it.obvara.android.tgcom.shared.model.DettaglioLinkLiberoVO;
import it.obvara.android.tgcom.shared.model.DettaglioVO;
import it.obvara.android.tgcom.shared.model.DettaglioVideoVO;
import it.obvara.android.tgcom.shared.model.LancioVO;
import it.obvara.android.tgcom.shared.model.MenuItemVO;
import it.obvara.android.tgcom.shared.model.ShareVO;
import it.obvara.android.tgcom.shared.model.TypeEnum;
import it.obvara.android.tgcom.shared.model.mapping.Mapping;
import it.obvara.android.tgcom.shared.utils.Cache;
import it.obvara.tgcomhd.R;
import it.obvara.tgcomhd.Utils;
import it.obvara.tgcomhd.activities.HomeActivity;
import it.obvara.tgcomhd.activities.PhotoGalleryPagerActivity;
import it.obvara.tgcomhd.activities.VideoDetailActivity;
import it.obvara.tgcomhd.activities.WebViewActivity;
import it.velnobex.utils.ShinyStat;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the activity and region label that showData and its click handler read. Both are
 * protected, so an extending fragment can assign them before calling showData.
 */
public class LancioBaseFragment extends BaseFragment {

	
	/**
	 * Used for display metrics, asset reading, UI-thread posting, fragment transactions and
	 * activity launches. It must be set before showData runs. When it is null, showData fails
	 * inside its try and loads nothing, and loadHtmlPage throws on a cache miss.
	 */
	protected HomeActivity homeActivity = null;

	private static final String ARTICOLO_FLASH = "articolo_flash://";
	private static final String CALCIO_ORA_PER_ORA = "calcio_ora_per_ora://";
	private static final String MERCATO_ORA_PER_ORA = "mercato_ora_per_ora://";
	private static final String ULTIMISSIME = "ultimissime://";
	private static final String VIDEO = "video://";
	private static final String FLASH = "flash://";
	private static final String FOTOGALLERY = "fotogallery://";
	private static final String SPORTMEDIASET = "sportmediaset://";
	private static final String WEB = "web://";
	
	/**
	 * When this is null, a detail opened from the page is tagged with the menu item's label as its
	 * section. When it is set, it is used both as the section and as nome_squadra.
	 */
	protected String miaRegioneLabel = null;

	/**
	 * Same as the three-argument version with isOraxOra false. Items after the first in a run of
	 * the same blocco therefore lose their occhiello.
	 */
	public static List<LancioVO> mappingListLanci(JSONObject jsonObjectResponse, boolean bNewsPrincipale) throws JSONException {
		return mappingListLanci(jsonObjectResponse, bNewsPrincipale, false);
	}
	
	/**
	 * Maps the "list" entry of a response into LancioVO objects, keeping the JSON order. The entry
	 * may be a single object or an array; any other value gives an empty result, and a missing
	 * "list" key throws JSONException from get. Each item is mapped inside its own try, so a bad
	 * item is logged and the loop continues with the rest.
	 */
	public static List<LancioVO> mappingListLanci(JSONObject jsonObjectResponse, boolean bNewsPrincipale, boolean isOraxOra) throws JSONException {
		List<LancioVO> listLancio = new ArrayList<LancioVO>();

		Object obj = jsonObjectResponse.get("list");
		JSONArray jsonArray_list = null;
		// A single object is wrapped in a one-element array, so the loop below handles both shapes
		// the same way.
		if (obj instanceof JSONObject) {
			JSONObject jsonObject_list = jsonObjectResponse.getJSONObject("list");
			Log.d("Tgcom24 HD", obj.getClass().getName());
			jsonArray_list = new JSONArray();
			jsonArray_list.put(jsonObject_list);
		} else if (obj instanceof JSONArray) {
			jsonArray_list = jsonObjectResponse.getJSONArray("list");
		}
		
		if (jsonArray_list != null) {
			// Blocco number of the previous mapped item. It lets consecutive items of one blocco
			// show their occhiello only once.
			String bloccoCurrent = null;
			for(int i = 0; i < jsonArray_list.length(); i++){
				JSONObject jsonObject_lancio = jsonArray_list.getJSONObject(i);
				
				try {
					
					// An empty object {} is logged and skipped before Mapping sees it.
					if(jsonObject_lancio.length() == 0)
					{
						Log.e("Tgcom24 HD", "Lancio Item #" + i + " is empty");
						continue;
					}
					
					// Mapping may return null, and then the item is dropped without a log. A
					// non-null object is added to the list before its detail is mapped. An
					// exception later in this iteration therefore still leaves it in the list,
					// possibly without detail or News_principale type.
					LancioVO lancioVO = Mapping.mapLancioVO(jsonObject_lancio);
					if (lancioVO != null) {
						listLancio.add(lancioVO);
						
						// Example: blocchi numbered 3, 3, 3, 5 keep, clear, clear and keep their
						// occhielli. With isOraxOra true no occhiello is cleared, and
						// bloccoCurrent stays null.
						if (lancioVO.getBloccoVO() != null && !isOraxOra) {
						 	
							if (bloccoCurrent != null && bloccoCurrent.equals(lancioVO.getBloccoVO().getNum())) {
								lancioVO.setOcchiello("");
							}
						 	bloccoCurrent = lancioVO.getBloccoVO().getNum();
						}
					 	
						// A missing "dettaglio" key throws from get and is logged here. A value
						// that is not an object is ignored. In both cases the lancio stays in the
						// list with a null detail.
						try {
							Object object_dettaglio = jsonObject_lancio.get("dettaglio");
							if (object_dettaglio instanceof JSONObject) {
								JSONObject jsonObject_dettaglio = (JSONObject) object_dettaglio;
								DettaglioVO dettaglioVO = Mapping.mapDettaglioVO(jsonObject_dettaglio, lancioVO);
								lancioVO.setDettaglioVO(dettaglioVO);
							}
						} catch (Exception e) {
							Log.e("Tgcom24 HD", "mapping dettaglio - "
									+ e.getMessage(), e);
						}

						
						// Only the first mapped item is considered. The flag becomes true whatever
						// that item's contenuto is, and the item becomes News_principale only when
						// contenuto is "articolo". The parameter is a local copy, so the caller's
						// value does not change, and passing true skips this step. A null
						// contenuto throws here; the item's try catches it, and the item is
						// already in the list.
						if(!bNewsPrincipale)
						{
							bNewsPrincipale = true;
							
							if(lancioVO.getContenuto().equals("articolo"))
							{
								lancioVO.setType(TypeEnum.News_principale);
							}
						}
					}
				} catch (Exception e) {
					Log.e("Tgcom24 HD", "mapping lancio - "
							+ e.getMessage(), e);
				}
			}
		}
		return listLancio;
	}
	
	/**
	 * Compone l'HTML della home dai lanci e lo carica nella WebView.
	 * @param menuItemVO
	 * @param webView
	 * @param news_principale_centrale_exists
	 * @param listLancioUltimissime
	 * @param listLancioPrincipale
	 * @param listLancioColumnLeft
	 * @param listLancioColumnRight
	 */
	protected void showData(final MenuItemVO menuItemVO, WebView webView, boolean news_principale_centrale_exists, List<LancioVO> listLancioUltimissime, List<LancioVO> listLancioPrincipale, List<LancioVO> listLancioColumnLeft, List<LancioVO> listLancioColumnRight)
	{
		// Everything before runOnUiThread runs on the calling thread. Any exception there is
		// caught at the end and logged, including one from a single malformed lancio, and then
		// nothing is loaded into the WebView.
		try
		{
			// The cast expects the WebView to sit in a LinearLayout; a different parent throws and
			// ends the method through the outer catch. The weight is only logged.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) webView.getLayoutParams();
			Log.d("Tgcom24 HD", getClass().getSimpleName() + " - layoutParams.weight: " + layoutParams.weight);
			
			String style_css_file = "style.css";
			
			// The resources' metrics object is refilled from the default display, so widthPixels
			// below is the display width in pixels. Low and medium densities switch to
			// style_mdpi.css; every other density keeps style.css.
			DisplayMetrics displayMetrics = homeActivity.getResources().getDisplayMetrics();
			homeActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			switch (displayMetrics.densityDpi) {
				case DisplayMetrics.DENSITY_LOW:
				case DisplayMetrics.DENSITY_MEDIUM:
					style_css_file = "style_mdpi.css";
					break;
				default:
					break;
			}
			
			// With scale fixed at 1, totalWidth is the display width. The left column gets 55% and
			// the right column gets the rest. Example for 1280 px: total 1280, left 704, right
			// 576.
			float scale = 1.0f;
			float totalWidth = displayMetrics.widthPixels * scale;
			float leftWidth = totalWidth * 0.55f;
			float rightWidth = totalWidth - leftWidth;
			
			String style_css = loadHtmlPage(style_css_file);
			// Each ${NAME} in the stylesheet is replaced by a number derived from these widths.
			// String.replace changes every occurrence of the placeholder.
			style_css = style_css.replace("${WIDTH_TOTAL}", "" + (int) totalWidth);
			style_css = style_css.replace("${WIDTH_TOTAL_MARGIN_LESS}", "" + (int) (totalWidth - 20));
			style_css = style_css.replace("${WIDTH_LEFT}", "" + (int) (leftWidth));
			style_css = style_css.replace("${WIDTH_LEFT_PADDING_LESS}", "" + (int) (leftWidth - 20));
			// The cast applies before the multiplication, so this value is a double and prints
			// with a decimal. A 704 px left column gives (int)684 * 0.6 = 410.4. The other lines
			// that multiply by 0.6, 0.8 or 0.25 behave the same way; for example, 684 * 0.25
			// prints as "171.0".
			style_css = style_css.replace("${HEIGHT_LEFT_PADDING_LESS}", "" + (int) (leftWidth - 20) * 0.6);
			// Here both operands are int, so the division is integer division: 684 / 3 = 228.
			style_css = style_css.replace("${WIDTH_SQUARE_IMG_LEFT}", "" + (int) (leftWidth - 20) / 3);
			style_css = style_css.replace("${WIDTH_RIGHT}", "" + (int) (rightWidth));
			style_css = style_css.replace("${WIDTH_RIGHT_PADDING_LESS}", "" + (int) (rightWidth - 10));
			style_css = style_css.replace("${HEIGHT_RIGHT_PADDING_LESS}", "" + (int) (rightWidth - 10) * 0.6);
			// A 576 px right column gives 576 / 2 = 288.
			int heightArticoloConVideo = (int) (rightWidth) / 2;
			style_css = style_css.replace("${HEIGHT_ARTICOLO_CON_VIDEO_LEFT}", "" + heightArticoloConVideo);
			// For a 1280 px display: 1260 - 24 - 64 - 32 = 1140.
			int width_lancio_flash = (int) ((totalWidth - 20) - 24 - 64 - 8 - 8 - 8 - 8);
			style_css = style_css.replace("${WIDTH_LANCIO_FLASH}", "" + width_lancio_flash);
			int fotogallery_width = 4;
			// Fotogallery strips are four column widths wide. For a 1280 px display this gives 684
			// * 4 = 2736 on the left and 566 * 4 = 2264 on the right.
			style_css = style_css.replace("${FOTOGALLERY_LEFT_WIDTH}", "" + (int) (leftWidth - 20) * fotogallery_width);
			style_css = style_css.replace("${FOTOGALLERY_RIGHT_WIDTH}", "" + (int) (rightWidth - 10) * fotogallery_width);
			
			style_css = style_css.replace("${FOTOGALLERY_LEFT_HEIGHT}", "" + (int) (leftWidth - 20) * 0.8);
			style_css = style_css.replace("${FOTOGALLERY_RIGHT_HEIGHT}", "" + (int) (rightWidth - 10) * 0.8);
			
			style_css = style_css.replace("${WIDTH_IMG_SMALL_LEFT_PADDING_LESS}", "" + (int) (leftWidth - 20) * 0.25);
			style_css = style_css.replace("${HEIGHT_IMG_SMALL_LEFT_PADDING_LESS}", "" + (int) (leftWidth - 20) * 0.25);
			
			// A 1280 px display gives 1260 - 20 = 1240.
			style_css = style_css.replace("${WIDTH_IMG_DIRETTA}", "" + (int) ((totalWidth - 20) - 20));
			
			
			// LANCIO PRINCIPALE
			String lancio_news_principale = "";
			// Builds the top area by concatenating one filled template per principale item, in
			// list order. When the list is empty, or when news_principale_centrale_exists is
			// false, the lancio_no_news_principale.html fragment is appended after the items.
			if (listLancioPrincipale.size() != 0) {
				Iterator<LancioVO> iterLancioPricipale = listLancioPrincipale.iterator();
				while (iterLancioPricipale.hasNext()) {
					
					LancioVO lancioVO = iterLancioPricipale.next();
					// Turns newlines in the title and description into <br> on the VO itself,
					// before they are pasted into HTML.
					replaceACapo(lancioVO);
	
					String lancio_html = "";
					// Both of these types need getBloccoVO() to be non-null. Its dimensione picks
					// the template: "piccola", in any letter case, gives the small template with
					// immagine_small, and any other value gives the large one.
					if (lancioVO.getType() == TypeEnum.News_principale || lancioVO.getType() == TypeEnum.Articolo_standard) {
						
						if(lancioVO.getBloccoVO().getDimensione().equalsIgnoreCase("piccola"))
						{
							lancio_html = loadHtmlPage("lancio_news_principale_piccola.html");
							if (lancioVO.getImmagine_small() != null && lancioVO.getImmagine_small().trim().length() > 0) {
								lancio_html = lancio_html.replace("${DISPLAY_STYLE}", "block");
								lancio_html = lancio_html.replace("${IMG}", checkNull(lancioVO.getImmagine_small()));
							} else {
								lancio_html = lancio_html.replace("${DISPLAY_STYLE}", "none");
								lancio_html = lancio_html.replace("${IMG}", "");
							}
						}
						else
						{
							lancio_html = loadHtmlPage("lancio_news_principale.html");

							// In the large template, the image of an article detail takes
							// precedence over immagine_big. A non-null detail image is used as is,
							// even when it is empty. Only when the detail is not an article, or
							// its image is null, does immagine_big apply; an empty immagine_big
							// sets DISPLAY_STYLE to none and hides the image block.
							String immagine = null;
							if (lancioVO.getDettaglioVO() != null && lancioVO.getDettaglioVO()
									instanceof DettaglioArticoloVO) {
								DettaglioArticoloVO dettaglioVO = (DettaglioArticoloVO) lancioVO.getDettaglioVO();
								immagine = dettaglioVO.getImmagine();
							}

						 	if(immagine != null)
						 	{
								lancio_html = lancio_html.replace("${DISPLAY_STYLE}", "block");
								lancio_html = lancio_html.replace("${IMG}", immagine);
							}
						 	else {
								if (lancioVO.getImmagine_big() != null	&& lancioVO.getImmagine_big().trim().length() > 0) {
									lancio_html = lancio_html.replace("${DISPLAY_STYLE}", "block");
									lancio_html = lancio_html.replace("${IMG}", checkNull(lancioVO.getImmagine_big()));
								} else {
									lancio_html = lancio_html.replace("${DISPLAY_STYLE}", "none");
									lancio_html = lancio_html.replace("${IMG}", "");
								}
						 	}
						}
						 	
						
					} else if (lancioVO.getType() == TypeEnum.Lancio_flash) {
						// Layout standard _ LINK LIBERO
						DettaglioVO dettaglioVO = lancioVO.getDettaglioVO();
						// A Lancio_flash whose detail is a DettaglioLinkLiberoVO uses the web
						// template filled with its link. Any other Lancio_flash uses the plain
						// flash template, filled with the internal id when a detail exists.
						if (dettaglioVO != null && dettaglioVO instanceof DettaglioLinkLiberoVO) {
							lancio_html = loadHtmlPage("lancio_flash_web.html");
							lancio_html = lancio_html.replace("${LINK_LIBERO}", ((DettaglioLinkLiberoVO) lancioVO
									.getDettaglioVO()).getLink_libero());
							
						}
						// Layout standard _ NO LINK LIBERO
						else {
							lancio_html = loadHtmlPage("lancio_flash.html");
							if (lancioVO.getDettaglioVO() != null) {
								lancio_html = lancio_html.replace("${INTERNAL_ID}", "" + dettaglioVO.getInternalId());
							}
						}
					} else if (lancioVO.getType() == TypeEnum.Web) {
						// The Web type casts a non-null detail to DettaglioLinkLiberoVO to fill
						// LINK_LIBERO, so it expects that detail class. Its image follows the same
						// block/none rule, using immagine_small.
						lancio_html = loadHtmlPage("lancio_web_center.html");
						
						if (lancioVO.getImmagine_small() != null
								&& lancioVO.getImmagine_small().trim().length() > 0) {
							lancio_html = lancio_html.replace("${DISPLAY_STYLE}", "block");
							lancio_html = lancio_html.replace("${IMG}", checkNull(lancioVO.getImmagine_small()));
						} else {
							lancio_html = lancio_html.replace("${DISPLAY_STYLE}", "none");
							lancio_html = lancio_html.replace("${IMG}", "");
						}
						
						if (lancioVO.getDettaglioVO() != null) {
							lancio_html = lancio_html.replace("${LINK_LIBERO}", ((DettaglioLinkLiberoVO) lancioVO
									.getDettaglioVO()).getLink_libero());
						}
					} else if (lancioVO.getType() == TypeEnum.Lancio_diretta) {
						
					}
	
					Log.d("Tgcom24 HD", getClass().getSimpleName() + " - lancioVO.getTitolo(): " + lancioVO.getTitolo());
					
					// Placeholders shared by every template are filled after the type-specific
					// ones, and a template without a given placeholder is left unchanged. A type
					// that loads no template contributes an empty string.
					if (lancioVO.getDettaglioVO() != null) {
						lancio_html = lancio_html.replace("${INTERNAL_ID}", "" + lancioVO.getDettaglioVO().getInternalId());
					}
					lancio_html = lancio_html.replace("${TITLE}", checkNull(lancioVO.getTitolo()));
					lancio_html = lancio_html.replace("${DESC}", checkNull(lancioVO.getDescrizione()));
					if (lancioVO.getOcchiello() != null) {
						lancio_html = lancio_html.replace("${OCCHIELLO}", lancioVO.getOcchiello());
					}
					lancio_news_principale += lancio_html;
				}
				
				if(!news_principale_centrale_exists)
				{
					String lancio_html = loadHtmlPage("lancio_no_news_principale.html");
					lancio_news_principale += lancio_html;
				}
				
			}
			else
			{
				String lancio_html = loadHtmlPage("lancio_no_news_principale.html");
				lancio_news_principale += lancio_html;
			}
			
			
			// LANCI SINISTRO
			String left_column = "";
			// Left column: one template per item. The temporeale test picks the template first;
			// otherwise the type picks it. The outer loop runs exactly once.
			for (int i = 0; i < 1; i++) {
				Iterator<LancioVO> iterLancioColumnLeft = listLancioColumnLeft.iterator();
				while (iterLancioColumnLeft.hasNext()) {
					LancioVO lancioVO = iterLancioColumnLeft.next();
					replaceACapo(lancioVO);
			
					String lancio_html = "";
					
					Log.d("TEMPOREALE", "CUR_LANCIO_TITOLO:" + lancioVO.getTitolo());
					Log.d("TEMPOREALE", "\t\tCUR_LANCIO_TYPE:" + lancioVO.getType().name());
					
					// Temporeale test: the detail must be a DettaglioArticoloVO, and either its
					// tipologia is "temporeale" or its correlati hold a "temporeale" array.
					// tipologia and correlati must be non-null. Example: tipologia "testo" with
					// correlati {"temporeale": []} passes the test, but because the array is empty
					// it falls through to the standard left template.
					if(lancioVO.getDettaglioVO() instanceof DettaglioArticoloVO && (((DettaglioArticoloVO)lancioVO.getDettaglioVO()).getTipologia().equals("temporeale") || ((DettaglioArticoloVO)lancioVO.getDettaglioVO()).getCorrelati().optJSONArray("temporeale") != null))
					{
						JSONArray correlatiTempoReale = ((DettaglioArticoloVO)lancioVO.getDettaglioVO()).getCorrelati().optJSONArray("temporeale");
						if(((DettaglioArticoloVO)lancioVO.getDettaglioVO()).getTipologia().equals("temporeale"))
						{
							DettaglioArticoloVO dettaglioArticolo = (DettaglioArticoloVO) lancioVO.getDettaglioVO();
							lancio_html = loadHtmlPage("lancio_articolo_con_temporeale.html");
							// The temporeale template shows the detail's ora as TIME.
							lancio_html = lancio_html.replace("${TIME}", dettaglioArticolo.getOra());
						}
						else if(correlatiTempoReale != null && correlatiTempoReale.length() > 0)
						{
							DettaglioArticoloVO dettaglioArticolo = (DettaglioArticoloVO) lancioVO.getDettaglioVO();
							lancio_html = loadHtmlPage("lancio_articolo_con_temporeale.html");
							lancio_html = lancio_html.replace("${TIME}", dettaglioArticolo.getOra());
						}
						else
						{
							lancio_html = loadHtmlPage("lancio_articolo_standard_left.html");
						}
					}
					else
					{
						// Types with no branch below leave lancio_html empty, so the item adds
						// nothing to the column.
						if(lancioVO.getType() == TypeEnum.News_principale)
						{
							lancio_html = loadHtmlPage("lancio_news_principale_left.html");
						}
						else if(lancioVO.getType() == TypeEnum.Articolo_standard)
						{
							lancio_html = loadHtmlPage("lancio_articolo_standard_left.html");
						}
						else if(lancioVO.getType() == TypeEnum.Articolo_senza_immagine)
						{
							lancio_html = loadHtmlPage("lancio_articolo_standard_left.html");
						}
						else if(lancioVO.getType() == TypeEnum.Articolo_con_video)
						{
							lancio_html = loadHtmlPage("lancio_articolo_con_video_left.html");
						}
						else if(lancioVO.getType() == TypeEnum.Articolo_con_fotogallery)
						{
							lancio_html = loadHtmlPage("lancio_articolo_con_fotogallery_left.html");
						}
						else if(lancioVO.getType() == TypeEnum.Video)
						{
							lancio_html = loadHtmlPage("lancio_video_left.html");
							
							DettaglioVideoVO dettaglioVideoVO = (DettaglioVideoVO) lancioVO.getDettaglioVO();
							lancio_html = lancio_html.replace("${URL_VIDEO}", dettaglioVideoVO.getLink_video_android());
							lancio_html = lancio_html.replace("${CONNECTION}", dettaglioVideoVO.getConnection());
							lancio_html = lancio_html.replace("${TITOLO}", lancioVO.getTitolo());
						}
						else if(lancioVO.getType() == TypeEnum.Fotogallery)
						{
							lancio_html = loadHtmlPage("lancio_fotogallery_left.html");
							
							String imgs = "";
							DettaglioFotogalleryVO dettaglioFotogalleryVO = (DettaglioFotogalleryVO) lancioVO.getDettaglioVO();
							if(dettaglioFotogalleryVO.getGallery() != null)
							{
								for (int iGallery = 0; iGallery < dettaglioFotogalleryVO.getGallery().length(); iGallery++) {
									try {
										JSONObject jsonObjectGallery = dettaglioFotogalleryVO.getGallery().getJSONObject(iGallery);
										String immagine = jsonObjectGallery.getString("immagine_small");
										
										String lancio_fotogallery_img_item_html = loadHtmlPage("lancio_fotogallery_img_item.html");
										lancio_fotogallery_img_item_html = lancio_fotogallery_img_item_html.replace("${IMG}", immagine);
										lancio_fotogallery_img_item_html = lancio_fotogallery_img_item_html.replace("${IMG_NUM}", iGallery + "");
										lancio_fotogallery_img_item_html = lancio_fotogallery_img_item_html.replace("${INTERNAL_ID}", "" + dettaglioFotogalleryVO.getInternalId());
										imgs += lancio_fotogallery_img_item_html;
										
									} catch (JSONException e) {
										Log.e("Tgcom24 HD", getClass().getSimpleName()
												+ " - " + e.getMessage(), e);
									}
								}	
							}
							
							
							// The thumbnails are joined and stripped of line breaks before they
							// are inserted. Their IMG and INTERNAL_ID are already filled, so the
							// common replacements below find nothing left inside them.
							imgs = imgs.replace("\r", ""); 
							imgs = imgs.replace("\n", ""); 
							
							lancio_html = lancio_html.replace("${IMGS}", imgs);
						}
						else if(lancioVO.getType() == TypeEnum.Web)
						{
							lancio_html = loadHtmlPage("lancio_web_left.html");
							
							if (lancioVO.getDettaglioVO() != null) {
								lancio_html = lancio_html.replace("${LINK_LIBERO}", ((DettaglioLinkLiberoVO) lancioVO
										.getDettaglioVO()).getLink_libero());
							}
						}
					}
					Log.d("Tgcom24 HD", getClass().getSimpleName() + " - lancioVO.getTitolo(): " + lancioVO.getTitolo());
					
					// Common placeholders, with null values turned into empty strings by
					// checkNull. In the columns, IMG always takes immagine_big, whereas the
					// principale area chooses the image per template.
					if (lancioVO.getDettaglioVO() != null) {
						lancio_html = lancio_html.replace("${INTERNAL_ID}", "" + lancioVO.getDettaglioVO().getInternalId());
					}
					lancio_html = lancio_html.replace("${OCCHIELLO}", checkNull(lancioVO.getOcchiello()));
					lancio_html = lancio_html.replace("${IMG}", checkNull(lancioVO.getImmagine_big()));
					
					lancio_html = lancio_html.replace("${TITLE}", checkNull(lancioVO.getTitolo()));
					lancio_html = lancio_html.replace("${DESC}", checkNull(lancioVO.getDescrizione()));
					left_column += lancio_html;
				}
			}
			
			// LANCI DESTRO
			String right_column = "";
			// Right column: uses the same temporeale test as the left column, whose fallback is
			// the left standard template. Otherwise the type picks a right-side template. The size
			// check skips the work for an empty list, and the outer loop runs once.
			for (int i = 0; i < 1; i++) {
				LancioVO lancioVO = null;
				if (listLancioColumnRight.size() > i) {
					Iterator<LancioVO> iterLancioColumnRight = listLancioColumnRight.iterator();
					while(iterLancioColumnRight.hasNext())
					{
						lancioVO = iterLancioColumnRight.next();
						replaceACapo(lancioVO);
						
						String lancio_html = "";					
								
						Log.d("TEMPOREALE", "CUR_LANCIO_TITOLO:" + lancioVO.getTitolo());
						Log.d("TEMPOREALE", "\t\tCUR_LANCIO_TYPE:" + lancioVO.getType().name());
						
						if(lancioVO.getDettaglioVO() instanceof DettaglioArticoloVO && (((DettaglioArticoloVO)lancioVO.getDettaglioVO()).getTipologia().equals("temporeale") || ((DettaglioArticoloVO)lancioVO.getDettaglioVO()).getCorrelati().optJSONArray("temporeale") != null))
						{
							JSONArray correlatiTempoReale = ((DettaglioArticoloVO)lancioVO.getDettaglioVO()).getCorrelati().optJSONArray("temporeale");
							if(((DettaglioArticoloVO)lancioVO.getDettaglioVO()).getTipologia().equals("temporeale"))
							{
								DettaglioArticoloVO dettaglioArticolo = (DettaglioArticoloVO) lancioVO.getDettaglioVO();
								lancio_html = loadHtmlPage("lancio_articolo_con_temporeale.html");
								lancio_html = lancio_html.replace("${TIME}", dettaglioArticolo.getOra());
							}
							else if(correlatiTempoReale != null && correlatiTempoReale.length() > 0)
							{
								DettaglioArticoloVO dettaglioArticolo = (DettaglioArticoloVO) lancioVO.getDettaglioVO();
								lancio_html = loadHtmlPage("lancio_articolo_con_temporeale.html");
								lancio_html = lancio_html.replace("${TIME}", dettaglioArticolo.getOra());
							}
							else
							{
								lancio_html = loadHtmlPage("lancio_articolo_standard_left.html");
							}
						}
						else
						{
							if (lancioVO.getType() == TypeEnum.Articolo_standard || lancioVO.getType() == TypeEnum.Articolo_senza_immagine)
							{
								lancio_html = loadHtmlPage("lancio_articolo_standard_right.html");
							} 
							else if (lancioVO.getType() == TypeEnum.Articolo_con_video) 
							{
								lancio_html = loadHtmlPage("lancio_articolo_con_video_right.html");
							} 
							else if (lancioVO.getType() == TypeEnum.Articolo_con_fotogallery) 
							{
								lancio_html = loadHtmlPage("lancio_articolo_con_fotogallery_right.html");
							} 
							else if (lancioVO.getType() == TypeEnum.Lancio_mercato_oraxora) 
							{
								// For the mercato and calcio ora-per-ora types lancio_html stays
								// empty, so these items add nothing to the column.
								String mercato_items = "";
								lancio_html = lancio_html.replace("${MERCATO_ITEMS}", mercato_items);
							} 
							else if (lancioVO.getType() == TypeEnum.Lancio_calcio_oraxora) 
							{
							} 
							else if(lancioVO.getType() == TypeEnum.Video)
							{
								lancio_html = loadHtmlPage("lancio_video_right.html");
								
								DettaglioVideoVO dettaglioVideoVO = (DettaglioVideoVO) lancioVO.getDettaglioVO();
								lancio_html = lancio_html.replace("${URL_VIDEO}", dettaglioVideoVO.getLink_video_android());
								lancio_html = lancio_html.replace("${CONNECTION}", dettaglioVideoVO.getConnection());
								lancio_html = lancio_html.replace("${TITOLO}", lancioVO.getTitolo());
							}
							else if(lancioVO.getType() == TypeEnum.Fotogallery)
							{
								lancio_html = loadHtmlPage("lancio_fotogallery_right.html");
								
								String imgs = "";
								DettaglioFotogalleryVO dettaglioFotogalleryVO = (DettaglioFotogalleryVO) lancioVO.getDettaglioVO();
								// Thumbnails are built the same way as in the left column, with
								// indices again matching gallery positions.
								for (int iGallery = 0; iGallery < dettaglioFotogalleryVO.getGallery().length(); iGallery++) {
									
									try {
										JSONObject jsonObjectGallery = dettaglioFotogalleryVO.getGallery().getJSONObject(iGallery);
										String immagine = jsonObjectGallery.getString("immagine_small");
										
										String lancio_fotogallery_img_item_html = loadHtmlPage("lancio_fotogallery_img_item.html");
										lancio_fotogallery_img_item_html = lancio_fotogallery_img_item_html.replace("${IMG}", immagine);
										lancio_fotogallery_img_item_html = lancio_fotogallery_img_item_html.replace("${IMG_NUM}", iGallery + "");
										lancio_fotogallery_img_item_html = lancio_fotogallery_img_item_html.replace("${INTERNAL_ID}", "" + dettaglioFotogalleryVO.getInternalId());
										imgs += lancio_fotogallery_img_item_html;
										
									} catch (JSONException e) {
										Log.e("Tgcom24 HD", getClass().getSimpleName()	+ " - " + e.getMessage(), e);
									}
								}
								
								imgs = imgs.replace("\r", ""); 
								imgs = imgs.replace("\n", ""); 
								
								lancio_html = lancio_html.replace("${IMGS}", imgs);
							}
							else if(lancioVO.getType() == TypeEnum.Web)
							{
								lancio_html = loadHtmlPage("lancio_web_right.html");
								
								if (lancioVO.getDettaglioVO() != null) {
									lancio_html = lancio_html.replace("${LINK_LIBERO}", ((DettaglioLinkLiberoVO) lancioVO
											.getDettaglioVO()).getLink_libero());
								}
							}
						}
						
						// Here a missing detail replaces INTERNAL_ID with an empty string instead
						// of leaving the placeholder text.
						if (lancioVO.getDettaglioVO() != null) {
							lancio_html = lancio_html.replace("${INTERNAL_ID}", "" + lancioVO.getDettaglioVO().getInternalId());
						}
						else
						{
							lancio_html = lancio_html.replace("${INTERNAL_ID}", "");
						}
						
						lancio_html = lancio_html.replace("${OCCHIELLO}", checkNull(lancioVO.getOcchiello()));
						lancio_html = lancio_html.replace("${IMG}", checkNull(lancioVO.getImmagine_big()));
						
						lancio_html = lancio_html.replace("${TITLE}", checkNull(lancioVO.getTitolo()));
						lancio_html = lancio_html.replace("${DESC}", checkNull(lancioVO.getDescrizione()));
						
						right_column += lancio_html;
					}
				}
			}
			
			// ULTIMISSIME
			String html_lancioUltimissime = "";
			// Only the first ultimissime item is rendered, with its occhiello and title. A null
			// list leaves the slot empty.
			if(listLancioUltimissime != null)
			{
				LancioVO lancioUltimissime = listLancioUltimissime.get(0);
				html_lancioUltimissime = loadHtmlPage("lancio_ultimissime.html");
				html_lancioUltimissime = html_lancioUltimissime.replace("${OCCHIELLO}", checkNull(lancioUltimissime.getOcchiello()));
				html_lancioUltimissime = html_lancioUltimissime.replace("${TITLE}", checkNull(lancioUltimissime.getTitolo()));
			}
			
			
			// The page is assembled by replacing the five section placeholders in home.html, and
			// then ROOT_PATH_HTML with the fixed value "tabletsm".
			String home_html = loadHtmlPage("home.html");
			home_html = home_html.replace("${STYLE_CSS}", style_css);
			home_html = home_html.replace("${LANCIO_ULTIMISSIME}", html_lancioUltimissime);
			home_html = home_html.replace("${LANCIO_NEWS_PRINCIPALE}", lancio_news_principale);
			home_html = home_html.replace("${LEFT_COLUMN}", left_column);
			home_html = home_html.replace("${RIGHT_COLUMN}", right_column);
			
			String root_path_html = "tabletsm";
			
	        home_html = home_html.replace("${ROOT_PATH_HTML}", root_path_html);

			// Copied into a final local so the Runnable below can capture it.
			final String html = home_html;
			Utils.printHtml(html);
			
			
			// The WebView is configured and loaded inside this Runnable, which runs on the
			// activity's UI thread.
			homeActivity.runOnUiThread(new Runnable() {

		        @Override
		        public void run() {

		            WebViewClient wvc = new WebViewClient() {

		            	@Override
		            	public void onLoadResource(WebView view, String url){
		            	}

		                // Every URL is consumed: the method returns true on all paths, so the
		                // WebView never navigates by itself. Known schemes open a fragment or an
		                // activity, and unknown ones are only logged. A parsing failure, such as a
		                // non-numeric id or a missing '|' field, throws inside the try and is
		                // logged, and the page stays as it is.
		                @Override
		                public boolean shouldOverrideUrlLoading(WebView view, String url) {
		            		try
		            		{
		            			if(url.startsWith(SPORTMEDIASET))
		            			{
		            				Log.d("Tgcom24 HD", getClass().getSimpleName() + " - url: " + url);
		            				String internalId = url.substring(SPORTMEDIASET.length());
		            				Log.d("Tgcom24 HD", getClass().getSimpleName() + " - internalId: " + internalId);
									
		            				DettaglioFragment dettaglioFragment = new DettaglioFragment();
		            				
		            				final Bundle bundle = new Bundle();
		            				// The id is stored as an int under "internalId". The section
		            				// label is chosen as described for miaRegioneLabel.
		            				bundle.putInt("internalId", Integer.parseInt(internalId));
		            				
		            				if(miaRegioneLabel == null)
		            				{
		            					bundle.putString("section", menuItemVO.getLabel());
		            				}
		            				else
		            				{
		            					bundle.putString("section", miaRegioneLabel);
		            					bundle.putString("nome_squadra", miaRegioneLabel);
		            				}
		            				
		            				dettaglioFragment.setArguments(bundle);
		            				 
									 // The detail replaces content_frame and is pushed on the back
									 // stack, so Back returns to this page.
									 final FragmentTransaction fragmentTransaction = homeActivity.getSupportFragmentManager().beginTransaction();
									 fragmentTransaction.replace(R.id.content_frame, dettaglioFragment);
									 fragmentTransaction.addToBackStack("detail");
									 fragmentTransaction.commit();
		            			}
		            			else if(url.startsWith(ULTIMISSIME))
		            			{
		            				MercatoOraPerOraFragment ultimissimeFragment = new MercatoOraPerOraFragment();
		                            
		                            final Bundle bundle = new Bundle();
		                            bundle.putSerializable("typeEnum", TypeEnum.Lancio_mercato_oraxora);
		                            ultimissimeFragment.setArguments(bundle);
		                            
		                            final FragmentTransaction fragmentTransaction = homeActivity.getSupportFragmentManager().beginTransaction();
		            				fragmentTransaction.replace(R.id.content_frame, ultimissimeFragment);
		            				fragmentTransaction.addToBackStack("ultimissime");
		            				fragmentTransaction.commit();
		            			}
		            			else if(url.startsWith(MERCATO_ORA_PER_ORA))
		            			{
		            				MercatoOraPerOraFragment mercatoOraPerOraFragment = new MercatoOraPerOraFragment();
		                            
		                            final Bundle bundle = new Bundle();
		                            bundle.putSerializable("typeEnum", TypeEnum.Lancio_mercato_oraxora);
		                            mercatoOraPerOraFragment.setArguments(bundle);
		                            
		                            final FragmentTransaction fragmentTransaction = homeActivity.getSupportFragmentManager().beginTransaction();
		            				fragmentTransaction.replace(R.id.content_frame, mercatoOraPerOraFragment);
		            				fragmentTransaction.addToBackStack("mercato_ora_per_ora");
		            				fragmentTransaction.commit();
		            			}
		            			else if(url.startsWith(CALCIO_ORA_PER_ORA))
		            			{
		            				MercatoOraPerOraFragment mercatoOraPerOraFragment = new MercatoOraPerOraFragment();
		                            
		                            final Bundle bundle = new Bundle();
		                            // The calcio branch differs from the mercato one only in the
		                            // Lancio_calcio_oraxora type and the back-stack name.
		                            bundle.putSerializable("typeEnum", TypeEnum.Lancio_calcio_oraxora);
		                            mercatoOraPerOraFragment.setArguments(bundle);
		                            
		                            final FragmentTransaction fragmentTransaction = homeActivity.getSupportFragmentManager().beginTransaction();
		            				fragmentTransaction.replace(R.id.content_frame, mercatoOraPerOraFragment);
		            				fragmentTransaction.addToBackStack("calcio_ora_per_ora");
		            				fragmentTransaction.commit();
		            			}
		            			else if(url.startsWith(VIDEO))
		            			{
		            				Log.d("Tgcom24 HD", getClass().getSimpleName() + " - url: " + url);
		            				String params = url.substring(VIDEO.length());
		            				Log.d("Tgcom24 HD", getClass().getSimpleName() + " - params: " + params);
		            				
		            				StringTokenizer st = new StringTokenizer(params);
		            				String urlVideo = st.nextToken("|");
		            				String connection = st.nextToken("|");
		            				String titolo = st.nextToken("|");
		            				
		            				final Intent intent = new Intent(homeActivity, VideoDetailActivity.class);
									intent.putExtra("urlVideo", urlVideo);
									intent.putExtra("connection", connection);
									intent.putExtra("titolo", titolo);
									homeActivity.startActivity(intent);
		            			}
		            			else if(url.startsWith(FOTOGALLERY))
		            			{
		            				Log.d("Tgcom24 HD", getClass().getSimpleName() + " - url: " + url);
		            				String params = url.substring(FOTOGALLERY.length());
		            				Log.d("Tgcom24 HD", getClass().getSimpleName() + " - params: " + params);
		            				
		            				StringTokenizer st = new StringTokenizer(params);
		            				String strInternalId = st.nextToken("|");
		            				String strImgNum = st.nextToken("|");
		            				int internalId = Integer.parseInt(strInternalId);
		            				int imgNum = Integer.parseInt(strImgNum);
		            				
		            				// Cerco nelle fotogallery l id scelto
		            				Iterator<LancioVO> iterLancio = ((List<LancioVO>) Cache.getInstance().getObject("listLancioElenco")).iterator();
		            				while(iterLancio.hasNext())
		            				{
		            					LancioVO lancioVO = iterLancio.next();
		            					DettaglioVO dettaglioVO = lancioVO.getDettaglioVO();
			            				if(dettaglioVO.getInternalId() == internalId)
			            				{
			            					DettaglioFotogalleryVO dettaglioFotogalleryVO = (DettaglioFotogalleryVO) dettaglioVO;
			            					
			            					// Big images and captions go into parallel arrays
			            					// sized to the gallery. If an entry lacks immagine_big
			            					// or didascalia, the loop stops and the error is
			            					// logged. The remaining slots stay null, and the
			            					// activity still starts.
			            					String[] images = new String[dettaglioFotogalleryVO.getGallery().length()];
											String[] didascalias = new String[dettaglioFotogalleryVO.getGallery().length()];
											String imgBig;
											String didascalia;
											
											try {
												for (int i = 0; i < dettaglioFotogalleryVO.getGallery().length(); i++) {
													JSONObject jsonObjectGallery = dettaglioFotogalleryVO.getGallery().getJSONObject(i);
													imgBig = jsonObjectGallery.getString("immagine_big");
													images[i] = imgBig;
													didascalia = jsonObjectGallery.getString("didascalia");
													didascalias[i] = didascalia;
												}
											} catch (JSONException e) {
												Log.e("Tgcom24 HD", getClass().getSimpleName()	+ " - " + e.getMessage(), e);
											}
				
											// The pager gets the start position, both arrays, the
											// title and a ShareVO built from the gallery detail.
											// The search then stops at this first match.
											final Intent intent = new Intent(homeActivity, PhotoGalleryPagerActivity.class);
											intent.putExtra("position", imgNum);
											intent.putExtra("images", images);
											intent.putExtra("didascalias", didascalias);
											intent.putExtra("titolo", dettaglioFotogalleryVO.getTitolo());
											final ShareVO shareVO = new ShareVO(dettaglioFotogalleryVO);
											intent.putExtra("shareVO", shareVO);
											homeActivity.startActivity(intent);
											break;
			            				}
		            				}
		            			}
		            			else if(url.startsWith(FLASH))
		            			{
		            				Log.d("Tgcom24 HD", getClass().getSimpleName() + " - url: " + url);
		            				String params = url.substring(FLASH.length());
		            				Log.d("Tgcom24 HD", getClass().getSimpleName() + " - params: " + params);
		            				
		            				// The parameters are type|openClose|titolo. Only type "testo"
		            				// or "video" records a ShinyStat event, with value News or
		            				// Diretta respectively. A page view is sent as well when
		            				// openClose is exactly "OPEN". The page itself does not
		            				// change.
		            				StringTokenizer st = new StringTokenizer(params);
		            				String type = st.nextToken("|");
		            				String openClose = st.nextToken("|");
		            				String titolo = st.nextToken("|");
		            				
		            				if(type.equals("testo"))
									{
		            					// Shinystat
										String event_name;
										String event_value;
										
										event_name = "Lancio_Flash";
										event_value = "News";
										ShinyStat.getShinyStat_event(homeActivity, event_name, event_value);
										
										if(openClose.equals("OPEN"))
										{
											ShinyStat.view = "Home";
											ShinyStat.category = "Lancio_Flash|Testo";
											ShinyStat.pageName = titolo;
											ShinyStat.getShinyStat_pageView(homeActivity);
										}
									}
									else if(type.equals("video"))
									{
										// Shinystat
										String event_name;
										String event_value;
										
										event_name = "Lancio_Flash";
										event_value = "Diretta";
										ShinyStat.getShinyStat_event(homeActivity, event_name, event_value);
										
										if(openClose.equals("OPEN"))
										{
											ShinyStat.view = "Home";
											ShinyStat.category = "Lancio_Flash|Diretta";
											ShinyStat.pageName = titolo;
											ShinyStat.getShinyStat_pageView(homeActivity);
										}
									}
		            			}
		            			else if(url.startsWith(ARTICOLO_FLASH))
		            			{
		            				Log.d("Tgcom24 HD", getClass().getSimpleName() + " - url: " + url);
		            				String params = url.substring(ARTICOLO_FLASH.length());
		            				Log.d("Tgcom24 HD", getClass().getSimpleName() + " - params: " + params);
		            				
		            				// Only the first '|' field is read, as an integer id, and it
		            				// is looked up in the list cached under "listLancioFlash";
		            				// every entry there needs a non-null detail. The first match
		            				// opens a FlashDettaglioArticoloFragment, so its detail must
		            				// be a DettaglioArticoloVO. Without a match nothing happens.
		            				StringTokenizer st = new StringTokenizer(params);
		            				int internalId = Integer.parseInt(st.nextToken("|"));
		            				
		            				LancioVO lancioVOSelected = null;
		            				Iterator<LancioVO> iterLancioFlash = ((List<LancioVO>)Cache.getInstance().getObject("listLancioFlash")).iterator();
		            				while(iterLancioFlash.hasNext())
		            				{
		            					LancioVO lancioVO = iterLancioFlash.next();
			            				if(lancioVO.getDettaglioVO().getInternalId() == internalId)
			            				{
			            					lancioVOSelected = lancioVO;
			            					break;
			            				}
		            				}
		            				
		            				if(lancioVOSelected != null)
		            				{
		            					DettaglioArticoloVO dettaglioArticoloVO = (DettaglioArticoloVO) lancioVOSelected.getDettaglioVO();
										FlashDettaglioArticoloFragment flashDettaglioArticoloFragment = new FlashDettaglioArticoloFragment(lancioVOSelected, dettaglioArticoloVO);
				                        
				                        final Bundle bundleFlashDettaglioArticoloFragment = new Bundle();
				                        bundleFlashDettaglioArticoloFragment.putBoolean("correlati", false);
				                        flashDettaglioArticoloFragment.setArguments(bundleFlashDettaglioArticoloFragment);
				                        
				                        final FragmentTransaction fragmentTransaction = homeActivity.getSupportFragmentManager().beginTransaction();
				        				fragmentTransaction.replace(R.id.content_frame, flashDettaglioArticoloFragment);
				        				fragmentTransaction.addToBackStack("flashDettaglioArticoloFragment");
				        				fragmentTransaction.commit();
		            				}
		            			}
		            			else if(url.startsWith(WEB))
		            			{
		            				Log.d("Tgcom24 HD", getClass().getSimpleName() + " - url: " + url);
		            				String params = url.substring(WEB.length());
		            				Log.d("Tgcom24 HD", getClass().getSimpleName() + " - params: " + params);
		            				
		            				StringTokenizer st = new StringTokenizer(params);
		            				String linkLibero = st.nextToken("|");
		            				
		            				final Intent intent = new Intent(homeActivity, WebViewActivity.class);
									intent.putExtra("url", linkLibero);
									homeActivity.startActivity(intent);
		            			}
		            			else
		            			{
		            				Log.w("Tgcom24 HD", getClass().getSimpleName() + " - shouldOverrideUrlLoading - NON sport - url: " + url);
		            			}
		            		}
		                	catch(Exception e)
		                	{
		                		Log.e("Tgcom24 HD", getClass().getSimpleName() + " - " + e.getMessage(), e);
		                	}
		                    return true;
		                }

		                @Override
		                public void onPageFinished(WebView view, String url) {
		                    super.onPageFinished(view, url);
		                    Log.d("Tgcom24 HD", getClass().getSimpleName() + " - onPageFinished");
		                }
		            };

		            // The click handler is installed before any content is loaded. JavaScript is
		            // enabled, and the two WebSettings calls make the page use a wide viewport,
		            // zoomed out to fit the view's width.
		            webView.setWebViewClient(wvc);
		            webView.getSettings().setJavaScriptEnabled(true);
		            WebSettings webSettings = webView.getSettings();
		            webSettings.setUseWideViewPort(true); 
		            webSettings.setLoadWithOverviewMode(true);
		            
		            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			            try {
							String data = Base64.encodeToString(html.getBytes("UTF-8"), Base64.DEFAULT);
							webView.loadData(data, "text/html; charset=UTF-8", "base64");
						} catch (UnsupportedEncodingException e) {
							Log.e("Tgcom24 HD", getClass().getSimpleName()
									+ " - " + e.getMessage(), e);
						}
		            } else {
		            	 webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
		            }
		        }
		    });
		}
		catch(Exception e)
		{
			Log.e("Tgcom24 HD", getClass().getSimpleName()
					+ " - " + e.getMessage(), e);
		}
		
	}
	
	/**
	 * Edits the VO in place, so the caller's object keeps the <br> form. A second call finds no
	 * newline and changes nothing. A null title or description is left null.
	 */
	private void replaceACapo(LancioVO lancioVO)
	{
		if(lancioVO.getTitolo() != null)
		{
			lancioVO.setTitolo(lancioVO.getTitolo().replace("\n", "<br>"));
		}
		
		if(lancioVO.getDescrizione() != null)
		{
			lancioVO.setDescrizione(lancioVO.getDescrizione().replace("\n", "<br>"));
		}
	}

	/**
	 * String.replace throws on a null replacement, so every field that may be null passes through
	 * this method before it is substituted.
	 */
	private String checkNull(String s) {
		return s == null ? "" : s;
	}
	
	/**
	 * Returns the asset's text decoded as UTF-8. Later calls with the same name get the string
	 * stored in Cache instead of reading the asset again. A read failure is logged and returns ""
	 * without caching anything, so the next call tries again.
	 */
	private String loadHtmlPage(String assetName) {
		String htmlPage = (String) Cache.getInstance().getObject(assetName);
		if (htmlPage == null) {
			htmlPage = "";
			try {
				BufferedInputStream bufferedInputStream = new BufferedInputStream(homeActivity.getAssets().open(assetName));
				byte[] buffer = new byte[1024];
				// The bytes are decoded once at the end, so no character is split between reads.
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				while (true) {
					// read returns -1 only at the end of the stream. A chunk may be shorter than
					// the buffer, so only bytesRead bytes are copied.
					int bytesRead = bufferedInputStream.read(buffer);
					if (bytesRead == -1)
						break;
					bytes.write(buffer, 0, bytesRead);
				}
				bufferedInputStream.close();
				htmlPage = bytes.toString("UTF-8");
				Cache.getInstance().addObject(assetName, htmlPage);
			} catch (IOException e) {
				Log.e("Tgcom24 HD", getClass().getSimpleName() + " - " + e.getMessage(),
						e);
			}
		}
		return htmlPage;
	}
}
