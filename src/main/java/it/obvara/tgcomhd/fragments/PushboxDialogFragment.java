/*
 * Shows a non-cancelable dialog with a message from PushBoxData, whose numeric type decides which
 * of two buttons appear and what they do. Without data, as after the framework recreates it
 * through the empty constructor, the fragment neither shows a dialog nor builds a view. Depending
 * on the type, the buttons close the dialog, open the message's link in another app, end the whole
 * process, or open the link and then end the process. The optional dismiss listener is called only
 * on the paths that close the dialog and keep the app running.
 */
package it.obvara.tgcomhd.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import it.obvara.commons.configuration.PushBoxData;
import it.obvara.tgcomhd.R;

/**
 * Dialog che mostra il messaggio di un PushBoxData, con pulsanti che dipendono dal tipo del messaggio
 */
@SuppressLint("ValidFragment")
public class PushboxDialogFragment extends DialogFragment {

    /**
     * Set only by the constructors that take data; without it the fragment shows no dialog.
     */
    PushBoxData pushboxData;
    private Activity parentActivity;

    /**
     * Optional; the two-argument constructor leaves it null, and each call site checks for null
     * before using it.
     */
    private OnDismissListener onDismissListener;

    public PushboxDialogFragment() {
        //Costruttore vuoto richiesto dalle DialogFragment
    }

    public PushboxDialogFragment(Activity parent, PushBoxData data) {
        this.pushboxData = data;
        parentActivity = parent;
        this.setCancelable(false); //metto la dialog non cancellabile che l'utente non esca col tasto back o cliccando fuori
    }

    public PushboxDialogFragment(Activity parent, PushBoxData data, OnDismissListener listener) {
        this.pushboxData = data;
        this.parentActivity = parent;
        this.onDismissListener = listener;
        this.setCancelable(false);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the framework without its data: the splash downloads the configuration
        // again and shows a new dialog, so this one shows nothing.
        setShowsDialog(pushboxData != null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Matches onCreate: without data no dialog is shown, so no view is built either.
        if (pushboxData == null) {
            return null;
        }
        View dialog = inflater.inflate(R.layout.fragment_pushbox, container);

        getDialog().setTitle(R.string.label_title_pushbox);
        TextView txtMessage = (TextView) dialog.findViewById(R.id.txt_message);
        Button btnOk = (Button) dialog.findViewById(R.id.btn_ok);
        Button btnClose = (Button) dialog.findViewById(R.id.btn_close);


        txtMessage.setText(pushboxData.getMessage());
        // Type 1: OK only, which closes the dialog; type 2: Close only, which ends the app; type
        // 3: OK opens the link and Close closes the dialog; type 4: OK opens the link and ends the
        // app, Close ends the app.
        if (pushboxData.getType() == 1) {
            btnOk.setVisibility(View.VISIBLE);
            btnClose.setVisibility(View.GONE);
            btnOk.setOnClickListener(listenerSimpleDismiss);
        } else if (pushboxData.getType() == 2) {
            btnOk.setVisibility(View.GONE);
            btnClose.setVisibility(View.VISIBLE);
            btnClose.setOnClickListener(listenerCloseAppDismiss);
        } else if (pushboxData.getType() == 3) {
            btnOk.setVisibility(View.VISIBLE);
            btnOk.setOnClickListener(listenerNavigateLinkDismiss);
            btnClose.setVisibility(View.VISIBLE);
            btnClose.setOnClickListener(listenerSimpleDismiss);
        } else if (pushboxData.getType() == 4) {
            btnOk.setVisibility(View.VISIBLE);
            btnOk.setOnClickListener(listenerNavigateLinkCloseAppDismiss);
            btnClose.setVisibility(View.VISIBLE);
            btnClose.setOnClickListener(listenerCloseAppDismiss);
        }

        // Any type outside 1 to 4 still shows the message, but both buttons keep the layout's own
        // visibility and get no click listener.
        return dialog;
    }

    /**
     * These listeners are built with the instance and read pushboxData only when clicked, so they
     * see the data set by the constructor.
     */
    View.OnClickListener listenerSimpleDismiss = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
            if (onDismissListener != null) {
                onDismissListener.onDismiss();
            }
        }
    };

    View.OnClickListener listenerCloseAppDismiss = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ends the process, so the dismiss listener is never called on this path.
            killSafely();
        }
    };

    View.OnClickListener listenerNavigateLinkDismiss = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
            // The link is handed to whatever app handles an ACTION_VIEW intent for its URI.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(pushboxData.getLink()));
            startActivity(i);
            if (onDismissListener != null) {
                onDismissListener.onDismiss();
            }
        }
    };

    View.OnClickListener listenerNavigateLinkCloseAppDismiss = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(pushboxData.getLink()));
            startActivity(i);
            // The view intent is started before the process ends, so the linked app opens while
            // this app exits.
            killSafely();
        }
    };

    /**
     * Runs pending finalizers, then ends the whole process with status 0, not only this dialog or
     * activity.
     */
    private void killSafely() {
        System.runFinalization();
        System.exit(0);
    }

    /**
     * Callback invoked after a button closes the dialog and the app keeps running.
     */
    public interface OnDismissListener {
        public void onDismiss();
    }

}
