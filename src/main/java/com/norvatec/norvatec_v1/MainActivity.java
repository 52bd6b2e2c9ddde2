/*
 * Drives a five-tab calendar screen. The aaja, mahina and dinharu tabs show HTML pages read from
 * the app's assets, picked by a BS date file name, while the rashi and binimaya tabs fetch JSON
 * over HTTP on background tasks and fill placeholders in an asset HTML template. A BS-to-AD
 * bidirectional map loaded from an asset JSON file converts dates both ways, both for those file
 * names and for two linked sets of year/month/day spinners that keep each other in step. Two
 * main-thread handler loops tick a clock label every second and refresh the visible tab every five
 * seconds, and each tab throttles itself with epoch-second fields. Links clicked inside the pages
 * go to per-tab handlers that can switch tabs, mark a day in the month page or open the store
 * listing.
 */
package com.norvatec.norvatec_v1;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the one item-selected listener for all six date spinners, telling them apart by
 * view id in onItemSelected.
 */
public class MainActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    private TextView mTextMessage;
    private BottomNavigationView botNav;
    private FrameLayout aajaFrame;
    private FrameLayout mahinaFrame;
    private FrameLayout dinharuFrame;
    private FrameLayout rashiFrame;
    private FrameLayout binimayaFrame;

    /**
     * One WebView per tab, each placed inside the frame of the same tab.
     */
    private WebView aajaWebView;
    private WebView dinharuWebView;
    private WebView rashiWebView;
    private WebView binimayaWebView;
    private WebView mahinaWebView;
    /**
     * Clock label, rewritten every second by timerRunnable.
     */
    private TextView nepaliTimeTextView;

    /**
     * Reassigned by getTodayAD and getFormattedCurNepTime on every call and read right after, so
     * it holds no state between calls.
     */
    private Calendar cal;
    private DateFormat dateFormater;

    /**
     * Epoch seconds of the last aaja update that passed the four-second throttle; the starting
     * value 0 lets the first call through.
     */
    private long aajaRefreshSec;
    /**
     * Epoch seconds of the last successful aaja page load; reset to 0 after a failed load so the
     * hourly test passes on the next update.
     */
    private long aajaLastReloadSec;
    /**
     * Asset file name last loaded into the aaja view; a different name from getAajaHtmlFileName,
     * or the empty string after a failure, forces a reload.
     */
    private String aajaLastLoadString;
    /**
     * Set once the update banner has been spliced into the page, so the banner is inserted at most
     * once while this activity lives.
     */
    private boolean aajaDisplayedNewNotice;
    /**
     * Raised by CheckVersionAsyncTask when the server's version code is higher than the installed
     * one.
     */
    private boolean aajaNewVersionInAppStore;

    /**
     * Installed versionName and versionCode, read in onCreate; a code of 0 means the lookup failed
     * and keeps the update notice from being raised.
     */
    private String curVersionName = "";
    private int curVersionCode = 0;

    private String tempTest = "";

    private long dinharuRefreshSec;
    private long dinharuLastReloadSec;
    private String dinharuLastLoadString;

    private ImageButton rashiRefreshButton;
    private long rashiRefreshSec;
    /**
     * One-shot flag from the refresh button that forces a fetch even when today's data is already
     * loaded.
     */
    private boolean rashiOverrideRefresh;
    /**
     * BS date string of the last successful rashi fetch, or empty after a failure so the next
     * check fetches again.
     */
    private String rashiLastLoadString;
    private ImageButton binimayaRefreshButton;
    private long binimayaRefreshSec;
    private boolean binimayaOverrideRefresh;
    private String binimayaLastLoadString;

    private long mahinaRefreshSec;
    private long mahinaLastReloadSec;
    private String mahinaLastLoadString;
    /**
     * True while a page opened to mark a day is on screen; it keeps the periodic update from
     * replacing it with the current month until another tab is chosen.
     */
    private boolean mahinaPreventReloadPage;
    /**
     * One-shot pass through the four-second throttle, set by mahinaTabDisappeared after a marked
     * page so that coming back to the tab reloads at once.
     */
    private boolean mahinaIgnoreForcedDelay;

    /**
     * Set by the aaja and dinharu link handlers; updateMahinaTab loads the month of markYearVal
     * and markMonthVal, and onPageFinished clears the flag after highlighting the day.
     */
    private boolean needToMarkADay;
    private String markYearVal;
    private String markMonthVal;
    private String markDayVal;
    /**
     * Set by the rashi refresh button so the next updateRashiTab also moves all six spinners back
     * to today.
     */
    private boolean rashiShouldRefreshSpinnersToo = false;

    /**
     * Labels for ratings 1 to 5, looked up at index rating minus 1 when filling the rashi
     * template.
     */
    private String[] rashiRatingLabels = {"समस्या", "कठिन", "ठिकठाक", "राम्रो", "धेरै राम्रो"};

    /**
     * Spinner positions map to dates by fixed offsets: BS year position = year - 1975, AD year
     * position = year - 1918, and month and day positions = value - 1.
     */
    private Spinner bsYearSpinner;
    private Spinner bsMonthSpinner;
    private Spinner bsDaySpinner;
    private Spinner adYearSpinner;
    private Spinner adMonthSpinner;
    private Spinner adDaySpinner;

    /**
     * AD month labels in calendar order; position 0 is month 1.
     */
    private String[] adMonths = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    private String[] bsMonths = {"बैशाख", "जेष्ठ", "आषाढ", "श्रावन", "भाद्र", "असोज", "कार्तिक", "मंसिर", "पौष", "माघ", "फागुन", "चैत्र"};

    /**
     * Kept for the background tasks' onPostExecute, which read the rashi and binimaya templates
     * through it.
     */
    AssetManager assetsFolder;

    /**
     * Keys are BS date strings and values AD date strings, both compared as exact strings, so they
     * must use the same unpadded year-month-day form that the spinners and getTodayAD build; the
     * inverse view gives AD to BS.
     */
    private BiMap<String, String> bsToAdMap;

    private int initialSpinnerEventCount = 0;

    /**
     * Each flag records that the code itself is about to move that spinner, so onItemSelected
     * drops the resulting event instead of converting again and making the BS and AD sets set each
     * other over and over.
     */
    private boolean bsYearSpinnerGoingToBeSet = false;
    private boolean bsMonthSpinnerGoingToBeSet = false;
    private boolean bsDaySpinnerGoingToBeSet = false;
    private boolean adYearSpinnerGoingToBeSet = false;
    private boolean adMonthSpinnerGoingToBeSet = false;
    private boolean adDaySpinnerGoingToBeSet = false;

    /**
     * Banner views; onCreate loads the aaja, mahina, dinharu and binimaya ones with one shared
     * request.
     */
    private AdView aajaAdView;
    private AdView dinharuAdView;
    private AdView rashiAdView;
    private AdView binimayaAdView;
    private AdView mahinaAdView;

    // Bottom navigation: shows the selected tab's frame and hides the others
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        // Each branch shows one frame, hides the other four and runs that tab's update; leaving
        // the mahina tab also calls mahinaTabDisappeared so a page held open for a marked day
        // stops blocking reloads.
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_mahina:
                    mahinaFrame.setVisibility(View.VISIBLE);
                    aajaFrame.setVisibility(View.GONE);
                    dinharuFrame.setVisibility(View.GONE);
                    rashiFrame.setVisibility(View.GONE);
                    binimayaFrame.setVisibility(View.GONE);

                    // Also reached through setSelectedItemId in the link handlers, which is how a
                    // show_a_day link leads to the marked month being loaded.
                    updateMahinaTab();
                    return true;
                case R.id.navigation_dinharu:
                    dinharuFrame.setVisibility(View.VISIBLE);
                    aajaFrame.setVisibility(View.GONE);
                    mahinaFrame.setVisibility(View.GONE);
                    mahinaTabDisappeared();
                    rashiFrame.setVisibility(View.GONE);
                    binimayaFrame.setVisibility(View.GONE);

                    updateDinharuTab();
                    return true;
                case R.id.navigation_aaja:
                    aajaFrame.setVisibility(View.VISIBLE);
                    mahinaFrame.setVisibility(View.GONE);
                    mahinaTabDisappeared();
                    dinharuFrame.setVisibility(View.GONE);
                    rashiFrame.setVisibility(View.GONE);
                    binimayaFrame.setVisibility(View.GONE);

                    updateAajaTab();
                    return true;
                case R.id.navigation_rashi:
                    rashiFrame.setVisibility(View.VISIBLE);
                    aajaFrame.setVisibility(View.GONE);
                    mahinaFrame.setVisibility(View.GONE);
                    mahinaTabDisappeared();
                    dinharuFrame.setVisibility(View.GONE);
                    binimayaFrame.setVisibility(View.GONE);

                    updateRashiTab();
                    return true;
                case R.id.navigation_binimaya:
                    binimayaFrame.setVisibility(View.VISIBLE);
                    aajaFrame.setVisibility(View.GONE);
                    mahinaFrame.setVisibility(View.GONE);
                    mahinaTabDisappeared();
                    dinharuFrame.setVisibility(View.GONE);
                    rashiFrame.setVisibility(View.GONE);

                    updateBinimayaTab();
                    return true;
            }
            // Unknown ids return false, which leaves the navigation selection as it was.
            return false;
        }
    };



    // This section is for clock............
    Handler timerHandler = new Handler();
    /**
     * Redraws the clock label and posts itself again one second later, so it keeps ticking until
     * onPause removes it.
     */
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            nepaliTimeTextView.setText(getFormattedCurNepTime());
            timerHandler.postDelayed(this, 1000);
        }
    };

    // Periodically refreshes whichever tab is visible
    Handler timerHandlerAllTabsRefresh = new Handler();
    /**
     * Every five seconds, calls the update of each visible frame; the update methods decide
     * through their throttles and date checks whether anything is actually reloaded.
     */
    Runnable timerRunnableAllTabsRefresh = new Runnable() {
        @Override
        public void run() {

            if(aajaFrame.getVisibility() == View.VISIBLE){
                updateAajaTab();
            }
            if(mahinaFrame.getVisibility() == View.VISIBLE){
                updateMahinaTab();
            }
            if(dinharuFrame.getVisibility() == View.VISIBLE){
                updateDinharuTab();
            }
            if(rashiFrame.getVisibility() == View.VISIBLE){
                updateRashiTab();
            }
            if(binimayaFrame.getVisibility() == View.VISIBLE){
                updateBinimayaTab();
            }

            timerHandlerAllTabsRefresh.postDelayed(this, 5000);
        }
    };

    /**
     * Order matters here: views and frames are found before the timers are posted, and bsToAdMap
     * is built before the spinner defaults look up today's dates. The posted runnables first run
     * only after onCreate returns, so they see everything set up below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mTextMessage = findViewById(R.id.message);
        nepaliTimeTextView = findViewById(R.id.nepaliTime);

        aajaWebView = findViewById(R.id.aajaWeb);
        // A plain WebChromeClient plus a client subclass per tab; the subclasses send link clicks
        // to the handleUri methods.
        aajaWebView.setWebChromeClient(new WebChromeClient());
        aajaWebView.setWebViewClient(new MyWebViewClientAaja());
        aajaWebView.getSettings().setJavaScriptEnabled(true);
        aajaWebView.getSettings().setLoadWithOverviewMode(true);
        aajaWebView.getSettings().setUseWideViewPort(true);
        // Pinning text zoom at 100 keeps the page layout independent of the device font scale
        // setting.
        aajaWebView.getSettings().setTextZoom(100);

        mahinaWebView = findViewById(R.id.mahinaWeb);
        mahinaWebView.setWebChromeClient(new WebChromeClient());
        mahinaWebView.setWebViewClient(new MyWebViewClientMahina());
        // JavaScript must stay on for this view because onPageFinished calls markADay and
        // showThisTip in the loaded page.
        mahinaWebView.getSettings().setJavaScriptEnabled(true);
        mahinaWebView.getSettings().setLoadWithOverviewMode(true);
        mahinaWebView.getSettings().setUseWideViewPort(true);
        // This is a static setting, so it turns on remote debugging of web contents for every
        // WebView in the app, not only this one.
        mahinaWebView.setWebContentsDebuggingEnabled(true);


        mahinaWebView.getSettings().setTextZoom(100);

        dinharuWebView = findViewById(R.id.dinharuWeb);
        dinharuWebView.setWebChromeClient(new WebChromeClient());
        dinharuWebView.setWebViewClient(new MyWebViewClientDinharu());
        dinharuWebView.getSettings().setJavaScriptEnabled(true);
        dinharuWebView.getSettings().setLoadWithOverviewMode(true);
        dinharuWebView.getSettings().setUseWideViewPort(true);
        dinharuWebView.getSettings().setTextZoom(100);

        rashiWebView = findViewById(R.id.rashiWeb);
        rashiWebView.setWebChromeClient(new WebChromeClient());
        rashiWebView.setWebViewClient(new MyWebViewClientRashi());
        rashiWebView.getSettings().setJavaScriptEnabled(true);
        rashiWebView.getSettings().setLoadWithOverviewMode(true);
        rashiWebView.getSettings().setUseWideViewPort(true);
        rashiWebView.getSettings().setTextZoom(100);

        binimayaWebView = findViewById(R.id.binimayaWeb);
        binimayaWebView.setWebChromeClient(new WebChromeClient());
        binimayaWebView.setWebViewClient(new MyWebViewClientBinimaya());
        binimayaWebView.getSettings().setJavaScriptEnabled(true);
        binimayaWebView.getSettings().setLoadWithOverviewMode(true);
        binimayaWebView.getSettings().setUseWideViewPort(true);
        binimayaWebView.getSettings().setTextZoom(100);

        // These frames are what the tab listener and the refresh loop toggle and test; content1 to
        // content5 hold aaja, mahina, dinharu, rashi and binimaya in that order.
        aajaFrame = findViewById(R.id.content1);
        mahinaFrame = findViewById(R.id.content2);
        dinharuFrame = findViewById(R.id.content3);
        rashiFrame = findViewById(R.id.content4);
        binimayaFrame = findViewById(R.id.content5);

        binimayaRefreshButton = findViewById(R.id.binimayaRefresh);

        binimayaRefreshButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Forces a fetch even if today's data is already shown; updateBinimayaTab clears
                // the flag when it starts the task.
                binimayaOverrideRefresh = true;
                updateBinimayaTab();
            }
        });

        rashiRefreshButton = findViewById(R.id.rashiRefresh);

        rashiRefreshButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Besides forcing a fetch, asks updateRashiTab to move all six spinners back to
                // today.
                rashiOverrideRefresh = true;
                rashiShouldRefreshSpinnersToo = true;
                updateRashiTab();
            }
        });


        // aaja starts visible; the setSelectedItemId call near the end of onCreate then switches
        // to mahina.
        aajaFrame.setVisibility(View.VISIBLE);
        mahinaFrame.setVisibility(View.GONE);
        dinharuFrame.setVisibility(View.GONE);
        rashiFrame.setVisibility(View.GONE);
        binimayaFrame.setVisibility(View.GONE);


        botNav = findViewById(R.id.navigation);
        botNav.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // Posted with no delay, both loops start once onCreate returns; onPause removes them and
        // onResume posts them again.
        timerHandler.postDelayed(timerRunnable, 0);
        timerHandlerAllTabsRefresh.postDelayed(timerRunnableAllTabsRefresh, 0);

        // Initialize bi-map to contain bs<-->ad mapping...
        Map<String, String> tempBsToAdMap = new HashMap<>();

        // Copies every key of the asset JSON into a plain map; a JSON error is only logged, and
        // the map keeps whatever keys were copied before it.
        try {
            JSONObject obj = new JSONObject(bsAdJsonLoader());
            Iterator<String> keysToCopyIterator = obj.keys();
            while (keysToCopyIterator.hasNext()) {
                String key = keysToCopyIterator.next();
                tempBsToAdMap.put(key, obj.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Guava's copyOf throws if two keys share a value, so every AD date in the asset must
        // appear only once; the immutable bimap then serves lookups in both directions.
        bsToAdMap = ImmutableBiMap.copyOf(tempBsToAdMap);

        // Timestamps start at 0 and last-loaded strings start empty, so the first update of every
        // tab passes its checks and loads.
        aajaRefreshSec = 0;
        aajaLastReloadSec = 0;
        aajaLastLoadString = "";
        aajaDisplayedNewNotice = false;
        aajaNewVersionInAppStore = false;

        dinharuRefreshSec = 0;
        dinharuLastReloadSec = 0;
        dinharuLastLoadString = "";

        binimayaRefreshSec = 0;
        binimayaOverrideRefresh = false;
        binimayaLastLoadString = "";

        rashiRefreshSec = 0;
        rashiOverrideRefresh = false;
        rashiLastLoadString = "";

        mahinaRefreshSec = 0;
        mahinaLastReloadSec = 0;
        mahinaLastLoadString = "";
        mahinaPreventReloadPage = false;
        mahinaIgnoreForcedDelay = false;
        needToMarkADay = false;
        markYearVal = "";
        markMonthVal = "";
        markDayVal = "";


        assetsFolder = getAssets();

        bsYearSpinner = findViewById(R.id.bsYearSpinnerControl);
        List<String> spinnerArray = new ArrayList<String>();
        // 126 BS years, 1975 to 2100, shown with digits converted by getNepaliNumber; position 0
        // is 1975.
        for (int i = 1975; i <= 2100; ++i) {
            spinnerArray.add(getNepaliNumber(String.valueOf(i)));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, spinnerArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bsYearSpinner.setAdapter(adapter);

        bsMonthSpinner = findViewById(R.id.bsMonthSpinnerControl);
        spinnerArray = new ArrayList<String>();
        // Twelve BS month labels; position 0 is month 1.
        for (int i = 0; i <= 11; ++i) {
            spinnerArray.add(bsMonths[i]);
        }
        adapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, spinnerArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bsMonthSpinner.setAdapter(adapter);


        bsDaySpinner = findViewById(R.id.bsDaySpinnerControl);
        spinnerArray = new ArrayList<String>();
        // Days 1 to 32 are offered for every month; a day the map does not know for the chosen
        // month is pulled back by findValidBSDateString when the selection changes.
        for (int i = 1; i <= 32; ++i) {
            spinnerArray.add(getNepaliNumber(String.valueOf(i)));
        }
        adapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, spinnerArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bsDaySpinner.setAdapter(adapter);

        adYearSpinner = findViewById(R.id.adYearSpinnerControl);
        spinnerArray = new ArrayList<String>();
        // 127 AD years, 1918 to 2044; position = year - 1918.
        for (int i = 1918; i <= 2044; ++i) {
            spinnerArray.add(String.valueOf(i));
        }
        adapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, spinnerArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adYearSpinner.setAdapter(adapter);


        adMonthSpinner = findViewById(R.id.adMonthSpinnerControl);
        spinnerArray = new ArrayList<String>();
        for (int i = 0; i <= 11; ++i) {
            spinnerArray.add(adMonths[i]);
        }
        adapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, spinnerArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adMonthSpinner.setAdapter(adapter);

        adDaySpinner = findViewById(R.id.adDaySpinnerControl);
        spinnerArray = new ArrayList<String>();
        // Days 1 to 31 are offered for every month; a day such as the 31st of a 30-day month is
        // pulled back by findValidADDateString.
        for (int i = 1; i <= 31; ++i) {
            spinnerArray.add(String.valueOf(i));
        }
        adapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, spinnerArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adDaySpinner.setAdapter(adapter);

        // Set default spinner value for today..........
        String todayBSDate = getTodayBS();
        // getTodayBS gives an unpadded year-month-day string, and each part becomes a position
        // through the same offsets used everywhere else: BS year 2000 lands at 25, month 5 at 4,
        // day 3 at 2.
        String[] todayBSInfo = todayBSDate.split("-");
        int todayBSYear = Integer.parseInt(todayBSInfo[0]);
        int todayBSMonth = Integer.parseInt(todayBSInfo[1]);
        int todayBSDay = Integer.parseInt(todayBSInfo[2]);

        bsYearSpinner.setSelection(todayBSYear - 1975, true);
        bsMonthSpinner.setSelection(todayBSMonth - 1, true);
        bsDaySpinner.setSelection(todayBSDay - 1, true);

        String todayADDate = getTodayAD();
        String[] todayADInfo = todayADDate.split("-");
        int todayADYear = Integer.parseInt(todayADInfo[0]);
        int todayADMonth = Integer.parseInt(todayADInfo[1]);
        int todayADDay = Integer.parseInt(todayADInfo[2]);

        // Same for AD: year 2000 lands at position 82.
        adYearSpinner.setSelection(todayADYear - 1918, true);
        adMonthSpinner.setSelection(todayADMonth - 1, true);
        adDaySpinner.setSelection(todayADDay - 1, true);

        // All six spinners share this activity as listener; onItemSelected dispatches on the
        // parent's view id.
        bsYearSpinner.setOnItemSelectedListener(this);
        bsMonthSpinner.setOnItemSelectedListener(this);
        bsDaySpinner.setOnItemSelectedListener(this);
        adYearSpinner.setOnItemSelectedListener(this);
        adMonthSpinner.setOnItemSelectedListener(this);
        adDaySpinner.setOnItemSelectedListener(this);

        //Get current version info.......
        try {
            // Any failure falls back to an empty name and a code of 0, and 0 keeps
            // CheckVersionAsyncTask from ever flagging an update.
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            curVersionName = pinfo.versionName;
            curVersionCode = pinfo.versionCode;
        } catch (Exception er) {
            curVersionName = "";
            curVersionCode = 0;
        }

        //Check version on the website.
        new CheckVersionAsyncTask().execute("http://www.calendar-app.example/m_ol_android/cur_version_in_the_store.php");


        // Select the initially desired tab
        botNav.setSelectedItemId(R.id.navigation_mahina);

        // One AdRequest is built once and reused for every banner loaded below.
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
        aajaAdView = findViewById(R.id.adViewAaja);
        AdRequest adRequest = new AdRequest.Builder().build();
        aajaAdView.loadAd(adRequest);

        mahinaAdView = findViewById(R.id.adViewMahina);
        mahinaAdView.loadAd(adRequest);

        dinharuAdView = findViewById(R.id.adViewDinharu);
        dinharuAdView.loadAd(adRequest);

        binimayaAdView = findViewById(R.id.adViewBinimaya);
        binimayaAdView.loadAd(adRequest);
    }

    /**
     * Stops both repeating runnables while the activity is not in the foreground; without this
     * they would keep rescheduling themselves.
     */
    public void onPause() {
        super.onPause();
        timerHandler.removeCallbacks(timerRunnable);
        timerHandlerAllTabsRefresh.removeCallbacks(timerRunnableAllTabsRefresh);
    }

    /**
     * Hides the status bar and action bar each time the activity comes back, then restarts both
     * loops with no delay.
     */
    public void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();

        timerHandler.postDelayed(timerRunnable, 0);
        timerHandlerAllTabsRefresh.postDelayed(timerRunnableAllTabsRefresh, 0);
    }

    /**
     * A change on any BS spinner recomputes the AD spinners, and a change on any AD spinner
     * recomputes the BS ones. When the matching GoingToBeSet flag is up, the event came from the
     * code's own setSelection, so the flag is lowered and the event dropped; this is what stops
     * the two sets from triggering each other without end.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        if(initialSpinnerEventCount < 0){
            initialSpinnerEventCount++;
            return;
        }

        switch (parent.getId()){
            case R.id.bsYearSpinnerControl:
                if(bsYearSpinnerGoingToBeSet){
                    bsYearSpinnerGoingToBeSet = false;
                    return;
                }else{
                    updateADSpinners();
                }
                break;
            case R.id.bsMonthSpinnerControl:
                if(bsMonthSpinnerGoingToBeSet){
                    bsMonthSpinnerGoingToBeSet = false;
                    return;
                }else{
                    updateADSpinners();
                }
                break;
            case R.id.bsDaySpinnerControl:
                if(bsDaySpinnerGoingToBeSet){
                    bsDaySpinnerGoingToBeSet = false;
                    return;
                }else{
                    updateADSpinners();
                }
                break;
            case R.id.adYearSpinnerControl:
                if(adYearSpinnerGoingToBeSet){
                    adYearSpinnerGoingToBeSet = false;
                    return;
                }else{
                    updateBSSpinners();
                }
                break;
            case R.id.adMonthSpinnerControl:
                if(adMonthSpinnerGoingToBeSet){
                    adMonthSpinnerGoingToBeSet = false;
                    return;
                }else{
                    updateBSSpinners();
                }
                break;
            case R.id.adDaySpinnerControl:
                if(adDaySpinnerGoingToBeSet){
                    adDaySpinnerGoingToBeSet = false;
                    return;
                }else{
                    updateBSSpinners();
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

    /**
     * Reads the three BS positions back into a date string, snaps it to a date the map knows,
     * moves any BS spinner whose value changed, then moves the AD spinners to the converted date.
     * Each setSelection is preceded by its flag so the event it causes is dropped. Example: day 32
     * chosen in a month whose last known day is 31 makes the BS day spinner move to position 30,
     * and the AD spinners follow the AD value stored for day 31.
     */
    private void updateADSpinners(){
        int bsSpinnerYear = bsYearSpinner.getSelectedItemPosition()+1975;
        int bsSpinnerMonth = bsMonthSpinner.getSelectedItemPosition()+1;
        int bsSpinnerDay = bsDaySpinner.getSelectedItemPosition()+1;

        String selectedBsDateString = String.valueOf(bsSpinnerYear) + "-" +
                String.valueOf(bsSpinnerMonth) + "-" +
                String.valueOf(bsSpinnerDay);

        String correctedBsDateString = findValidBSDateString(selectedBsDateString);
        // An empty result means no valid date was found, and then neither spinner set is touched.
        if(!correctedBsDateString.equals("")){
            if(!correctedBsDateString.equals(selectedBsDateString)){
                String[] bsCorrectedInfo = correctedBsDateString.split("-");
                int bsCorrectedYear = Integer.parseInt(bsCorrectedInfo[0]);
                int bsCorrectedMonth = Integer.parseInt(bsCorrectedInfo[1]);
                int bsCorrectedDay = Integer.parseInt(bsCorrectedInfo[2]);
                // Flags are raised only for spinners whose value really changes; a setSelection to
                // the current position produces no event, so a flag raised for it would stay up
                // and swallow the user's next choice on that spinner.
                if(bsCorrectedYear != bsSpinnerYear){
                    bsYearSpinnerGoingToBeSet = true;
                    bsYearSpinner.setSelection(bsCorrectedYear-1975, true);
                }
                if(bsCorrectedMonth != bsSpinnerMonth){
                    bsMonthSpinnerGoingToBeSet = true;
                    bsMonthSpinner.setSelection(bsCorrectedMonth-1, true);
                }
                if(bsCorrectedDay != bsSpinnerDay){
                    bsDaySpinnerGoingToBeSet = true;
                    bsDaySpinner.setSelection(bsCorrectedDay-1, true);
                }
            }

            // As the selection from spinner was done on valid date, now do a conversion from BS to AD and set the values.

            String adEquivalentString = getAdDate(correctedBsDateString);
            // This lookup cannot come back empty, because findValidBSDateString only returns a
            // string that getAdDate has already resolved.
            String[] adEqInfo = adEquivalentString.split("-");
            int adEqDateYear = Integer.parseInt(adEqInfo[0]);
            int adEqDateMonth = Integer.parseInt(adEqInfo[1]);
            int adEqDateDay = Integer.parseInt(adEqInfo[2]);
            int adEqDateYearIdx = adEqDateYear - 1918;
            int adEqDateMonthIdx = adEqDateMonth - 1;
            int adEqDateDayIdx = adEqDateDay - 1;

            // Compared with current positions so only AD spinners that actually change are moved
            // and flagged.
            if(adEqDateYearIdx != adYearSpinner.getSelectedItemPosition()){
                adYearSpinnerGoingToBeSet = true;
                adYearSpinner.setSelection(adEqDateYearIdx, true);
            }
            if(adEqDateMonthIdx != adMonthSpinner.getSelectedItemPosition()){
                adMonthSpinnerGoingToBeSet = true;
                adMonthSpinner.setSelection(adEqDateMonthIdx, true);
            }
            if(adEqDateDayIdx != adDaySpinner.getSelectedItemPosition()){
                adDaySpinnerGoingToBeSet = true;
                adDaySpinner.setSelection(adEqDateDayIdx, true);
            }
        }
    }

    /**
     * Mirror of updateADSpinners for a change on the AD side: snaps the AD date to one with a BS
     * equivalent, corrects the AD spinners, then moves the BS spinners to the converted date with
     * the same flag handling.
     */
    private void updateBSSpinners() {
        int adSpinnerYear = adYearSpinner.getSelectedItemPosition() + 1918;
        int adSpinnerMonth = adMonthSpinner.getSelectedItemPosition() + 1;
        int adSpinnerDay = adDaySpinner.getSelectedItemPosition() + 1;

        String selectedAdDateString = String.valueOf(adSpinnerYear) + "-" +
                String.valueOf(adSpinnerMonth) + "-" +
                String.valueOf(adSpinnerDay);

        String correctedAdDateString = findValidADDateString(selectedAdDateString);
        if (!correctedAdDateString.equals("")) {
            if (!correctedAdDateString.equals(selectedAdDateString)) {
                String[] adCorrectedInfo = correctedAdDateString.split("-");
                int adCorrectedYear = Integer.parseInt(adCorrectedInfo[0]);
                int adCorrectedMonth = Integer.parseInt(adCorrectedInfo[1]);
                int adCorrectedDay = Integer.parseInt(adCorrectedInfo[2]);
                if (adCorrectedYear != adSpinnerYear) {
                    adYearSpinnerGoingToBeSet = true;
                    adYearSpinner.setSelection(adCorrectedYear - 1918, true);
                }
                if (adCorrectedMonth != adSpinnerMonth) {
                    adMonthSpinnerGoingToBeSet = true;
                    adMonthSpinner.setSelection(adCorrectedMonth - 1, true);
                }
                if (adCorrectedDay != adSpinnerDay) {
                    adDaySpinnerGoingToBeSet = true;
                    adDaySpinner.setSelection(adCorrectedDay - 1, true);
                }
            }

            // As the selection from spinner was done on valid date, now do a conversion from AD to BS and set the values.

            String bsEquivalentString = getBsDate(correctedAdDateString);
            // Cannot be empty here, because findValidADDateString only returns strings that
            // getBsDate has already resolved.
            String[] bsEqInfo = bsEquivalentString.split("-");
            int bsEqDateYear = Integer.parseInt(bsEqInfo[0]);
            int bsEqDateMonth = Integer.parseInt(bsEqInfo[1]);
            int bsEqDateDay = Integer.parseInt(bsEqInfo[2]);
            // BS offsets: year 2000 becomes position 25.
            int bsEqDateYearIdx = bsEqDateYear - 1975;
            int bsEqDateMonthIdx = bsEqDateMonth - 1;
            int bsEqDateDayIdx = bsEqDateDay - 1;

            if(bsEqDateYearIdx != bsYearSpinner.getSelectedItemPosition()){
                bsYearSpinnerGoingToBeSet = true;
                bsYearSpinner.setSelection(bsEqDateYearIdx, true);
            }
            if(bsEqDateMonthIdx != bsMonthSpinner.getSelectedItemPosition()){
                bsMonthSpinnerGoingToBeSet = true;
                bsMonthSpinner.setSelection(bsEqDateMonthIdx, true);
            }
            if(bsEqDateDayIdx != bsDaySpinner.getSelectedItemPosition()){
                bsDaySpinnerGoingToBeSet = true;
                bsDaySpinner.setSelection(bsEqDateDayIdx, true);
            }
        }
    }

    /**
     * Repairs a year-month-day string that the inverse map does not know by stepping back in three
     * stages: the day down to 1 within the same month, then day 1 of that month and earlier months
     * of the same year, then day 1 of the original month in earlier years down to 1918. The first
     * candidate with a BS equivalent wins, and the empty string means none was found. Example:
     * February 31 tries 31, 30, 29 and returns the first the map holds, 28 in a non-leap year. The
     * input must be three dash-separated integers, which the spinner-built callers provide.
     */
    private String findValidADDateString(String inputDate){
        String[] inputTokens = inputDate.split("-");
        int year = Integer.parseInt(inputTokens[0]);
        int month = Integer.parseInt(inputTokens[1]);
        int day = Integer.parseInt(inputTokens[2]);

        // Check day first.....
        while (day >= 1) {
            String testDateString = String.valueOf(year) + "-" +
                    String.valueOf(month) + "-" +
                    String.valueOf(day);

            String bsEquivalentString = getBsDate(testDateString);
            if (!bsEquivalentString.equals("")) {
                return testDateString;
            }
            --day;
        }

        // Check month now.......
        int monthToTry = month;
        // Reached only when no day at all of the given month is known, for example a month beyond
        // the end of the map's range.
        while (monthToTry >= 1) {
            String testDateString = String.valueOf(year) + "-" +
                    String.valueOf(monthToTry) + "-" +
                    String.valueOf(1);

            String bsEquivalentString = getBsDate(testDateString);
            if (!bsEquivalentString.equals("")) {
                return testDateString;
            }
            --monthToTry;
        }

        // Check year now.......
        while(year >= 1918){
            // Uses the original month, not monthToTry, with day 1, so this stage steps back whole
            // years within the same month.
            String testDateString = String.valueOf(year) + "-" +
                    String.valueOf(month) + "-" +
                    String.valueOf(1);

            String bsEquivalentString = getBsDate(testDateString);
            if (!bsEquivalentString.equals("")) {
                return testDateString;
            }
            --year;
        }

        // if we were unable to fix the date, just return an empty date string at this point.....
        return "";
    }

    /**
     * Same three-stage search on the BS side, checked against the map's keys, with 1975 as the
     * lowest year tried. A day the map lacks for that month steps down one at a time, for example
     * 32 then 31 then 30, until a known day is found.
     */
    private String findValidBSDateString(String inputDate){
        String[] inputTokens = inputDate.split("-");
        int year = Integer.parseInt(inputTokens[0]);
        int month = Integer.parseInt(inputTokens[1]);
        int day = Integer.parseInt(inputTokens[2]);

        // Check day first.....
        while (day >= 1) {
            String testDateString = String.valueOf(year) + "-" +
                    String.valueOf(month) + "-" +
                    String.valueOf(day);

            String adEquivalentString = getAdDate(testDateString);
            if (!adEquivalentString.equals("")) {
                return testDateString;
            }
            --day;
        }

        // Check month now.......
        int monthToTry = month;
        while (monthToTry >= 1) {
            String testDateString = String.valueOf(year) + "-" +
                    String.valueOf(monthToTry) + "-" +
                    String.valueOf(1);

            String adEquivalentString = getAdDate(testDateString);
            if (!adEquivalentString.equals("")) {
                return testDateString;
            }
            --monthToTry;
        }

        // Check year now.......
        while(year >= 1975){
            String testDateString = String.valueOf(year) + "-" +
                    String.valueOf(month) + "-" +
                    String.valueOf(1);

            String adEquivalentString = getAdDate(testDateString);
            if (!adEquivalentString.equals("")) {
                return testDateString;
            }
            --year;
        }

        // if we were unable to fix the date, just return an empty date string at this point.....
        return "";
    }

    // All Tab specific handlers here
    ///////////////////////////////////////
    // MAHINA: ///////////////////////////
    private void updateMahinaTab() {

        // A pending mark takes priority: the month of the marked day is loaded without the
        // throttle or the hourly test.
        if(needToMarkADay){

            // markYearVal and markMonthVal come straight from the link's y and m query values, so
            // they must be written exactly as in the asset file names for the file to open.
            String tempMahinaHtmlFileName = "m_" + markYearVal + "_" + markMonthVal + ".html";

            // Show the month containing the day to be marked
            try {
                String baseUrlToUse = "file:///android_asset/mahina_html/" + tempMahinaHtmlFileName;

                InputStream is = getAssets().open("mahina_html/" + tempMahinaHtmlFileName);

                int size = is.available();

                byte[] buffer = new byte[size];

                is.read(buffer);

                is.close();

                String str = new String(buffer);

                // onPageFinished runs after this load, and that is where the mark flag is cleared
                // and the day highlighted.
                mahinaWebView.loadDataWithBaseURL(baseUrlToUse, str, "text/html", "UTF-8", null);
                // Clearing the last-loaded name means that once the hold is released the next
                // regular update sees a mismatch and reloads the current month;
                // mahinaPreventReloadPage keeps the marked page on screen until then.
                mahinaLastLoadString = "";
                mahinaPreventReloadPage = true;
            } catch (Exception err) {
            }
            return;
        }

        // Whole epoch seconds; every throttle field in this activity uses the same unit.
        long curTimeSec = System.currentTimeMillis() / 1000;

        // mahinaIgnoreForcedDelay lets one call through regardless of the four-second window and
        // leaves mahinaRefreshSec unchanged; otherwise calls less than four seconds apart are
        // dropped.
        if(mahinaIgnoreForcedDelay){
            mahinaIgnoreForcedDelay = false;
        }else{
            if(curTimeSec - mahinaRefreshSec < 4){
                return;
            }
            mahinaRefreshSec = curTimeSec;
        }


        String tempMahinaHtmlFileName = getMahinaHtmlFileName();

        // A reload is due when the month's file name differs from the one on screen, or when more
        // than 3600 seconds have passed since the last load.
        boolean needToReload = !tempMahinaHtmlFileName.equals(mahinaLastLoadString);
        if(curTimeSec - mahinaLastReloadSec > 60 * 60 || needToReload){
            // Reload is due
        }else{
            return;
        }

        // Tested after the throttle so a marked-day page stays on screen; mahinaTabDisappeared
        // lowers this flag when another tab is chosen.
        if(mahinaPreventReloadPage){
            return;
        }

        Log.i("###size###","updating mahinaTab");

        if (curTimeSec - mahinaLastReloadSec > 60 * 60 || needToReload) {
            // 1. Get date...
            // 2. Pull html file from the assets folder, if there.......
            try{

                String baseUrlToUse = "file:///android_asset/mahina_html/" + tempMahinaHtmlFileName;

                InputStream is = getAssets().open("mahina_html/" + tempMahinaHtmlFileName);

                int size = is.available();

                byte[] buffer = new byte[size];

                is.read(buffer);

                is.close();

                String str = new String(buffer);

                mahinaWebView.loadDataWithBaseURL(baseUrlToUse, str, "text/html", "UTF-8", null);
                // Recording the name and time here keeps the five-second loop from reloading again
                // until the BS month changes or an hour passes.
                mahinaLastLoadString = tempMahinaHtmlFileName;
                mahinaLastReloadSec = curTimeSec;

            }catch (Exception err){
                // On any failure, including a missing asset for this month, a generic not-found
                // page is shown and both fields are reset so the next update past the throttle
                // tries again.
                mahinaWebView.loadUrl("file:///android_asset/generic_html/not_found.html");
                mahinaLastLoadString = "";
                mahinaLastReloadSec = 0;
            }
        }
    }


    // AAJA: ///////////////////////////////
    private void updateAajaTab() {

        long curTimeSec = System.currentTimeMillis() / 1000;

        if(curTimeSec - aajaRefreshSec < 4){
            // Skip if refreshed within the last 4 seconds.
            return;
        }
        aajaRefreshSec = curTimeSec;


        String tempAajaHtmlFileName = getAajaHtmlFileName();

        boolean needToReload = !tempAajaHtmlFileName.equals(aajaLastLoadString);
        // True only until the banner is inserted; a version check that finishes after the first
        // load makes the next update reload the day page just to add the banner.
        boolean needToShowNewVersionNotice = !aajaDisplayedNewNotice && aajaNewVersionInAppStore;
        if(curTimeSec - aajaLastReloadSec > 60 * 60 || needToReload || needToShowNewVersionNotice){
            // Reload is due
        }else{
            return;
        }

        if (curTimeSec - aajaLastReloadSec > 60 * 60 || needToReload || needToShowNewVersionNotice) {
            // 1. Get date...
            // 2. Pull html file from the assets folder, if there.......
            try{

                String baseUrlToUse = "file:///android_asset/aaja_html/" + tempAajaHtmlFileName;

                InputStream is = getAssets().open("aaja_html/" + tempAajaHtmlFileName);

                int size = is.available();

                byte[] buffer = new byte[size];

                is.read(buffer);

                is.close();

                String str = new String(buffer);

                // The banner is placed directly before the first span with class cmonthyear, and
                // its link carries param1=update, which handleUriAaja sends to the store. If that
                // span is missing, splitStr[1] throws and the catch shows the not-found page.
                if(aajaNewVersionInAppStore && !aajaDisplayedNewNotice){
                    String[] splitStr = str.split("<span class=\"cmonthyear\">");
                    str = splitStr[0] +
                            "<a href='dummy.html?param1=update'><div style='font-size:0.8em;width:100%;background-color:#EA660E;color:#fff;margin-top:-0.4em;padding:0.2em 0;'>नयाँ NorvaTec डाउनलोडको लागि उपलब्ध छ |</div></a>" +
                            "<span class=\"cmonthyear\">" + splitStr[1];
                    // Marking it shown here means later reloads of this tab build the page without
                    // the banner.
                    aajaDisplayedNewNotice = true;
                }

                aajaWebView.loadDataWithBaseURL(baseUrlToUse, str, "text/html", "UTF-8", null);
                aajaLastLoadString = tempAajaHtmlFileName;
                aajaLastReloadSec = curTimeSec;

            }catch (Exception err){
                // Resetting both fields makes the next update past the throttle try the load
                // again.
                aajaWebView.loadUrl("file:///android_asset/generic_html/not_found.html");
                aajaLastLoadString = "";
                aajaLastReloadSec = 0;
            }
        }
    }

    // DINHARU: ///////////////////////////////
    private void updateDinharuTab() {

        // Same throttle and reload rules as the aaja tab: at most one check per four seconds, and
        // a reload when the day's file name changes or after an hour.
        long curTimeSec = System.currentTimeMillis() / 1000;

        if(curTimeSec - dinharuRefreshSec < 4){
            // Skip if refreshed within the last 4 seconds.
            return;
        }
        dinharuRefreshSec = curTimeSec;

        String tempDinharuHtmlFileName = getDinharuHtmlFileName();

        boolean needToReload = !tempDinharuHtmlFileName.equals(dinharuLastLoadString);
        if(curTimeSec - dinharuLastReloadSec > 60 * 60 || needToReload){
            // Reload is due
        }else{
            return;
        }

        if (curTimeSec - dinharuLastReloadSec > 60 * 60 || needToReload) {
            // 1. Get date...
            // 2. Pull html file from the assets folder, if there.......
            try{

                // Files are named dinharu_year_month_day.html from today's BS date, so a new file
                // is loaded as soon as the BS day changes.
                String baseUrlToUse = "file:///android_asset/dinharu_html/" + tempDinharuHtmlFileName;

                InputStream is = getAssets().open("dinharu_html/" + tempDinharuHtmlFileName);

                int size = is.available();

                byte[] buffer = new byte[size];

                is.read(buffer);

                is.close();

                String str = new String(buffer);

                dinharuWebView.loadDataWithBaseURL(baseUrlToUse, str, "text/html", "UTF-8", null);
                dinharuLastLoadString = tempDinharuHtmlFileName;
                dinharuLastReloadSec = curTimeSec;

            }catch (Exception err){
                dinharuWebView.loadUrl("file:///android_asset/generic_html/not_found.html");
                dinharuLastLoadString = "";
                dinharuLastReloadSec = 0;
            }
        }
    }

    // RASHI: ////////////////////////////
    // NOTE: This tab uses online JSON, not offline files.
    private void updateRashiTab() {



        // There is no time throttle here: this runs every five seconds while the tab is visible,
        // but starts a fetch only when the BS date differs from that of the last successful load
        // or the refresh button asked for one. Because a failed fetch empties rashiLastLoadString,
        // a fetch is tried again on the next tick.
        String todayBS = getTodayBS();

        boolean needToReload = !todayBS.equals(rashiLastLoadString);

        // Puts both spinner sets back on today's BS and AD dates, flagging each spinner that moves
        // so onItemSelected does not run a conversion for it.
        if(rashiShouldRefreshSpinnersToo){
            rashiShouldRefreshSpinnersToo = false;

            int bsSpinnerYear = bsYearSpinner.getSelectedItemPosition()+1975;
            int bsSpinnerMonth = bsMonthSpinner.getSelectedItemPosition()+1;
            int bsSpinnerDay = bsDaySpinner.getSelectedItemPosition()+1;

            String todayBSDate = getTodayBS();
            String[] todayBSInfo = todayBSDate.split("-");
            int todayBSYear = Integer.parseInt(todayBSInfo[0]);
            int todayBSMonth = Integer.parseInt(todayBSInfo[1]);
            int todayBSDay = Integer.parseInt(todayBSInfo[2]);

            if(todayBSYear != bsSpinnerYear){
                bsYearSpinnerGoingToBeSet = true;
                bsYearSpinner.setSelection(todayBSYear - 1975, true);
            }
            if(todayBSMonth != bsSpinnerMonth){
                bsMonthSpinnerGoingToBeSet = true;
                bsMonthSpinner.setSelection(todayBSMonth - 1, true);
            }
            if(todayBSDay != bsSpinnerDay){
                bsDaySpinnerGoingToBeSet = true;
                bsDaySpinner.setSelection(todayBSDay - 1, true);
            }


            int adSpinnerYear = adYearSpinner.getSelectedItemPosition()+1918;
            int adSpinnerMonth = adMonthSpinner.getSelectedItemPosition()+1;
            int adSpinnerDay = adDaySpinner.getSelectedItemPosition()+1;

            String todayADDate = getTodayAD();
            String[] todayADInfo = todayADDate.split("-");
            int todayADYear = Integer.parseInt(todayADInfo[0]);
            int todayADMonth = Integer.parseInt(todayADInfo[1]);
            int todayADDay = Integer.parseInt(todayADInfo[2]);

            if(todayADYear != adSpinnerYear){
                adYearSpinnerGoingToBeSet = true;
                adYearSpinner.setSelection(todayADYear - 1918, true);
            }
            if(todayADMonth != adSpinnerMonth){
                adMonthSpinnerGoingToBeSet = true;
                adMonthSpinner.setSelection(todayADMonth - 1, true);
            }
            if(todayADDay != adSpinnerDay){
                adDaySpinnerGoingToBeSet = true;
                adDaySpinner.setSelection(todayADDay - 1, true);
            }
        }
        // The override is cleared before the task starts, so one button press leads to one fetch.
        if(needToReload || rashiOverrideRefresh){

            rashiOverrideRefresh = false;
            new MyGetRashiJsonAsyncTask().execute("http://calendar-app.example/m_ol/rashi_jason_v2.php");
        }
    }

    /**
     * The fetch runs off the main thread; onPreExecute and onPostExecute run on the main thread
     * and make all the button and web view changes.
     */
    private class MyGetRashiJsonAsyncTask extends AsyncTask<String, Integer, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Before doing the JSON fetch operation, set up the default loading screen
            // Also disable the refresh button so that it cant be refreshed while loading the content,
            // making it disappear will then help user avoid confusion
            rashiRefreshButton.setVisibility(View.INVISIBLE);
            rashiRefreshButton.setEnabled(false);
            rashiWebView.loadUrl("file:///android_asset/generic_html/blank_spinner.html");
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Reads the whole response body line by line, joining lines with newlines, then parses
            // it as one JSON object. Any network, read or parse failure returns null, which
            // onPostExecute treats as no connection; the connection is disconnected in finally
            // after success and failure alike.
            String urlStr = params[0];

            String jsonVal = "";
            HttpURLConnection urlConnection = null;

            try {
                URL url = new URL(urlStr);

                urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());

                // The reader buffer holds only 8 characters, but readLine still returns whole
                // lines whatever the buffer size.
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"), 8);
                String line = null;
                StringBuilder sb = new StringBuilder();

                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                in.close();

                jsonVal = sb.toString();
            } catch (Exception err) {


                return null;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            try{
                return new JSONObject(jsonVal);
            }catch (Exception err){
                return null;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(JSONObject jo) {
            super.onPostExecute(jo);

            // null means the fetch or parse failed; the empty last-load string makes the next tick
            // try again.
            if(jo == null){
                rashiLastLoadString = "";
                rashiWebView.loadUrl("file:///android_asset/generic_html/rashi_internet_required.html");
            }else{
                try {
                    // The template's placeholders are @@@i@@@ for sign i's text, @@@i-k-1@@@ and
                    // @@@i-k-2@@@ for the number and label of its k-th rating, and @@@source@@@.
                    InputStream is = assetsFolder.open("generic_html/rashi.html");
                    int bufferSize = is.available();
                    byte[] buffer = new byte[bufferSize];
                    is.read(buffer);
                    is.close();
                    String htmlPageInWord = new String(buffer);
                    for(int i = 1; i <= 12; ++i){
                        // Each value for keys 1 to 12 must be text, then #####, then six ratings
                        // separated by #; a value without ##### throws at splitValues[1] and sends
                        // the page to the catch branch.
                        String value = jo.getString(String.valueOf(i));
                        String[] splitValues = value.split("#####");
                        String rashiText = splitValues[0];
                        // The text is HTML-escaped before insertion, so characters in the JSON
                        // cannot become markup in the template.
                        htmlPageInWord = htmlPageInWord.replace("@@@" + String.valueOf(i)+"@@@", TextUtils.htmlEncode(rashiText));
                        String[] ratings = splitValues[1].split("#");
                        // Example: ratings 3#5#1#2#4#4 fill @@@i-1-1@@@ with 3 and @@@i-1-2@@@
                        // with rashiRatingLabels[2]. A count other than six, or any value outside
                        // 1 to 5, blanks all six pairs instead, and a non-numeric rating makes
                        // parseInt throw into the catch.
                        if(ratings.length == 6){
                            boolean bInvalidPresence = false;
                            int[] ratingsArr = new int[6];
                            for(int j = 0; j <= 5; ++j){
                                int tempRating = Integer.parseInt(ratings[j]);
                                if(tempRating >= 1 && tempRating <= 5){
                                    ratingsArr[j] = tempRating;
                                }else{
                                    bInvalidPresence = true;
                                }
                            }
                            if(bInvalidPresence){
                                for(int j = 0; j <= 5; ++j){
                                    htmlPageInWord = htmlPageInWord.replace("@@@" + String.valueOf(i) +"-" + String.valueOf(j+1) + "-1@@@", "");
                                    htmlPageInWord = htmlPageInWord.replace("@@@" + String.valueOf(i) +"-" + String.valueOf(j+1) + "-2@@@", "");
                                }
                            }else{
                                for(int j = 0; j <= 5; ++j){
                                    htmlPageInWord = htmlPageInWord.replace("@@@" + String.valueOf(i) +"-" + String.valueOf(j+1) + "-1@@@", String.valueOf(ratingsArr[j]));
                                    htmlPageInWord = htmlPageInWord.replace("@@@" + String.valueOf(i) +"-" + String.valueOf(j+1) + "-2@@@", rashiRatingLabels[ratingsArr[j]-1]);
                                }
                            }
                        }else{
                            for(int j = 0; j <= 5; ++j){
                                htmlPageInWord = htmlPageInWord.replace("@@@" + String.valueOf(i) +"-" + String.valueOf(j+1) + "-1@@@", "");
                                htmlPageInWord = htmlPageInWord.replace("@@@" + String.valueOf(i) +"-" + String.valueOf(j+1) + "-2@@@", "");
                            }
                        }
                    }
                    // Key 13 holds the source line, escaped like the sign texts.
                    htmlPageInWord = htmlPageInWord.replace("@@@source@@@", "स्रोत: " + TextUtils.htmlEncode(jo.getString("13")));
                    rashiWebView.loadDataWithBaseURL("file:///android_asset/generic_html/rashi.html", htmlPageInWord, "text/html", "UTF-8", null);
                    // Storing today's BS date stops further fetches until the date changes or the
                    // button is pressed.
                    rashiLastLoadString = getTodayBS();
                }catch (Exception err){
                    rashiLastLoadString = "";
                    rashiWebView.loadUrl("file:///android_asset/generic_html/rashi_internet_required.html");
                }
            }
            // Runs after every outcome, so the button comes back after success and after failure.
            rashiRefreshButton.setEnabled(true);
            rashiRefreshButton.setVisibility(View.VISIBLE);
        }

    }

    // BINIMAYA: /////////////////////////
    // NOTE: This tab uses online JSON, not offline files.
    private void updateBinimayaTab() {

        // Same rule as rashi without the spinner reset: fetch when the BS date differs from the
        // last successful load or the button forced it, and a failure empties the last-load string
        // so the next tick retries.
        String todayBS = getTodayBS();

        boolean needToReload = !todayBS.equals(binimayaLastLoadString);
        if(needToReload || binimayaOverrideRefresh){
            binimayaOverrideRefresh = false;
            new MyGetBinimayaJsonAsyncTask().execute("http://calendar-app.example/m_ol/binimaya_json_v2.php");
        }
    }

    /**
     * Same fetch-and-fill flow as the rashi task, against the binimaya template and its own
     * fallback page.
     */
    private class MyGetBinimayaJsonAsyncTask extends AsyncTask<String, Integer, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Before doing the JSON fetch operation, set up the default loading screen
            // Also disable the refresh button so that it cant be refreshed while loading the content,
            // making it disappear will then help user avoid confusion
            binimayaRefreshButton.setVisibility(View.INVISIBLE);
            binimayaRefreshButton.setEnabled(false);
            binimayaWebView.loadUrl("file:///android_asset/generic_html/blank_spinner.html");
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            String urlStr = params[0];

            String jsonVal = "";
            HttpURLConnection urlConnection = null;

            try {
                URL url = new URL(urlStr);

                urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());

                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"), 8);
                String line = null;
                StringBuilder sb = new StringBuilder();

                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                in.close();

                jsonVal = sb.toString();
            } catch (Exception err) {


                return null;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            try{
                return new JSONObject(jsonVal);
            }catch (Exception err){
                return null;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(JSONObject jo) {
            super.onPostExecute(jo);

            if(jo == null){
                binimayaLastLoadString = "";
                binimayaWebView.loadUrl("file:///android_asset/generic_html/binimaya_internet_required.html");
            }else{
                try {
                    InputStream is = assetsFolder.open("generic_html/binimaya.html");
                    int bufferSize = is.available();
                    byte[] buffer = new byte[bufferSize];
                    is.read(buffer);
                    is.close();
                    String htmlPageInWord = new String(buffer);
                    // Keys 1 to 32 each fill one @@@i@@@ placeholder with the HTML-escaped value;
                    // a missing key makes getString throw and the catch shows the connection page.
                    for(int i = 1; i <= 32; ++i){
                        String value = jo.getString(String.valueOf(i));
                        htmlPageInWord = htmlPageInWord.replace("@@@" + String.valueOf(i)+"@@@", TextUtils.htmlEncode(value));
                    }
                    binimayaWebView.loadDataWithBaseURL("file:///android_asset/generic_html/binimaya.html", htmlPageInWord, "text/html", "UTF-8", null);
                    binimayaLastLoadString = getTodayBS();
                }catch (Exception err){
                    binimayaLastLoadString = "";
                    binimayaWebView.loadUrl("file:///android_asset/generic_html/binimaya_internet_required.html");
                }
            }
            binimayaRefreshButton.setEnabled(true);
            binimayaRefreshButton.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Called whenever another tab is chosen. If a marked-day page was being held, the next mahina
     * update gets one pass through the four-second throttle, and since mahinaLastLoadString is
     * empty it then reloads the current month.
     */
    private void mahinaTabDisappeared(){
        if(mahinaPreventReloadPage){
            mahinaIgnoreForcedDelay = true;
        }
        mahinaPreventReloadPage = false;
    }

    /**
     * The return value follows shouldOverrideUrlLoading: false lets the WebView load the URL and
     * true cancels it. A link without param1 is allowed only when its last path segment names a
     * file in mahina_html, so moving between month files works and other links are blocked.
     * param1=refresh reloads the current month in place, update is swallowed, and any other param1
     * value returns false and loads.
     */
    private boolean handleUriMahina(Uri uri){
        Log.i("##################", "Uri =" + uri);
        if(TextUtils.isEmpty(uri.getQueryParameter("param1"))){
            String fileName = uri.getLastPathSegment();
            try {
                InputStream is = getAssets().open("mahina_html/" + fileName);
                is.close();
            }catch (Exception e){
                return true;
            }
            return false;
        }
        if (uri.getQueryParameter("param1").equals("refresh")) {

            long curTimeSec = System.currentTimeMillis() / 1000;

            String tempHtmlFileName = getMahinaHtmlFileName();

            try{

                String baseUrlToUse = "file:///android_asset/mahina_html/" + tempHtmlFileName;

                InputStream is = getAssets().open("mahina_html/" + tempHtmlFileName);

                int size = is.available();

                byte[] buffer = new byte[size];

                is.read(buffer);

                is.close();

                String str = new String(buffer);

                // Same load and bookkeeping as updateMahinaTab, but with no throttle or hourly
                // test, so the refresh link always reloads.
                mahinaWebView.loadDataWithBaseURL(baseUrlToUse, str, "text/html", "UTF-8", null);
                mahinaLastLoadString = tempHtmlFileName;
                mahinaLastReloadSec = curTimeSec;

            }catch (Exception err){
                mahinaWebView.loadUrl("file:///android_asset/generic_html/not_found.html");
                mahinaLastLoadString = "";
                mahinaLastReloadSec = 0;
            }
            return true;
        }else if(uri.getQueryParameter("param1").equals("update")){
            return true;
        }
        return false;
    }

    // WEB PAGE HANDLERS
    //////////////////////////////////////////////
    private class MyWebViewClientMahina extends WebViewClient {
        /**
         * The string overload serves older platforms and the WebResourceRequest overload below
         * serves API 24 and later; both go to the same handler.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            return handleUriMahina(uri);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            return handleUriMahina(uri);
        }

        /**
         * Highlights today in one colour when the finished URL is the current month's page. If a
         * mark is pending, it also highlights the requested day in another colour and calls
         * showThisTip with tip_ plus that date. Both scripts call functions that the loaded page
         * must define.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            if(url.equals("file:///android_asset/mahina_html/" + getMahinaHtmlFileName())){
                String todayDate = getTodayBS();
                String toRun = "markADay('" + todayDate + "', '#FBC7AB')";
                mahinaWebView.evaluateJavascript(toRun, null);
            }
            if(needToMarkADay){
                // Cleared before the scripts run, so later page loads do not repeat the mark.
                needToMarkADay = false;
                String toRun = "markADay('" + markYearVal + "-" + markMonthVal + "-" + markDayVal + "', '#FCC7D5');";
                mahinaWebView.evaluateJavascript(toRun, null);
                // Next, we need to go to the selected div ........
                toRun = "showThisTip('" + "tip_" + markYearVal + "-" + markMonthVal + "-" + markDayVal + "');";
                mahinaWebView.evaluateJavascript(toRun, null);
            }
        }
    }

    /**
     * Every link in the binimaya page goes to handleUriBinimaya.
     */
    private class MyWebViewClientBinimaya extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            return handleUriBinimaya(uri);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            return handleUriBinimaya(uri);
        }
    }

    /**
     * Keeps the default behaviour, so links in the rashi page load inside the view.
     */
    private class MyWebViewClientRashi extends WebViewClient {
    }

    /**
     * Hands every URL to an ACTION_VIEW intent and returns true, so the WebView itself never
     * navigates away from its page.
     */
    private boolean handleUriBinimaya(Uri uri){
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
        return true;
    }

    private class MyWebViewClientDinharu extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            return handleUriDinharu(uri);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            return handleUriDinharu(uri);
        }
    }

    /**
     * Always returns true, so the dinharu page never navigates inside the view. Only
     * param1=show_a_day has an effect: it stores y, m and d and switches to the mahina tab, whose
     * update loads that month and whose page-finished hook marks the day. review and update do
     * nothing here.
     */
    private boolean handleUriDinharu(Uri uri){
        Log.i("##################", "Uri =" + uri);
        if(TextUtils.isEmpty(uri.getQueryParameter("param1"))){
            return true;
        }
        if (uri.getQueryParameter("param1").equals("review")) {
            return true;
        }else if(uri.getQueryParameter("param1").equals("update")){
            return true;
        }else if(uri.getQueryParameter("param1").equals("show_a_day")){
            needToMarkADay = true;
            markYearVal = uri.getQueryParameter("y");
            markMonthVal = uri.getQueryParameter("m");
            markDayVal = uri.getQueryParameter("d");
            // The mark fields are set before this call because selecting the tab runs
            // updateMahinaTab, which reads them.
            botNav.setSelectedItemId(R.id.navigation_mahina);
        }else{
            return true;
        }
        return true;
    }

    private class MyWebViewClientAaja extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            return handleUriAaja(uri);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            return handleUriAaja(uri);
        }
    }

    /**
     * Like handleUriDinharu, except that review and update open the store listing through
     * launchMarket; every path returns true, so the aaja page never navigates inside the view.
     */
    private boolean handleUriAaja(Uri uri){
        Log.i("##################", "Uri =" + uri);
        if(TextUtils.isEmpty(uri.getQueryParameter("param1"))){
            return true;
        }
        if (uri.getQueryParameter("param1").equals("review")) {
            launchMarket();
            return true;
        }else if(uri.getQueryParameter("param1").equals("update")){
            launchMarket();
            return true;
        }else if(uri.getQueryParameter("param1").equals("show_a_day")){
            needToMarkADay = true;
            markYearVal = uri.getQueryParameter("y");
            markMonthVal = uri.getQueryParameter("m");
            markDayVal = uri.getQueryParameter("d");
            botNav.setSelectedItemId(R.id.navigation_mahina);
        }else{
            return true;
        }
        return true;
    }

    /**
     * Opens the market: URI for this package; if no app handles it, a toast is shown instead of
     * letting ActivityNotFoundException escape.
     */
    private void launchMarket() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    //////////////////////////////////////////////
    // END of web page handlers

    private String getAdDate(String bsDateStr){
        // Exact string lookup, so the key must match the map's format with unpadded parts; the
        // empty string is the not-found signal that every caller tests for.
        if(bsToAdMap.containsKey(bsDateStr)){
            return bsToAdMap.get(bsDateStr);
        }else{
            return "";
        }
    }

    private String getBsDate(String adDateStr){
        // Returns the empty string when the AD date is outside the map, for example when today
        // falls beyond its range.
        if(bsToAdMap.containsValue(adDateStr)){
            return bsToAdMap.inverse().get(adDateStr);
        }else{
            return "";
        }
    }

    private String getTodayAD(){
        // Uses the fixed GMT+05:45 offset instead of the device zone, and builds the month as
        // Calendar.MONTH + 1 without zero padding so the string matches the map's values.
        cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+05:45"));
        return String.valueOf(cal.get(Calendar.YEAR)) + "-" + String.valueOf(cal.get(Calendar.MONTH)+1) + "-" + String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
    }

    private String getTodayBS(){
        // Empty string when today's AD date is not in the map.
        return getBsDate(getTodayAD());
    }

    private String getAajaHtmlFileName(){
        String todayBS = getTodayBS();
        String[] todayBSToks = todayBS.split("-");
        // A BS date string Y-M-D gives aaja_Y_M_D.html.
        return "aaja_" + todayBSToks[0] + "_" + todayBSToks[1] + "_" + todayBSToks[2] + ".html";
    }

    private String getDinharuHtmlFileName(){
        String todayBS = getTodayBS();
        String[] todayBSToks = todayBS.split("-");
        return "dinharu_" + todayBSToks[0] + "_" + todayBSToks[1] + "_" + todayBSToks[2] + ".html";
    }

    /**
     * Uses only year and month: every day of a BS month shares one m_year_month.html file, so the
     * mahina page changes only when the BS month does.
     */
    private String getMahinaHtmlFileName(){
        String todayBS = getTodayBS();
        String[] todayBSToks = todayBS.split("-");
        String year = todayBSToks[0];
        String month = todayBSToks[1];
        return "m_" + year + "_" + month + ".html";
    }

    @Nullable
    private String bsAdJsonLoader() {
        String json = null;
        try {
            InputStream is = getAssets().open("json/bs_to_ad.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    // Test method: reads a test text file from the assets and logs its size.
    @Nullable
    private String myTestReader() {
        String json = null;
        try {
            InputStream is = getAssets().open("json/test_file.txt");

            int size = is.available();

            Log.i("###size###","Size =" + String.valueOf(size));

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Builds the clock text in GMT+05:45. The day-part word is chosen from the 24-hour value (21
     * to 3, 4 to 11, 12 to 16 and 17 to 20 each get their own word), then the hour is put in
     * 12-hour form, with 0 shown as 12 and 13 to 23 reduced by 12. Minutes and seconds are
     * zero-padded but the hour is not, and every digit goes through getNepaliNumber. Example:
     * 13:05:09 becomes 1:05:09 in Devanagari digits, with the word for 12 to 16.
     */
    private String getFormattedCurNepTime() {
        cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+05:45"));
        String minuteStr = String.format("%02d", cal.get(Calendar.MINUTE));
        String secondStr = String.format("%02d", cal.get(Calendar.SECOND));

        int nepTimeHour = cal.get(Calendar.HOUR_OF_DAY);

        String dayPartStr = "";
        if (nepTimeHour >= 21) {
            dayPartStr = "रातिको";
        } else if (nepTimeHour >= 4) {
            if (nepTimeHour < 12) {
                dayPartStr = "बिहानको";
            } else if (nepTimeHour >= 12 && nepTimeHour < 17) {
                dayPartStr = "दिउँसोको";
            } else if (nepTimeHour >= 17 && nepTimeHour < 21) {
                dayPartStr = "बेलुकाको";
            }
        } else {
            dayPartStr = "रातिको";
        }

        if (nepTimeHour < 1) {
            nepTimeHour = 12;
        }
        if (nepTimeHour > 12) {
            nepTimeHour = nepTimeHour - 12;
        }

        String timeStr = getNepaliNumber(String.valueOf(nepTimeHour)) +
                ":" +
                getNepaliNumber(minuteStr) +
                ":" +
                getNepaliNumber(secondStr);

        String totalStr = "नेपालमा " + dayPartStr + " " + timeStr + " बज्यो";

        return totalStr;

    }

    /**
     * Replaces each ASCII digit with its Devanagari counterpart and keeps the decimal point; any
     * other character, such as a minus sign, is dropped, and an empty input gives an empty result.
     */
    private String getNepaliNumber(String engNum){
        String nepNum = "";
        for(int i = 0; i < engNum.length(); ++i){
            switch(engNum.charAt(i)){
                case '0':
                    nepNum = nepNum + "०";
                    break;
                case '1':
                    nepNum = nepNum + "१";
                    break;
                case '2':
                    nepNum = nepNum + "२";
                    break;
                case '3':
                    nepNum = nepNum + "३";
                    break;
                case '4':
                    nepNum = nepNum + "४";
                    break;
                case '5':
                    nepNum = nepNum + "५";
                    break;
                case '6':
                    nepNum = nepNum + "६";
                    break;
                case '7':
                    nepNum = nepNum + "७";
                    break;
                case '8':
                    nepNum = nepNum + "८";
                    break;
                case '9':
                    nepNum = nepNum + "९";
                    break;
                case '.':
                    nepNum = nepNum + ".";
                    break;
            }
        }

        return nepNum;
    }

    /**
     * Compares the version code published at the check URL with the installed one; its only effect
     * is raising aajaNewVersionInAppStore, which the aaja tab picks up on its next update.
     */
    private class CheckVersionAsyncTask extends AsyncTask<String, Integer, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Same read-and-parse routine as the rashi and binimaya tasks, returning null on any
            // failure.
            String urlStr = params[0];

            String jsonVal = "";
            HttpURLConnection urlConnection = null;

            try {
                URL url = new URL(urlStr);

                urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());

                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"), 8);
                String line = null;
                StringBuilder sb = new StringBuilder();

                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                in.close();

                jsonVal = sb.toString();
            } catch (Exception err) {


                return null;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            try{
                return new JSONObject(jsonVal);
            }catch (Exception err){
                return null;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(JSONObject jo) {
            super.onPostExecute(jo);

            if (jo == null) {
                return;
            } else {
                try {
                    // The server's key 2 must hold an integer versionCode. A non-number or missing
                    // key throws and is ignored, as is a null result, and in both cases the flag
                    // stays unchanged.
                    int versionCodeOnWeb = Integer.parseInt(jo.getString("2"));
                    // A curVersionCode of 0 means the installed version was unknown, so no notice
                    // is raised in that case.
                    if(curVersionCode != 0 && curVersionCode < versionCodeOnWeb){
                        aajaNewVersionInAppStore = true;
                    }
                } catch (Exception err) {
                    return;
                }
            }

        }

    }
}
