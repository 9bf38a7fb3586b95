/*
 * Shows a related article opened from another article's detail view, reusing the parent fragment's
 * web rendering while taking over the host activity's back and menu handling. onCreateView
 * registers its own back and options listeners on HomeActivity and keeps the previous options
 * listener so that manageMenu can put it back when back is pressed. It then points the share menu
 * item at the current article and records a page view before the parent builds the view. The text
 * size buttons change the shared App value and push it to the page through refreshTextSize.
 */
package it.obvara.tgcomhd.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.widget.ShareActionProvider;

import it.obvara.android.tgcom.shared.model.DettaglioArticoloVO;
import it.obvara.tgcomhd.App;
import it.obvara.tgcomhd.R;
import it.obvara.tgcomhd.activities.HomeActivity;
import it.velnobex.utils.ShinyStat;

@SuppressLint("ValidFragment")
public class CorrelatiDettaglioArticoloFragment extends
		DettaglioArticoloFragment {

	public static final String PARAM_CORRELATI = "correlati";
	public static final String PARAM_NOME_SQUADRA = "nome_squadra";

	private ShareActionProvider shareActionProvider = null;
	private TextView textView_action_bar_correlati = null;
	private HomeActivity.OptionsItemSelectedListener optionsItemSelectedListener_back = null;
	private String nome_squadra = null;

	public CorrelatiDettaglioArticoloFragment() {
		super();
	}

	/**
	 * Used by the parent's download callback; lancioVO stays null, so the parent's fallbacks to
	 * the launch's big image and title never apply here.
	 */
	public CorrelatiDettaglioArticoloFragment(DettaglioArticoloVO dettaglioArticoloVO) {

		this.dettaglioArticoloVOCurrent = dettaglioArticoloVO;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getActivity().setTheme(R.style.Finelco);

		homeActivity = (HomeActivity) getActivity();
		// Registered first so that back on this fragment always runs manageMenu, which undoes the
		// registrations made here.
		homeActivity.setBackListener(backListener);
		// The listener installed before this fragment is saved; manageMenu restores exactly this
		// one.
		optionsItemSelectedListener_back = homeActivity
				.getOptionsItemSelectedListener();
		homeActivity.setOptionsItemSelectedListener(optionsItemSelectedListener);

		if (getArguments() != null && getArguments().containsKey(PARAM_NOME_SQUADRA)) {
			nome_squadra = getArguments().getString(PARAM_NOME_SQUADRA);
		}

		// getBoolean gives false when the key is missing, so any arguments bundle without
		// PARAM_CORRELATI hides the label; with no arguments the label is left as it is.
		if (getArguments() != null && !getArguments().getBoolean(PARAM_CORRELATI)) {
			textView_action_bar_correlati = (TextView) homeActivity
					.findViewById(R.id.action_bar_correlati);
			if (textView_action_bar_correlati != null) {
				textView_action_bar_correlati.setVisibility(View.GONE);
			}
		}

		// Needs the activity's options menu to be inflated already with menu_item_share.
		shareActionProvider = (ShareActionProvider) homeActivity._optionMenu
				.findItem(R.id.menu_item_share).getActionProvider();
		shareActionProvider
				.setShareHistoryFileName("share_history.xml");
		shareActionProvider
				.setShareIntent(getDefaultShareIntent(dettaglioArticoloVOCurrent));
		shareActionProvider
				.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {

					public boolean onShareTargetSelected(
							ShareActionProvider source, Intent intent) {
						String event_name = "Condividi Articolo";

						String event_value = dettaglioArticoloVOCurrent
								.getTitolo();

						ShinyStat.getShinyStat_event(homeActivity,
								event_name, event_value);

						return false;
					}

				});
		shareActionProvider.onCreateActionView();

		// SHINY STAT - INIZIO
		ShinyStat.view = App.getInstance().shinyStatCurrentView;

		String shinyStatCategory = "articolo";

		// Example: nome_squadra "A" gives category "A|articolo"; null or empty gives just
		// "articolo".
		if(nome_squadra != null && !nome_squadra.equals("")){
			ShinyStat.category = nome_squadra + "|" + shinyStatCategory;
		}else{
			ShinyStat.category = shinyStatCategory;
		}

		ShinyStat.pageName = dettaglioArticoloVOCurrent.getTitolo();
		ShinyStat.getShinyStat_pageView(homeActivity);
		// SHINY STAT - FINE

		homeActivity.showAdv("articolo");
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Rebuilds the menu from menu_dettaglio_articolo, shows again the label hidden in
	 * onCreateView, and clears its own back listener so that it runs only once.
	 */
	protected void manageMenu() {
		//back button: restores the detail menu and the previous listeners
		homeActivity._optionMenu.clear();
		homeActivity.getSupportMenuInflater().inflate(R.menu.menu_dettaglio_articolo,
				homeActivity._optionMenu);
		if (textView_action_bar_correlati != null) {
			textView_action_bar_correlati.setVisibility(View.VISIBLE);
		}
		homeActivity.setBackListener(null);
		homeActivity
				.setOptionsItemSelectedListener(optionsItemSelectedListener_back);
	}

	public HomeActivity.BackListener backListener = new HomeActivity.BackListener() {

		public boolean onBack() {
			manageMenu();
			return false;
		}

	};

	public HomeActivity.OptionsItemSelectedListener optionsItemSelectedListener = new HomeActivity.OptionsItemSelectedListener() {

		public boolean onCustomOptionsItemSelected(int itemId) {
			// Returns true only for the two text size items, so the caller can handle any other
			// id.
			boolean trovato = true;
			switch (itemId) {
			case R.id.menu_item_decrease:
				// The shared offset moves by 0.1 per tap with no bound here; ten decreases from
				// zero give about -1.0. refreshTextSize applies it to the loaded page without
				// reloading.
				App.getInstance().diffTextSize -= 0.1f;
				refreshTextSize(false);

				// SHINY STAT - INIZIO
				String event_name_text_size_decrease = "Carattere";
				String event_value_text_size_decrease = "T-";

				ShinyStat.getShinyStat_event(homeActivity,
						event_name_text_size_decrease,
						event_value_text_size_decrease);

						// SHINY STAT - FINE

						break;

			case R.id.menu_item_increase:
				App.getInstance().diffTextSize += 0.1f;
				refreshTextSize(false);

				// SHINY STAT - INIZIO
				String event_name_text_size_increase = "Carattere";
				String event_value_text_size_increase = "T+";

				ShinyStat.getShinyStat_event(homeActivity,
						event_name_text_size_increase,
						event_value_text_size_increase);
						// SHINY STAT - FINE

						break;
			default:
				trovato = false;
				break;
			}
			return trovato;
		}

	};

}
