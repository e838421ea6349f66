/*
 * Builds a fixed-size page with a title bar and back button above an embedded web view that loads
 * a given address. The constructor stores the banner sides and orientation and maps them onto
 * width and height. initMainUI then creates or reuses the root layout and web view, lays out the
 * title and content areas, and starts loading the page. The shared client keeps every navigation
 * inside the same web view, and the back button reports event 0 to the listener. The static
 * helpers shrink a TextView's font in 2px steps until the text fits a width or a height.
 */
package com.aldatia.toollist_three.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldatia.toollist_three.data.NPVIPData;
import com.aldatia.toollist_three.tool.NPChildClickableLinearLayout;
import com.aldatia.toollist_three.tool.NPToolListVIPType;
import com.aldatia.toollist_three.tool.NPToolUtils;
import com.aldatia.toollist_three.tool.ToolListHttpClient;
import com.aldatia.vip_three.NPVIPProgressDialog;

import java.util.List;

public class NPVIPWebViewPage {

    public static interface OnWebViewListener {

        void onEvent(int eventType, String eventReport);
    }
    /**
     * Orientation codes compared against the constructor argument; portrait makes the short side
     * the width, and any other value makes the long side the width.
     */
    public static int NP_LANDSCAPE_ORIENTATION = 2;
    public static int NP_PORTRAIT_ORIENTATION = 1;
    private static int DefaultScreenOrientation = NP_LANDSCAPE_ORIENTATION;
    /**
     * Holds -1 only until the constructor replaces it with the caller's orientation.
     */
    private int vipWebViewOrientation = -1;
    private Activity mAct = null;
    private float titleTextHeight = 0;

    private float qTextHeight = 0;
    private float btnTextHeight = 0;
    private RelativeLayout baseRelativeLayout = null;
    private ToolListHttpClient toolListHttpClient = null;
    private String vipTitle = "";
    private OnWebViewListener mlistener = null;
    private RelativeLayout baseLodingRelativeLayout = null;

    private ProgressBar progressBar = null;
    private SwipeRefreshLayout swipeRefreshLayout = null;
    private boolean isRefresh = false;
    private NPChildClickableLinearLayout firstVIPContentLinearLayout = null;
    private List<NPVIPData> npVIPDataList = null;
    private ToolListHttpClient npvipHttpClient = null;
    private NPVIPProgressDialog vipProgressDialog = null;
    private int bannerWidth;
    private int bannerHeight;
    /**
     * Side lengths used directly as layout sizes in pixels; the constructor derives bannerWidth
     * and bannerHeight from them.
     */
    private int bannershortside = -1;
    private int bannerlongside = -1;
    /**
     * Created lazily and kept in the field, so repeated initMainUI calls reuse the same web view
     * instance.
     */
    private WebView mWebView  = null;
    private String vipWebViewUrl = "";

    /**
     * The listener, title and url are stored as given. For example, portrait with sides 720 and
     * 1280 gives a 720x1280 banner, and landscape gives 1280x720.
     */
    public NPVIPWebViewPage(@NonNull Activity act, int orientation, int mbannershortside, int mbannerlongside, String title, String url, OnWebViewListener listener) {
        mAct = act;
        vipWebViewOrientation = orientation;
        mlistener = listener;
        vipTitle = title;
        bannershortside = mbannershortside;
        bannerlongside = mbannerlongside;
        vipWebViewUrl = url;
        if (vipWebViewOrientation == NP_PORTRAIT_ORIENTATION) {
            bannerWidth = bannershortside;
            bannerHeight = bannerlongside;
        } else {
            bannerWidth = bannerlongside;
            bannerHeight = bannershortside;
        }
    }

    public View createWebViewView() {
        return initMainUI(NPToolListVIPType.VIP_SERIAL_NUMBER);
    }

