/*
 * Shows one poll in a dialog and handles voting. It reads a LancioVO from the "lancioVO" argument.
 * It also reads the last vote time stored under the poll id in the SondaggiPreferences file. If
 * that time is not today, it builds one button per answer plus a results button; if it is today,
 * it shows an "already voted" message and opens the results when that closes. An answer tap calls
 * vota, which fills the configured URL template and downloads with tag "vota". On success it
 * stores the vote time, parses the XML reply into the answers' percentages and votes, opens
 * SondaggioRisultatiDialogFragment and dismisses itself.
 */
package it.obvara.tgcomhd.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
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
import it.obvara.tgcomhd.dialogs.MessageDialogFragment;
import it.velnobex.utils.ShinyStat;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.w3c.dom.Document;

public class SondaggioDetailDialogFragment extends SherlockDialogFragment implements DownloadManagerListener {

	/**
	 * Both poll fields are set in onCreateView before either branch runs, so onResume and the
	 * download callbacks can rely on them.
	 */
	private LancioVO lancioVO = null;
	private DettaglioSondaggioVO dettaglioSondaggioVO = null;
	private HomeActivity homeActivity = null;
	private static final String DLTAG_VOTA = "vota";
	
	/**
	 * Keys are poll ids and values are the epoch millis of the last successful vote.
	 */
	public final static String PREF_SONDAGGI = "SondaggiPreferences";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View dialog = inflater.inflate(R.layout.sondaggio_detail_dialog_fragment, container);
		homeActivity = (HomeActivity) getActivity();
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The arguments must carry a Serializable "lancioVO" whose detail is a
		// DettaglioSondaggioVO, or the casts throw.
		lancioVO = (LancioVO) getArguments().getSerializable("lancioVO");
		dettaglioSondaggioVO = (DettaglioSondaggioVO) lancioVO.getDettaglioVO();

		SharedPreferences prefs = homeActivity.getSharedPreferences(PREF_SONDAGGI, Context.MODE_PRIVATE);

		// -1 when this poll was never voted on; that instant lies decades back, so the YEAR
		// comparison below differs and voting is allowed.
		long millisPref = prefs.getLong(lancioVO.getId(), -1);
		
		// Both calendars use the default time zone. Example: a vote on day 100 of one year and now
		// on day 100 of the next have the same DAY_OF_YEAR, but the YEAR check still allows a new
		// vote.
		Calendar calendarNow = Calendar.getInstance();
		Calendar calendarLastVoteSondaggio = Calendar.getInstance();
		calendarLastVoteSondaggio.setTimeInMillis(millisPref);
		
