/*
 * Converts org.json objects from a news feed into value objects: a teaser (lancio) with a display
 * type, the matching detail object, and a nested menu tree. mapLancioVO runs first for an item,
 * because mapDettaglioVO picks the detail subtype from the teaser's contenuto string and, for
 * articles, overwrites the teaser's type once it sees which media the article carries. mapMenu
 * walks the top-level menu array and hands each entry to the recursive mapMenuItem, which records
 * nesting depth. Missing required keys raise JSONException to the caller, except inside the
 * diretta and sondaggio branches, where any Throwable is caught and logged.
 */
package it.obvara.android.tgcom.shared.model.mapping;

import android.util.Log;

import it.obvara.android.tgcom.shared.model.BloccoVO;
import it.obvara.android.tgcom.shared.model.DettaglioArticoloConFotoVO;
import it.obvara.android.tgcom.shared.model.DettaglioArticoloConVideoVO;
import it.obvara.android.tgcom.shared.model.DettaglioArticoloVO;
import it.obvara.android.tgcom.shared.model.DettaglioFotogalleryVO;
import it.obvara.android.tgcom.shared.model.DettaglioLancioDirettaVO;
import it.obvara.android.tgcom.shared.model.DettaglioLinkLiberoVO;
import it.obvara.android.tgcom.shared.model.DettaglioSondaggioVO;
import it.obvara.android.tgcom.shared.model.DettaglioVO;
import it.obvara.android.tgcom.shared.model.DettaglioVideoVO;
import it.obvara.android.tgcom.shared.model.LancioVO;
import it.obvara.android.tgcom.shared.model.MenuItemVO;
import it.obvara.android.tgcom.shared.model.SondaggioRispostaVO;
import it.obvara.android.tgcom.shared.model.TypeEnum;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields, so the only state passed between calls is the LancioVO
 * handed from mapLancioVO to mapDettaglioVO.
 */
public class Mapping {

