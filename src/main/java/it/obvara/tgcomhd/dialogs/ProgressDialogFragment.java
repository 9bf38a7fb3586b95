/*
 * Shows a dialog titled with the loading label and filled with the fragment_progress layout; it
 * holds no state and reports nothing back.
 */
package it.obvara.tgcomhd.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockDialogFragment;

import it.obvara.tgcomhd.R;

public class ProgressDialogFragment extends SherlockDialogFragment
{
	public ProgressDialogFragment()
	{
		// Empty constructor required for DialogFragment
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View dialog = inflater.inflate(R.layout.fragment_progress, container);
		getDialog().setTitle(R.string.label_loading);

		return dialog;
	}
}