		// Voting is allowed once per calendar day
		if (calendarNow.get(Calendar.DAY_OF_YEAR) != calendarLastVoteSondaggio.get(Calendar.DAY_OF_YEAR) ||
				(calendarNow.get(Calendar.YEAR) != calendarLastVoteSondaggio.get(Calendar.YEAR))) {	
			
			RemoteImageView remoteImageView_sondaggio_immagine = (RemoteImageView) dialog.findViewById(R.id.sondaggio_immagine);
			// The image view is hidden when the big image reference is null or blank.
			if (lancioVO.getImmagine_big()!=null && !lancioVO.getImmagine_big().trim().equals("")) {
				remoteImageView_sondaggio_immagine.setImageURL(lancioVO.getImmagine_big());		
			} else {
				remoteImageView_sondaggio_immagine.setVisibility(View.GONE);
			}
			
			LinearLayout sondaggio_layout = (LinearLayout) dialog.findViewById(R.id.sondaggio_layout);	
			TextView sondaggio_data = (TextView) dialog.findViewById(R.id.sondaggio_data);
			TextView sondaggio_titolo = (TextView) dialog.findViewById(R.id.sondaggio_titolo);

			sondaggio_data.setText(dettaglioSondaggioVO.getData());
			sondaggio_titolo.setText(dettaglioSondaggioVO.getDomanda());
			
			// Each answer gets its own inflated button. The listener captures that answer, so vota
			// receives the matching answer id.
			ArrayList<SondaggioRispostaVO> lista_risposte = dettaglioSondaggioVO.getLista_risposte();
			Iterator<SondaggioRispostaVO> iterRisposte = lista_risposte.iterator();
			while (iterRisposte.hasNext()) {
				final SondaggioRispostaVO sondaggioRispostaVO = iterRisposte.next();
				View view_sondaggio_risposta_item = inflater.inflate(R.layout.sondaggio_risposta_item, null);
				Button sondaggio_risposta = (Button) view_sondaggio_risposta_item.findViewById(R.id.sondaggio_risposta);
				sondaggio_risposta.setText(sondaggioRispostaVO.getRisposta());
				sondaggio_risposta.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						vota(sondaggioRispostaVO.getId_risposta());
					}
				});
				sondaggio_layout.addView(view_sondaggio_risposta_item);
			}
			
			
			View sondaggio_button_risultati_item = inflater.inflate(R.layout.sondaggio_button_risultati_item, null);
			Button sondaggio_button_risultati = (Button) sondaggio_button_risultati_item.findViewById(R.id.sondaggio_button_risultati);
			sondaggio_button_risultati.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
					FragmentManager fragmentManager = homeActivity.getSupportFragmentManager();
					Bundle bundle = new Bundle();
					bundle.putSerializable("lancioVO", lancioVO);
					// The results dialog opened from this button gets reload set to true. After a
					// vote it is opened without it, since the answers were just updated from the
					// reply.
					bundle.putSerializable("reload", true);
					SondaggioRisultatiDialogFragment sondaggioRisultatiDialogFragment = new SondaggioRisultatiDialogFragment();
					sondaggioRisultatiDialogFragment.setArguments(bundle);
					sondaggioRisultatiDialogFragment.show(fragmentManager, "sondaggioDetailDialogFragment");
				}
			});
			sondaggio_layout.addView(sondaggio_button_risultati_item);	

			return dialog;
			
		} else {
			
			// Only onDismiss acts: it opens the results dialog and then dismisses this dialog.
			MessageDialogFragment.MessageDialogListener messageDialogListener = new MessageDialogFragment.MessageDialogListener() {
				public void onPositiveButtonClick() {
				}
				public void onNegativeButtonClick() {
				}
				public void onDismiss(boolean doNotShowAgain) {
					FragmentManager fragmentManager = homeActivity.getSupportFragmentManager();
					Bundle bundle = new Bundle();
					bundle.putSerializable("lancioVO", lancioVO);
					bundle.putSerializable("reload", true);
					SondaggioRisultatiDialogFragment sondaggioRisultatiDialogFragment = new SondaggioRisultatiDialogFragment();
					sondaggioRisultatiDialogFragment.setArguments(bundle);
					sondaggioRisultatiDialogFragment.show(fragmentManager, "sondaggioDetailDialogFragment");
					dismiss();
				}		
			};
			
			FragmentManager fm = homeActivity.getSupportFragmentManager();
			MessageDialogFragment messageDialogFragment = new MessageDialogFragment("Tgcom24 HD", "Spiacenti, hai gia' votato! \nTorna domani per esprimere nuovamente la tua opinione. \nGrazie.", MessageDialogFragment.MessageDialogButtons.Ok, messageDialogListener);
			messageDialogFragment.show(fm, "fragment_app_test");
			// Returning null leaves this dialog without content while the message dialog is shown.
			return null;
			
		}

	}

	public void onResume() {
		super.onResume();

		ShinyStat.category = "Dite_la_vostra";
		// Uses the poll question as page name, which needs dettaglioSondaggioVO to have been set
		// in onCreateView.
		ShinyStat.pageName = dettaglioSondaggioVO.getDomanda();
		ShinyStat.getShinyStat_pageView(homeActivity);
		
		AdvHandler.getInstance().showAdvBySection(homeActivity,"sondaggio",R.id.ad);
	}

	private void vota(String id_risposta) {
		
		ShinyStat.getShinyStat_event(App.getInstance(),"DiteLaVostra","Vote");
		
		DownloadManager.getInstance().setDownloadListener(this);
		String poll_vote_url_format = App.getInstance().getConfiguration().getString("poll_vote_url_format");
		// Both placeholders are replaced in the configured template; for example
		// "vote?p=${ID_SONDAGGIO}&a=${ID_RISPOSTA}" with poll id "12" and answer "3" becomes
		// "vote?p=12&a=3".
		poll_vote_url_format = poll_vote_url_format.replace("${ID_SONDAGGIO}", this.lancioVO.getId()).replace("${ID_RISPOSTA}", id_risposta);
		Log.i("Tgcom24 HD",getClass().getSimpleName()+" - poll_vote_url_format: "+poll_vote_url_format);
		// StringResponseHandler makes the Object variant of onDownloadFinished receive the reply
		// as a String.
		DownloadManager.getInstance().download(poll_vote_url_format, DLTAG_VOTA, new StringResponseHandler());
	}

	@Override
	public void onDownloadStarted(Object tag) {
		if (tag.equals(DLTAG_VOTA)) {
			homeActivity.runOnUiThread(new Runnable() {
				public void run() {
					homeActivity.showProgress(false);
				}
			});
		}
	}

	@Override
	public void onDownloadFinished(byte[] response, DownloadManagerStatusEnum status, Object tag) {
		// The byte[] variant only dismisses the progress for the vote tag.
		if (tag.equals(DLTAG_VOTA)) {
			homeActivity.runOnUiThread(new Runnable() {
				public void run() {
					homeActivity.dismissProgress();
				}
			});
		}
	}

	@Override
	public void onDownloadFinished(Object response, DownloadManagerStatusEnum status, Object tag) {
		Log.i("Tgcom24 HD",getClass().getSimpleName() + " - status: "+status + " - tag: "+tag);
		if (status==DownloadManagerStatusEnum.ConnectionSuccess) {
			
			if (tag.equals(DLTAG_VOTA)) {
				try {
					
					// The listener is removed before the reply is processed, so later downloads
					// through the shared manager do not reach this dialog.
					DownloadManager.getInstance().removeDownloadListener(this);
					
					// Salvo su SharedPreferences
					SharedPreferences prefs = homeActivity.getSharedPreferences(PREF_SONDAGGI, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					// Stored under the same poll id that onCreateView reads. It is written only
					// after a successful reply, so a failed request leaves voting open for the
					// day.
					editor.putLong(lancioVO.getId(), Calendar.getInstance().getTimeInMillis());
					// commit writes synchronously, so the new time is in place before the results
					// dialog appears.
					editor.commit();
					
					homeActivity.runOnUiThread(new Runnable() {
						public void run() {
							homeActivity.dismissProgress();
						}
					});
					
					String strXml = (String) response;
					
					Document document = XmlTools.parse(new StringReader(strXml));
					
					// If the count comes back null, no answer is updated and the results dialog is
					// not opened, so this dialog stays visible.
					String value = XmlTools.getProperty(document, "count(/poll/answers/answer)");
					if (value!=null) {
						int maxIndex = Integer.parseInt(value);
						// XPath positions start at 1, so three answers are read as answer[1],
						// answer[2] and answer[3].
						for (int j = 1; j <= maxIndex; j++) {
							String id_risposta = 	XmlTools.getProperty(document, "/poll/answers/answer["+j+"]/@id");
							String percentage = 	XmlTools.getProperty(document, "/poll/answers/answer["+j+"]/@percentage");
							String vote = 			XmlTools.getProperty(document, "/poll/answers/answer["+j+"]/@vote");
							
			    			Log.i("Tgcom24 HD",getClass().getSimpleName() + " - id_risposta: "+id_risposta + " - percentage: "+percentage);
							
			    			
			    			// Linear search by id. A server answer with no local match is skipped.
			    			// A percentage that is not an integer throws, ending the whole loop in
			    			// the catch below.
			    			ArrayList<SondaggioRispostaVO> lista_risposte = dettaglioSondaggioVO.getLista_risposte();
			    			Iterator<SondaggioRispostaVO> iterRisposte = lista_risposte.iterator();
			    			SondaggioRispostaVO sondaggioRispostaVO;
			    			while (iterRisposte.hasNext()) {
			    				sondaggioRispostaVO = iterRisposte.next();
			    				if (sondaggioRispostaVO.getId_risposta().equals(id_risposta)) {
			    					sondaggioRispostaVO.setPercentage(Integer.parseInt(percentage));
				    				sondaggioRispostaVO.setVote(vote);
			    					break;
			    				}
			    			}
			    			
			    		}
						
						// The results dialog receives the same lancioVO whose answers were updated
						// above.
						FragmentManager fragmentManager = homeActivity.getSupportFragmentManager();
						Bundle bundle = new Bundle();
						bundle.putSerializable("lancioVO", lancioVO);
						SondaggioRisultatiDialogFragment sondaggioRisultatiDialogFragment = new SondaggioRisultatiDialogFragment();
						sondaggioRisultatiDialogFragment.setArguments(bundle);
						sondaggioRisultatiDialogFragment.show(fragmentManager, "sondaggioDetailDialogFragment");
						dismiss();	
					}
					
				} catch (Exception e) {
					// Parse or cast failures are only logged. The vote time was already committed,
					// so voting stays closed until the next day even if the results never appear.
					Log.e("Tgcom24 HD",e.getMessage(),e);
				}
				
			}
			
		}
	}

	@Override
	public void onDownloadError(DownloadManagerStatusEnum status, Object tag) {
		Log.i("Tgcom24 HD",getClass().getSimpleName() + " - status: "+status + " - tag: "+tag);
		// On error the vote time is not stored, so the user can vote again; the listener is
		// dropped and the progress dismissed.
		if (tag.equals(DLTAG_VOTA)) {
			DownloadManager.getInstance().removeDownloadListener(this);
			homeActivity.runOnUiThread(new Runnable() {
				public void run() {
					homeActivity.dismissProgress();
				}
			});
		}
	}

}
