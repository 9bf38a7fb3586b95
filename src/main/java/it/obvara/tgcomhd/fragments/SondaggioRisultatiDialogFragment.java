/*
 * Shows a poll's results in a dialog: the question, its date, an optional large image and one row
 * per answer with a percentage label and a progress bar. The poll arrives in the "lancioVO"
 * argument. When the "reload" argument is false, its answers are drawn as they are. When it is
 * true, the fragment registers itself with the DownloadManager singleton and downloads the results
 * XML. It copies each answer's percentage and vote into the matching local answer by id, then
 * draws the rows on the UI thread. The download callbacks act only on events whose tag is
 * DLTAG_RISULTATI, turning the progress indicator on or off and unregistering the listener on
 * success or error.
 */
package it.obvara.tgcomhd.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.handlerexploit.prime.widgets.RemoteImageView;

import it.obvara.android.tgcom.shared.model.DettaglioSondaggioVO;
import it.obvara.android.tgcom.shared.model.LancioVO;
import it.obvara.android.tgcom.shared.model.SondaggioRispostaVO;
import it.obvara.android.tgcom.shared.utils.XmlTools;
import it.obvara.commons.net.DownloadManager;
import it.obvara.commons.net.DownloadManagerListener;
import it.obvara.commons.net.DownloadManagerStatusEnum;
import it.obvara.commons.net.responsehandlers.StringResponseHandler;
import it.obvara.tgcomhd.AdvHandler;
import it.obvara.tgcomhd.App;
import it.obvara.tgcomhd.R;
import it.obvara.tgcomhd.activities.HomeActivity;
import it.velnobex.utils.ShinyStat;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Document;

public class SondaggioRisultatiDialogFragment extends SherlockDialogFragment implements DownloadManagerListener {

