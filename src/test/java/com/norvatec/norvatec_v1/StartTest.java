/*
 * A server with only the version file runs around each test, and each test starts its own
 * activity. Checks the opening state, that each bottom-bar item shows its own frame, the clock
 * text against Nepal time, and that pausing and resuming the controller removes and re-posts the
 * timer callbacks.
 */
package com.norvatec.norvatec_v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;

/** Start, tabs, clock, pause and resume. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer webService;

    @Before
    public void startWebService() throws Exception {
        webService = Host.webService(folder.getRoot().toPath(), "1.0\n1\n", null, null);
    }

    @After
    public void stopWebService() {
        webService.stop(0);
    }

    @Test
    public void opensOnMahinaWithTodayOnTheConverterAndTheTimersAndAdsRunning() throws Exception {
        MainActivity activity = Host.start().get();

        // content2 is the mahina frame, the second entry of Host.FRAMES.
        assertEquals(R.id.content2, Host.visibleFrame(activity));
        String todayBs = Host.todayBs(activity);
        String[] today = todayBs.split("-");
        assertEquals("file:///android_asset/mahina_html/m_" + today[0] + "_" + today[1] + ".html",
                Host.loadedBaseUrl(activity, R.id.mahinaWeb));
        assertEquals(todayBs, Host.bsDate(activity));
        assertEquals(Host.todayAd(), Host.adDate(activity));
        // Both timers have a callback queued as soon as the app starts.
        assertTrue(activity.timerHandler.hasCallbacks(activity.timerRunnable));
        assertTrue(activity.timerHandlerAllTabsRefresh.hasCallbacks(activity.timerRunnableAllTabsRefresh));
        for (int ad : new int[]{R.id.adViewAaja, R.id.adViewMahina, R.id.adViewDinharu, R.id.adViewBinimaya}) {
            assertEquals("Ad", ((TextView) activity.findViewById(ad)).getText().toString());
        }
    }

    @Test
    public void eachBottomBarItemShowsItsOwnFrameAlone() {
        MainActivity activity = Host.start().get();
        int[] items = {R.id.navigation_aaja, R.id.navigation_mahina, R.id.navigation_dinharu, R.id.navigation_rashi, R.id.navigation_binimaya};
        // FRAMES is in the same order as items, so index i pairs each item with its frame.
        // visibleFrame also fails if a second frame shows.
        for (int i = items.length - 1; i >= 0; --i) {
            Host.select(activity, items[i]);
            assertEquals(Host.FRAMES[i], Host.visibleFrame(activity));
        }
    }

    @Test
    public void clockShowsTheTimeInNepalInDevanagariWithThePartOfTheDay() {
        MainActivity activity = Host.start().get();
        // Nepal time is taken before and after one second of looper time. The clock may tick in
        // between, so either reading is accepted.
        String before = nepalTime();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String shown = ((TextView) activity.findViewById(R.id.nepaliTime)).getText().toString();
        String after = nepalTime();
        assertTrue(shown + " is neither " + before + " nor " + after, shown.equals(before) || shown.equals(after));
    }

    @Test
    public void pauseStopsBothTimersAndResumeStartsThemAgainWithoutTheActionBar() {
        ActivityController<MainActivity> controller = Host.start();
        MainActivity activity = controller.get();

        // Pausing must remove both callbacks, and resuming must post them again.
        controller.pause();
        assertFalse(activity.timerHandler.hasCallbacks(activity.timerRunnable));
        assertFalse(activity.timerHandlerAllTabsRefresh.hasCallbacks(activity.timerRunnableAllTabsRefresh));

        controller.resume();
        assertTrue(activity.timerHandler.hasCallbacks(activity.timerRunnable));
        assertTrue(activity.timerHandlerAllTabsRefresh.hasCallbacks(activity.timerRunnableAllTabsRefresh));
        assertFalse(activity.getSupportActionBar().isShowing());
    }

    /** 21 to 3 night, 4 to 11 morning, 12 to 16 afternoon, 17 to 20 evening; a 12-hour clock. */
    private static String nepalTime() {
        // Nepal's offset is UTC+5:45, so the day part and the digits come from there rather than
        // from the machine's zone.
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.ofHoursMinutes(5, 45));
        int hour = now.getHour();
        // The day part for a given hour, for example 13 is दिउँसोको and 2 is रातिको.
        String part = hour >= 21 || hour < 4 ? "रातिको" : hour < 12 ? "बिहानको" : hour < 17 ? "दिउँसोको" : "बेलुकाको";
        // A 12-hour clock: 0 shows as 12, 12 stays 12, and 13 shows as 1. Minutes and seconds are
        // padded to two digits, and the hour is not.
        String time = String.format("%d:%02d:%02d", hour == 0 ? 12 : hour > 12 ? hour - 12 : hour, now.getMinute(), now.getSecond());
        StringBuilder devanagari = new StringBuilder();
        for (char c : time.toCharArray()) {
            // Each ASCII digit becomes its Devanagari digit by offset from '०'. The colons pass
            // through unchanged.
            devanagari.append(Character.isDigit(c) ? (char) ('०' + c - '0') : c);
        }
        return "नेपालमा " + part + " " + devanagari + " बज्यो";
    }
}
