/*
 * Two-step dialog that picks a date, then a time, and reports both to a listener. onCreateView
 * inflates a layout found by resource name and sets the texts from an optional bundle, and
 * onViewCreated adds a DatePicker and wires the close and next controls. The details text acts as
 * the next button. On page 0 it stores the date and swaps the DatePicker for a TimePicker in the
 * same container. On page 1 it reads the time, sends year, month, day, hour and minute through
 * OnDateTimeListener with response 1, then dismisses.
 */
package com.aldatia.toollist_three.tool;

import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;

public class NPDateTimeDialogFragment extends DialogFragment {

    //==================Layout
    LinearLayout bgLinearLayout = null;
    RelativeLayout barRelativeLayout = null;
    ImageButton closeBtn = null;
    TextView titleTxt = null;
    TextView detailsTxt = null;
    RelativeLayout datePickerLayout = null;
    DatePicker datePicker = null;
    TimePicker timePicker = null;
    /**
     * 0 while the date picker is shown, 1 once the time picker has replaced it.
     */
    private int pageIndex = 0;
    private int year = 0;
    private int month = 0;
    private int day = 0;
    private int hour = 0;
    private int minute = 0;
    private int second = 0;
    private OnDateTimeListener onDateTimeListener = null;
    /**
     * Supplies the title and button texts under selectDateTitle, selectDateBtn1, selectTimeTitle
     * and selectDateBtn2; when it is null, the layout's own texts stay.
     */
    private Bundle dialogBundle = null;
    private int layout_id;
    private int layout_bg_id;
    private int layout_bar_id;
    private int txt_title_id;
    private int txt_details2;
    private int datePickerLayout_id;
    private int close_btn_id;
    private int txt_btn_id;
    private int txt_id;
    //================== Facebook
    private AccessTokenTracker mAccessTokenTracker;
    private AccessToken accessToken;
    private CallbackManager mFacebookCallbackManager;
    LoginManager mLoginManager;

    TextView mButtonLogin;
    TextView FBstatus;

    private ImageButton text_close;