	/**
	 * Set from the "lancioVO" argument in onCreateView; its detail object is cast to
	 * DettaglioSondaggioVO and kept in the field below.
	 */
	private LancioVO lancioVO = null;
	private DettaglioSondaggioVO dettaglioSondaggioVO = null;
	private HomeActivity homeActivity = null;
	private View dialog = null;
	/**
	 * Sent with the download request; every callback compares the incoming tag with it and ignores
	 * events for any other tag.
	 */
	private static final String DLTAG_RISULTATI = "sondaggio_risultati";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		dialog = inflater.inflate(R.layout.sondaggio_risultati_dialog_fragment, container);
		homeActivity = (HomeActivity) getActivity();
		// Window features must be requested before the dialog's content is set, so this is done
		// while the view is being created.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		lancioVO = (LancioVO) getArguments().getSerializable("lancioVO");
		dettaglioSondaggioVO = (DettaglioSondaggioVO) lancioVO.getDettaglioVO();
		// A missing "reload" key reads as false, so the results are drawn at once from the passed
		// object without any network call.
		boolean reload = getArguments().getBoolean("reload");
		if (reload) {
			DownloadManager.getInstance().setDownloadListener(this);
			String poll_list_url_format = App.getInstance().getConfiguration().getString("poll_list_url_format");
			// Each ${ID_SONDAGGIO} in the configured template is replaced with the poll id; for
			// example "…/poll/${ID_SONDAGGIO}.xml" with id "42" becomes "…/poll/42.xml".
			poll_list_url_format = poll_list_url_format.replace("${ID_SONDAGGIO}", lancioVO.getId());
			Log.i("Tgcom24 HD", getClass().getSimpleName() + " - poll_list_url_format: " + poll_list_url_format);
			// The result comes back later through onDownloadFinished(Object, …); until then the
			// returned view has no answer rows.
			DownloadManager.getInstance().download(poll_list_url_format, DLTAG_RISULTATI, new StringResponseHandler());
		} else {
			showRisultati();
		}
		return dialog;
	}

	@Override
	public void onResume() {
		super.onResume();
		ShinyStat.category = "Risultati";
		// Relies on dettaglioSondaggioVO having been set in onCreateView, which runs earlier in
		// the fragment lifecycle.
		ShinyStat.pageName = dettaglioSondaggioVO.getDomanda();
		ShinyStat.getShinyStat_pageView(homeActivity);
		AdvHandler.getInstance().showAdvBySection(homeActivity, "sondaggio", R.id.ad);
	}

	/**
	 * Touches views, so it runs on the UI thread. It is called either directly from onCreateView
	 * or through runOnUiThread after the results are parsed. Each call appends one inflated row
	 * per answer to sondaggio_layout.
	 */
	private void showRisultati() {
		RemoteImageView remoteImageView_sondaggio_immagine = (RemoteImageView) dialog.findViewById(R.id.sondaggio_immagine);
		// A null, empty or whitespace-only URL hides the image with GONE, so it takes no space in
		// the layout.
		if (lancioVO.getImmagine_big() != null && !lancioVO.getImmagine_big().trim().equals("")) {
			remoteImageView_sondaggio_immagine.setImageURL(lancioVO.getImmagine_big());
		} else {
			remoteImageView_sondaggio_immagine.setVisibility(View.GONE);
		}
		LinearLayout sondaggio_layout = (LinearLayout) dialog.findViewById(R.id.sondaggio_layout);
		TextView sondaggio_data = (TextView) dialog.findViewById(R.id.sondaggio_data);
		TextView sondaggio_titolo = (TextView) dialog.findViewById(R.id.sondaggio_titolo);
		sondaggio_data.setText(dettaglioSondaggioVO.getData());
		sondaggio_titolo.setText(dettaglioSondaggioVO.getDomanda());
		LayoutInflater inflater = (LayoutInflater) homeActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ArrayList<SondaggioRispostaVO> lista_risposte = dettaglioSondaggioVO.getLista_risposte();
		for (Iterator<SondaggioRispostaVO> iterRisposte = lista_risposte.iterator(); iterRisposte.hasNext();) {
			SondaggioRispostaVO sondaggioRispostaVO = iterRisposte.next();
			// Inflated without a parent; the row gets its layout parameters when addView places it
			// in sondaggio_layout.
			View sondaggio_risultati_item = inflater.inflate(R.layout.sondaggio_risultati_item, null);
			TextView sondaggio_risultati_risposta = (TextView) sondaggio_risultati_item
					.findViewById(R.id.sondaggio_risultati_risposta);
			TextView sondaggio_risultati_percentage = (TextView) sondaggio_risultati_item
					.findViewById(R.id.sondaggio_risultati_percentage);
			ProgressBar sondaggio_risultati_progress = (ProgressBar) sondaggio_risultati_item
					.findViewById(R.id.sondaggio_risultati_progress);
			sondaggio_risultati_risposta.setText(sondaggioRispostaVO.getRisposta());
			sondaggio_risultati_percentage.setText(sondaggioRispostaVO.getPercentage() + "%");
			// With the maximum fixed at 100, the percentage maps straight onto the bar; 37 gives a
			// bar 37% full next to the text "37%".
			sondaggio_risultati_progress.setMax(100);
			sondaggio_risultati_progress.setProgress(sondaggioRispostaVO.getPercentage());
			sondaggio_layout.addView(sondaggio_risultati_item);
		}
	}

	@Override
	public void onDownloadStarted(Object tag) {
		if (tag.equals(DLTAG_RISULTATI)) {
			// Goes through runOnUiThread so the progress call runs on the UI thread, whatever
			// thread delivers the callback.
			homeActivity.runOnUiThread(new Runnable() {
				public void run() {
					homeActivity.showProgress(false);
				}
			});
		}
	}

	@Override
	public void onDownloadFinished(byte[] response, DownloadManagerStatusEnum status, Object tag) {
		// This byte-array variant only dismisses the progress; it neither parses nor unregisters.
		if (tag.equals(DLTAG_RISULTATI)) {
			homeActivity.runOnUiThread(new Runnable() {
				public void run() {
					homeActivity.dismissProgress();
				}
			});
		}
	}

	@Override
	public void onDownloadFinished(Object response, DownloadManagerStatusEnum status, Object tag) {
		Log.i("Tgcom24 HD", getClass().getSimpleName() + " - status: " + status + " - tag: " + tag);
		// Only a successful download with this tag is handled; other statuses are left to
		// onDownloadError.
		if (status == DownloadManagerStatusEnum.ConnectionSuccess && tag.equals(DLTAG_RISULTATI)) {
			try {
				// Unregisters before parsing, so this fragment stops getting download events even
				// if the parsing below throws.
				DownloadManager.getInstance().removeDownloadListener(this);
				homeActivity.runOnUiThread(new Runnable() {
					public void run() {
						homeActivity.dismissProgress();
					}
				});
				String strXml = (String) response;
				Document document = XmlTools.parse(new StringReader(strXml));
				// The XPath count gives the number of answer elements. Answers are then addressed
				// by their 1-based XPath position, so j runs from 1 to maxIndex inclusive.
				String value = XmlTools.getProperty(document, "count(/poll/answers/answer)");
				if (value != null) {
					int maxIndex = Integer.parseInt(value);
					for (int j = 1; j <= maxIndex; j++) {
						String id_risposta = XmlTools.getProperty(document, "/poll/answers/answer[" + j + "]/@id");
						String percentage = XmlTools.getProperty(document, "/poll/answers/answer[" + j + "]/@percentage");
						String vote = XmlTools.getProperty(document, "/poll/answers/answer[" + j + "]/@vote");
						Log.i("Tgcom24 HD", getClass().getSimpleName() + " - id_risposta: " + id_risposta + " - percentage: "
								+ percentage);
						// Linear search for the local answer with the same id. Only the first
						// match is updated. A server answer with no local match is skipped, and
						// local answers the server leaves out keep their old values.
						ArrayList<SondaggioRispostaVO> lista_risposte = dettaglioSondaggioVO.getLista_risposte();
						for (Iterator<SondaggioRispostaVO> iterRisposte = lista_risposte.iterator(); iterRisposte.hasNext();) {
							SondaggioRispostaVO sondaggioRispostaVO = iterRisposte.next();
							if (sondaggioRispostaVO.getId_risposta().equals(id_risposta)) {
								// A percentage that is not an integer throws
								// NumberFormatException; it is caught below and logged, and the
								// rows are then not drawn.
								sondaggioRispostaVO.setPercentage(Integer.parseInt(percentage));
								sondaggioRispostaVO.setVote(vote);
								break;
							}
						}
					}
					homeActivity.runOnUiThread(new Runnable() {
						public void run() {
							showRisultati();
						}
					});
					return;
				}
			} catch (Exception e) {
				Log.e("Tgcom24 HD", e.getMessage(), e);
			}
		}
	}

	@Override
	public void onDownloadError(DownloadManagerStatusEnum status, Object tag) {
		Log.i("Tgcom24 HD", getClass().getSimpleName() + " - status: " + status + " - tag: " + tag);
		// On error the fragment unregisters and hides the progress; it shows no message, and the
		// dialog keeps no answer rows.
		if (tag.equals(DLTAG_RISULTATI)) {
			DownloadManager.getInstance().removeDownloadListener(this);
			homeActivity.runOnUiThread(new Runnable() {
				public void run() {
					homeActivity.dismissProgress();
				}
			});
		}
	}
}
