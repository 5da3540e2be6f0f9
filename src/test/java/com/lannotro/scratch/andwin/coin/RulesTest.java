package com.lannotro.scratch.andwin.coin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The largest prize drawn over 2000 non-zero draws, each checked to lie in 1 to max. */
    private static int largestDraw(boolean shared, int total, int max) {
        int largest = 0;
        for (int draws = 0; draws < 2000; ) {
            int prize = EarnDbHelper.randomWinAmount(shared, total);
            // A draw gives 0 when the clock's second is a multiple of ten.
            if (prize != 0) {
                assertTrue(total + " gave " + prize, prize >= 1 && prize <= max);
                largest = Math.max(largest, prize);
                draws++;
            }
        }
        return largest;
    }

    @Test
    public void prizeTiersStartAtTheirBoundaries() {
        int[][] totalAndMax = {{-1, 20}, {0, 50}, {999, 50}, {1000, 30}, {1999, 30}, {2000, 20},
                {2999, 20}, {3000, 10}, {3999, 10}, {4000, 10}, {4499, 10}, {4500, 5}, {4999, 5},
                {5000, 20}};
        for (int[] tier : totalAndMax) {
            assertEquals("total " + tier[0], tier[1], largestDraw(false, tier[0], tier[1]));
        }
        assertEquals(29, largestDraw(true, 0, 29));
    }

    @Test
    public void totalSumsEveryRowAndTodayCountsOnlyTodaysUnsharedRows() {
        EarnDbHelper db = new EarnDbHelper(context);
        assertEquals(0, db.getTotalAmount());
        db.insertTransaction(100, 0);
        db.insertTransaction(50, 1);
        db.insertTransaction(-30, 0);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        ContentValues row = new ContentValues();
        row.put("Amount", 5);
        row.put("_DATE", yesterday.get(Calendar.DATE));
        row.put("_MONTH", yesterday.get(Calendar.MONTH));
        row.put("_YEAR", yesterday.get(Calendar.YEAR));
        row.put("Shared", 0);
        db.getWritableDatabase().insert("_transaction", null, row);

        assertEquals(125, db.getTotalAmount());
        assertEquals(2, db.getTodayUnsharedCount());
    }

    @Test
    public void shareRateFlagReadsTrueUntilSetAndKeepsWhatIsSet() {
        assertTrue(ShareRatePrefs.getShareRateFlag(context));
        ShareRatePrefs.setShareRateFlag(context, false);
        assertFalse(ShareRatePrefs.getShareRateFlag(context));
        ShareRatePrefs.setShareRateFlag(context, true);
        assertTrue(ShareRatePrefs.getShareRateFlag(context));
    }
}