    public static NPDateTimeDialogFragment newInstance() {
        return new NPDateTimeDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DateTime", "DateTimeCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        Log.d("DateTime", "DateTimeOnCreateView");
        // Every layout and view here is found with getIdentifier by name, which returns 0 when the
        // name is missing from the app's resources.
        layout_id = getActivity().getResources().getIdentifier("np_datetime_fragment_dialog", "layout", getActivity().getPackageName());
        View v = inflater.inflate(layout_id, container, false);
        layout_bg_id = getActivity().getResources().getIdentifier("np_datetime_layout", "id", getActivity().getPackageName());
        bgLinearLayout = (LinearLayout) v.findViewById(layout_bg_id);
        // Background drawables are likewise looked up by name, through
        // NPToolUtils.getIDFromDrawable.
        bgLinearLayout.setBackground(getActivity().getResources().getDrawable(NPToolUtils.getIDFromDrawable(getActivity(), "fb_bg_dialog")));
        layout_bar_id = getActivity().getResources().getIdentifier("np_datetime_bar", "id", getActivity().getPackageName());
        barRelativeLayout = (RelativeLayout) v.findViewById(layout_bar_id);
        barRelativeLayout.setBackground(getActivity().getResources().getDrawable(NPToolUtils.getIDFromDrawable(getActivity(), "np_fb_bar")));

        txt_title_id = getActivity().getResources().getIdentifier("text_title", "id", getActivity().getPackageName());
        titleTxt = (TextView) v.findViewById(txt_title_id);
        // The bundle is read only here and in the click handler, so setDialogBundle has to run
        // before the view is created for these texts to show.
        if (dialogBundle != null) {
            titleTxt.setText(dialogBundle.getString("selectDateTitle"));
        }

        txt_details2 = getActivity().getResources().getIdentifier("textView2", "id", getActivity().getPackageName());
        detailsTxt = (TextView) v.findViewById(txt_details2);

        datePickerLayout_id = getActivity().getResources().getIdentifier("datePickerLayout", "id", getActivity().getPackageName());
        datePickerLayout = (RelativeLayout) v.findViewById(datePickerLayout_id);

        if (dialogBundle != null) {
            detailsTxt.setText(dialogBundle.getString("selectDateBtn1"));
        }

        // No title bar, and the transparent background lets the layout's
        // own drawable show. requestWindowFeature must run before the dialog's content is shown.
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        Log.d("DateTime", "DateTimeOnViewCreated");

        // All three setups use views found in onCreateView, and the next-click handler reads the
        // datePicker that setupDatePicker adds.
        setupDatePicker(view);
        setupcloseButton(view);
        setupNextButton(view);
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A null bundle is ignored and keeps any bundle set earlier; returns this for chaining.
     */
    public NPDateTimeDialogFragment setDialogBundle(Bundle bundle) {
        if (bundle == null) {
            return this;
        }
        this.dialogBundle = bundle;
        return this;
    }

    private void setupNextButton(View view) {
        //====================內文字
        detailsTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pageIndex == 0) {
                    year = datePicker.getYear();
                    // DatePicker months run from 0 to 11, so January (0) is stored as 1.
                    month = datePicker.getMonth() + 1;
                    day = datePicker.getDayOfMonth();
                    // Removing the DatePicker first leaves the shared container holding only the
                    // TimePicker added next.
                    datePickerLayout.removeView(datePicker);

                    if (dialogBundle != null) {
                        titleTxt.setText(dialogBundle.getString("selectTimeTitle"));
                        detailsTxt.setText(dialogBundle.getString("selectDateBtn2"));
                    }
                    setupTimePicker();
                    pageIndex = 1;
                } else if (pageIndex == 1) {
                    //版本號低於23時
                    if (android.os.Build.VERSION.SDK_INT < 23) {
                        // getHour and getMinute exist only from API 23, so older devices use the
                        // deprecated getters; both return the hour as 0 to 23.
                        hour = timePicker.getCurrentHour();
                        minute = timePicker.getCurrentMinute();
                    } else {
                        hour = timePicker.getHour();
                        minute = timePicker.getMinute();
                    }
                    // The result carries year, month (1 to 12), day, hour (0 to 23) and minute;
                    // seconds are not included.
                    Bundle datetimeBundle = new Bundle();
                    datetimeBundle.putInt("year", year);
                    datetimeBundle.putInt("month", month);
                    datetimeBundle.putInt("day", day);
                    datetimeBundle.putInt("hour", hour);
                    datetimeBundle.putInt("minute", minute);

                    if (onDateTimeListener != null) {
                        // Response 1 marks a completed pick; with no listener set, the choice is
                        // dropped but the dialog still closes.
                        onDateTimeListener.onEvent(1, datetimeBundle);
                    }
                    dismiss();
                }
            }
        });

    }

    private void setupcloseButton(View view) {
        // The close control dismisses without calling the listener, so the caller gets no event on
        // cancel.
        close_btn_id = getActivity().getResources().getIdentifier("text_close", "id", getActivity().getPackageName());
        closeBtn = (ImageButton) view.findViewById(close_btn_id);
        closeBtn.setBackground(getActivity().getResources().getDrawable(NPToolUtils.getIDFromDrawable(getActivity(), "np_close_btn")));
        closeBtn.setOnClickListener(new View.OnClickListener() {
            // Cancel button onClick
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void setupDatePicker(View view) {
        datePicker = null;
        // A fresh DatePicker is built in code and added to the container from the layout, rather
        // than coming from the layout itself.
        datePicker = new DatePicker(getActivity());
        RelativeLayout.LayoutParams datePickerParams = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        datePicker.setLayoutParams(datePickerParams);
        datePickerLayout.addView(datePicker);
    }

    private void setupTimePicker() {
        timePicker = null;
        // Created only on the step to page 1, into the container the DatePicker has just left.
        timePicker = new TimePicker(getActivity());
        RelativeLayout.LayoutParams timePickerParams = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        timePicker.setLayoutParams(timePickerParams);
        datePickerLayout.addView(timePicker);
    }

    /**
     * Returns this so the call can be chained after newInstance and setDialogBundle.
     */
    public NPDateTimeDialogFragment setDateTimePickerListener(OnDateTimeListener onDateTimeListener) {
        this.onDateTimeListener = onDateTimeListener;
        return this;
    }


    /**
     * onEvent receives a response code and a bundle; this class only ever sends response 1 with
     * the date-time bundle.
     */
    public interface OnDateTimeListener {
        void onEvent(int response, Bundle bundle);

    }
}
