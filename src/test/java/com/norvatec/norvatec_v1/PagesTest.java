/*
 * Starts the app against the local web service and finds today's BS date by looking up today's AD
 * date in the bundled JSON. That date is turned into the page-name form and the current mahina
 * page URL. The tests then call the web view clients' shouldOverrideUrlLoading and onPageFinished
 * directly, and check which asset each WebView was given.
 */
package com.norvatec.norvatec_v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The Aaja, Mahina and Dinharu pages and the links in them. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    private static final String MAHINA = "file:///android_asset/mahina_html/";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer webService;
    private MainActivity activity;
    private String today;
    private String currentMonth;

    @Before
    public void startApp() throws Exception {
        webService = Host.webService(folder.getRoot().toPath(), "1.0\n1\n", null, null);
        activity = Host.start().get();
        // The dashes become underscores to match the asset file names; for example, today could be
        // "2082_5_10".
        today = Host.todayBs(activity).replace('-', '_');
        // Everything up to the last underscore is year and month, for example m_2082_5.html.
        currentMonth = MAHINA + "m_" + today.substring(0, today.lastIndexOf('_')) + ".html";
    }

    @After
    public void stopWebService() {
        webService.stop(0);
    }

    @Test
    public void aajaShowsTodaysPage() {
        Host.select(activity, R.id.navigation_aaja);
        assertEquals("file:///android_asset/aaja_html/aaja_" + today + ".html", Host.loadedBaseUrl(activity, R.id.aajaWeb));
        assertTrue(Host.loadedData(activity, R.id.aajaWeb).contains("<span class=\"cmonthyear\">"));
    }

    @Test
    public void mahinaMarksTodayFollowsLinksToExistingMonthsOnlyAndRefreshesTheCurrentMonth() throws Exception {
        WebView mahina = activity.findViewById(R.id.mahinaWeb);
        WebViewClient client = shadowOf(mahina).getWebViewClient();
        // No tab is selected first, because the app opens on mahina.
        assertEquals(currentMonth, Host.loadedBaseUrl(activity, R.id.mahinaWeb));

        // Pages are not rendered here, so the page-finished callback is fired by hand. It must
        // then mark today's cell using the unpadded BS date.
        client.onPageFinished(mahina, currentMonth);
        assertEquals("markADay('" + Host.todayBs(activity) + "', '#FBC7AB')", shadowOf(mahina).getLastEvaluatedJavascript());

        // false lets the WebView load m_2085_1, which lies in the generated range of 2080 to 2090.
        // m_2070_1 has no page and is blocked with true.
        assertFalse(client.shouldOverrideUrlLoading(mahina, MAHINA + "m_2085_1.html"));
        assertTrue(client.shouldOverrideUrlLoading(mahina, MAHINA + "m_2070_1.html"));

        Object shown = shadowOf(mahina).getLastLoadDataWithBaseURL();
        // The refresh link reloads the current month: a new load replaces the shown one, and the
        // base URL stays the same.
        assertTrue(client.shouldOverrideUrlLoading(mahina, currentMonth + "?param1=refresh"));
        assertNotSame(shown, shadowOf(mahina).getLastLoadDataWithBaseURL());
        assertEquals(currentMonth, Host.loadedBaseUrl(activity, R.id.mahinaWeb));
    }

    @Test
    public void aShowADayLinkInAajaOrDinharuShowsThatDayInMahinaUntilMahinaIsLeft() {
        WebView mahina = activity.findViewById(R.id.mahinaWeb);
        int[][] tabs = {{R.id.navigation_aaja, R.id.aajaWeb}, {R.id.navigation_dinharu, R.id.dinharuWeb}};
        for (int[] tab : tabs) {
            Host.select(activity, tab[0]);
            WebView page = activity.findViewById(tab[1]);
            // Both aaja and dinharu must pass y=2082, m=5, d=10 on to mahina, switch to its frame
            // and load that month.
            assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                    "file:///android_asset/x.html?param1=show_a_day&y=2082&m=5&d=10"));
            Host.idle();
            assertEquals(R.id.content2, Host.visibleFrame(activity));
            assertEquals(MAHINA + "m_2082_5.html", Host.loadedBaseUrl(activity, R.id.mahinaWeb));

            shadowOf(mahina).getWebViewClient().onPageFinished(mahina, MAHINA + "m_2082_5.html");
            // The tip id joins y, m and d the way GenerateAssets names tip ids.
            assertEquals("showThisTip('tip_2082-5-10');", shadowOf(mahina).getLastEvaluatedJavascript());

            // Leaving mahina and coming back drops the shown day and loads the current month
            // again.
            Host.select(activity, R.id.navigation_aaja);
            Host.select(activity, R.id.navigation_mahina);
            assertEquals(currentMonth, Host.loadedBaseUrl(activity, R.id.mahinaWeb));
        }
    }

    @Test
    public void theMarkedMonthStaysWhileMahinaIsShownAndTheTimerRuns() throws Exception {
        WebView aaja = activity.findViewById(R.id.aajaWeb);
        WebView mahina = activity.findViewById(R.id.mahinaWeb);
        Host.select(activity, R.id.navigation_aaja);
        shadowOf(aaja).getWebViewClient().shouldOverrideUrlLoading(aaja, "file:///android_asset/x.html?param1=show_a_day&y=2082&m=5&d=10");
        Host.idle();
        shadowOf(mahina).getWebViewClient().onPageFinished(mahina, MAHINA + "m_2082_5.html");
        Object marked = shadowOf(mahina).getLastLoadDataWithBaseURL();

        // Real time passes and then the looper runs five seconds of timers. assertSame proves no
        // refresh replaced the month that was shown.
        Thread.sleep(4100);  // past the tab's 4 s throttle
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertSame(marked, shadowOf(mahina).getLastLoadDataWithBaseURL());
    }

    @Test
    public void dinharuShowsTodaysPageAndOtherLinksDoNothing() {
        Host.select(activity, R.id.navigation_dinharu);
        WebView dinharu = activity.findViewById(R.id.dinharuWeb);
        assertEquals("file:///android_asset/dinharu_html/dinharu_" + today + ".html", Host.loadedBaseUrl(activity, R.id.dinharuWeb));

        Object shown = shadowOf(dinharu).getLastLoadDataWithBaseURL();
        // In dinharu a review link is handled but does nothing: no activity starts, the page
        // stays, and the frame stays content3. In aaja the same link opens the store listing.
        assertTrue(shadowOf(dinharu).getWebViewClient().shouldOverrideUrlLoading(dinharu, "file:///android_asset/x.html?param1=review"));
        Host.idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertSame(shown, shadowOf(dinharu).getLastLoadDataWithBaseURL());
        assertEquals(R.id.content3, Host.visibleFrame(activity));
    }
}
