/*
 * Builds an Android page in code that fetches a list of VIP news entries over HTTP and shows each
 * entry as a card with HTML content and a start time. createNewsView starts the request and
 * returns a root layout holding a header (back button and title) and a loading area with a
 * spinner. When a successful response arrives, the JSON is parsed into npVIPDataList, and NewsView
 * swaps the spinner for a pull-to-refresh scroll list. A pull sends the same request again with
 * isRefresh set, so the next response first removes the previous refresh layout before the list is
 * rebuilt. Layout dimensions come from fractions of the banner sides given to the constructor, and
 * the owner hears about the back button through OnNewsWindowsStateListener.
 */
package com.aldatia.toollist_three.view;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldatia.auth.util.NPUtil;
import com.aldatia.toollist_three.data.NPVIPData;
import com.aldatia.toollist_three.tool.NPChildClickableLinearLayout;
import com.aldatia.toollist_three.tool.NPToolListVIPType;
import com.aldatia.toollist_three.tool.NPToolUtils;
import com.aldatia.toollist_three.tool.ToolListHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Not a View itself: it owns the view tree it builds and keeps references to the loading area,
 * spinner and refresh layout, so later network callbacks can swap them in place.
 */
public class NPVIPNewsPage {

    private Activity mAct;

    /**
     * Orientation codes passed in as ScreenOrientation. The constructor treats any value other
     * than NP_PORTRAIT_ORIENTATION as landscape when picking width and height, while the layout
     * code branches only on these two exact values.
     */
    public static int NP_LANDSCAPE_ORIENTATION = 2;
    public static int NP_PORTRAIT_ORIENTATION = 1;
    private static int DefaultScreenOrientation = NP_LANDSCAPE_ORIENTATION;


    private int vipNewsOrientation = -1;
    private boolean isTestState = false;

    private int vip_dialog_Height=-1;
    private int vip_dialog_Width=-1;

    /**
     * Final page size in pixels, derived from the short and long banner sides in the constructor
     * according to orientation.
     */
    private int bannerWidth, bannerHeight;
    private int bannershortside = -1;
    private int bannerlongside = -1;

    //判断标题的高度
    private float titleTextHeight = 0.0f;
    private float qTextHeight = 0.0f;
    private float btnTextHeight = 0.0f;


    /**
     * Root view returned to the caller; it is created once and reused if initMainUI runs again.
     */
    private RelativeLayout baseRelativeLayout = null;
    private LinearLayout baseLinearLayout = null;
    private RelativeLayout baseContentRelativeLayout = null;

    /**
     * Created lazily in createVIPNewsHttpClient and reused for pull-to-refresh requests.
     */
    private ToolListHttpClient toolListHttpClient = null;

    /**
     * 綁定的手机号
     */
    private String bindedPhoneNumber = "";
    private boolean isLoading = false;
    private String vipTitle = "";
    private OnNewsWindowsStateListener mlistener = null;
    /**
     * Created in initMainUI and filled below the header; it holds the spinner first, then the
     * SwipeRefreshLayout that NewsView adds, and is emptied before a refreshed list is built.
     */
    private RelativeLayout baseLodingRelativeLayout = null;
    private ProgressBar progressBar = null;
    private SwipeRefreshLayout swipeRefreshLayout = null;


    /**
     * Set by the pull gesture and cleared by the next parsed response, which tells
     * processVIPNewsPageJsonData to tear down the current refresh layout.
     */
    private boolean isRefresh = false;

    private NPChildClickableLinearLayout firstVIPContentLinearLayout =null ;
    /**
     * Replaced with a new list for each response; NewsView builds one card per element in list
     * order.
     */
    private List<NPVIPData> npVIPDataList = null;


    /**
     * Keeps the raw short and long banner sides and maps them to width and height. No view or
     * network work happens here; that waits for createNewsView.
     */
    public NPVIPNewsPage(@NonNull Activity act, int ScreenOrientation, int bannershortside, int bannerlongside, String title, OnNewsWindowsStateListener listener) {
        mAct = act;
        vipNewsOrientation = ScreenOrientation;
        mlistener = listener;
        vipTitle = title;

        this.bannershortside = bannershortside;
        this.bannerlongside = bannerlongside;

        // Example: short side 720 and long side 1280 give 720x1280 in portrait; landscape, or any
        // other code, gives 1280x720.
        if (vipNewsOrientation == NP_PORTRAIT_ORIENTATION) {

            bannerWidth = bannershortside;
            bannerHeight = bannerlongside;
        } else {

            bannerWidth = bannerlongside;
            bannerHeight = bannershortside;
        }

    }

