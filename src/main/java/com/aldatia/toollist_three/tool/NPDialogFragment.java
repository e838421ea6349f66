/*
 * AlertDialog fragment whose message and button captions come from its arguments bundle, read in
 * onCreate. Each button is added only when its listener was set through the chained setters before
 * the dialog is created. A click forwards the dialog and the button index to that listener.
 */
package com.aldatia.toollist_three.tool;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

public class NPDialogFragment extends DialogFragment {

    private String content = "";
    private String leftbtn = "";
    private String rightbtn = "";
    private String canterbtn = "";
    private String url = "";
    private onPositiveButtonListener positiveButtonListener = null;
    private onNegativeButtonListener negativeButtonListener = null;
    private onCenterButtonListener centerButtonListener = null;



    public interface onNegativeButtonListener {
        void onClick(DialogInterface dialog, int which);
    }

    public interface onPositiveButtonListener {
        void onClick(DialogInterface dialog, int which);

    }

    public interface onCenterButtonListener {
        void onClick(DialogInterface dialog, int which);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The Holo Light theme wrapper styles the dialog regardless of the hosting activity's
        // theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light));

        builder.setMessage(content);
        // leftbtn captions the positive button and rightbtn the negative one.
        if(positiveButtonListener!=null)
            builder.setPositiveButton(leftbtn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    positiveButtonListener.onClick(dialog,which);
                }
            });
        if(negativeButtonListener!=null)
            builder.setNegativeButton(rightbtn,  new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    negativeButtonListener.onClick(dialog,which);

                }
            });
        // The center button also uses setPositiveButton, so when both the positive and center
        // listeners are set, this later call replaces the positive caption and listener.
        if (centerButtonListener!=null)
            builder.setPositiveButton(canterbtn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    centerButtonListener.onClick(dialog,which);
                }
            });
            return builder.create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be supplied with setArguments before the fragment is created; a missing
        // key leaves its field null.
        Bundle bundle = getArguments();
        content = bundle.getString("content");
        leftbtn = bundle.getString("leftbtn");
        rightbtn = bundle.getString("rightbtn");
        canterbtn = bundle.getString("canterbtn");
        url = bundle.getString("url");
    }

    /**
     * Setters return this so the calls can be chained, and they must run before onCreateDialog to
     * take effect.
     */
    public NPDialogFragment setPositiveButtonListener(onPositiveButtonListener positiveButtonListener){
        this.positiveButtonListener = positiveButtonListener;
        return this;
    }
    public NPDialogFragment setNegativeButtonListener(onNegativeButtonListener negativeButtonListener){
        this.negativeButtonListener = negativeButtonListener;
        return this;
    }
    public NPDialogFragment setCenterButtonListener(onCenterButtonListener centerButtonListener){
        this.centerButtonListener = centerButtonListener;
        return this;
    }
}