	/**
	 * Returns null, after logging, when "contenuto" is absent or holds a value outside the seven
	 * handled ones, so callers must check for null. Every other teaser field except blocco is
	 * copied only when its key is present, and otherwise keeps the LancioVO default.
	 */
	public static LancioVO mapLancioVO(JSONObject jsonObject_lancio) throws JSONException {		
		LancioVO lancioVO = new LancioVO();
		
		// Leggiamo (eventuale) object "blocco" nel JSON
		BloccoVO bloccoVO = null;
		// blocco itself is optional, but once present its num, pos and dimensione are all
		// required: getString throws JSONException if any one is missing.
		if (jsonObject_lancio.has("blocco")) {
			JSONObject jsonObject_blocco = jsonObject_lancio.getJSONObject("blocco");
			bloccoVO = new BloccoVO();
			bloccoVO.setNum(jsonObject_blocco.getString("num"));
			bloccoVO.setPos(jsonObject_blocco.getString("pos"));
			bloccoVO.setDimensione(jsonObject_blocco.getString("dimensione"));
			lancioVO.setBloccoVO(bloccoVO);
		}
		
		// La piccola centrale viene controllata ma non esclusa
		if (jsonObject_lancio.has("contenuto")) {
			String contenuto = jsonObject_lancio.optString("contenuto");
			if (contenuto.equalsIgnoreCase("web")) {
				if (bloccoVO != null) {
					if (bloccoVO.getDimensione().equalsIgnoreCase("piccola")
							&& bloccoVO.getPos().equalsIgnoreCase("centrale")
							&& bloccoVO.getNum().equalsIgnoreCase("0")) {
						// caso della piccola centrale
					}
				}
			}
			
			// contenuto is stored before the type switch because the comparisons below read it
			// back through getContenuto. Those comparisons are exact and case-sensitive, unlike
			// the case-insensitive "web" check above, so "Web" passes that check but falls to the
			// unhandled branch.
			lancioVO.setContenuto(contenuto);
			
			if (jsonObject_lancio.has("id")) {
				lancioVO.setId(jsonObject_lancio.getString("id"));
			}
			
			if (jsonObject_lancio.has("occhiello_lancio")) {
				lancioVO.setOcchiello(jsonObject_lancio.getString("occhiello_lancio"));
			}
			
			if (jsonObject_lancio.has("titolo_lancio")) {
				lancioVO.setTitolo(jsonObject_lancio.getString("titolo_lancio"));
			}
			
			if (jsonObject_lancio.has("descrizione_lancio")) {
				lancioVO.setDescrizione(jsonObject_lancio.getString("descrizione_lancio"));
			}
			
			if (jsonObject_lancio.has("immagine_lancio_big")) {
				lancioVO.setImmagine_big(jsonObject_lancio.getString("immagine_lancio_big"));
			}
			
			if (jsonObject_lancio.has("immagine_lancio_small")) {
				lancioVO.setImmagine_small(jsonObject_lancio.getString("immagine_lancio_small"));
			}
			
			if (jsonObject_lancio.has("formato_lancio")) {
				lancioVO.setFormato(jsonObject_lancio.getString("formato_lancio"));
			}
			
			if (jsonObject_lancio.has("link_lancio")) {
				lancioVO.setLink_lancio(jsonObject_lancio.getString("link_lancio"));
			}
			
			// For articles, no small image, a blank one, or formato "quadrato" gives
			// Articolo_senza_immagine. For example, immagine_lancio_small "  " trims to empty and
			// gives that type, as does a non-blank image with formato "quadrato". mapDettaglioVO
			// may later replace either article type.
			if (lancioVO.getContenuto().equals("articolo")) {
				// se non c'è l'immagine oppure se l'immagine è quadrata
				// questo è un lancio articolo "senza immagine"
				if (lancioVO.getImmagine_small() == null || lancioVO.getImmagine_small().trim().equals("")
						|| lancioVO.getFormato().equals("quadrato")) {
					lancioVO.setType(TypeEnum.Articolo_senza_immagine);
				} else {
					// il normale lancio articolo
					lancioVO.setType(TypeEnum.Articolo_standard);
				}
			} else if (lancioVO.getContenuto().equals("fotogallery")) {
				lancioVO.setType(TypeEnum.Fotogallery);
			} else if (lancioVO.getContenuto().equals("video")) {
				lancioVO.setType(TypeEnum.Video);
			} else if (lancioVO.getContenuto().equals("diretta")) {
				lancioVO.setType(TypeEnum.Lancio_diretta);
			} else if (lancioVO.getContenuto().equals("lancio-blog")) {
				lancioVO.setType(TypeEnum.Lancio_blog);
			} else if (lancioVO.getContenuto().equals("web")) {
				lancioVO.setType(TypeEnum.Web);
			} else if (lancioVO.getContenuto().equals("sondaggio")) {
				lancioVO.setType(TypeEnum.Sondaggio);
			} else {
				Log.e("SportmediasetCommons", Mapping.class.getSimpleName() + " - contenuto non gestito: " + lancioVO.getContenuto());
				// An unhandled contenuto discards the partly filled object, so the caller gets
				// null rather than a teaser without a type.
				lancioVO = null;
			}
		} else {
			// toString(2) pretty-prints the whole item with two-space indentation so the missing
			// key can be spotted in the log.
			Log.w("SportmediasetCommons", 
					"JSON Mapping field not found 'contenuto' on JSON:\n" + jsonObject_lancio.toString(2));
			lancioVO = null;
		}
		
		return lancioVO;
	}