    /**
     * The request is issued before the UI is built, and its response handler depends on initMainUI
     * having created baseLodingRelativeLayout and the spinner that NewsView replaces.
     */
    public View createNewsView() {
        createVIPNewsHttpClient();
        toolListHttpClient.getGameToolsVVIPNewDiscountInfo();
        initMainUI(NPToolListVIPType.VIP_NEWS);
        return baseRelativeLayout;
    }

    /**
     * 建立Http網路接口
     */
    private void createVIPNewsHttpClient() {
        Log.e("", "createVIPHttpClient");
        if (toolListHttpClient == null) {

            toolListHttpClient = new ToolListHttpClient(mAct) ;
        }
        // Each call installs a new listener on the shared client. Code 1 means success; any other
        // code shows the server message instead of parsing.
        toolListHttpClient.setToolVIPHttpListener(new ToolListHttpClient.OnToolVIPListener() {

            @Override
            public void onEvent(int returnCode, String message, String jsonString, int type) {

                Log.e("NPVIPLog", "Code = " + returnCode);

                if (returnCode != 1) {
                    // The toast is posted through runOnUiThread, so it is shown from the
                    // Activity's main thread whatever thread delivers the callback.
                    mAct.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mAct, message, Toast.LENGTH_LONG).show();
                        }
                    });


                } else {
                    //http連線成功後，解析從伺服器所抓回來的json資料
                    processVIPNewsPageJsonData(jsonString, type);
                }

            }
        });
    }

    /**
     * Parses the response into a fresh npVIPDataList, ends a pending pull-to-refresh, then
     * rebuilds the list view. The type argument is passed in but not read here.
     */
    private void processVIPNewsPageJsonData(String jsonString, int type) {
        //將jsonstring進行解讀
        npVIPDataList = null;
        npVIPDataList = new ArrayList<NPVIPData>();
        try{
            JSONObject jsonObject = new JSONObject(jsonString);
            // The "Data" value is read with getString and parsed again. org.json's getString
            // returns the text of a nested array too, so this works whether the server sends the
            // array inline or as a quoted string.
            JSONArray jsonArray = new JSONArray(jsonObject.getString("Data"));

            for(int i = 0 ; i<jsonArray.length();i++){
                NPVIPData npvipData = new NPVIPData();
                npvipData.setVIPMessage(jsonArray.getJSONObject(i).getString("ServiceContent"));
                npvipData.setVIPStartTime(jsonArray.getJSONObject(i).getString("StartTime"));
                // Sort arrives as a string and goes through Integer.parseInt; a non-numeric value
                // throws and stops the loop, and the entries added before it are kept.
                npvipData.setVIPSort(Integer.parseInt(jsonArray.getJSONObject(i).getString("Sort")));

                npVIPDataList.add(npvipData);
            }


        }catch(Exception e){

            // Any parse failure is only logged. The list keeps what was parsed so far, possibly
            // nothing, and the page is still rebuilt from it below.
            Log.d("NPGameLog","Exception");
            Log.i("NPGameLog",e.toString());
        }

        // On a refresh, the spinner is stopped and the old SwipeRefreshLayout and its children are
        // removed. This keeps NewsView from stacking a second list on top of the first.
        if (isRefresh) {
            //結束Loading
            Log.d("NPGameLog", "setRefreshing(false)");
            isRefresh = false;
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.removeAllViews();
            swipeRefreshLayout = null;

            baseLodingRelativeLayout.removeAllViews();
        }
        Log.e("NPVIPLog" , "0");

        // Always runs, even after a parse failure, so the spinner is replaced by a list that may
        // be empty.
        NewsView();



    }

    /**
     * Builds the static part of the page: the root sized to the banner, a centered vertical column
     * with the header, and a weighted loading area with a spinner. The list itself is added later
     * by NewsView.
     */
    public View initMainUI(NPToolListVIPType vipType) {

        if(this.baseRelativeLayout ==null) {
            baseRelativeLayout = new RelativeLayout(mAct);
        }

        RelativeLayout.LayoutParams contentParam = new RelativeLayout.LayoutParams(bannerWidth, bannerHeight);
        baseRelativeLayout.setLayoutParams(contentParam);
        baseRelativeLayout.setBackgroundColor(Color.parseColor("#F4F4F4"));


        /***
         *   Base baseLinearLayout
         * ----------
         * |  header  |
         * |_________|
         * |   content |
         * |__________|
         */
        LinearLayout baseLinearLayout  = new LinearLayout(mAct);

        // The column is 9/10 of the page width, centered. For example, 1280 - 1280/10 = 1152 px.
        RelativeLayout.LayoutParams nplayoutParams = new RelativeLayout.LayoutParams(bannerWidth - bannerWidth / 10,
                bannerHeight);
        nplayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        baseLinearLayout.setLayoutParams(nplayoutParams);
        baseLinearLayout.setOrientation(LinearLayout.VERTICAL);


        baseRelativeLayout.addView(baseLinearLayout);

        // Header: back button and centered title
        RelativeLayout baseHeaderRelativeLayout = new RelativeLayout(mAct);
        int imgId = NPToolUtils.getIDFromDrawable(mAct, "titie");

        baseHeaderRelativeLayout.setBackgroundResource(imgId);


        RelativeLayout.LayoutParams headerTextParam = null;
        // Both branches size the header from the short side: 2/11 of it, so 720 gives 130 px.
        if (vipNewsOrientation == NP_LANDSCAPE_ORIENTATION) {
            headerTextParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, bannerHeight * 2 / 11);
        } else if (vipNewsOrientation == NP_PORTRAIT_ORIENTATION) {
            headerTextParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, bannerWidth * 2 / 11);
        }
        baseHeaderRelativeLayout.setLayoutParams(headerTextParam);
        baseLinearLayout.addView(baseHeaderRelativeLayout);


        ImageButton imgBtnAccountClose = new ImageButton(mAct);
        imgBtnAccountClose.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "btn_prev"));


        RelativeLayout.LayoutParams closebuttonParam = null;
        if (vipNewsOrientation == NP_LANDSCAPE_ORIENTATION) {
            // Square back button of 2/23 of the short side, so 720 gives 62 px. It sits at the
            // left edge and is centered vertically in the header.
            closebuttonParam = new RelativeLayout.LayoutParams(bannerHeight * 2 / 23, bannerHeight * 2 / 23);
        } else if (vipNewsOrientation == NP_PORTRAIT_ORIENTATION) {
            closebuttonParam = new RelativeLayout.LayoutParams(bannerWidth * 2 / 23, bannerWidth * 2 / 23);
        }

        closebuttonParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        closebuttonParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        imgBtnAccountClose.setLayoutParams(closebuttonParam);
        imgBtnAccountClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Action code 0 tells the owner to close the page; nothing is removed here.
                if (mlistener != null)
                    mlistener.onEvent(0, "close windows");
            }
        });
        baseHeaderRelativeLayout.addView(imgBtnAccountClose);


        TextView headeText = new TextView(mAct);
        headeText.setSingleLine(true);
        headeText.setEllipsize(TextUtils.TruncateAt.END);
        if (vipNewsOrientation == NP_LANDSCAPE_ORIENTATION) {
            headeText.setMaxWidth((bannerWidth * 2 / 3));
        } else if (vipNewsOrientation == NP_PORTRAIT_ORIENTATION) {
            headeText.setMaxWidth((bannerWidth * 2 / 3));
        }
        // A deliberately large starting size; the loop in adjustTvTextHeightSize shrinks from the
        // paint size this produces.
        headeText.setTextSize(53);

        float headTextSize = 0.0f;
        if (vipNewsOrientation == NP_LANDSCAPE_ORIENTATION) {
            // The title must fit a line height of 1/11 of the short side. For 720, the target is
            // 65 px, minus padding and a 10 px margin, so 55 px.
            headTextSize = adjustTvTextHeightSize(headeText, bannerHeight / 11, vipTitle);
        } else if (vipNewsOrientation == NP_PORTRAIT_ORIENTATION) {
            headTextSize = adjustTvTextHeightSize(headeText, bannerWidth / 11, vipTitle);
        }
        headeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, headTextSize);
        headeText.setText(vipTitle);
        headeText.setTextColor(Color.parseColor("#2E2E2E"));
        RelativeLayout.LayoutParams headerTextviewParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        headerTextviewParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        headeText.setLayoutParams(headerTextviewParam);
        baseHeaderRelativeLayout.addView(headeText);

        if (baseLodingRelativeLayout == null) {
            baseLodingRelativeLayout = new RelativeLayout(mAct);
        }

        LinearLayout.LayoutParams lodingParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Weight 1 lets the loading area take all column height left under the header.
        lodingParams.weight = 1;
        baseLodingRelativeLayout.setLayoutParams(lodingParams);
        baseLinearLayout.addView(baseLodingRelativeLayout);

        if (progressBar == null) {
            progressBar = new ProgressBar(mAct);
        }
        // A generated id lets NewsView check with findViewById whether the spinner is still
        // attached before removing it.
        progressBar.setId(View.generateViewId());
        RelativeLayout.LayoutParams progressBarParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        progressBarParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(progressBarParam);
        progressBar.setIndeterminateDrawable(mAct.getResources().getDrawable(NPToolUtils.getIDFromDrawable(mAct, "toollsit_progress_round")));
        baseLodingRelativeLayout.addView(progressBar);



        return baseRelativeLayout;
    }

    /**
     * Replaces the spinner with a SwipeRefreshLayout wrapping a ScrollView and a vertical column,
     * then adds one card per npVIPDataList entry. A new refresh layout is created on every call,
     * which is why the refresh path in processVIPNewsPageJsonData clears the old one first.
     */
    private void NewsView() {
        // The spinner is removed and dropped only on the first build. After a refresh, progressBar
        // is already null, so this block is skipped.
        if (progressBar != null && baseLodingRelativeLayout.findViewById(progressBar.getId())!=null) {
            baseLodingRelativeLayout.removeView(progressBar);
            progressBar = null;
        }


        swipeRefreshLayout = null;
        swipeRefreshLayout =  new SwipeRefreshLayout(mAct);
        LinearLayout.LayoutParams baseLodingParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        baseLodingParam.weight = 1;
        swipeRefreshLayout.setLayoutParams(baseLodingParam);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){

            @Override
            public void onRefresh() {
                //執行Refresh
                isRefresh = true;

                // Reuses the same client and listener, so the response goes back through
                // processVIPNewsPageJsonData with isRefresh already true.
                toolListHttpClient.getGameToolsVVIPNewDiscountInfo();
            }
        });
        baseLodingRelativeLayout.addView(swipeRefreshLayout);

        ScrollView vipboardScrollView = new ScrollView(mAct);
        vipboardScrollView.setVerticalScrollBarEnabled(false);
        LinearLayout.LayoutParams boardScrollViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        vipboardScrollView.setLayoutParams(boardScrollViewParams);
        swipeRefreshLayout.addView(vipboardScrollView);


        firstVIPContentLinearLayout = null;
        firstVIPContentLinearLayout = new NPChildClickableLinearLayout(mAct);
        firstVIPContentLinearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams firstVIPContentLinearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        firstVIPContentLinearLayout.setLayoutParams(firstVIPContentLinearLayoutParams);
        vipboardScrollView.addView(firstVIPContentLinearLayout);


        TextView textView = new TextView(mAct);
        textView.setTextSize(50);

        float btnVIPTextheHight = 0.0f;

        if (vipNewsOrientation == NP_LANDSCAPE_ORIENTATION) {
            // One size for every start-time label, fitted to a fixed two-character sample in 1/14
            // of the short side. For 720, that is 51 px before padding and margin.
            btnVIPTextheHight = NPToolUtils.adjustTvTextHeightSize(textView, bannerHeight / 14, "猜猜");
        } else if (vipNewsOrientation == NP_PORTRAIT_ORIENTATION) {
            btnVIPTextheHight = NPToolUtils.adjustTvTextHeightSize(textView, bannerWidth / 14, "猜猜");
        }

        Log.e("NPVIPLog" , "npVIPDataList.size = " + npVIPDataList.size());
        int childIndex = 0;
        for(NPVIPData childDataBean : npVIPDataList){
            LinearLayout vipMessageLinearLayout = new LinearLayout(mAct);
            vipMessageLinearLayout.setOrientation(LinearLayout.VERTICAL);
            vipMessageLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
            vipMessageLinearLayout.setBackgroundResource(NPUtil.getIDFromDrawable(mAct, "np_toollist_vip_border"));

            // The tag is the card's zero-based position in npVIPDataList.
            vipMessageLinearLayout.setTag(childIndex);
            childIndex += 1;
            LinearLayout.LayoutParams vipMessageLinearLayoutParam;

            if (vipNewsOrientation == NP_LANDSCAPE_ORIENTATION) {
                vipMessageLinearLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Padding and margins are fractions of the long side in both branches. For 1280:
                // 21 px on the sides and bottom, 26 px on top, and a 16 px margin above and below.
                vipMessageLinearLayout.setPadding(bannerWidth / 60,bannerWidth / 48,bannerWidth / 60,bannerWidth / 60);
                vipMessageLinearLayoutParam.setMargins(0,bannerWidth/80,0,bannerWidth/80);
            } else if (vipNewsOrientation == NP_PORTRAIT_ORIENTATION) {
                vipMessageLinearLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                vipMessageLinearLayout.setPadding(bannerHeight / 60,bannerHeight / 48,bannerHeight / 60,bannerHeight / 60);
                vipMessageLinearLayoutParam.setMargins(0,bannerHeight/80,0,bannerHeight/80);
            } else{
                vipMessageLinearLayoutParam = null;
            }
            vipMessageLinearLayout.setLayoutParams(vipMessageLinearLayoutParam);




            WebView vipMessageTextView = new WebView(mAct);

            // A color of 0 makes the WebView transparent, so the card's border drawable shows
            // behind the HTML. Turning off focus keeps the WebView from taking focus inside the
            // scroll list.
            vipMessageTextView.setBackgroundColor(0);
            vipMessageTextView.setFocusable(false);

            LinearLayout.LayoutParams vipMessageTextViewParam;
            vipMessageTextViewParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            vipMessageTextView.setLayoutParams(vipMessageTextViewParam);


            WebSettings webSettings = vipMessageTextView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            // ServiceContent is treated as an HTML fragment, loaded with a null base URL and
            // rendered with JavaScript enabled.
            vipMessageTextView.loadDataWithBaseURL(null, childDataBean.getVIPMessage(), "text/html", "utf-8", null);

            vipMessageLinearLayout.addView(vipMessageTextView);

            RelativeLayout startTimeRelativeLayout = new RelativeLayout(mAct);
            LinearLayout.LayoutParams startTimeRelativeLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            startTimeRelativeLayout.setLayoutParams(startTimeRelativeLayoutParam);

            vipMessageLinearLayout.addView(startTimeRelativeLayout);

            TextView startTimeTextView = new TextView(mAct);
            // Every start-time label shares the size computed once before the loop.
            float startTimevipTextheHight = btnVIPTextheHight;

            startTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, startTimevipTextheHight);
            startTimeTextView.setText(childDataBean.getVIPStartTime());



            RelativeLayout.LayoutParams startTimeTextViewLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The start time is pinned to the card's right edge inside a full-width row.
            startTimeTextViewLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            startTimeTextView.setLayoutParams(startTimeTextViewLayoutParam);
            startTimeRelativeLayout.addView(startTimeTextView);


            firstVIPContentLinearLayout.addView(vipMessageLinearLayout);

        }



    }


    /**
     * adjust text size
     */
    public static void adjustTvTextWidthSize(TextView textView, int drawableWidth, String titleString) {

        // Shrinks the text in 2 px steps until the whole string fits the drawable width less
        // padding and a 10 px margin, then applies the size in pixels. If no room is left, the
        // TextView is left unchanged.
        int textViewWidth = drawableWidth - textView.getPaddingLeft() - textView.getPaddingRight() - 10;
        if (textViewWidth <= 0)
            return;

        TextPaint textPaint = new TextPaint(textView.getPaint());
        float testSize = textPaint.getTextSize();

        while (textPaint.measureText(titleString) > textViewWidth) {
            testSize -= 2;
            textPaint.setTextSize(testSize);
        }

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, testSize);
    }


    /**
     * Works like adjustTvTextWidthSize but fits the font's ascent-to-descent height, and returns
     * the size instead of applying it. The caller must call setTextSize with COMPLEX_UNIT_PX.
     */
    public static float adjustTvTextHeightSize(TextView textView, int drawableHeight, String titleString) {

        int textViewHeight = drawableHeight - textView.getPaddingTop() - textView.getPaddingBottom() - 10;
        if (textViewHeight <= 0) {
            // Fallback of 20 px when padding and the 10 px margin use up the whole height.
            return 20.0f;
        }

        TextPaint textPaint = new TextPaint(textView.getPaint());
        float testSize = textPaint.getTextSize();

        // Each pass lowers the size by 2 px. For example, a 60 px paint whose line height exceeds
        // a 55 px target steps to 58, 56 and so on until the metrics fit.
        while ((textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent) > textViewHeight) {
            testSize -= 2;
            textPaint.setTextSize(testSize);
        }

        return testSize;

    }



    /**
     * Callback to the page's owner; the back button is the only sender shown here.
     */
    public interface OnNewsWindowsStateListener {
        /**
         * 0 close windows
         *
         * @param action
         * @param message
         */
        public void onEvent(int action, String message);
    }

}
