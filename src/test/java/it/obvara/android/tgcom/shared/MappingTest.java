/*
 * Robolectric tests of how Mapping and LancioBaseFragment turn feed JSON into menu items, lanci
 * and their details, plus one test of RemoteImageViewObvara's top-crop scaling. Each test builds
 * small JSON literals, passes them to the static mapping methods and asserts the resulting types
 * and fields. The lancio and dettaglio helpers build a LancioVO from only its contenuto and map a
 * detail against it, since the detail class expected depends on that lancio.
 */
package it.obvara.android.tgcom.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.ViewGroup;
import android.widget.ImageView;

import it.obvara.android.tgcom.shared.model.DettaglioArticoloConFotoVO;
import it.obvara.android.tgcom.shared.model.DettaglioArticoloConVideoVO;
import it.obvara.android.tgcom.shared.model.DettaglioArticoloVO;
import it.obvara.android.tgcom.shared.model.DettaglioFotogalleryVO;
import it.obvara.android.tgcom.shared.model.DettaglioLancioDirettaVO;
import it.obvara.android.tgcom.shared.model.DettaglioSondaggioVO;
import it.obvara.android.tgcom.shared.model.DettaglioVO;
import it.obvara.android.tgcom.shared.model.LancioVO;
import it.obvara.android.tgcom.shared.model.MenuItemVO;
import it.obvara.android.tgcom.shared.model.TypeEnum;
import it.obvara.android.tgcom.shared.model.mapping.Mapping;
import it.obvara.android.tgcom.shared.utils.RemoteImageViewObvara;
import it.obvara.tgcomhd.fragments.LancioBaseFragment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MappingTest {

	@Test
	public void menuNestsIndexmenuArraysAndReadsIndexes() throws Exception {
		// Home's indexmenu is an array and becomes two children; the first child's indexmenu is a
		// plain string and is expected to serve as its index, while the second child uses index
		// directly.
		List<MenuItemVO> menu = Mapping.mapMenu(new JSONObject("{\"menu\":[{\"label\":\"Home\",\"type\":\"homepage\",\"indexmenu\":["
				+ "{\"type\":\"lancio_flash\",\"indexmenu\":\"http://f\"},{\"type\":\"lancio_elenco\",\"index\":\"http://e\"}]},{\"label\":\"Foto\",\"index\":\"http://x\"}]}"));
		assertEquals(2, menu.size());
		MenuItemVO home = menu.get(0);
		assertEquals(0, home.getSubmenuDepth());
		// Home has no index key, so its index stays null.
		assertNull(home.getIndex());
		assertEquals(1, home.getListSubMenu().get(0).getSubmenuDepth());
		assertEquals("http://f", home.getListSubMenu().get(0).getIndex());
		assertEquals("http://e", home.getListSubMenu().get(1).getIndex());
		assertEquals("http://x", menu.get(1).getIndex());
		// No type key leaves type null, not empty.
		assertNull(menu.get(1).getType());
	}

	private static LancioVO lancio(String json) throws Exception {
		return Mapping.mapLancioVO(new JSONObject(json));
	}

	@Test
	public void eachContenutoGetsItsType() throws Exception {
		assertEquals(TypeEnum.Articolo_standard, lancio("{\"contenuto\":\"articolo\",\"immagine_lancio_small\":\"i\"}").getType());
		// A blank small image counts as none: a single space still gives Articolo_senza_immagine.
		assertEquals(TypeEnum.Articolo_senza_immagine, lancio("{\"contenuto\":\"articolo\",\"immagine_lancio_small\":\" \"}").getType());
		// formato_lancio quadrato gives the layout without image even when an image is present.
		assertEquals(TypeEnum.Articolo_senza_immagine, lancio("{\"contenuto\":\"articolo\",\"immagine_lancio_small\":\"i\",\"formato_lancio\":\"quadrato\"}").getType());
		// Pairs of contenuto value and expected TypeEnum constant name; valueOf throws on a
		// misspelt name, so a typo fails the test.
		String[][] types = { { "fotogallery", "Fotogallery" }, { "video", "Video" }, { "diretta", "Lancio_diretta" },
				{ "lancio-blog", "Lancio_blog" }, { "web", "Web" }, { "sondaggio", "Sondaggio" } };
		for (String[] t : types) {
			assertEquals(TypeEnum.valueOf(t[1]), lancio("{\"contenuto\":\"" + t[0] + "\"}").getType());
		}
		// An unknown contenuto, or none at all, yields no lancio rather than a default type.
		assertNull(lancio("{\"contenuto\":\"podcast\"}"));
		assertNull(lancio("{\"titolo_lancio\":\"t\"}"));
		LancioVO blocco = lancio("{\"contenuto\":\"web\",\"blocco\":{\"num\":\"2\",\"pos\":\"destra\",\"dimensione\":\"grande\"}}");
		assertEquals("destra", blocco.getBloccoVO().getPos());
	}

	private static String articolo(String extra) {
		// Base article JSON with the fields the article mapping is expected to need; extra is
		// spliced before the closing brace and must start with a comma, and a key repeated there
		// is expected to replace the earlier value, as the foto case shows with listaimmagini2.
		return "{\"titolo\":\"T\",\"autore\":\"A\",\"catenaccio\":\"C\",\"immagine\":\"main\",\"primoparagrafo\":\"P\",\"paragrafi\":[],"
				+ "\"correlati\":{},\"listaimmagini1\":[],\"listaimmagini2\":[]" + extra + "}";
	}

	private static Object dettaglio(String json, String contenuto) throws Exception {
		// Only contenuto is set, which is enough to choose the lancio type the detail mapping
		// follows.
		LancioVO lancioVO = lancio("{\"contenuto\":\"" + contenuto + "\"}");
		return Mapping.mapDettaglioVO(new JSONObject(json), lancioVO);
	}

	@Test
	public void articoloDetailFollowsFotonotiziaVideoAndImageLists() throws Exception {
		// fotonotizia wins over videoembedded; the image list starts with the main immagine, then
		// each imgBig of listaimmagini2.
		DettaglioArticoloConFotoVO foto = (DettaglioArticoloConFotoVO) dettaglio(articolo(",\"tipologia\":\"fotonotizia\",\"videoembedded\":\"v\","
				+ "\"listaimmagini2\":[{\"imgBig\":\"b1\"},{\"imgBig\":\"b2\"}]"), "articolo");
		assertEquals("[main, b1, b2]", foto.getListaImmagini().toString());
		// Without fotonotizia, videoembedded gives the video detail, whose connection comes from
		// the dettaglio-videoembedded object.
		DettaglioArticoloConVideoVO video = (DettaglioArticoloConVideoVO) dettaglio(articolo(",\"videoembedded\":\"v\","
				+ "\"dettaglio-videoembedded\":{\"connection\":\"wifi\"},\"listaimmagini1\":[{\"imgBig\":\"b1\"}]"), "articolo");
		assertEquals("wifi", video.getConnection());
		// With both lists filled and no fotonotizia, listaimmagini1 is the one that follows the
		// main image.
		DettaglioArticoloConFotoVO lista1 = (DettaglioArticoloConFotoVO) dettaglio(articolo(",\"listaimmagini1\":[{\"imgBig\":\"b1\"}],\"listaimmagini2\":[{\"imgBig\":\"b2\"}]"), "articolo");
		assertEquals("[main, b1]", lista1.getListaImmagini().toString());
		// Empty image lists and no video leave the base class, with a missing tipologia read as an
		// empty string.
		DettaglioArticoloVO plain = (DettaglioArticoloVO) dettaglio(articolo(""), "articolo");
		assertEquals(DettaglioArticoloVO.class, plain.getClass());
		assertEquals("", plain.getTipologia());
		// JSON lacking the expected article fields makes the mapping return null.
		assertNull(dettaglio("{\"autore\":\"A\"}", "articolo"));
	}

	@Test
	public void articleAndGalleryDetailsKeepTheirJsonThroughSerialization() throws Exception {
		// Both lanci go through Java object streams and come back in the same order; paragrafi,
		// correlati and gallery must still answer as JSON afterwards.
		LancioVO articolo = lancio("{\"contenuto\":\"articolo\"}");
		articolo.setDettaglioVO(Mapping.mapDettaglioVO(new JSONObject(articolo(",\"paragrafi\":[{\"testo\":\"uno\"}],\"correlati\":{\"video\":[]}")), articolo));
		LancioVO galleria = lancio("{\"contenuto\":\"fotogallery\"}");
		galleria.setDettaglioVO(Mapping.mapDettaglioVO(new JSONObject("{\"gallery\":[{\"immagine\":\"g1\"}]}"), galleria));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(articolo);
		out.writeObject(galleria);
		out.close();
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		DettaglioArticoloVO dettaglio = (DettaglioArticoloVO) ((LancioVO) in.readObject()).getDettaglioVO();
		assertEquals("uno", dettaglio.getParagrafi().getJSONObject(0).getString("testo"));
		assertEquals(0, dettaglio.getCorrelati().getJSONArray("video").length());
		assertEquals("g1", ((DettaglioFotogalleryVO) ((LancioVO) in.readObject()).getDettaglioVO()).getGallery().getJSONObject(0).getString("immagine"));
	}

	@Test
	public void imageTopCropScalesToAKnownWidthOnly() {
		// The layout gives width 0 and MATCH_PARENT gives no fixed width, so there is no width to
		// scale to and the scale is expected to stay 1.
		RemoteImageViewObvara view = new RemoteImageViewObvara(RuntimeEnvironment.getApplication());
		view.setScaleType(ImageView.ScaleType.MATRIX);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
		view.layout(0, 0, 0, 300);
		Bitmap bitmap = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
		view.setImageBitmapTopCrop(bitmap);
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		assertEquals(1f, values[Matrix.MSCALE_X], 0f);
		// A fixed width of 200 for a bitmap 100 wide gives 200 / 100 = 2, though the laid-out
		// width is still 0.
		view.setLayoutParams(new ViewGroup.LayoutParams(200, 300));
		view.setImageBitmapTopCrop(bitmap);
		view.getImageMatrix().getValues(values);
		assertEquals(2f, values[Matrix.MSCALE_X], 0f);
	}

	@Test
	public void direttaKeepsTheRtspStreamSondaggioItsAnswersAndBlogItsTitle() throws Exception {
		// Of the two cdn entries, the rtsp one is expected as the stream url.
		DettaglioLancioDirettaVO diretta = (DettaglioLancioDirettaVO) dettaglio("{\"iddiretta\":3,\"attiva\":\"1\",\"connection\":\"3g\",\"immagine\":\"i\","
				+ "\"cdn\":[{\"protocol\":\"rtsp\",\"url\":\"rtsp://a\"},{\"protocol\":\"http\",\"url\":\"http://b\"}]}", "diretta");
		assertEquals("rtsp://a", diretta.getUrl_streaming());
		// The second answer has no risposta text and is expected to be dropped.
		DettaglioSondaggioVO sondaggio = (DettaglioSondaggioVO) dettaglio("{\"domanda\":\"D\",\"tipo_risposta\":\"t\",\"attivo\":\"1\",\"data\":\"d\",\"ora\":\"o\","
				+ "\"lista_risposte\":[{\"risposta\":\"Si\",\"id_risposta\":\"1\"},{\"id_risposta\":\"2\"}]}", "sondaggio");
		assertEquals(1, sondaggio.getLista_risposte().size());
		assertEquals("1", sondaggio.getLista_risposte().get(0).getId_risposta());
		// A blog detail takes its title from titolo.
		assertEquals("Il primo post", ((DettaglioVO) dettaglio("{\"titolo\":\"Il primo post\",\"shorturl\":\"s\"}", "lancio-blog")).getTitolo());
	}

	@Test
	public void listMakesTheFirstArticoloTheLeadAndBlanksARepeatedOcchiello() throws Exception {
		// The middle entry is empty and is expected to map to nothing; the first articolo becomes
		// News_principale, and the video in the same blocco num 1 is expected to get an empty
		// occhiello.
		List<LancioVO> list = LancioBaseFragment.mappingListLanci(new JSONObject("{\"list\":[{\"contenuto\":\"articolo\",\"occhiello_lancio\":\"O1\","
				+ "\"blocco\":{\"num\":\"1\",\"pos\":\"centrale\",\"dimensione\":\"grande\"}},{},{\"contenuto\":\"video\",\"occhiello_lancio\":\"O2\","
				+ "\"blocco\":{\"num\":\"1\",\"pos\":\"sinistra\",\"dimensione\":\"piccola\"}}]}"), false);
		assertEquals(2, list.size());
		assertEquals(TypeEnum.News_principale, list.get(0).getType());
		assertEquals("", list.get(1).getOcchiello());
		// A list given as a single object instead of an array is still read as one lancio.
		assertTrue(LancioBaseFragment.mappingListLanci(new JSONObject("{\"list\":{\"contenuto\":\"web\"}}"), false).get(0).getType() == TypeEnum.Web);
	}
}
