/*
 * Cuts a description so that, under a title, it fits the lines a four-line block leaves free,
 * measuring with the description view's paint and cutting only at spaces. checkSizeLines takes the
 * line width from the caller, while checkLayoutLines reads it from the view. Both end the result
 * with TAB when the whole text fits and with DOTS_TAB when it was cut, and return an empty string
 * if anything throws, such as on a null description.
 */
package it.obvara.android.tgcom.shared.utils;

import android.util.Log;
import android.widget.TextView;

public class LayoutTools {
	public static final String TAB = "\t";
	public static final String DOTS_TAB = "...\t";

	/**
	 * Riduce titolo + descrizione in 'min' row per stare nell'altezza prevista
	 * 
	 * @param descrizione
	 * @param textView_lancio_titolo
	 * @param textView_lancio_descrizione
	 * @return
	 */
	static public String checkSizeLines(String descrizione, final TextView textView_lancio_titolo, final TextView textView_lancio_descrizione, final int widthViewDescrizione) {
		int MAX_LINES = 4;
		String descrizioneCut = "";
		try {
			// The pixel budget is width times free lines, less 40 per line when more than one line
			// is free: width 300 under a 2-line title gives 600 - 80 = 520. A title of 4 or more
			// lines leaves a budget of 0 or less, so only DOTS_TAB is returned.
			int maxLinesDescrizione = MAX_LINES - textView_lancio_titolo.getLineCount();
			float maxWidthDescrizione = widthViewDescrizione * maxLinesDescrizione;
			if (maxLinesDescrizione > 1) {
				maxWidthDescrizione = maxWidthDescrizione - (maxLinesDescrizione * 40);
			}

			int iSpace = 0;
			int iSpacePrev = 0;
			float measureText;
			// Each pass extends the prefix to the next space and records that space while prefix
			// plus DOTS_TAB still fits. After the last space the whole text is measured without a
			// suffix, and -1 records that it fits. The search starts at index 1, and when nothing
			// fits iSpacePrev stays 0, giving DOTS_TAB alone.
			do {
				iSpace = descrizione.indexOf(" ", iSpace + 1);

				if (iSpace != -1) {
					String text = descrizione.substring(0, iSpace) + DOTS_TAB;
					measureText = textView_lancio_descrizione.getPaint().measureText(text);
					if (maxWidthDescrizione > measureText) {
						iSpacePrev = iSpace;
					}
				} else {
					String text = descrizione;
					measureText = textView_lancio_descrizione.getPaint().measureText(text);
					if (maxWidthDescrizione > measureText) {
						iSpacePrev = -1;
					}
				}
			} while (maxWidthDescrizione > measureText && iSpace != -1);

			if (iSpacePrev == -1) {
				descrizioneCut = descrizione + TAB;
			} else {
				descrizioneCut = descrizione.substring(0, iSpacePrev) + DOTS_TAB;
			}
		} catch (final Exception e) {
			Log.e("SportmediasetCommons", LayoutTools.class.getSimpleName() + " - " + e.getMessage(), e);
		}
		return descrizioneCut;
	}

	/**
	 * Riduce titolo + descrizione in 'min' row per stare nell'altezza prevista
	 * (questo metodo getWidth() della view descrizione puo restituire 0)
	 * 
	 * @param descrizione
	 * @param textView_lancio_titolo
	 * @param textView_lancio_descrizione
	 * @return
	 */
	static public String checkLayoutLines(String descrizione, final TextView textView_lancio_titolo, final TextView textView_lancio_descrizione) {
		int MAX_LINES = 4;
		String descrizioneCut = "";
		try {
			int maxLinesDescrizione = MAX_LINES - textView_lancio_titolo.getLineCount();
			// Before layout this is 0, so the budget drops to 0 or below and the result is
			// DOTS_TAB alone.
			int widthViewDescrizione = textView_lancio_descrizione.getWidth();
			float maxWidthDescrizione = widthViewDescrizione * maxLinesDescrizione;
			if (maxLinesDescrizione > 1) {
				maxWidthDescrizione = maxWidthDescrizione - (maxLinesDescrizione * 40);
			}

			int iSpace = 0;
			int iSpacePrev = 0;
			float measureText;
			do {
				iSpace = descrizione.indexOf(" ", iSpace + 1);

				if (iSpace != -1) {
					String text = descrizione.substring(0, iSpace) + DOTS_TAB;
					measureText = textView_lancio_descrizione.getPaint().measureText(text);
					if (maxWidthDescrizione > measureText) {
						iSpacePrev = iSpace;
					}
				} else {
					String text = descrizione;
					measureText = textView_lancio_descrizione.getPaint().measureText(text);
					if (maxWidthDescrizione > measureText) {
						iSpacePrev = -1;
					}
				}
			} while (maxWidthDescrizione > measureText && iSpace != -1);

			if (iSpacePrev == -1) {
				descrizioneCut = descrizione + TAB;
			} else {
				descrizioneCut = descrizione.substring(0, iSpacePrev) + DOTS_TAB;
			}
		} catch (final Exception e) {
			Log.e("SportmediasetCommons", LayoutTools.class.getSimpleName() + " - " + e.getMessage(), e);
		}
		return descrizioneCut;
	}
}