	/**
	 * The branch is chosen from lancioVO.getContenuto(), not from the detail JSON, so the teaser
	 * must already have contenuto set. The article branch mutates the passed teaser's type to
	 * Articolo_con_fotogallery or Articolo_con_video; a plain article leaves the type set earlier.
	 * A contenuto with no branch here leaves dettaglioVO null.
	 */
	public static DettaglioVO mapDettaglioVO(JSONObject jsonObject_dettaglio, LancioVO lancioVO) throws JSONException {
		DettaglioVO dettaglioVO = null;
		if (lancioVO.getContenuto().equals("articolo")) {
			// The article detail object is built only when the detail JSON carries titolo.
			if (jsonObject_dettaglio.has("titolo")) {
				
				// Possiamo avere un video embedded, una fotogallery nella proprietà listaimmagini1 oppure listaimmagini2 o nessun media
				String videoembedded = null;
				if (jsonObject_dettaglio.has("videoembedded")) {
					videoembedded = jsonObject_dettaglio.getString("videoembedded");
				}
				
				// Both image arrays and immagine are required for every article with a titolo,
				// even one that ends up as video or plain text: getJSONArray and getString throw
				// if any is missing.
				JSONArray jsonArrayImmagini1 = jsonObject_dettaglio.getJSONArray("listaimmagini1");
				JSONArray jsonArrayImmagini2 = jsonObject_dettaglio.getJSONArray("listaimmagini2");
				String immagine = jsonObject_dettaglio.getString("immagine");
				
				String tipologia = jsonObject_dettaglio.optString("tipologia");

				Boolean fixFotonotizia = true;
				
				// The branches are tried in priority order: tipologia "fotonotizia" (any case)
				// first, then a non-blank embedded video, then a non-empty listaimmagini1, then a
				// non-empty listaimmagini2, else a plain article. For example, a fotonotizia with
				// videoembedded "x" and both arrays empty becomes Articolo_con_fotogallery and
				// gets no image list.
				if ("fotonotizia".equalsIgnoreCase(tipologia) && fixFotonotizia) {
					lancioVO.setType(TypeEnum.Articolo_con_fotogallery);
					dettaglioVO = new DettaglioArticoloConFotoVO();
					
					List<String> listaImmagini = new ArrayList<String>();

					// La prima immagine è quella principale dell'articolo, seguono le imgBig della lista
					listaImmagini.add(immagine);
					
					// listaimmagini1 wins when non-empty; listaimmagini2 is read only if the first
					// is empty. When both are empty, setListaImmagini is not called.
					if (jsonArrayImmagini1 != null && jsonArrayImmagini1.length() > 0) {
						for (int iImmagini = 0; iImmagini < jsonArrayImmagini1.length(); iImmagini++) {
							JSONObject jsonObject = jsonArrayImmagini1.getJSONObject(iImmagini);
							// optString gives an empty string for an entry without imgBig, so that
							// entry still takes a slot in the list. The non-fotonotizia
							// listaimmagini1 branch below uses getString and throws instead.
							String img = jsonObject.optString("imgBig");
							listaImmagini.add(img);
						}
						((DettaglioArticoloConFotoVO) dettaglioVO).setListaImmagini(listaImmagini);
					} else if (jsonArrayImmagini2 != null && jsonArrayImmagini2.length() > 0) {
						for (int iImmagini = 0; iImmagini < jsonArrayImmagini2.length(); iImmagini++) {
							JSONObject jsonObject = jsonArrayImmagini2.getJSONObject(iImmagini);
							String img = jsonObject.optString("imgBig");
							listaImmagini.add(img);
						}
						((DettaglioArticoloConFotoVO) dettaglioVO).setListaImmagini(listaImmagini);
					}
				} else if (videoembedded != null && !videoembedded.trim().equals("")) {
					lancioVO.setType(TypeEnum.Articolo_con_video);
					dettaglioVO = new DettaglioArticoloConVideoVO();
					((DettaglioArticoloConVideoVO) dettaglioVO).setVideoembedded(videoembedded);
					// Here both the nested object and its connection are optional, whereas the
					// "video" content branch requires connection.
					if (jsonObject_dettaglio.has("dettaglio-videoembedded")) {
						JSONObject jsonObject_dettaglioVideoembedded = jsonObject_dettaglio.getJSONObject("dettaglio-videoembedded");
						if (jsonObject_dettaglioVideoembedded.has("connection")) {
							String connection = jsonObject_dettaglioVideoembedded.getString("connection");
							((DettaglioArticoloConVideoVO) dettaglioVO).setConnection(connection);
						}
					}
				} else if (jsonArrayImmagini1 != null && jsonArrayImmagini1.length() > 0) {
					lancioVO.setType(TypeEnum.Articolo_con_fotogallery);
					dettaglioVO = new DettaglioArticoloConFotoVO();
					
					List<String> listaImmagini = new ArrayList<String>();
					
					listaImmagini.add(immagine);
					
					for (int iImmagini = 0; iImmagini < jsonArrayImmagini1.length(); iImmagini++) {
						JSONObject jsonObject = jsonArrayImmagini1.getJSONObject(iImmagini);
						String img = jsonObject.getString("imgBig");
						listaImmagini.add(img);
					}
					
					((DettaglioArticoloConFotoVO) dettaglioVO).setListaImmagini(listaImmagini);
				} else if (jsonArrayImmagini2 != null && jsonArrayImmagini2.length() > 0) {
					lancioVO.setType(TypeEnum.Articolo_con_fotogallery);
					dettaglioVO = new DettaglioArticoloConFotoVO();
					
					List<String> listaImmagini = new ArrayList<String>();
					
					listaImmagini.add(immagine);
					
					for (int iImmagini = 0; iImmagini < jsonArrayImmagini2.length(); iImmagini++) {
						JSONObject jsonObject = jsonArrayImmagini2.getJSONObject(iImmagini);
						String img = jsonObject.optString("imgBig");
						listaImmagini.add(img);
					}
					
					((DettaglioArticoloConFotoVO) dettaglioVO).setListaImmagini(listaImmagini);
				} else {
					// Neither media case applies, so the article is plain. The shared article
					// fields below are then set through a DettaglioArticoloVO cast on whichever of
					// the three article objects was built.
					dettaglioVO = new DettaglioArticoloVO();
				}
				((DettaglioArticoloVO) dettaglioVO).setAutore(jsonObject_dettaglio.getString("autore"));
				((DettaglioArticoloVO) dettaglioVO).setCatenaccio(jsonObject_dettaglio.getString("catenaccio"));
				// Of the shared article fields, autore, catenaccio, correlati, immagine, paragrafi
				// and primoparagrafo are required and throw if absent. occhiello is skipped when
				// absent, and ora and tipologia fall back to an empty string through optString.
				if (jsonObject_dettaglio.has("occhiello")) {
					((DettaglioArticoloVO) dettaglioVO).setOcchiello(jsonObject_dettaglio.getString("occhiello"));
				}
				((DettaglioArticoloVO) dettaglioVO).setCorrelati(jsonObject_dettaglio.getJSONObject("correlati"));
				((DettaglioArticoloVO) dettaglioVO).setImmagine(jsonObject_dettaglio.getString("immagine"));
				((DettaglioArticoloVO) dettaglioVO).setParagrafi(jsonObject_dettaglio.getJSONArray("paragrafi"));
				((DettaglioArticoloVO) dettaglioVO).setPrimoparagrafo(jsonObject_dettaglio.getString("primoparagrafo"));
				
				((DettaglioArticoloVO) dettaglioVO).setOra(jsonObject_dettaglio.optString("ora"));
				// tipologia è opzionale, vuota se assente
				((DettaglioArticoloVO) dettaglioVO).setTipologia(jsonObject_dettaglio.optString("tipologia", ""));
			}
		} else if (lancioVO.getContenuto().equals("fotogallery")) {
			// Both gallery fields are optional. A missing gallery only logs the full detail JSON,
			// and the object is returned without one.
			dettaglioVO = new DettaglioFotogalleryVO();
			if (jsonObject_dettaglio.has("descrizione")) {
				((DettaglioFotogalleryVO) dettaglioVO).setDescrizione(jsonObject_dettaglio.getString("descrizione"));
			}
			if (jsonObject_dettaglio.has("gallery")) {
				JSONArray jsonArrayGallery = jsonObject_dettaglio.getJSONArray("gallery");
				((DettaglioFotogalleryVO) dettaglioVO).setGallery(jsonArrayGallery);
			} else {
				Log.w("SportmediasetCommons", 
						Mapping.class.getSimpleName()
						+ " - jsonObject_dettaglio: " + jsonObject_dettaglio.toString());
			}
		} else if (lancioVO.getContenuto().equals("video")) {
			// Every video field is required. A missing one throws JSONException out of the method,
			// because this branch has no catch, unlike diretta and sondaggio.
			dettaglioVO = new DettaglioVideoVO();
			
			((DettaglioVideoVO) dettaglioVO).setDurata(jsonObject_dettaglio.getString("durata"));
			((DettaglioVideoVO) dettaglioVO).setIdvideo(jsonObject_dettaglio.getString("idvideo"));
			((DettaglioVideoVO) dettaglioVO).setLink_video_android(jsonObject_dettaglio.getString("link_video_android"));
			((DettaglioVideoVO) dettaglioVO).setDescrizione(jsonObject_dettaglio.getString("descrizione"));
			((DettaglioVideoVO) dettaglioVO).setConnection(jsonObject_dettaglio.getString("connection"));
		} else if (lancioVO.getContenuto().equals("diretta")) {
			dettaglioVO = new DettaglioLancioDirettaVO();
			
			// Any Throwable is caught, so a missing field stops filling at that point. The partly
			// filled object is still returned, and the common fields are still added after this
			// branch.
			try {				
				((DettaglioLancioDirettaVO) dettaglioVO).setIddiretta(jsonObject_dettaglio.getInt("iddiretta"));
				((DettaglioLancioDirettaVO) dettaglioVO).setAttiva(jsonObject_dettaglio.getString("attiva"));
				((DettaglioLancioDirettaVO) dettaglioVO).setConnection(jsonObject_dettaglio.getString("connection"));
				((DettaglioLancioDirettaVO) dettaglioVO).setImmagine(jsonObject_dettaglio.getString("immagine"));
									
				/*
				 * Parsa cdn per trovare url_streaming
				 */
					
				if (jsonObject_dettaglio.has("cdn")) {
					JSONArray jsonArrayCdn = jsonObject_dettaglio.getJSONArray("cdn");
					// Each cdn entry must have a protocol, and only "rtsp" entries set the
					// streaming URL. With several rtsp entries the last one wins: [rtsp A, http B,
					// rtsp C] leaves C.
					for (int i = 0; i < jsonArrayCdn.length(); i++) {
						JSONObject jsonObjectCdn = jsonArrayCdn.getJSONObject(i);
						
						String protocol = jsonObjectCdn.getString("protocol");
						if (protocol.equals("rtsp")) {
							String url = jsonObjectCdn.getString("url");
							((DettaglioLancioDirettaVO) dettaglioVO).setUrl_streaming(url);
						}
					}
				}
				
			} catch (Throwable e) {
				Log.e("SportmediasetCommons", Mapping.class.getSimpleName() + " - " + e.getMessage(), e);
			}
		} else if (lancioVO.getContenuto().equals("web")) {
			dettaglioVO = new DettaglioLinkLiberoVO();
			
			((DettaglioLinkLiberoVO) dettaglioVO).setLink_libero(jsonObject_dettaglio.getString("link_libero"));
			
		} else if (lancioVO.getContenuto().equals("sondaggio")) {
			dettaglioVO = new DettaglioSondaggioVO();
			
			// As with diretta, a missing required field stops filling midway but still returns the
			// partial poll. numero_risposte is the only optional one among these top-level poll
			// fields.
			try {				
				((DettaglioSondaggioVO) dettaglioVO).setDomanda(jsonObject_dettaglio.getString("domanda"));
				((DettaglioSondaggioVO) dettaglioVO).setTipo_risposta(jsonObject_dettaglio.getString("tipo_risposta"));
				if (jsonObject_dettaglio.has("numero_risposte")) {
					((DettaglioSondaggioVO) dettaglioVO).setNumero_risposte(jsonObject_dettaglio.getString("numero_risposte"));	
				}				
				((DettaglioSondaggioVO) dettaglioVO).setAttivo(jsonObject_dettaglio.getString("attivo"));
				
				((DettaglioSondaggioVO) dettaglioVO).setData(jsonObject_dettaglio.getString("data"));
				((DettaglioSondaggioVO) dettaglioVO).setOra(jsonObject_dettaglio.getString("ora"));
				
				/**
				 * Parsa lista risposte
				 */
				
				JSONArray lista_risposte = jsonObject_dettaglio.getJSONArray("lista_risposte");
				// Answers are appended in JSON order to the list returned by getLista_risposte,
				// which must be non-null and modifiable. Each answer needs risposta; id_risposta,
				// valore_risposta and foto are copied only when present.
				for (int i = 0; i < lista_risposte.length(); i++) {
					JSONObject jsonObjectRisposta = lista_risposte.getJSONObject(i);
					
					String risposta = jsonObjectRisposta.getString("risposta");
					
					SondaggioRispostaVO sondaggioRispostaVO = new SondaggioRispostaVO();
					sondaggioRispostaVO.setRisposta(risposta);
					if (jsonObjectRisposta.has("id_risposta")) {
						String id_risposta = jsonObjectRisposta.getString("id_risposta");
						sondaggioRispostaVO.setId_risposta(id_risposta);
					}
					if (jsonObjectRisposta.has("valore_risposta")) {
						String valore_risposta = jsonObjectRisposta.getString("valore_risposta");
						sondaggioRispostaVO.setValore_risposta(valore_risposta);
					}
					if (jsonObjectRisposta.has("foto")) {
						String foto = jsonObjectRisposta.getString("foto");
						sondaggioRispostaVO.setFoto(foto);
					}
					((DettaglioSondaggioVO) dettaglioVO).getLista_risposte().add(sondaggioRispostaVO);
				}
			} catch (Throwable e) {
				Log.e("SportmediasetCommons", Mapping.class.getSimpleName() + " - " + e.getMessage(), e);
			}
		} else if (lancioVO.getContenuto().equals("lancio-blog")) {
			// A blog post's detail has only the fields common to every detail.
			dettaglioVO = new DettaglioVO();
		}
		
		/*
		 * Campi comuni a tutti i dettagli
		 */
		if (jsonObject_dettaglio.has("titolo")) {
			// These fields are applied after the subtype branch, on whichever detail object it
			// built, and each is copied only when its key exists.
			dettaglioVO.setTitolo(jsonObject_dettaglio.getString("titolo"));
		}
		
		if (jsonObject_dettaglio.has("data")) {
			dettaglioVO.setData(jsonObject_dettaglio.getString("data"));
		}
		
		if (jsonObject_dettaglio.has("shorturl")) {			
			dettaglioVO.setShorturl(jsonObject_dettaglio.getString("shorturl"));
		}
		
		
		return dettaglioVO;
	}

