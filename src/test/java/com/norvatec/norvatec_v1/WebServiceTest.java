/*
 * Each test writes its own version, rashi and binimaya files through start, which also records the
 * server so @After can stop it. One test never starts a server and points the proxy at a closed
 * port instead, so the field can still be null when @After runs. The tests check the pages built
 * from the answers, what refresh does, the fallback pages and where links go.
 */
package com.norvatec.norvatec_v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;

/** The new-version notice, Rashi and Binimaya, with the web-service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {

    private static final String GENERIC = "file:///android_asset/generic_html/";
    private static final String BANNER = "<a href='dummy.html?param1=update'>";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer webService;

    @After
    public void stopWebService() {
        if (webService != null) {
            webService.stop(0);
        }
    }

    /**
     * A null file is left out, so that data is not served.
     */
    private MainActivity start(String version, String rashi, String binimaya) throws IOException {
        webService = Host.webService(folder.getRoot().toPath(), version, rashi, binimaya);
        return Host.start().get();
    }

    /**
     * Builds count numbered lines, for example lines(2, "v") gives "v1\nv2\n".
     */
    private static String lines(int count, String prefix) {
        StringBuilder lines = new StringBuilder();
        for (int i = 1; i <= count; ++i) {
            lines.append(prefix).append(i).append('\n');
        }
        return lines.toString();
    }

    @Test
    public void rashiFillsEachSignsTextAndRatingsAndBlanksTheRatingsOfABadSign() throws Exception {
        // Twelve "text|ratings" lines and then the source line. The first line carries HTML
        // characters to check escaping. Sign two has a 7 and sign three has only five ratings, and
        // both must show blank rating cells. The rest of the page still fills in, with ratings 1,
        // 5 and 4 shown next to their words.
        String rashi = "A <b> & c|1 2 3 4 5 5\nSign two|3 3 7 3 3 3\nSign three|1 2 3 4 5\n" + "text|4 4 4 4 4 4\n".repeat(9) + "Source\n";
        MainActivity activity = start("1.0\n1\n", rashi, null);
        Host.select(activity, R.id.navigation_rashi);

        String page = Host.loadedData(activity, R.id.rashiWeb);
        assertTrue(page.contains("<p>A &lt;b&gt; &amp; c</p>"));
        assertTrue(page.contains("<td>स्वास्थ्य</td><td>1</td><td>समस्या</td>"));
        assertTrue(page.contains("<td>यात्रा</td><td>5</td><td>धेरै राम्रो</td>"));
        assertTrue(page.contains("<p>Sign two</p>\n<table>\n<tr><td>स्वास्थ्य</td><td></td><td></td>"));
        assertTrue(page.contains("<p>Sign three</p>\n<table>\n<tr><td>स्वास्थ्य</td><td></td><td></td>"));
        assertTrue(page.contains("<td>यात्रा</td><td>4</td><td>राम्रो</td>"));
        assertTrue(page.contains("स्रोत: Source"));
        // No "@@@" may be left anywhere in the page.
        assertFalse(page.contains("@@@"));
    }

    @Test
    public void rashiWithoutAnAnswerShowsInternetRequired() throws Exception {
        int closedPort;
        // The socket is bound to a free port and closed at once, so fetches through that port get
        // no answer.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Host.proxy(closedPort);
        MainActivity activity = Host.start().get();
        Host.select(activity, R.id.navigation_rashi);
        assertEquals(GENERIC + "rashi_internet_required.html", Host.loadedUrl(activity, R.id.rashiWeb));
    }

    @Test
    public void rashiRefreshIsHiddenWhileLoadingAndResetsTheConverterToToday() throws Exception {
        MainActivity activity = start("1.0\n1\n", "text|4 4 4 4 4 4\n".repeat(12) + "Source\n", null);
        Host.select(activity, R.id.navigation_rashi);
        Host.pick(activity, true, "2081-1-1");

        View refresh = activity.findViewById(R.id.rashiRefresh);
        // Hiding and disabling happen inside the click itself. Because Host.start runs fetches at
        // once, the reply only waits for the looper.
        refresh.performClick();
        assertEquals(View.INVISIBLE, refresh.getVisibility());
        assertFalse(refresh.isEnabled());
        Host.idle();
        assertEquals(View.VISIBLE, refresh.getVisibility());
        assertTrue(refresh.isEnabled());
        // A refresh also moves the converter from the 2081-1-1 pick back to today.
        assertEquals(Host.todayBs(activity), Host.bsDate(activity));
        assertEquals(Host.todayAd(), Host.adDate(activity));
    }

    @Test
    public void binimayaFillsTheRatesAndTheRefreshButtonFetchesThemAgain() throws Exception {
        // Each value carries a "<", which must arrive escaped in the page.
        MainActivity activity = start("1.0\n1\n", null, lines(32, "v<"));
        Host.select(activity, R.id.navigation_binimaya);
        String page = Host.loadedData(activity, R.id.binimayaWeb);
        for (int i = 1; i <= 32; ++i) {
            assertTrue(page.contains(">v&lt;" + i + "<"));
        }
        assertFalse(page.contains("@@@"));

        // Rewriting the served file lets the refresh prove that it fetches again and does not
        // reuse the first answer.
        Files.writeString(folder.getRoot().toPath().resolve("binimaya.txt"), lines(32, "new"));
        activity.findViewById(R.id.binimayaRefresh).performClick();
        Host.idle();
        assertTrue(Host.loadedData(activity, R.id.binimayaWeb).contains(">new32<"));
    }

    @Test
    public void binimayaAnswerLackingAKeyShowsInternetRequired() throws Exception {
        // Thirty-one lines, one short of the 32 above, gives the fallback page.
        MainActivity activity = start("1.0\n1\n", null, lines(31, "v"));
        Host.select(activity, R.id.navigation_binimaya);
        assertEquals(GENERIC + "binimaya_internet_required.html", Host.loadedUrl(activity, R.id.binimayaWeb));
    }

    @Test
    public void aLinkInBinimayaOpensInAnotherApp() throws Exception {
        MainActivity activity = start("1.0\n1\n", null, lines(32, "v"));
        Host.select(activity, R.id.navigation_binimaya);
        WebView binimaya = activity.findViewById(R.id.binimayaWeb);
        // A web link is handled by starting a VIEW intent with the same URL.
        assertTrue(shadowOf(binimaya).getWebViewClient().shouldOverrideUrlLoading(binimaya, "https://www.nrb.org.np/"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.nrb.org.np/", intent.getDataString());
    }

    @Test
    public void aNewerStoreVersionPutsTheBannerOnceBeforeTheMonthInAaja() throws Exception {
        // The banner must appear exactly once, where indexOf equals lastIndexOf, and before the
        // month heading.
        MainActivity activity = start("1.1\n2\n", null, null);
        Host.select(activity, R.id.navigation_aaja);
        String page = Host.loadedData(activity, R.id.aajaWeb);
        assertEquals(page.indexOf(BANNER), page.lastIndexOf(BANNER));
        assertTrue(page.indexOf(BANNER) >= 0 && page.indexOf(BANNER) < page.indexOf("<span class=\"cmonthyear\">"));

        Object shown = shadowOf((WebView) activity.findViewById(R.id.aajaWeb)).getLastLoadDataWithBaseURL();
        Thread.sleep(4100);  // past the tab's 4 s throttle: the timer finds nothing more to show
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertSame(shown, shadowOf((WebView) activity.findViewById(R.id.aajaWeb)).getLastLoadDataWithBaseURL());
    }

    @Test
    public void aStoreVersionNotAboveTheAppsPutsNoBanner() throws Exception {
        MainActivity activity = start("1.0\n1\n", null, null);
        Host.select(activity, R.id.navigation_aaja);
        assertFalse(Host.loadedData(activity, R.id.aajaWeb).contains(BANNER));
    }

    @Test
    public void updateAndReviewLinksOpenTheStoreListingOrToastWithoutAStore() throws Exception {
        MainActivity activity = start("1.1\n2\n", null, null);
        Host.select(activity, R.id.navigation_aaja);
        WebView aaja = activity.findViewById(R.id.aajaWeb);
        for (String link : new String[]{"dummy.html?param1=update", "dummy.html?param1=review"}) {
            // Both update and review links start a VIEW intent for the app's own store listing.
            assertTrue(shadowOf(aaja).getWebViewClient().shouldOverrideUrlLoading(aaja, "file:///android_asset/aaja_html/" + link));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals("market://details?id=com.norvatec.norvatec_v1", intent.getDataString());
        }

        // With checkActivities on, starting an activity that nothing resolves fails. That makes
        // the app show its toast, whose text begins with a space.
        shadowOf(activity.getApplication()).checkActivities(true);
        shadowOf(aaja).getWebViewClient().shouldOverrideUrlLoading(aaja, "file:///android_asset/aaja_html/dummy.html?param1=update");
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());
    }
}
