/*
 * Serves only the version file, opens the tab that holds the BS and AD spinners, and then picks
 * dates on one side through Host.pick. Both sides are read back as "Y-M-D" from the spinner
 * positions.
 */
package com.norvatec.norvatec_v1;

import static org.junit.Assert.assertEquals;

import android.widget.Spinner;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The BS/AD converter spinners. */
@RunWith(RobolectricTestRunner.class)
public class ConverterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer webService;
    private MainActivity activity;

    @Before
    public void startApp() throws Exception {
        webService = Host.webService(folder.getRoot().toPath(), "1.0\n1\n", null, null);
        activity = Host.start().get();
        Host.select(activity, R.id.navigation_rashi);
    }

    @After
    public void stopWebService() {
        webService.stop(0);
    }

    @Test
    public void aBsPickSetsTheAdSpinnersAndAnAdPickTheBsSpinners() {
        // A BS pick moves the AD spinners: 2081-1-1 is 2024-4-13.
        Host.pick(activity, true, "2081-1-1");
        assertEquals("2024-4-13", Host.adDate(activity));

        Host.pick(activity, false, "2026-1-15");
        assertEquals("2082-10-1", Host.bsDate(activity));
        assertEquals("2026-1-15", Host.adDate(activity));
    }

    @Test
    public void aBsDayTheMonthLacksIsPulledBackToItsLastDay() {
        // Day 32 in a month of 29 days is pulled back to day 29. The AD side follows the
        // pulled-back day.
        Host.pick(activity, true, "2082-8-32");
        assertEquals("2082-8-29", Host.bsDate(activity));
        assertEquals("2025-12-15", Host.adDate(activity));
    }

    @Test
    public void anAdMonthPastTheTableFallsBackToTheFirstOfAnEarlierMonth() {
        // Position 5 of the month spinner is June. The test expects the AD side to settle on
        // 2044-4-1, paired with BS 2100-12-16.
        Host.pick(activity, false, "2044-4-10");
        ((Spinner) activity.findViewById(R.id.adMonthSpinnerControl)).setSelection(5, true);
        // Picking with animate true reports the change through the looper, so the looper must run
        // before reading the spinners.
        Host.idle();
        assertEquals("2044-4-1", Host.adDate(activity));
        assertEquals("2100-12-16", Host.bsDate(activity));
    }

    @Test
    public void anAdDateBeforeTheTableLeavesTheBsSpinnersAsTheyAre() {
        // 1918-4-13 is the first day of the table, 1975-1-1. 1918-2-13 comes before it, so the BS
        // side keeps that pick.
        Host.pick(activity, false, "1918-4-13");
        assertEquals("1975-1-1", Host.bsDate(activity));

        Host.pick(activity, false, "1918-2-13");
        assertEquals("1918-2-13", Host.adDate(activity));
        assertEquals("1975-1-1", Host.bsDate(activity));
    }
}