	/**
	 * The "menu" array is required. Its entries are mapped in order as top-level items with depth
	 * 0, and their children are built recursively.
	 */
	public static List<MenuItemVO> mapMenu(JSONObject jsonObjectResponse) throws JSONException {
		List<MenuItemVO> listMenuItemVO = new ArrayList<MenuItemVO>();
		
		JSONArray jsonArray_menu = jsonObjectResponse.getJSONArray("menu");
		for (int iMenu = 0; iMenu < jsonArray_menu.length(); iMenu++) {
			MenuItemVO menuItemVO = Mapping.mapMenuItem(jsonArray_menu.getJSONObject(iMenu), 0);
			listMenuItemVO.add(menuItemVO);
		}
		
		return listMenuItemVO;
	}

	/**
	 * label, imglogo and type stay null when absent. indexmenu takes precedence over index: an
	 * array becomes child items one level deeper, and a string becomes this item's index. An
	 * indexmenu of any other JSON type sets nothing, and index is then not consulted. For example,
	 * a depth-0 item whose indexmenu holds one object with a string indexmenu yields one child at
	 * depth 1 carrying that index.
	 */
	private static MenuItemVO mapMenuItem(JSONObject jsonObjectMenu, int submenuDepth) throws JSONException {
		String label = null;
		if (jsonObjectMenu.has("label")) {
			label = jsonObjectMenu.getString("label");
		}
		
		String imglogo = null;
		if (jsonObjectMenu.has("imglogo")) {
			imglogo = jsonObjectMenu.getString("imglogo");
		}
		
		String type = null;
		if (jsonObjectMenu.has("type")) {
			type = jsonObjectMenu.getString("type");
		}
		
		MenuItemVO menuItemVO = new MenuItemVO();
		menuItemVO.setLabel(label);
		menuItemVO.setImglogo(imglogo);
		menuItemVO.setSubmenuDepth(submenuDepth);
		menuItemVO.setType(type);
		
		if (jsonObjectMenu.has("indexmenu")) {
			Object obj_indexmenu = jsonObjectMenu.get("indexmenu");
			
			if (obj_indexmenu instanceof JSONArray) {
				JSONArray jsonArray_indexmenu = (JSONArray) obj_indexmenu;
				
				for (int iIndexMenu = 0; iIndexMenu < jsonArray_indexmenu.length(); iIndexMenu++) {
					JSONObject jsonObjectIndexMenu = jsonArray_indexmenu.getJSONObject(iIndexMenu);
					
					MenuItemVO sub_menuItemVO = mapMenuItem(jsonObjectIndexMenu, submenuDepth + 1);
					menuItemVO.getListSubMenu().add(sub_menuItemVO);
				}
				
			} else if (obj_indexmenu instanceof String) {
				String str_indexmenu = (String)obj_indexmenu;
				menuItemVO.setIndex(str_indexmenu);
			}
			
		}
		 else if (jsonObjectMenu.has("index")) {
			 String index = jsonObjectMenu.getString("index");
			 menuItemVO.setIndex(index);
		 }
		
		return menuItemVO;
	}
	
}
