package com.norvatec.norvatec_v1;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Iterator;

import webservice.WebService;

/**
 * The host's part for the tests: starts MainActivity in Robolectric with the web-service stand-in
 * from stubs/ behind the JVM's proxy settings, and reads what the screen shows.
 */
final class Host {

    static final int[] FRAMES = {R.id.content1, R.id.content2, R.id.content3, R.id.content4, R.id.content5};

    /** Serves the given data files; null files are left out. */
    static HttpServer webService(Path folder, String version, String rashi, String binimaya) throws IOException {
        write(folder.resolve("version.txt"), version);
        write(folder.resolve("rashi.txt"), rashi);
        write(folder.resolve("binimaya.txt"), binimaya);
        HttpServer server = WebService.start(0, folder);
        proxy(server.getAddress().getPort());
        return server;
    }

    static void proxy(int port) {
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** Starts the app; its fetches run at once, and their results arrive when the looper runs. */
    static ActivityController<MainActivity> start() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void select(MainActivity activity, int item) {
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(item);
        idle();
    }

    /** The one visible frame; fails when several are. */
    static int visibleFrame(MainActivity activity) {
        int visible = 0;
        for (int frame : FRAMES) {
            if (activity.findViewById(frame).getVisibility() == View.VISIBLE) {
                assertEquals("more than one frame is visible", 0, visible);
                visible = frame;
            }
        }
        return visible;
    }

    static String bsDate(MainActivity activity) {
        return date(activity, 1975, R.id.bsYearSpinnerControl, R.id.bsMonthSpinnerControl, R.id.bsDaySpinnerControl);
    }

    static String adDate(MainActivity activity) {
        return date(activity, 1918, R.id.adYearSpinnerControl, R.id.adMonthSpinnerControl, R.id.adDaySpinnerControl);
    }

    private static String date(MainActivity activity, int firstYear, int year, int month, int day) {
        return (position(activity, year) + firstYear) + "-" + (position(activity, month) + 1) + "-" + (position(activity, day) + 1);
    }

    private static int position(MainActivity activity, int spinner) {
        return ((Spinner) activity.findViewById(spinner)).getSelectedItemPosition();
    }

    /**
     * A user's pick of a date, "Y-M-D", on the BS or the AD spinners: year, month, then day. The
     * selection is laid out at once and reported by the looper, as the framework does after a pick
     * from the drop-down; Robolectric's setSelection(int) would report it before it is laid out.
     */
    static void pick(MainActivity activity, boolean bs, String date) {
        String[] parts = date.split("-");
        int[] spinners = bs ? new int[]{R.id.bsYearSpinnerControl, R.id.bsMonthSpinnerControl, R.id.bsDaySpinnerControl}
                : new int[]{R.id.adYearSpinnerControl, R.id.adMonthSpinnerControl, R.id.adDaySpinnerControl};
        int[] first = {bs ? 1975 : 1918, 1, 1};
        for (int i = 0; i < 3; ++i) {
            ((Spinner) activity.findViewById(spinners[i])).setSelection(Integer.parseInt(parts[i]) - first[i], true);
            idle();
        }
    }

    static String todayAd() {
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.ofHoursMinutes(5, 45));
        return now.getYear() + "-" + now.getMonthValue() + "-" + now.getDayOfMonth();
    }

    /** Today's BS date, looked up in the app's table. */
    static String todayBs(MainActivity activity) throws Exception {
        try (InputStream in = activity.getAssets().open("json/bs_to_ad.json")) {
            JSONObject table = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (Iterator<String> keys = table.keys(); keys.hasNext(); ) {
                String bs = keys.next();
                if (table.getString(bs).equals(todayAd())) {
                    return bs;
                }
            }
        }
        throw new AssertionError("today is not in the table");
    }

    static String loadedBaseUrl(MainActivity activity, int webView) {
        return shadowOf((WebView) activity.findViewById(webView)).getLastLoadDataWithBaseURL().baseUrl;
    }

    static String loadedData(MainActivity activity, int webView) {
        return shadowOf((WebView) activity.findViewById(webView)).getLastLoadDataWithBaseURL().data;
    }

    static String loadedUrl(MainActivity activity, int webView) {
        return shadowOf((WebView) activity.findViewById(webView)).getLastLoadedUrl();
    }

    private static void write(Path file, String text) throws IOException {
        if (text != null) {
            Files.writeString(file, text);
        }
    }
}
