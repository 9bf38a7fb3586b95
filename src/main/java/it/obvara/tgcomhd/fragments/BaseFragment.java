/*
 * Base for the app's fragments. It carries the app-wide configuration across fragment recreation,
 * stores the menu item in the fragment arguments, and offers helpers for a section action bar and
 * a share intent. onSaveInstanceState writes App's configuration into the bundle, and onCreate
 * puts it back into App before the superclass runs. getDefaultShareIntent builds its text partly
 * from that configuration's "share_subfix" entry.
 */
package it.obvara.tgcomhd.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;

import it.obvara.android.tgcom.shared.model.DettaglioArticoloVO;
import it.obvara.android.tgcom.shared.model.DettaglioFotogalleryVO;
import it.obvara.android.tgcom.shared.model.DettaglioVO;
import it.obvara.android.tgcom.shared.model.DettaglioVideoVO;
import it.obvara.android.tgcom.shared.model.MenuItemVO;
import it.obvara.android.tgcom.shared.utils.StringTools;
import it.obvara.commons.configuration.ConfigurationHelper;
import it.obvara.tgcomhd.App;
import it.obvara.tgcomhd.R;
import it.obvara.tgcomhd.activities.HomeActivity;

public class BaseFragment extends SherlockFragment
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Restored before super.onCreate, so App's configuration is in place before the
		// superclass's creation and any subclass code read it.
		if (savedInstanceState != null && savedInstanceState.containsKey("configuration"))
		{
			ConfigurationHelper conf = savedInstanceState.getParcelable("configuration");

			App.getInstance().setConfiguration(conf);
		}

		super.onCreate(savedInstanceState);
	}

	/**
	 * Keeps the menu item in the arguments, which the framework hands back when it recreates the
	 * fragment through its empty constructor; getMenuItemArgument reads it back.
	 */
	protected void setMenuItemArgument(MenuItemVO menuItemVO)
	{
		Bundle arguments = new Bundle();
		arguments.putSerializable("menuItemVO", menuItemVO);
		setArguments(arguments);
	}

	/**
	 * Needs the arguments set by setMenuItemArgument; otherwise getArguments() returns null and
	 * this throws a NullPointerException.
	 */
	protected MenuItemVO getMenuItemArgument()
	{
		return (MenuItemVO) getArguments().getSerializable("menuItemVO");
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		outState.putParcelable("configuration", App.getInstance().getConfiguration());
		
		super.onSaveInstanceState(outState);
	}

	protected void setActionBarSection(final HomeActivity homeActivity, String section)
	{
		// Passing only DISPLAY_SHOW_CUSTOM as the mask clears the other display options, so only
		// the custom view is shown.
		homeActivity.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		homeActivity.getSupportActionBar().setCustomView(R.layout.action_bar_mia_squadra);

		// button menu
		ImageView imageButton = (ImageView) homeActivity.findViewById(R.id.action_bar_button_menu);
		imageButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				homeActivity.toggle();
			}
		});

		final TextView textView_action_bar_title = (TextView) homeActivity.findViewById(R.id.action_bar_title);
		textView_action_bar_title.setText(section);
	}

	/**
	 * Returns an ACTION_SEND intent and fills subject, title and plain text for articles, photo
	 * galleries and videos. For a null or unsupported detail, or when building throws, the intent
	 * comes back with only its action set, without a type or extras.
	 */
	protected Intent getDefaultShareIntent(DettaglioVO dettaglioVO)
	{
		final Intent i = new Intent(Intent.ACTION_SEND);
		try
		{
			if (dettaglioVO != null)
			{
				String titolo = null;
				String descrizione = null;
				String url = null;
				String text = null;
				String share_subfix = null;

				if (dettaglioVO instanceof DettaglioArticoloVO)
				{
					DettaglioArticoloVO dettaglioArticoloVO = (DettaglioArticoloVO) dettaglioVO;
					titolo = "Tgcom24: " + StringTools.removeHtmlTag(dettaglioArticoloVO.getTitolo());
					// Articles use the catenaccio as their description; galleries and videos use
					// getDescrizione.
					descrizione = StringTools.removeHtmlTag(dettaglioArticoloVO.getCatenaccio());
					url = dettaglioArticoloVO.getShorturl();
					share_subfix = App.getInstance().getConfiguration().getString("share_subfix");

					// For title "Rome" and description "Rain", text is "Tgcom24: Rome \nRain \n",
					// then the short URL, " \n\n" and the share_subfix value; string concatenation
					// writes any null part as "null".
					text = titolo + " \n" + descrizione + " \n" + url + " \n\n" + share_subfix;

					i.setType("text/plain");
					i.putExtra(Intent.EXTRA_SUBJECT, titolo);
					i.putExtra(Intent.EXTRA_TEXT, text);
					i.putExtra(Intent.EXTRA_TITLE, titolo);
				}
				else if (dettaglioVO instanceof DettaglioFotogalleryVO)
				{
					DettaglioFotogalleryVO dettaglioFotogalleryVO = (DettaglioFotogalleryVO) dettaglioVO;
					titolo = "Tgcom24: " + StringTools.removeHtmlTag(dettaglioFotogalleryVO.getTitolo());
					descrizione = StringTools.removeHtmlTag(dettaglioFotogalleryVO.getDescrizione());
					url = dettaglioFotogalleryVO.getShorturl();
					share_subfix = App.getInstance().getConfiguration().getString("share_subfix");

					text = titolo + " \n" + descrizione + " \n" + url + " \n\n" + share_subfix;

					i.setType("text/plain");
					i.putExtra(Intent.EXTRA_SUBJECT, titolo);
					i.putExtra(Intent.EXTRA_TEXT, text);
					i.putExtra(Intent.EXTRA_TITLE, titolo);
				}
				else if (dettaglioVO instanceof DettaglioVideoVO)
				{
					DettaglioVideoVO dettaglioVideoVO = (DettaglioVideoVO) dettaglioVO;
					titolo = "Tgcom24: " + StringTools.removeHtmlTag(dettaglioVideoVO.getTitolo());
					descrizione = StringTools.removeHtmlTag(dettaglioVideoVO.getDescrizione());
					url = dettaglioVideoVO.getShorturl();
					share_subfix = App.getInstance().getConfiguration().getString("share_subfix");

					text = titolo + " \n" + descrizione + " \n" + url + " \n\n" + share_subfix;

					i.setType("text/plain");
					i.putExtra(Intent.EXTRA_SUBJECT, titolo);
					i.putExtra(Intent.EXTRA_TEXT, text);
					i.putExtra(Intent.EXTRA_TITLE, titolo);
				}
				else
				{
					Log.w("Tgcom24 HD", "dettaglioVO: " + dettaglioVO);
				}
			}
		}
		catch (Exception e)
		{
			Log.e("Tgcom24 HD", this.getClass().getSimpleName() + " - " + e.getMessage(), e);
		}

		return i;
	}
}
