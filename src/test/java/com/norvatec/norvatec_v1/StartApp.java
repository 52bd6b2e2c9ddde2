/*
 * Starts the app for a person to look at, not for a verdict. The server runs over stubs/web/data
 * with the proxy pointed at it, and the activity is built directly, without Host.start, so its
 * fetches are not forced onto the calling thread. After three seconds of real and looper time it
 * prints the clock, the selected tab and visible frame, what each WebView shows, and the item text
 * of both date spinners.
 */
package com.norvatec.norvatec_v1;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Path;
import java.time.Duration;

import webservice.WebService;

/**
 * Starts the app in its host here, Robolectric, with the web-service stand-in from stubs/ serving
 * stubs/web/data, lets the main looper run for three seconds and prints what the screen shows.
 * It does the host's part only, asserts nothing and is left out of the test run:
 * mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() throws Exception {
        HttpServer webService = WebService.start(0, Path.of("stubs/web/data"));
        Host.proxy(webService.getAddress().getPort());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Thirty steps of 100 ms each, in both wall time and looper time. Background fetches get
        // real time to finish, and their results get looper time to post.
        for (int i = 0; i < 30; ++i) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        System.out.println("clock:    " + ((TextView) activity.findViewById(R.id.nepaliTime)).getText());
        System.out.println("tab:      " + navigation.getMenu().findItem(navigation.getSelectedItemId()).getTitle()
                + " (frame " + activity.getResources().getResourceEntryName(Host.visibleFrame(activity)) + ")");
        for (int web : new int[]{R.id.aajaWeb, R.id.mahinaWeb, R.id.dinharuWeb, R.id.rashiWeb, R.id.binimayaWeb}) {
            WebView view = activity.findViewById(web);
            // Data loaded with a base URL is shown by that base URL. Otherwise the last URL loaded
            // is shown, which is null if there is none.
            String page = shadowOf(view).getLastLoadDataWithBaseURL() != null
                    ? shadowOf(view).getLastLoadDataWithBaseURL().baseUrl : shadowOf(view).getLastLoadedUrl();
            System.out.printf("%-10s%s%n", activity.getResources().getResourceEntryName(web) + ":", page);
        }
        System.out.println("BS:       " + selected(activity, R.id.bsYearSpinnerControl, R.id.bsMonthSpinnerControl, R.id.bsDaySpinnerControl));
        System.out.println("AD:       " + selected(activity, R.id.adYearSpinnerControl, R.id.adMonthSpinnerControl, R.id.adDaySpinnerControl));
        webService.stop(0);
    }

    private static String selected(MainActivity activity, int... spinners) {
        StringBuilder date = new StringBuilder();
        for (int spinner : spinners) {
            // The spinners' item text is printed, where Host reads positions.
            date.append(((Spinner) activity.findViewById(spinner)).getSelectedItem()).append(' ');
        }
        return date.toString().trim();
    }
}
