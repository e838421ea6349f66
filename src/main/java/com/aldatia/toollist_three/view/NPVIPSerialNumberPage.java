/*
 * Builds a fixed-size Android page that fetches a list of VIP serial-number entries over HTTP and
 * shows them as tappable rows, each of which opens a web page on top of the list.
 * createSerialNumberView installs the HTTP listener, sends the GetVIPGiftListInfo request and
 * returns the layout from initMainUI: a title bar, a back button and a spinner in the loading
 * area. When a reply with code 1 arrives, processVIPMainPageJsonData replaces npVIPDataList, and
 * SerialNumberView swaps the spinner for a header row and a pull-to-refresh list. A refresh sends
 * the same request again and rebuilds the list from scratch. Sizes are fractions of the banner
 * sides given to the constructor, and closing is reported through listeners with code 0.
 */
package com.aldatia.toollist_three.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.aldatia.auth.util.NPUtil;
import com.aldatia.toollist_three.data.NPVIPData;
import com.aldatia.toollist_three.tool.NPChildClickableLinearLayout;
import com.aldatia.toollist_three.tool.NPToolListVIPType;
import com.aldatia.toollist_three.tool.NPToolUtils;
import com.aldatia.toollist_three.tool.ToolListCommandType;
import com.aldatia.toollist_three.tool.ToolListHttpClient;
import com.aldatia.vip_three.NPVIPProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NPVIPSerialNumberPage {

    /**
     * Orientation codes passed to the constructor. Title and back-button layout params are built
     * only for these two values, so callers must pass one of them.
     */
    public static int NP_LANDSCAPE_ORIENTATION = 2;//橫向
    public static int NP_PORTRAIT_ORIENTATION = 1;//豎向
    private static int DefaultScreenOrientation = NP_LANDSCAPE_ORIENTATION;

    /**
     * 用於接收進入的序號對象是用哪個方向
     */
    private int vipSerialNumberOrientation = -1;

    /**
     * 默认顯示高度
     */
    private float titleTextHeight = 0f;
    private float qTextHeight = 0f;
    private float btnTextHeight = 0f;

    /**
     * 主視圖
     */
    private RelativeLayout baseRelativeLayout = null;
    private ToolListHttpClient toolListHttpClient = null;
    private String vipTitle = "";//頭部顯示的VIP標題
    /**
     * Receives code 0 with "close windows" when the back button is tapped. If it is null, the tap
     * does nothing.
     */
    private OnSerialNumberListener mlistener = null;
    /**
     * Weighted area under the title bar. It holds the spinner until data arrives, then the list
     * built by SerialNumberView, and it is emptied before each rebuild on refresh.
     */
    private RelativeLayout baseLodingRelativeLayout = null;
    private ProgressBar progressBar = null;
    // 刷新攔
    private SwipeRefreshLayout swipeRefreshLayout = null;

    /**
     * Set by pull-to-refresh and read when the next reply arrives, to decide whether the old list
     * must be torn down. SerialNumberView clears it again.
     */
    private boolean isRefresh = false;

    /**
     * VIP展開的內容
     */
    private NPChildClickableLinearLayout firstVIPContentLinearLayout = null;
    /**
     * VIP序號列表資料
     */
    private List<NPVIPData> npVIPDataList = null;
    /**
     * Http連接
     */
    private ToolListHttpClient npvipHttpClient = null;
    /**
     * Dismissed on every HTTP reply, when non-null and showing, before the reply code is checked.
     */
    private NPVIPProgressDialog vipProgressDialog = null;
    /**
     * Page size in pixels, derived in the constructor from the two banner sides according to
     * orientation.
     */
    private int bannerWidth;
    private int bannerHeight;
    /**
     * Raw banner sides as passed in. Row height, divider width and arrow size read the short side,
     * and margins read the long side, so these do not swap with orientation.
     */
    private int bannershortside = -1;
    private int bannerlongside = -1;
    private Activity mAct;
    /**
     * Root view returned to the caller. Web page overlays are added on top of the list here and
     * removed when they report close.
     */
    private FrameLayout baseFragmentLayout = null;

    /**
     * VIP的web頁面
     */
    private NPVIPWebViewPage npVIPWebViewPage = null;
    /**
     * The overlay currently shown. Each row tap replaces it, and the close callback removes this
     * view from the root frame.
     */
    private View vipWebViewView = null;

    /**
     * Labels for the two header columns, drawn above the title column and the message column.
     */
    private String subText1 = "";
    private String subText2 = "";

    /**
     * Portrait gives a tall page (width = short side, height = long side); any other value,
     * landscape included, gives a wide one. Example: sides 720 and 1280 in landscape give a
     * 1280×720 page.
     */
    public NPVIPSerialNumberPage(@NonNull Activity mAct, int vipSerialNumberOrientation, int bannershortside, int bannerlongside, String vipTitle, String subText1, String subText2, OnSerialNumberListener mlistener) {
        this.mAct = mAct;
        this.vipSerialNumberOrientation = vipSerialNumberOrientation;
        this.mlistener = mlistener;
        this.vipTitle = vipTitle;
        this.bannershortside = bannershortside;
        this.bannerlongside = bannerlongside;
        this.subText1 = subText1;
        this.subText2 = subText2;
        if (this.vipSerialNumberOrientation == NP_PORTRAIT_ORIENTATION) {
            bannerWidth = bannershortside;
            bannerHeight = bannerlongside;
        } else {
            bannerWidth = bannerlongside;
            bannerHeight = bannershortside;
        }

    }

    /**
     * The reply handler writes into the loading area that initMainUI builds, so the reply must be
     * delivered after this method has returned the layout.
     */
    public View createSerialNumberView() {

        createVIPNewsHttpClient();

        // The request goes out before the UI exists. Its result reaches the page only through the
        // listener installed just above.
        npvipHttpClient.toolListHttpConnection(mAct, ToolListCommandType.GetVIPGiftListInfo, -1, "");
        return initMainUI(NPToolListVIPType.VIP_SERIAL_NUMBER);
    }

    /**
     * 啟動VIP頁面HTTP連接器
     */
    private void createVIPNewsHttpClient() {
        Log.e("", "createVIPHttpClient");
        //創建VIP頁面Http Client
        if (npvipHttpClient == null) {
            npvipHttpClient = new ToolListHttpClient(mAct);
        }

        //設置它的返回接口
        npvipHttpClient.setToolVIPHttpListener(new ToolListHttpClient.OnToolVIPListener() {
            @Override
            public void onEvent(int iCode, String iCodeMessage, String jsonData, int CmdFlag) {

                Log.e("NPVIPLog", "Code = " + iCode);
                //判断是否需要关闭Dialog
                if (vipProgressDialog != null) {
                    if (vipProgressDialog.isShowing()) {
                        vipProgressDialog.dismiss();
                    }
                }
                // Only code 1 with the gift-list command flag is acted on. Any other code, or a
                // reply for another command, leaves the page unchanged, so the spinner or the
                // refresh animation stays in place.
                switch (iCode) {
                    case 1:
                        //接收返回的数据
                        if (CmdFlag == ToolListCommandType.GetVIPGiftListInfo.getIntValue()) {//序號
                            processVIPMainPageJsonData(jsonData, CmdFlag);
                        }
                        break;
                    default:
                        Log.d("", "callback code default");
                        break;
                }
            }
        });

    }

    /**
     * 解析序號列表的JSON數據,並重新建立序號列表的顯示
     *
     * @param jsonData
     * @param CmdFlag
     */
    private void processVIPMainPageJsonData(String jsonData, int CmdFlag) {

        //要清空數據
        npVIPDataList = null;
        // A fresh list is built for each reply, so rows from an earlier load never mix with the
        // new ones.
        npVIPDataList = new ArrayList<>();
        try {
            JSONObject jsobj = new JSONObject(jsonData);
            // getString returns the text form of the value, which JSONArray then parses, so Data
            // may be a nested array or a string holding one.
            JSONArray data = new JSONArray(jsobj.getString("Data"));
            for (int i = 0; i < data.length(); i++) {
                NPVIPData npVIPData = new NPVIPData();
                // A missing key or bad element throws and ends the loop. Entries parsed before it
                // stay in the list, and the page is still drawn, possibly empty.
                npVIPData.setVIPTitle(data.getJSONObject(i).getString("Title"));
                npVIPData.setVIPMessage(data.getJSONObject(i).getString("Description"));
                npVIPData.setVIPUrl(data.getJSONObject(i).getString("Url"));
                npVIPDataList.add(npVIPData);
            }
        } catch (Exception e) {
            Log.d("", "Exception");
            Log.i("", e.toString());
        }

        //要清空數據
        if (isRefresh) {
            // On a refresh reply the old list is torn down first: the refresh animation stops and
            // the old refresh layout is emptied.
            Log.d("", "setRefreshing(false)");
            swipeRefreshLayout.setRefreshing(false);//取消動畫
            swipeRefreshLayout.removeAllViews();
            // Nulling the field makes SerialNumberView create a new SwipeRefreshLayout rather than
            // reuse the emptied one.
            swipeRefreshLayout = null;
            // Removes the old list container, so the rebuilt list is not stacked on top of it.
            baseLodingRelativeLayout.removeAllViews();
            if (firstVIPContentLinearLayout != null) {
                firstVIPContentLinearLayout.setChildClickable(true);
            }
        }

        //根據數據開始創建新的顯示出來
        SerialNumberView();
    }

    /**
     * 初始化前端UI
     *
     * @return 頁面的根視圖
     */
    public View initMainUI(NPToolListVIPType npToolListVIPType) {
        // Containers are created lazily and kept in fields, so the later HTTP reply can fill the
        // loading area and the row taps can add overlays to the root.
        if (baseFragmentLayout == null) {
            baseFragmentLayout = new FrameLayout(mAct);
        }
        // The root frame and its background layout both take the full page size; for example,
        // 1280×720 in landscape.
        FrameLayout.LayoutParams fragmentParams = new FrameLayout.LayoutParams(bannerWidth, bannerHeight);
        baseFragmentLayout.setLayoutParams(fragmentParams);

        if (baseRelativeLayout == null) {
            baseRelativeLayout = new RelativeLayout(mAct);
        }
        RelativeLayout.LayoutParams rly = new RelativeLayout.LayoutParams(bannerWidth, bannerHeight);
        baseRelativeLayout.setLayoutParams(rly);
        baseRelativeLayout.setBackgroundColor(Color.parseColor("#F4F4F4"));
        baseFragmentLayout.addView(baseRelativeLayout);

        LinearLayout base_lly = new LinearLayout(mAct);
        // The content column is centred and takes 90% of the page width; for example, 1280 − 128 =
        // 1152 px.
        RelativeLayout.LayoutParams base_lly_params = new RelativeLayout.LayoutParams(bannerWidth - (bannerWidth / 10), bannerHeight);
        base_lly_params.addRule(RelativeLayout.CENTER_IN_PARENT);
        base_lly.setLayoutParams(base_lly_params);
        base_lly.setOrientation(LinearLayout.VERTICAL);
        baseRelativeLayout.addView(base_lly);

        RelativeLayout titleRelativeLay = new RelativeLayout(mAct);
        int titeleRes_id = NPToolUtils.getIDFromDrawable(mAct, "titie");
        titleRelativeLay.setBackgroundResource(titeleRes_id);
        RelativeLayout.LayoutParams title_params = null;
        // Both branches resolve to the short side × 2/11, because bannerHeight is the short side
        // in landscape and bannerWidth is the short side in portrait. For 720 this gives 130 px.
        if (this.vipSerialNumberOrientation == NP_LANDSCAPE_ORIENTATION) {
            title_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight * 2 / 11);
        } else if (this.vipSerialNumberOrientation == NP_PORTRAIT_ORIENTATION) {
            title_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerWidth * 2 / 11);
        }


        titleRelativeLay.setLayoutParams(title_params);
        base_lly.addView(titleRelativeLay);

        //返回鍵
        RelativeLayout.LayoutParams returnBtn_params = null;
        ImageButton returnBtn = new ImageButton(mAct);
        int returnBtnRes_id = NPToolUtils.getIDFromDrawable(mAct, "btn_prev");
        returnBtn.setBackgroundResource(returnBtnRes_id);
        if (this.vipSerialNumberOrientation == NP_LANDSCAPE_ORIENTATION) {
            // The button is a square of short side × 2/23, which is 62 px for 720. It is pinned to
            // the left edge and centred vertically in the title bar.
            returnBtn_params = new RelativeLayout.LayoutParams((bannerHeight * 2) / 23, (bannerHeight * 2) / 23);
        } else if (this.vipSerialNumberOrientation == NP_PORTRAIT_ORIENTATION) {
            returnBtn_params = new RelativeLayout.LayoutParams((bannerWidth * 2) / 23, (bannerWidth * 2) / 23);
        }

        returnBtn_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        returnBtn_params.addRule(RelativeLayout.CENTER_IN_PARENT);
        returnBtn.setLayoutParams(returnBtn_params);
        // A back tap reports code 0 to the page listener and leaves removal of this view to it.
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mlistener != null) {
                    mlistener.onEvent(0, "close windows");
                }
            }
        });
        titleRelativeLay.addView(returnBtn);

        //顯示標題信息
        RelativeLayout.LayoutParams titleVipTv_params = null;
        float titleFontSize = 0;
        TextView titleVipTv = new TextView(mAct);
        titleVipTv.setSingleLine(true);
        titleVipTv.setEllipsize(TextUtils.TruncateAt.END);
        // The title is capped at two thirds of the page width (853 px for 1280) and ellipsized on
        // one line.
        if (this.vipSerialNumberOrientation == NP_LANDSCAPE_ORIENTATION) {
            titleVipTv.setMaxWidth((bannerWidth * 2) / 3);
        } else if (this.vipSerialNumberOrientation == NP_PORTRAIT_ORIENTATION) {
            titleVipTv.setMaxWidth((bannerWidth * 2) / 3);
        }

        // Starts from 53 sp. adjustTvTextHeightSize then lowers the size in 2 px steps until the
        // font height fits within short side/11 less the padding and 10 px. For 720 with zero
        // padding, that is 65 − 10 = 55 px.
        titleVipTv.setTextSize(53);
        if (this.vipSerialNumberOrientation == NP_LANDSCAPE_ORIENTATION) {
            titleFontSize = adjustTvTextHeightSize(titleVipTv, bannerHeight / 11, vipTitle);
        } else if (this.vipSerialNumberOrientation == NP_PORTRAIT_ORIENTATION) {
            titleFontSize = adjustTvTextHeightSize(titleVipTv, bannerWidth / 11, vipTitle);
        }
        // The fitted size is in pixels, so it is applied with COMPLEX_UNIT_PX, replacing the 53 sp
        // start.
        titleVipTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleFontSize);
        titleVipTv.setText(vipTitle);
        titleVipTv.setTextColor(Color.parseColor("#2E2E2E"));
        titleVipTv_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleVipTv_params.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleVipTv.setLayoutParams(titleVipTv_params);
        titleRelativeLay.addView(titleVipTv);

        if (baseLodingRelativeLayout == null) {
            baseLodingRelativeLayout = new RelativeLayout(mAct);
        }
        LinearLayout.LayoutParams relatLay = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Weight 1 lets the loading area fill whatever height is left under the title bar.
        relatLay.weight = 1;
        baseLodingRelativeLayout.setLayoutParams(relatLay);
        base_lly.addView(baseLodingRelativeLayout);

        if (progressBar == null) {
            progressBar = new ProgressBar(mAct);
        }
        // The generated id lets SerialNumberView check with findViewById that the spinner is still
        // a child before removing it.
        progressBar.setId(progressBar.generateViewId());
        RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(progressBarParams);
        progressBar.setIndeterminateDrawable(mAct.getResources().getDrawable(NPToolUtils.getIDFromDrawable(mAct, "toollsit_progress_round")));
        baseLodingRelativeLayout.addView(progressBar);
        return baseFragmentLayout;
    }

    /**
     * 顯示序號
     */
    private void SerialNumberView() {
        // The spinner is removed only on the first reply. After that progressBar is null and this
        // step is skipped.
        if (progressBar != null) {
            if (baseLodingRelativeLayout.findViewById(progressBar.getId()) != null) {
                baseLodingRelativeLayout.removeView(progressBar);
                progressBar = null;
            }
        }


        LinearLayout.LayoutParams linearlayoutParams;
        // Cleared here, so a later reply counts as a refresh only if the user pulls again.
        isRefresh = false;
        //線性佈局，包含上方的欄位標題列和下方可下拉刷新的序號列表
        LinearLayout middle_line_lay = new LinearLayout(mAct);
        middle_line_lay.setOrientation(LinearLayout.VERTICAL);
        middle_line_lay.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        baseLodingRelativeLayout.addView(middle_line_lay);

        LinearLayout content_lay = new LinearLayout(mAct);
        content_lay.setOrientation(LinearLayout.HORIZONTAL);
        linearlayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Both branches pad by the long side/48, which is 26 px for 1280.
        if (this.vipSerialNumberOrientation == NP_LANDSCAPE_ORIENTATION) {
            content_lay.setPadding(0, bannerWidth / 48, 0, bannerWidth / 48);
        } else if (this.vipSerialNumberOrientation == NP_PORTRAIT_ORIENTATION) {
            content_lay.setPadding(0, bannerHeight / 48, 0, bannerHeight / 48);
        }
        content_lay.setLayoutParams(linearlayoutParams);
        middle_line_lay.addView(content_lay);

        //去計算比例顯示出來
        TextView adjusttextView = new TextView(mAct);
        adjusttextView.setTextSize(50);
        float fontSize = 0;
        // One font size, used for the header and for every row, is fitted to the first entry's
        // title, or to "" when the list is empty. Both branches pass the short side/14 (51 for
        // 720), and the result is applied in px.
        String sampleTitle = npVIPDataList.isEmpty() ? "" : npVIPDataList.get(0).getVIPTitle();
        if (this.vipSerialNumberOrientation == NP_LANDSCAPE_ORIENTATION) {
            fontSize = NPToolUtils.adjustTvTextHeightSize(adjusttextView, bannerHeight / 14, sampleTitle);
        } else if (this.vipSerialNumberOrientation == NP_PORTRAIT_ORIENTATION) {
            fontSize = NPToolUtils.adjustTvTextHeightSize(adjusttextView, bannerWidth / 14, sampleTitle);
        }


        TextView titleTv = new TextView(mAct);
        // The first header column is a third of the page width, matching the title column of each
        // row. The second column takes the rest through weight 1.
        linearlayoutParams = new LinearLayout.LayoutParams(bannerWidth / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleTv.setText(subText1);
        titleTv.setTextColor(Color.parseColor("#5B5B5B"));
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        titleTv.setGravity(Gravity.CENTER);
        titleTv.setLayoutParams(linearlayoutParams);
        content_lay.addView(titleTv);

        TextView titleTv2 = new TextView(mAct);
        linearlayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearlayoutParams.weight = 1;
        titleTv2.setLayoutParams(linearlayoutParams);
        titleTv2.setText(subText2);
        titleTv2.setTextColor(Color.parseColor("#5B5B5B"));
        titleTv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        titleTv2.setGravity(Gravity.CENTER);
        content_lay.addView(titleTv2);

        // Created when null: on the first load, or after a refresh reply has nulled it.
        if (swipeRefreshLayout == null) {
            swipeRefreshLayout = new SwipeRefreshLayout(mAct);
        }
        linearlayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linearlayoutParams.weight = 1;
        swipeRefreshLayout.setLayoutParams(linearlayoutParams);
        // Pulling sets isRefresh and resends the same request. The reply handler then tears down
        // this layout and rebuilds the list.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                npvipHttpClient.toolListHttpConnection(mAct, ToolListCommandType.GetVIPGiftListInfo, -1, "");
            }
        });
        middle_line_lay.addView(swipeRefreshLayout);

        // The ScrollView is the single child that the refresh layout wraps, and it holds the
        // column of rows.
        ScrollView scrollView = new ScrollView(mAct);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        swipeRefreshLayout.addView(scrollView);

        firstVIPContentLinearLayout = null;
        firstVIPContentLinearLayout = new NPChildClickableLinearLayout(mAct);
        // Splitting is off, so a multi-finger touch goes only to the row under the first finger
        // and two rows cannot open at once.
        firstVIPContentLinearLayout.setMotionEventSplittingEnabled(false);
        firstVIPContentLinearLayout.setOrientation(LinearLayout.VERTICAL);
        linearlayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        firstVIPContentLinearLayout.setLayoutParams(linearlayoutParams);
        scrollView.addView(firstVIPContentLinearLayout);

        int index_count = 0;
        for (NPVIPData vipNewsData : npVIPDataList) {
            LinearLayout vipitem_lay = new LinearLayout(mAct);
            vipitem_lay.setOrientation(LinearLayout.HORIZONTAL);
            vipitem_lay.setGravity(Gravity.CENTER_VERTICAL);
            vipitem_lay.setBackground(mAct.getResources().getDrawable(NPUtil.getIDFromDrawable(mAct, "np_vip_gift_item")));
            vipitem_lay.setClickable(true);
            // The tag is the row's position in npVIPDataList, which the click listener uses to
            // find its URL. Tags and list stay in step because both are rebuilt on each reply.
            vipitem_lay.setTag(index_count);
            index_count++;
            vipitem_lay.setOnClickListener(onVIPItemClickListener);
            if (this.vipSerialNumberOrientation == NP_LANDSCAPE_ORIENTATION) {
                // Row height is the short side/5 in both branches (144 px for 720). Padding and
                // bottom margin are the long side/60, because bannerWidth is the long side in
                // landscape and bannerHeight is the long side in portrait (21 px for 1280).
                linearlayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannershortside / 5);
                vipitem_lay.setPadding(bannerWidth / 60, bannerWidth / 60, bannerWidth / 60, bannerWidth / 60);
                linearlayoutParams.setMargins(0, 0, 0, bannerWidth / 60);
            } else if (this.vipSerialNumberOrientation == NP_PORTRAIT_ORIENTATION) {
                linearlayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannershortside / 5);
                vipitem_lay.setPadding(bannerHeight / 60, bannerHeight / 60, bannerHeight / 60, bannerHeight / 60);
                linearlayoutParams.setMargins(0, 0, 0, bannerHeight / 60);
            } else {
                linearlayoutParams = null;
            }
            vipitem_lay.setLayoutParams(linearlayoutParams);

            TextView tipTitleTextView = new TextView(mAct);
            tipTitleTextView.setSingleLine(true);
            tipTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
            tipTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            if (this.vipSerialNumberOrientation == NP_LANDSCAPE_ORIENTATION) {
                tipTitleTextView.setMaxWidth((bannerWidth * 2) / 3);
            } else if (this.vipSerialNumberOrientation == NP_PORTRAIT_ORIENTATION) {
                tipTitleTextView.setMaxWidth((bannerWidth * 2) / 3);
            }

            // The title column is a third of the page width, so it lines up with the first header
            // column.
            linearlayoutParams = new LinearLayout.LayoutParams(bannerWidth / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
            tipTitleTextView.setLayoutParams(linearlayoutParams);

            tipTitleTextView.setText(vipNewsData.getVIPTitle());
            tipTitleTextView.setTextColor(Color.parseColor("#5B5B5B"));
            vipitem_lay.addView(tipTitleTextView);

            View viewLine = new View(mAct);
            // The divider is the short side/250 wide (2 px for 720) and spans the row height, with
            // a long side/60 gap before it.
            linearlayoutParams = new LinearLayout.LayoutParams(bannershortside / 250, ViewGroup.LayoutParams.MATCH_PARENT);
            linearlayoutParams.setMargins(bannerlongside / 60, 0, 0, 0);
            viewLine.setBackgroundColor(Color.parseColor("#2E2E2E"));
            viewLine.setLayoutParams(linearlayoutParams);
            vipitem_lay.addView(viewLine);


            TextView vipMessageTextView = new TextView(mAct);
            // The message shows up to two lines and takes the remaining width through weight 1.
            vipMessageTextView.setMaxLines(2);
            vipMessageTextView.setEllipsize(TextUtils.TruncateAt.END);
            vipMessageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            if (this.vipSerialNumberOrientation == NP_LANDSCAPE_ORIENTATION) {
                vipMessageTextView.setMaxWidth((bannerWidth * 2) / 3);
            } else if (this.vipSerialNumberOrientation == NP_PORTRAIT_ORIENTATION) {
                vipMessageTextView.setMaxWidth((bannerWidth * 2) / 3);
            }

            linearlayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            linearlayoutParams.setMargins(bannerlongside / 60, 0, 0, 0);
            linearlayoutParams.weight = 1;
            vipMessageTextView.setLayoutParams(linearlayoutParams);

            vipMessageTextView.setText(vipNewsData.getVIPMessage());
            vipMessageTextView.setTextColor(Color.parseColor("#5B5B5B"));
            vipitem_lay.addView(vipMessageTextView);

            ImageView arrowImageView = new ImageView(mAct);
            if (this.vipSerialNumberOrientation == NP_LANDSCAPE_ORIENTATION) {
                // The arrow's height is the short side/13 and its width scales by 100/177,
                // dividing first: 720/13 = 55, then 55 × 100 / 177 = 31 px.
                linearlayoutParams = new LinearLayout.LayoutParams((bannershortside / 13) * 100 / 177, bannershortside / 13);
            } else if (this.vipSerialNumberOrientation == NP_PORTRAIT_ORIENTATION) {
                linearlayoutParams = new LinearLayout.LayoutParams((bannershortside / 13) * 100 / 177, bannershortside / 13);
            } else {
                linearlayoutParams = null;
            }
            linearlayoutParams.setMargins(bannerlongside / 60, 0, 0, 0);
            arrowImageView.setLayoutParams(linearlayoutParams);
            // A bitmap is decoded separately for every row.
            Bitmap bitmap = BitmapFactory.decodeResource(mAct.getResources(), NPToolUtils.getIDFromDrawable(mAct, "arrow_1"));
            arrowImageView.setImageBitmap(bitmap);
            vipitem_lay.addView(arrowImageView);

            firstVIPContentLinearLayout.addView(vipitem_lay);
        }
    }

    /**
     * 調整文字寬度去做顯示的中介判斷
     *
     * @param textView
     */
    public static void adjustTvTextWidthSize(final TextView textView, int originwidth, String str) {
        // The available width is originwidth less the horizontal padding and a 10 px margin. When
        // nothing is left, the method returns without changing the view.
        int avaiWidth = originwidth - textView.getPaddingLeft() - textView.getPaddingRight() - 10;
        if (avaiWidth <= 0) {
            return;
        }

        // Measures on a copy of the view's paint, so trying smaller sizes does not touch the view
        // until the final size is set.
        TextPaint textPaintClone = new TextPaint(textView.getPaint());
        float trySize = textPaintClone.getTextSize();
        // Example: originwidth 400 with zero padding leaves 390. Starting at 60 px, each pass
        // subtracts 2 until the measured width is 390 or less. An empty string measures 0, so it
        // keeps the start size.
        while (textPaintClone.measureText(str) > avaiWidth) {
            trySize -= 2;
            textPaintClone.setTextSize(trySize);
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
        return;
    }

    /**
     * 調整文字高度的自適應去做顯示出來
     *
     * @param textView
     * @return 適合指定高度的文字大小(px)
     */
    public static float adjustTvTextHeightSize(final TextView textView, int originHeight, String str) {
        // Returns a fixed 20 px when padding and the 10 px margin leave no room.
        int avaiHeight = originHeight - textView.getPaddingTop() - textView.getPaddingBottom() - 10;
        if (avaiHeight <= 0) {
            return 20f;
        }

        TextPaint textPaintClone = new TextPaint(textView.getPaint());

        float trySize = textPaintClone.getTextSize();
        // The height from ascent to descent depends only on the paint's size and typeface, so the
        // result is the same for any str. Each pass lowers the size by 2 px until that height is
        // at most avaiHeight.
        while (textPaintClone.getFontMetrics().descent - textPaintClone.getFontMetrics().ascent > avaiHeight) {
            trySize -= 2;
            textPaintClone.setTextSize(trySize);
        }

        return trySize;
    }

    /**
     * VIP 頁面點選展開的訊息
     */
    private View.OnClickListener onVIPItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Row clicks are turned off while the web page is open, and turned back on when it
            // reports code 0.
            firstVIPContentLinearLayout.setChildClickable(false);
            // The tag holds the row's position, which indexes npVIPDataList to get this entry's
            // URL.
            final int tag = (int) v.getTag();
            final String webUrl = npVIPDataList.get(tag).getVIPUrl();

            // A new web page is built on each tap, with the same orientation, sides and title as
            // this page.
            npVIPWebViewPage = new NPVIPWebViewPage(mAct, vipSerialNumberOrientation, bannershortside, bannerlongside, vipTitle, webUrl, new NPVIPWebViewPage.OnWebViewListener() {
                @Override
                public void onEvent(int webcode, String webmessage) {
                    // Only code 0 closes the overlay. Any other code leaves it shown and the rows
                    // unclickable.
                    if (webcode == 0) {
                        baseFragmentLayout.removeView(vipWebViewView);
                        firstVIPContentLinearLayout.setChildClickable(true);
                    }
                }
            });
            vipWebViewView = npVIPWebViewPage.createWebViewView();
            // Added to the root frame after the list, so it covers the whole page.
            baseFragmentLayout.addView(vipWebViewView);

        }
    };

    /**
     * Reports page events to the caller. In this page, code 0 means the back button was tapped.
     */
    public interface OnSerialNumberListener {
        public void onEvent(int code, String message);
    }
}
