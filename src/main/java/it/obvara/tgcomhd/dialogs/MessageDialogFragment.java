/*
 * Shows a modal dialog with a title, a message and one of four button layouts, then reports the
 * user's choice to an optional MessageDialogListener. The constructors store the text, the layout
 * and the listener. onCreateView reads them, or the values restored from the saved bundle, shows
 * or hides the buttons and checkbox, and wires one of four click listeners. Each click listener
 * calls the matching listener method when a listener exists, then dismisses the dialog. Title,
 * message and button layout survive recreation through onSaveInstanceState, but the listener is
 * not saved.
 */
package it.obvara.tgcomhd.dialogs;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;

import it.obvara.tgcomhd.R;

public class MessageDialogFragment extends SherlockDialogFragment
{

	/**
	 * May be null; every click handler checks it before calling, so a dialog without a listener
	 * just closes.
	 */
	private MessageDialogListener _listener;

	private String _title;

	private String _message;

	/**
	 * Chooses the branch in onCreateView; if it is null, no branch runs and the buttons keep the
	 * layout's own settings.
	 */
	private MessageDialogButtons _buttons;

	/**
	 * Set in onCreateView; listenerDismissCheckbox reads _chkDoNotShowAgain on click, so it relies
	 * on onCreateView having run first.
	 */
	private Button _btnPositive = null;
	private Button _btnNegative = null;
	private CheckBox _chkDoNotShowAgain = null;

	/**
	 * Parcels as its ordinal, so a saved value is restored by its position in the constant list;
	 * reordering or removing constants changes what a saved value means.
	 */
	public enum MessageDialogButtons implements Parcelable
	{
		Ok, YesNo, OkCancel, OkNoShowAgain;

		public static final Parcelable.Creator<MessageDialogButtons> CREATOR = new Parcelable.Creator<MessageDialogButtons>()
		{

			public MessageDialogButtons createFromParcel(Parcel source)
			{
				// The int must be a valid ordinal, or indexing values() throws
				// ArrayIndexOutOfBoundsException.
				return MessageDialogButtons.values()[source.readInt()];
			}

			public MessageDialogButtons[] newArray(int size)
			{
				return new MessageDialogButtons[size];
			}
		};

		public int describeContents()
		{
			return 0;
		}

		public void writeToParcel(Parcel dest, int flags)
		{
			dest.writeInt(ordinal());
		}

	}

	public interface MessageDialogListener
	{
		/**
		 * riguarda il click sulla X: false oppure true se e' il bottone "non più visualizzare" 
		 * 
		 * @param doNotShowAgain
		 */
		void onDismiss(boolean doNotShowAgain);

		void onPositiveButtonClick();

		void onNegativeButtonClick();
	}

	public MessageDialogFragment()
	{
		// Empty constructor required for DialogFragment
	}

	/**
	 * Plain information dialog with one OK button and no listener.
	 */
	public MessageDialogFragment(String title, String message)
	{
		_title = title;
		_message = message;
		_buttons = MessageDialogButtons.Ok;
		_listener = null;
		// Not cancelable, so pressing back or touching outside does not close it; only the buttons
		// dismiss it.
		setCancelable(false);
	}

	public MessageDialogFragment(String title, String message, MessageDialogButtons buttons, MessageDialogListener listener)
	{
		_title = title;
		_message = message;
		_buttons = buttons;
		_listener = listener;
		setCancelable(false);
	}

	/**
	 * Saves under the same keys that onCreateView checks; _buttons goes in as a Parcelable through
	 * the enum's writeToParcel.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString("_title", _title);
		outState.putString("_message", _message);
		outState.putParcelable("_buttons", _buttons);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View dialog = inflater.inflate(R.layout.fragment_messagebox, container);

		// Saved values replace the fields, which are empty after the framework recreates the
		// fragment through the empty constructor.
		if (savedInstanceState != null)
		{
			if (savedInstanceState.containsKey("_title"))
				_title = savedInstanceState.getString("_title");

			if (savedInstanceState.containsKey("_message"))
				_message = savedInstanceState.getString("_message");

			if (savedInstanceState.containsKey("_buttons"))
				_buttons = savedInstanceState.getParcelable("_buttons");
		}

		getDialog().setTitle(_title);
		TextView txtMessage = (TextView) dialog.findViewById(R.id.txt_message);
		txtMessage.setText(_message);

		_btnPositive = (Button) dialog.findViewById(R.id.btn_positive);
		_btnNegative = (Button) dialog.findViewById(R.id.btn_negative);
		_chkDoNotShowAgain = (CheckBox) dialog.findViewById(R.id.chkDoNotShowAgain); 

		// Ok and OkNoShowAgain show only the positive button; OkCancel and YesNo differ only in
		// their labels and both route to the positive and negative callbacks.
		if (_buttons == MessageDialogButtons.Ok)
		{
			_btnPositive.setVisibility(View.VISIBLE);
			_btnPositive.setText(getResources().getString(R.string.btn_ok));
			_btnPositive.setOnClickListener(listenerSimpleDismiss);
			_chkDoNotShowAgain.setVisibility(View.GONE);

			_btnNegative.setVisibility(View.GONE);
		}
		else if (_buttons == MessageDialogButtons.OkCancel)
		{
			_btnPositive.setVisibility(View.VISIBLE);
			_btnPositive.setText(getResources().getString(R.string.btn_ok));
			_btnPositive.setOnClickListener(listenerPositiveClick);
			_chkDoNotShowAgain.setVisibility(View.GONE);

			_btnNegative.setVisibility(View.VISIBLE);
			_btnNegative.setText(getResources().getString(R.string.btn_cancel));
			_btnNegative.setOnClickListener(listenerNegativeClick);
		}
		else if (_buttons == MessageDialogButtons.YesNo)
		{
			_btnPositive.setVisibility(View.VISIBLE);
			_btnPositive.setText(getResources().getString(R.string.btn_yes));
			_btnPositive.setOnClickListener(listenerPositiveClick);
			_chkDoNotShowAgain.setVisibility(View.GONE);

			_btnNegative.setVisibility(View.VISIBLE);
			_btnNegative.setText(getResources().getString(R.string.btn_no));
			_btnNegative.setOnClickListener(listenerNegativeClick);

		}
		else if (_buttons == MessageDialogButtons.OkNoShowAgain)
		{
			_btnPositive.setVisibility(View.VISIBLE);
			_btnPositive.setText(getResources().getString(R.string.btn_ok));
			// Here the OK click reports the checkbox state through onDismiss instead of calling
			// onPositiveButtonClick.
			_btnPositive.setOnClickListener(listenerDismissCheckbox);
			_chkDoNotShowAgain.setVisibility(View.VISIBLE);

			_btnNegative.setVisibility(View.GONE);
		}
		
		return dialog;
	}

	/**
	 * Used by the Ok layout; it always reports doNotShowAgain as false.
	 */
	View.OnClickListener listenerSimpleDismiss = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			if (_listener != null)
				_listener.onDismiss(false);
			dismiss();
		}
	};
	
	View.OnClickListener listenerDismissCheckbox = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			if (_listener != null)
				_listener.onDismiss(_chkDoNotShowAgain.isChecked());
			dismiss();
		}
	};

	View.OnClickListener listenerPositiveClick = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			if (_listener != null)
				_listener.onPositiveButtonClick();
			dismiss();
		}
	};

	View.OnClickListener listenerNegativeClick = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			if (_listener != null)
				_listener.onNegativeButtonClick();
			dismiss();
		}
	};
}
