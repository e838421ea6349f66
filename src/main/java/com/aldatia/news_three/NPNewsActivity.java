/*
 * Shows a news panel of swipeable banners loaded from a server, with a button that opens the
 * current banner's link in an embedded WebView, a "don't show again today" toggle and a close
 * button. onCreate sizes everything from the display metrics, reads the configuration orientation,
 * registers a banner listener and sends the request, then builds the view tree for landscape or
 * portrait. When the listener reports success, processBannerJsonData turns the JSON into a list of
 * NPNewsBannerData sorted by Index, attaches the pager adapter, removes the spinner and adds one
 * dot per banner. The page and click listeners share currentItem and that list to recolor dots,
 * show or hide the go button and choose the URL to load. Closing with the toggle on stores the
 * current day's date through LocalData before the activity finishes.
 */
package com.aldatia.news_three;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.aldatia.auth.util.NPGameLog;
import com.aldatia.authclient_three.LocalData;
import com.aldatia.toollist_three.tool.NPResolutionCounter;
import com.aldatia.toollist_three.tool.NPToolUtils;
import com.aldatia.toollist_three.tool.ToolListCommandType;
import com.aldatia.toollist_three.tool.ToolListHttpClient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most view fields are created only when still null, so a second run of a layout builder reuses
 * the same instances and only resets their layout parameters.
 */
public class NPNewsActivity extends Activity {

    private static final String TAG = "NPNEWSLOG";
    /**
     * Banner size in pixels, set by StartCount; in portrait bannerWidth holds the short side and
     * bannerHeight the long side, in landscape the reverse.
     */
    private int bannerWidth = 0;
    private int bannerHeight = 0;
    /**
     * Height of the button strip under the banner; newsHeight is always bannerHeight plus this
     * value.
     */
    private int barHeight = 0;
    private int barWidth = 0;
    /**
     * Size of the whole centered panel, banner plus button strip; newsWidth always equals
     * bannerWidth.
     */
    private int newsWidth = 0;
    private int newsHeight = 0;
    /**
     * Index into npNewsBannerDataList of the page on screen; it starts at 0, matching the first
     * dot being drawn black.
     */
    private int currentItem = 0;
    /**
     * 螢幕的方向
     */
    private int npNewsOrientation;
    /**
     * 左右滑動的ViewPager
     */
    private ViewPager viewPager = null;
    /**
     * 滑動到下面pager等等的線性
     */
    private LinearLayout dotLinearLayout = null;
    /**
     * 開啟移動遊戲網站的按鈕
     */
    private ImageButton webViewImageButton = null;
    /**
     * 用以存放banner資料的 資料匣
     */
    private RelativeLayout bannerLayout = null;
    /**
     * 負責左右滑動pager的adapter
     */
    private NPNewsPagerAdapter npNewsPagerAdapter;
    /**
     * 存放banner資料的List
     */
    private List<NPNewsBannerData> npNewsBannerDataList = null;
    /**
     * 負責執行http連線
     */
    private ToolListHttpClient toollistHttpclient = null;
    /**
     * 等待選轉的譜
     */
    private ProgressBar progressBar = null;
    /**
     * 點選後螢幕跑出的網頁
     */
    private WebView mWebView = null;

    /**
     * 選取的按鈕
     */
    private ImageButton checkedButton = null;
    /**
     * 關閉按鈕
     */
    private ImageButton closeButton = null;