    /**
     * The root layout, the content container and the web view live in fields and are reused across
     * calls, while the inner column, title bar, button and title text are rebuilt each time.
     * Returns the root sized to the banner.
     */
    public View initMainUI(NPToolListVIPType npToolListVIPType) {
        if (baseRelativeLayout == null) {
            baseRelativeLayout = new RelativeLayout(mAct);
        }
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(bannerWidth, bannerHeight);
        baseRelativeLayout.setLayoutParams(rllp);
        baseRelativeLayout.setBackgroundColor(Color.parseColor("#F4F4F4"));


        LinearLayout linearLayout = new LinearLayout(mAct);
        // The inner column is the banner width minus a tenth and is centred; for example, a 1280
        // wide banner gives 1280 - 128 = 1152.
        RelativeLayout.LayoutParams linearLayoutParams = new RelativeLayout.LayoutParams(bannerWidth - bannerWidth / 10, bannerHeight);
        linearLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        linearLayout.setLayoutParams(linearLayoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        baseRelativeLayout.addView(linearLayout);

        /** title **/
        RelativeLayout titleRelativeLayout = new RelativeLayout(mAct);
        titleRelativeLayout.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "titie"));
        RelativeLayout.LayoutParams titleRelativeLayoutParams = null;
        if (vipWebViewOrientation == NP_LANDSCAPE_ORIENTATION) {
            // The title bar height is 2/11 of the short side with integer division; for example, a
            // short side of 720 gives 1440 / 11 = 130.
            titleRelativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (bannerHeight * 2) / 11);
        } else if (vipWebViewOrientation == NP_PORTRAIT_ORIENTATION) {
            titleRelativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (bannerWidth * 2) / 11);
        }
        titleRelativeLayout.setLayoutParams(titleRelativeLayoutParams);
        linearLayout.addView(titleRelativeLayout);


        ImageButton prevBut = new ImageButton(mAct);
        prevBut.setBackgroundResource(NPToolUtils.getIDFromDrawable(mAct, "btn_prev"));
        RelativeLayout.LayoutParams prevButParams = null;
        if (vipWebViewOrientation == NP_LANDSCAPE_ORIENTATION) {
            // The back button is a square of 2/23 of the short side; for example, 720 gives 1440 /
            // 23 = 62.
            prevButParams = new RelativeLayout.LayoutParams((bannerHeight * 2) / 23, (bannerHeight * 2) / 23);
        } else if (vipWebViewOrientation == NP_PORTRAIT_ORIENTATION) {
            prevButParams = new RelativeLayout.LayoutParams((bannerWidth * 2) / 23, (bannerWidth * 2) / 23);
        }
        prevButParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        prevButParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        prevBut.setLayoutParams(prevButParams);
        // Clicking only notifies the listener with event 0; any closing of the page is left to the
        // listener.
        prevBut.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if(mlistener != null){
                    mlistener.onEvent(0, "close windows");
                }
            }
        });
        titleRelativeLayout.addView(prevBut);


        float titleTextSize = 0;
        TextView titleTextView = new TextView(mAct);
        titleTextView.setSingleLine(true);
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        if (vipWebViewOrientation == NP_LANDSCAPE_ORIENTATION) {
            // Long titles are cut with an ellipsis at two thirds of the banner width in both
            // orientations.
            titleTextView.setMaxWidth((bannerWidth * 2) / 3);
        } else if (vipWebViewOrientation == NP_PORTRAIT_ORIENTATION) {
            titleTextView.setMaxWidth((bannerWidth * 2) / 3);
        }
        // Starts from a large size so adjustTvTextHeightSize can shrink it; the helper copies this
        // TextView's paint, so it measures from this size.
        titleTextView.setTextSize(53);
        if (vipWebViewOrientation == NP_LANDSCAPE_ORIENTATION) {
            // The target text height is half the title bar height (short side / 11); for example,
            // 720 gives 65 px.
            titleTextSize = adjustTvTextHeightSize(titleTextView, bannerHeight / 11, vipTitle);
        } else if (vipWebViewOrientation == NP_PORTRAIT_ORIENTATION) {
            titleTextSize = adjustTvTextHeightSize(titleTextView, bannerWidth / 11, vipTitle);
        }

        // The helper returns a pixel size, so the unit must be PX here rather than the default
        // scaled unit.
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        titleTextView.setText(vipTitle);
        titleTextView.setTextColor(Color.parseColor("#2E2E2E"));
        RelativeLayout.LayoutParams infoTextViewLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        infoTextViewLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleTextView.setLayoutParams(infoTextViewLP);
        titleRelativeLayout.addView(titleTextView);

        /** web content **/
        if (baseLodingRelativeLayout == null) {
            baseLodingRelativeLayout = new RelativeLayout(mAct);
        }
        LinearLayout.LayoutParams projectLayoutParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Weight 1 lets the web content take all the column height left below the title bar.
        projectLayoutParams.weight = 1;
        baseLodingRelativeLayout.setLayoutParams(projectLayoutParams);
        linearLayout.addView(baseLodingRelativeLayout);

        if (mWebView == null) {
            mWebView = new WebView(mAct);
        }

        // Runs only on API 24 and later, after the web view has been constructed.
        if (Build.VERSION.SDK_INT >= 24) {
            NPToolUtils.settingToolListLanguage(mAct);
        }

        // A new id is generated on every call, even when the web view is reused.
        mWebView.setId(WebView.generateViewId());
        RelativeLayout.LayoutParams phtotParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(phtotParams);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.requestFocus();
        // The client is set before loadUrl so that redirects and link taps from the first page are
        // handled by it.
        mWebView.setWebViewClient(webViewClient);
        mWebView.loadUrl(vipWebViewUrl);
        baseLodingRelativeLayout.addView(mWebView);
        return baseRelativeLayout;

    }

    /**
     * Both overloads load the target in the same view and return true, so navigation stays inside
     * the embedded page. The WebResourceRequest overload is used on API 24 and later, and the
     * String one on older versions.
     */
    private WebViewClient webViewClient = new WebViewClient(){
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            view.loadUrl(request.getUrl().toString());
            return true;
        }

        // The page start and finish callbacks only delegate to the default behaviour.
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

    };

    /**
     * Shrinks tv's font in 2px steps until strText's measured width fits layout_width minus
     * horizontal padding and a 10px margin, then applies that size in pixels. For example, width
     * 200 with no padding must fit within 190. If that space is 0 or less, the TextView is left
     * unchanged.
     */
    public static void adjustTvTextWidthSize(TextView tv, int layout_width, String strText) {
        final int max_tv_text_width = layout_width - tv.getPaddingLeft() - tv.getPaddingRight() - 10;
        if (max_tv_text_width <= 0)
            return;
        TextPaint tp = new TextPaint(tv.getPaint());
        float currentTextSize = tp.getTextSize();

        while (tp.measureText(strText) > max_tv_text_width) {
            currentTextSize -= 2;
            tp.setTextSize(currentTextSize);
        }

        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentTextSize);
    }

    /**
     * The height counterpart to the width helper, where layout_width is the height to fit after
     * vertical padding and a 10px margin. It measures the ascent-to-descent line height at the
     * current size and lowers the size by 2 until the line fits. It returns the size in pixels
     * without applying it, or 20 when the available height is 0 or less.
     */
    public static float adjustTvTextHeightSize(TextView tv, int layout_width, String strText) {
        final int max_tv_text_width = layout_width - tv.getPaddingTop() - tv.getPaddingBottom() - 10;
        if (max_tv_text_width <= 0)
            return 20;
        TextPaint tp = new TextPaint(tv.getPaint());
        float currentTextSize = tp.getTextSize();
        while ((tp.getFontMetrics().descent - tp.getFontMetrics().ascent) > max_tv_text_width) {
            currentTextSize -= 2;
            tp.setTextSize(currentTextSize);
        }

        return currentTextSize;
    }
}