    /**
     * 選取的按鈕是否被選取的Boolean
     */
    private boolean isClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The calls below must keep this order: the sizes from StartCount and the orientation are
        // read by both layout builders and by processBannerJsonData, and the listener must be
        // registered before the request is sent.
        super.onCreate(savedInstanceState);
        /**
         * 計算螢幕大小
         */
        StartCount();
        /**
         * 取得螢幕的方向
         */
        getConfigurationOrientation();
        /**
         * 創建連接api的httpClient
         */
        createBannerHttpClient();
        /**
         * 透過httpClient來取得banner的資料
         */
        aldaTiaToollistApiConnection(ToolListCommandType.GetToollistBanner);
        // Both builders produce the same view tree; only the sizes of the go button differ, and
        // those are chosen inside the builders from npNewsOrientation.
        if
        (
            npNewsOrientation == Configuration.ORIENTATION_LANDSCAPE
        )
        {
            /**
             * 若是橫式
             */
            setContentView(landScapeUI());
        }
        else if
        (
            npNewsOrientation == Configuration.ORIENTATION_PORTRAIT
        )
        {
            /**
             * 若是直式
             */
            setContentView(portraitUI());
        }
        else
        {
            // For any other orientation value no content view is set and the view fields that
            // processBannerJsonData fills stay null.
            Log.i(TAG, "Orientation = " + npNewsOrientation);
        }
    }

    /**
     * 執行工具列的http連線，要求Banner資料
     * 
     * @param toolListCommandType 要做的http連線類型
     */
    private void aldaTiaToollistApiConnection(ToolListCommandType toolListCommandType)
    {
        // The result is not returned here; it arrives later through the banner listener registered
        // in createBannerHttpClient.
        toollistHttpclient.toolListHttpConnection(NPNewsActivity.this,
            toolListCommandType, -1, "");

    }

    /**
     * 創建一個Banner要求的HttpClient
     */
    private void createBannerHttpClient()
    {
        /**
         * 如果ToolListHttpClient尚未新增
         */
        if
        (
            toollistHttpclient == null
        )
        {
            /**
             * 創建ToolListHttpClient
             */
            toollistHttpclient = new ToolListHttpClient(NPNewsActivity.this);
        }
        /**
         * 給予ToolListHttpClient Banner要求的listner
         */
        toollistHttpclient.setBannerHttpListener(new ToolListHttpClient.OnBannerHttpListener()
        {

            // cudata_ver is passed through to processBannerJsonData along with the JSON text.
            @Override
            public void onEvent(int statusCode, String command, String jsonData, int cudata_ver)
            {
                switch
                (
                    statusCode
                )
                {
                    // Status 1 is the only code treated as success; the banner list is built only
                    // on this path.
                    case 1 :
                    {
                        /**
                         * 要求成功，開始進行Json資料的解析
                         */
                        processBannerJsonData(jsonData, cudata_ver);
                        break;
                    }
                    default :
                    {
                        // Any other status leaves the spinner in place and no pages are shown.
                        Log.d(TAG, "callback code default");
                        break;
                    }
                }

            }

        });

    }

    /**
     * 解析Json資料，轉成Java Object，的方法
     * 
     * @param json
     * @param cudata_ver
     */
    private void processBannerJsonData(String json, int cudata_ver)
    {
        /**
         * 創建新的ToollistBannerData
         */
        if
        (
            npNewsBannerDataList == null
        )
        {
            // The list is created only once, so a second successful callback appends to the
            // banners already present.
            npNewsBannerDataList = new ArrayList<NPNewsBannerData>();
        }
        try
        {

            NPGameLog.d(TAG, "BannerJson = " + json);
            // Expects an object whose "Data" value is read as text and reparsed as a JSON array; a
            // missing key or malformed text throws and jumps to the catch below.
            JSONObject jsObj = new JSONObject(json);
            JSONArray jsArray = new JSONArray(jsObj.getString("Data"));
            for
            (
                int i = 0;
                i < jsArray.length();
                i++
            )
            {
                // Each array element is reparsed from its text form, and "Index", "PicUrl" and
                // "Url" must all be present or the whole loop stops.
                JSONObject jsonObject = new JSONObject(jsArray.get(i).toString());
                NPNewsBannerData npNewsBannerData = new NPNewsBannerData();
                npNewsBannerData.setIndex(jsonObject.getInt("Index"));
                npNewsBannerData.setBannerUrl(jsonObject.getString("PicUrl"));
                npNewsBannerData.setWebViewUrl(jsonObject.getString("Url"));
                // An empty Url makes the banner a picture only; any non-empty Url makes it a web
                // banner, which is what later decides whether the go button is shown.
                if
                (
                    jsonObject.getString("Url").compareTo("") != 0
                )
                {
                    npNewsBannerData.setType(NPNewsBannerData.TYPE_WEBVIEW);
                }
                else
                {
                    npNewsBannerData.setType(NPNewsBannerData.TYPE_PIC);
                }
                // Each banner gets its own ImageView sized exactly to the banner area with the
                // panel's background color, so an image that has not loaded still fills the page.
                ImageView imageView = new ImageView(NPNewsActivity.this);
                imageView.setBackgroundColor(Color.parseColor("#fffdf0"));
                RelativeLayout.LayoutParams imageParams = new LayoutParams(bannerWidth, bannerHeight);
                imageView.setLayoutParams(imageParams);
                npNewsBannerData.setImageView(imageView);
                // The dot view is only created here; its size and color are set after the pager is
                // attached.
                npNewsBannerData.setDotView(new View(NPNewsActivity.this));
                npNewsBannerDataList.add(npNewsBannerData);
                Log.d("abc", "npBannerDataList size = " + npNewsBannerDataList.size());
            }
            // Sorts ascending by Index so the pager and the dots follow Index rather than server
            // order; entries with Index 3, 1, 2 end up as 1, 2, 3.
            Collections.sort(npNewsBannerDataList, new Comparator<NPNewsBannerData>()
            {

                @Override
                public int compare(NPNewsBannerData bannerData, NPNewsBannerData t1)
                {
                    /**
                     * 由小到大，由初始的Banner 到最後的Banner
                     */
                    return bannerData.getIndex() - t1.getIndex();
                }

            });
        }
        catch (Exception e)
        {
            // Entries added before a failing element stay in the list, and because the sort runs
            // after the loop, a failure inside the loop leaves them in server order; the method
            // then continues and still builds the pager and dots.
            Log.i("ToolClient", e.toString());
        }

        /**
         * 透過等一等下拉ToolListBannerData產生左右滑動的adapter
         */
        if
        (
            npNewsPagerAdapter == null
        )
        {
            // The adapter is built once around the list object itself, so later additions to the
            // list are seen through the same adapter.
            npNewsPagerAdapter = new NPNewsPagerAdapter(NPNewsActivity.this, npNewsBannerDataList);
        }
        /**
         * 設定ViewPager的Adapter
         */
        viewPager.setAdapter(npNewsPagerAdapter);
        // The page listener keeps currentItem, the dot colors and the go button in step with the
        // visible page.
        viewPager.addOnPageChangeListener(onPageChangeListener);
        /**
         * 移除等待旋轉
         */
        if
        (
            progressBar != null
        )
        {
            // Setting progressBar to null makes later calls skip this removal.
            bannerLayout.removeView(progressBar);
            progressBar = null;
        }

        // One dot per banner, in the same sorted order as the pages, so dot i always marks page i.
        for
        (
            int i = 0;
            i < npNewsBannerDataList.size();
            i++
        )
        {
            RelativeLayout relativeLayout = new RelativeLayout(NPNewsActivity.this);
            relativeLayout.setGravity(Gravity.CENTER);
            if
            (
                npNewsOrientation == Configuration.ORIENTATION_LANDSCAPE
            )
            {
                // Each dot sits in a slot a fortieth of the banner's long side wide; with
                // bannerWidth 1280 the slot is 32 pixels.
                RelativeLayout.LayoutParams layoutParams = new LayoutParams(bannerWidth / 40, LayoutParams.MATCH_PARENT);
                relativeLayout.setLayoutParams(layoutParams);
            }
            else if
            (
                npNewsOrientation == Configuration.ORIENTATION_PORTRAIT
            )
            {
                RelativeLayout.LayoutParams layoutParams = new LayoutParams(bannerHeight / 40, LayoutParams.MATCH_PARENT);
                relativeLayout.setLayoutParams(layoutParams);
            }
            dotLinearLayout.addView(relativeLayout);
            View view = npNewsBannerDataList.get(i).getDotView();
            /**
             * 太小的話點點看不清楚所以用bannerWidth 以及 bannerHeight 去依據螢幕方向設定點點大小
             */
            if
            (
                npNewsOrientation == Configuration.ORIENTATION_LANDSCAPE
            )
            {
                // The dot is a square of one sixty-fifth of the long side; with bannerWidth 1280
                // that is 19 pixels, centered in its 32-pixel slot.
                RelativeLayout.LayoutParams viewParams = new LayoutParams(bannerWidth / 65, bannerWidth / 65);
                view.setLayoutParams(viewParams);
            }
            else if
            (
                npNewsOrientation == Configuration.ORIENTATION_PORTRAIT
            )
            {
                RelativeLayout.LayoutParams viewParams = new LayoutParams(bannerHeight / 65, bannerHeight / 65);
                view.setLayoutParams(viewParams);
            }
            // Only the first dot starts black, because the pager opens on page 0.
            if
            (
                i == 0
            )
            {
                view.setBackgroundResource(NPToolUtils.getIDFromDrawable(NPNewsActivity.this, "dot_black"));
            }
            else
            {
                view.setBackgroundResource(NPToolUtils.getIDFromDrawable(NPNewsActivity.this, "dot_white"));
            }
            relativeLayout.addView(view);
        }
        // The size check covers an empty list; the go button is added only when the page on screen
        // is a web banner.
        if
        (
            currentItem < npNewsBannerDataList.size()
            && npNewsBannerDataList.get(currentItem).getType() == NPNewsBannerData.TYPE_WEBVIEW
        )
        {
            bannerLayout.addView(webViewImageButton);
        }
    }

    /*
     * 橫式
     */
    private View landScapeUI()
    {
        // Full-screen root that centers the fixed-size panel, leaving the area around it empty.
        RelativeLayout landScapeBasicLayout = new RelativeLayout(NPNewsActivity.this);
        RelativeLayout.LayoutParams basicLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        landScapeBasicLayout.setLayoutParams(basicLayoutParams);

        // Vertical panel of newsWidth by newsHeight: the banner on top, then the button strip.
        LinearLayout newsLinearLayout = new LinearLayout(NPNewsActivity.this);
        newsLinearLayout.setBackgroundColor(Color.parseColor("#fffdf0"));
        RelativeLayout.LayoutParams linearLayoutParams = new LayoutParams(newsWidth, newsHeight);
        linearLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        newsLinearLayout.setLayoutParams(linearLayoutParams);
        newsLinearLayout.setOrientation(LinearLayout.VERTICAL);
        landScapeBasicLayout.addView(newsLinearLayout);

        if
        (
            bannerLayout == null
        )
        {
            bannerLayout = new RelativeLayout(NPNewsActivity.this);
        }
        // The banner area holds, in stacking order, the pager, the dots, the spinner and, later,
        // the go button and WebView.
        RelativeLayout.LayoutParams bannerParams = new LayoutParams(bannerWidth, bannerHeight);
        bannerLayout.setLayoutParams(bannerParams);
        newsLinearLayout.addView(bannerLayout);

        if
        (
            viewPager == null
        )
        {
            viewPager = new ViewPager(NPNewsActivity.this);
        }
        RelativeLayout.LayoutParams viewPagerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        viewPager.setLayoutParams(viewPagerParams);
        viewPager.setFocusable(true);
        // The pager fills the banner area; the dots and buttons added after it draw on top of it.
        bannerLayout.addView(viewPager);

        if
        (
            dotLinearLayout == null
        )
        {
            dotLinearLayout = new LinearLayout(NPNewsActivity.this);
        }
        RelativeLayout.LayoutParams dotLinearLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        dotLinearLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        dotLinearLayout.setLayoutParams(dotLinearLayoutParams);
        dotLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        dotLinearLayout.setGravity(Gravity.CENTER);
        dotLinearLayout.setPadding(5, 5, 5, 25);
        // Dots run horizontally along the bottom edge of the banner, with extra bottom padding to
        // lift them off the edge.
        bannerLayout.addView(dotLinearLayout);

        if
        (
            webViewImageButton == null
        )
        {
            webViewImageButton = new ImageButton(NPNewsActivity.this);
        }
        // A generated id is needed so onClickListener can tell the buttons apart and the page
        // listener can find this button with findViewById.
        webViewImageButton.setId(ImageButton.generateViewId());
        RelativeLayout.LayoutParams webViewButtonLayoutParams = null;

        /**
         * 太小的話點點看不清楚所以用bannerWidth 以及 bannerHeight 去依據螢幕方向設定點選進網頁的按鈕大小
         */
        if
        (
            npNewsOrientation == Configuration.ORIENTATION_LANDSCAPE
        )
        {
            // Width is a ninth of bannerWidth and height two fifths of that; with bannerWidth 1280
            // this gives 142 by 56 pixels, with a 25-pixel right and bottom margin.
            webViewButtonLayoutParams = new LayoutParams(bannerWidth / 9, bannerWidth / 9 * 2 / 5);
            webViewButtonLayoutParams.setMargins(0, 0, bannerWidth / 50, bannerWidth / 50);
        }
        else if
        (
            npNewsOrientation == Configuration.ORIENTATION_PORTRAIT
        )
        {
            webViewButtonLayoutParams = new LayoutParams(bannerHeight / 9, bannerHeight / 9 * 2 / 5);
            webViewButtonLayoutParams.setMargins(0, 0, bannerHeight / 50, bannerHeight / 20);
        }

        webViewImageButton.setBackgroundResource(NPToolUtils.getIDFromDrawable(NPNewsActivity.this, "btn_go"));
        // The go button is prepared here but not added; processBannerJsonData and the page
        // listener add or remove it depending on the banner type.
        webViewButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        webViewButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        webViewImageButton.setLayoutParams(webViewButtonLayoutParams);
        webViewImageButton.setOnClickListener(onClickListener);

        if
        (
            progressBar == null
        )
        {
            progressBar = new ProgressBar(NPNewsActivity.this);
        }
        RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(progressBarParams);
        progressBar.setIndeterminateDrawable(
                getResources().getDrawable(NPToolUtils.getIDFromDrawable(NPNewsActivity.this, "toollsit_progress_round")));
        // The spinner shows in the middle of the banner until processBannerJsonData removes it.
        bannerLayout.addView(progressBar);

        RelativeLayout buttonRelativeLayout = new RelativeLayout(NPNewsActivity.this);
        // The strip's height is newsHeight minus bannerHeight, which equals barHeight.
        buttonRelativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(newsWidth, newsHeight - bannerHeight));
        newsLinearLayout.addView(buttonRelativeLayout);

        if
        (
            checkedButton == null
        )
        {
            checkedButton = new ImageButton(NPNewsActivity.this);
        }
        checkedButton.setId(ImageButton.generateViewId());
        checkedButton.setBackgroundResource(NPToolUtils.getIDFromDrawable(NPNewsActivity.this, "btn_confirm"));
        /**
         * 內距20
         */
        RelativeLayout.LayoutParams checkedButtonLayoutParams = new RelativeLayout.LayoutParams(newsHeight - bannerHeight - 20, newsHeight - bannerHeight - 20);
        // The toggle is a square 20 pixels smaller than the strip height, so a strip of 120 gives
        // a 100-pixel button with 10 pixels free above and below.
        checkedButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        checkedButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        checkedButtonLayoutParams.setMargins(25, 0, 0, 0);
        checkedButton.setOnClickListener(onClickListener);
        checkedButton.setLayoutParams(checkedButtonLayoutParams);
        buttonRelativeLayout.addView(checkedButton);

        TextView checkedTextView = new TextView(NPNewsActivity.this);
        checkedTextView.setGravity(Gravity.CENTER_VERTICAL);
        // Label for the toggle; it only takes effect when the close button is pressed.
        checkedTextView.setText("今日內不在顯示");
        RelativeLayout.LayoutParams checkedTextViewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        checkedTextViewLayoutParams.setMargins(25, 0, 0, 0);
        // Placing the label right of the toggle relies on the id set on checkedButton above.
        checkedTextViewLayoutParams.addRule(RelativeLayout.RIGHT_OF, checkedButton.getId());
        checkedTextViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        checkedTextView.setLayoutParams(checkedTextViewLayoutParams);
        buttonRelativeLayout.addView(checkedTextView);

        if
        (
            closeButton == null
        )
        {
            closeButton = new ImageButton(NPNewsActivity.this);
        }
        closeButton.setId(ImageButton.generateViewId());
        closeButton.setBackgroundResource(NPToolUtils.getIDFromDrawable(NPNewsActivity.this, "btn_close"));
        /**
         * 內距20
         */
        RelativeLayout.LayoutParams closeButtonLayoutParams = new RelativeLayout.LayoutParams(newsHeight - bannerHeight - 20, newsHeight - bannerHeight - 20);
        // The close button mirrors the toggle's size on the right side of the strip.
        closeButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        closeButtonLayoutParams.setMargins(0, 0, 25, 0);
        closeButton.setOnClickListener(onClickListener);
        closeButton.setLayoutParams(closeButtonLayoutParams);
        buttonRelativeLayout.addView(closeButton);

        // The caller passes this root to setContentView.
        return landScapeBasicLayout;
    }

    /*
     * 直式
     */
    private View portraitUI()
    {
        // Builds the same tree as landScapeUI with the same fields; the only size choice that
        // depends on orientation is the go button, taken from npNewsOrientation.
        RelativeLayout portraitBasicLayout = new RelativeLayout(NPNewsActivity.this);
        RelativeLayout.LayoutParams basicLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        portraitBasicLayout.setLayoutParams(basicLayoutParams);

        LinearLayout newsLinearLayout = new LinearLayout(NPNewsActivity.this);
        newsLinearLayout.setBackgroundColor(Color.parseColor("#fffdf0"));
        RelativeLayout.LayoutParams linearLayoutParams = new LayoutParams(newsWidth, newsHeight);
        linearLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        newsLinearLayout.setLayoutParams(linearLayoutParams);
        newsLinearLayout.setOrientation(LinearLayout.VERTICAL);
        portraitBasicLayout.addView(newsLinearLayout);

        if
        (
            bannerLayout == null
        )
        {
            bannerLayout = new RelativeLayout(NPNewsActivity.this);
        }
        RelativeLayout.LayoutParams bannerParams = new LayoutParams(bannerWidth, bannerHeight);
        bannerLayout.setLayoutParams(bannerParams);

        newsLinearLayout.addView(bannerLayout);

        if
        (
            viewPager == null
        )
        {
            viewPager = new ViewPager(NPNewsActivity.this);
        }
        RelativeLayout.LayoutParams viewPagerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        viewPager.setLayoutParams(viewPagerParams);
        viewPager.setFocusable(true);
        bannerLayout.addView(viewPager);

        if
        (
            dotLinearLayout == null
        )
        {
            dotLinearLayout = new LinearLayout(NPNewsActivity.this);
        }
        RelativeLayout.LayoutParams dotLinearLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        dotLinearLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        dotLinearLayout.setLayoutParams(dotLinearLayoutParams);
        dotLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        dotLinearLayout.setGravity(Gravity.CENTER);
        dotLinearLayout.setPadding(5, 5, 5, 25);
        bannerLayout.addView(dotLinearLayout);

        if
        (
            webViewImageButton == null
        )
        {
            webViewImageButton = new ImageButton(NPNewsActivity.this);
        }
        webViewImageButton.setId(ImageButton.generateViewId());
        RelativeLayout.LayoutParams webViewButtonLayoutParams = null;

        /**
         * 太小的話點點看不清楚所以用bannerWidth 以及 bannerHeight 去依據螢幕方向設定點選進網頁的按鈕大小
         */
        if
        (
            npNewsOrientation == Configuration.ORIENTATION_LANDSCAPE
        )
        {
            // Only reached if the orientation read in onCreate is landscape, which normally sends
            // control to landScapeUI instead.
            webViewButtonLayoutParams = new LayoutParams(bannerWidth / 9, bannerWidth / 9 * 2 / 5);
            webViewButtonLayoutParams.setMargins(0, 0, bannerWidth / 50, bannerWidth / 50);
        }
        else if
        (
            npNewsOrientation == Configuration.ORIENTATION_PORTRAIT
        )
        {
            // In portrait the long side is bannerHeight; with 1200 the button is 133 by 53 pixels,
            // with a 24-pixel right margin and a 60-pixel bottom margin that keeps it clear of the
            // dots.
            webViewButtonLayoutParams = new LayoutParams(bannerHeight / 9, bannerHeight / 9 * 2 / 5);
            webViewButtonLayoutParams.setMargins(0, 0, bannerHeight / 50, bannerHeight / 20);
        }

        webViewImageButton.setBackgroundResource(NPToolUtils.getIDFromDrawable(NPNewsActivity.this, "btn_go"));
        webViewButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        webViewButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        webViewImageButton.setLayoutParams(webViewButtonLayoutParams);
        webViewImageButton.setOnClickListener(onClickListener);

        if
        (
            progressBar == null
        )
        {
            progressBar = new ProgressBar(NPNewsActivity.this);
        }
        RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(progressBarParams);
        progressBar.setIndeterminateDrawable(
                getResources().getDrawable(NPToolUtils.getIDFromDrawable(NPNewsActivity.this, "toollsit_progress_round")));
        // The spinner stays until a successful banner response removes it.
        bannerLayout.addView(progressBar);

        RelativeLayout buttonRelativeLayout = new RelativeLayout(NPNewsActivity.this);
        buttonRelativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(newsWidth, newsHeight - bannerHeight));
        newsLinearLayout.addView(buttonRelativeLayout);

        if
        (
            checkedButton == null
        )
        {
            checkedButton = new ImageButton(NPNewsActivity.this);
        }
        checkedButton.setId(ImageButton.generateViewId());
        checkedButton.setBackgroundResource(NPToolUtils.getIDFromDrawable(NPNewsActivity.this, "btn_confirm"));
        /**
         * 內距20
         */
        RelativeLayout.LayoutParams checkedButtonLayoutParams = new RelativeLayout.LayoutParams(newsHeight - bannerHeight - 20, newsHeight - bannerHeight - 20);
        checkedButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        checkedButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        checkedButtonLayoutParams.setMargins(25, 0, 0, 0);
        checkedButton.setOnClickListener(onClickListener);
        checkedButton.setLayoutParams(checkedButtonLayoutParams);
        // The toggle and close button share onClickListener, which tells them apart by their
        // generated ids.
        buttonRelativeLayout.addView(checkedButton);

        TextView checkedTextView = new TextView(NPNewsActivity.this);
        checkedTextView.setGravity(Gravity.CENTER_VERTICAL);
        checkedTextView.setText("今日內不在顯示");
        RelativeLayout.LayoutParams checkedTextViewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        checkedTextViewLayoutParams.setMargins(25, 0, 0, 0);
        checkedTextViewLayoutParams.addRule(RelativeLayout.RIGHT_OF, checkedButton.getId());
        checkedTextViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        checkedTextView.setLayoutParams(checkedTextViewLayoutParams);
        buttonRelativeLayout.addView(checkedTextView);

        if
        (
            closeButton == null
        )
        {
            closeButton = new ImageButton(NPNewsActivity.this);
        }
        closeButton.setId(ImageButton.generateViewId());
        closeButton.setBackgroundResource(NPToolUtils.getIDFromDrawable(NPNewsActivity.this, "btn_close"));
        /**
         * 內距20
         */
        RelativeLayout.LayoutParams closeButtonLayoutParams = new RelativeLayout.LayoutParams(newsHeight - bannerHeight - 20, newsHeight - bannerHeight - 20);
        closeButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        closeButtonLayoutParams.setMargins(0, 0, 25, 0);
        closeButton.setOnClickListener(onClickListener);
        closeButton.setLayoutParams(closeButtonLayoutParams);
        buttonRelativeLayout.addView(closeButton);

        // The caller passes this root to setContentView.
        return portraitBasicLayout;
    }

    /**
     * 讓banner滑動的observer
     */
    private OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener()
    {

        @Override
        public void onPageSelected(int position)
        {
            // currentItem is read later by the click listener to choose which URL to load, and by
            // the idle handler below.
            currentItem = position;
            for
            (
                int i = 0;
                i < npNewsBannerDataList.size();
                i++
            )
            {
                if
                (
                    i == position
                )
                {
                    // Exactly one dot, the one at the selected position, turns black; every other
                    // dot is reset to white.
                    npNewsBannerDataList.get(position).getDotView().setBackgroundResource(NPToolUtils.getIDFromDrawable(NPNewsActivity.this, "dot_black"));
                }
                else
                {
                    npNewsBannerDataList.get(i).getDotView().setBackgroundResource(NPToolUtils.getIDFromDrawable(NPNewsActivity.this, "dot_white"));
                }
            }

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {

        }

        // The go button is hidden while a page is being dragged and shown again once scrolling
        // stops on a web banner.
        @Override
        public void onPageScrollStateChanged(int state)
        {
            switch
            (
                state
            )
            {
                /**
                 * viewpager滑動後靜止驛口時
                 */
                case ViewPager.SCROLL_STATE_IDLE :
                {
                    // Reads the type of the page recorded in onPageSelected, so the button follows
                    // the page that was settled on.
                    if
                    (
                        npNewsBannerDataList.get(currentItem).getType() == NPNewsBannerData.TYPE_WEBVIEW
                    )
                    {
                        bannerLayout.addView(webViewImageButton);
                    }
                    break;
                }
                /**
                 * viewpager滑動時
                 */
                case ViewPager.SCROLL_STATE_DRAGGING :
                {
                    if
                    (
                        bannerLayout.findViewById(webViewImageButton.getId()) != null
                    )
                    {
                        bannerLayout.removeView(webViewImageButton);
                    }
                    break;
                }
            }
        }
    };

    /**
     * 網頁、選取及關閉按鈕的點擊監聽器
     */
    private OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Dispatch is by view id, which is why each button gets a generated id when the layout
            // is built.
            int view_id = view.getId();
            if
            (
                view_id == webViewImageButton.getId()
            )
            {
                if
                (
                    mWebView == null
                )
                {
                    // The WebView is created once and reused on later clicks.
                    mWebView = new WebView(NPNewsActivity.this);
                }
                if
                (
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                )
                {
                    // From Android N onward the language is applied to the activity before the
                    // page loads.
                    NPToolUtils.settingToolListLanguage(NPNewsActivity.this);
                }
                // A fresh id is assigned on every click, so the view is always identified by its
                // latest id.
                mWebView.setId(WebView.generateViewId());
                RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                mWebView.setLayoutParams(layoutParams);
                // JavaScript, zoom controls and a wide viewport let full-size web pages render
                // inside the banner area.
                mWebView.getSettings().setJavaScriptEnabled(true); // 設定js可用
                mWebView.getSettings().setSupportZoom(true);
                mWebView.getSettings().setBuiltInZoomControls(true);
                mWebView.getSettings().setUseWideViewPort(true);
                mWebView.requestFocus();
                mWebView.setWebViewClient(webViewClient);

                // Loads the link of the banner on screen; currentItem is kept current by
                // onPageSelected.
                mWebView.loadUrl(npNewsBannerDataList.get(currentItem).getWebViewUrl());
                // Added last to bannerLayout and sized to fill it, so the page covers the pager,
                // dots and go button.
                bannerLayout.addView(mWebView);
            }
            else if
            (
                view_id == checkedButton.getId()
            )
            {
                // Each press flips isClick and swaps the toggle's image to match, so the image
                // always shows the current state.
                if
                (
                    isClick == false
                )
                {
                    checkedButton.setBackgroundResource(NPToolUtils.getIDFromDrawable(NPNewsActivity.this, "btn_confirm2"));
                    isClick = true;
                }
                else
                {
                    checkedButton.setBackgroundResource(NPToolUtils.getIDFromDrawable(NPNewsActivity.this, "btn_confirm"));
                    isClick = false;

                }
            }
            else if
            (
                view_id == closeButton.getId()
            )
            {
                // Only with the toggle on is the date stored; otherwise the panel just closes.
                if
                (
                    isClick == true
                )
                {
                    /**
                     * 記錄今天的日期，今日內不再顯示
                     */
                    CharSequence charSequence = DateFormat.format("yyyy-MM-dd", Calendar.getInstance(TimeZone.getDefault()).getTime());
                    Log.d(TAG, "CharSequence = " + charSequence);
                    // The old date is cleared before the new one is saved.
                    LocalData.clearNewsDate(NPNewsActivity.this);
                    LocalData.saveNewsDate(NPNewsActivity.this, charSequence.toString());

                }
                // The activity finishes whether or not the date was saved.
                NPNewsActivity.this.finish();

            }
        }
    };

    /**
     * 設定WebViewClient 點選進WebView以後 用以改變WebView行為
     */

    private WebViewClient webViewClient = new WebViewClient()
    {
        // Loading the URL into the same view and returning true keeps link navigation inside this
        // WebView rather than handing it to another app.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            view.loadUrl(url);
            return true;
        }
        // The request-based variant used from API 24 does the same with the URL taken from the
        // request.
        @TargetApi(24)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
            view.loadUrl(request.getUrl().toString());
            return true;
        }
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {
            // The default WebViewClient behavior cancels the load on an SSL error, so such pages
            // do not display.
            super.onReceivedSslError(view, handler, error);
        }

   };

  /**
     * 計算對應邏輯
     */
    private void StartCount()
    {
        // Sizes come from the raw pixel size of the default display; this runs before any view
        // exists.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        int width = dm.widthPixels;
        // Portrait when the height is strictly greater; a square display takes the landscape
        // branch.
        if
        (
            height > width
        )
        {
            /**
             * 直的
             */

            Bundle bundle = NPResolutionCounter.countnewsbannerratio("", height, width);
            /**
             * //titlebutton（上標） //bannershortside（ banner短邊） //bannerlongside（Banner長邊） //webviewlongport（ webview長邊）
             */
            int titlebutton = bundle.getInt("titlebutton");
            // In portrait the banner's width is its short side and its height its long side.
            bannerWidth = bundle.getInt("bannershortside");
            bannerHeight = bundle.getInt("bannerlongside");
            // The strip takes what is left of the webview long side after the banner and the title
            // button; with 1600, 1200 and 100 the strip is 300 and the panel 1500 pixels tall.
            barHeight = bundle.getInt("webviewlongport") - bannerHeight - titlebutton;
            /**
             * 與banner一樣寬
             */
            barWidth = bannerWidth;
            // newsHeight works out to webviewlongport minus titlebutton, since the bannerHeight
            // terms cancel.
            newsHeight = bannerHeight + barHeight;
            newsWidth = bannerWidth;
            Log.d(TAG, "直的");
        }
        else
        {
            // Landscape passes the width as the long side, and the results below use the landscape
            // keys.
            Bundle bundle = NPResolutionCounter.countnewsbannerratio("", width, height);
            bannerWidth = bundle.getInt("bannerlongside");
            bannerHeight = bundle.getInt("bannershortside");
            /**
             * bar高度等於 webviewshortland 減掉 bannershortside
             */
            barHeight = bundle.getInt("webviewshortland") - bannerHeight;
            /**
             * 與banner一樣寬
             */
            barWidth = bannerWidth;
            newsHeight = bannerHeight + barHeight;
            newsWidth = bannerWidth;
            Log.d(TAG, "橫的");
        }

    }

    /**
     * Must run before either layout builder and before processBannerJsonData, which all branch on
     * npNewsOrientation.
     */
    private void getConfigurationOrientation()
    {
        npNewsOrientation = getResources().getConfiguration().orientation;
    }

    /**
     * From Android N the configuration holds a list of locales and the first entry is returned;
     * earlier versions expose a single locale field.
     */
    public Locale getCurrentLocale(Context context)
    {
        if
        (
            android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N
        )
        {
            return context.getResources().getConfiguration().getLocales().get(0);
        }
        else
        {
            return context.getResources().getConfiguration().locale;
        }
    }
}
