package com.lannotro.scratch.andwin.coin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserInterfaceTest {
    private final EarnDbHelper db = new EarnDbHelper(RuntimeEnvironment.getApplication());

    /** Starts the launcher activity that the manifest names, as the host does. */
    static Activity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int interstitialsShown() {
        return ShadowLog.getLogsForTag("InterstitialAd").size();
    }

    /** The newest card in lenTxt. */
    private static View card(Activity activity) {
        LinearLayout lenTxt = activity.findViewById(R.id.lenTxt);
        return lenTxt.getChildAt(lenTxt.getChildCount() - 1);
    }

    /** Swipes a finger along the card's first rows, clearing about 40% of it. */
    private static void scratch(View card) {
        long time = SystemClock.uptimeMillis();
        for (int row = 0; row < 4; row++) {
            float y = (row + 0.5f) * card.getHeight() / 10;
            card.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 0, y, 0));
            card.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, card.getWidth() - 1, y, 0));
            card.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, card.getWidth() - 1, y, 0));
        }
    }

    private int rows(String where) {
        Cursor cursor = db.getReadableDatabase().rawQuery("SELECT id FROM _transaction WHERE " + where, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private void storeToday(int unsharedRows) {
        for (int i = 0; i < unsharedRows; i++) {
            db.insertTransaction(1, 0);
        }
    }

    @Test
    public void opensWithBalancePrizeRemainingCardsAdAndCard() throws Exception {
        db.insertTransaction(100, 0);
        db.insertTransaction(50, 1);

        UserInterface activity = (UserInterface) launch();

        assertEquals("150", text(activity, R.id.txtBalance));
        assertTrue(text(activity, R.id.txtDayremaining).endsWith(" 29"));
        assertTrue(text(activity, R.id.txtearnRs).matches("You Won \\d+ Coin|Better Luck Next time"));
        assertTrue(((RelativeLayout) activity.findViewById(R.id.adView)).getChildAt(0) instanceof AdView);
        assertTrue(card(activity) instanceof a.a.a.b);
        assertTrue(ShadowToast.showedToast("Welcome Back "));
        assertTrue(activity.requestQueue != null);
    }

    @Test
    public void scratchingPastThirtyPercentStoresThePrizeForTodayAndHidesTheCard() throws Exception {
        UserInterface activity = (UserInterface) launch();
        View card = card(activity);

        scratch(card);

        assertEquals(1, db.getTodayUnsharedCount());
        assertEquals(activity.earnedAmount, db.getTotalAmount());
        assertEquals(View.GONE, card.getVisibility());
    }

    @Test
    public void scratchLimitAndBonusBooking() throws Exception {
        // The base quota filled by 29 unshared cards and one bonus: the card is booked as shared.
        storeToday(UserInterface.dailyLimit - 1);
        UserInterface activity = (UserInterface) launch();
        activity.bonusCount = 1;
        scratch(card(activity));
        assertEquals(1, rows("Shared=1"));
        assertEquals(0, activity.bonusCount);
        assertEquals(UserInterface.dailyLimit - 1, db.getTodayUnsharedCount());

        // No card left: nothing is stored.
        storeToday(1);
        activity.findViewById(R.id.btnGet).performClick();
        idle();
        int toasts = ShadowToast.shownToastCount();
        View card = card(activity);
        scratch(card);
        assertEquals(UserInterface.dailyLimit + 1, rows("1=1"));
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("Limit Over", text(activity, R.id.txtearnRs));
        assertEquals("Ok", text(activity, R.id.btnGet));
        assertEquals(View.GONE, card.getVisibility());
    }

    @Test
    public void nextCardDrawsAPrizeAddsACardAndShowsTheInterstitialAfterTheFourthClick() throws Exception {
        Activity activity = launch();
        LinearLayout lenTxt = activity.findViewById(R.id.lenTxt);
        for (int click = 1; click <= 4; click++) {
            activity.findViewById(R.id.btnGet).performClick();
            idle();
            assertEquals(click + 1, lenTxt.getChildCount());
            assertTrue(text(activity, R.id.txtearnRs).matches("You Won \\d+ Coin|Better Luck Next time"));
        }
        assertEquals(0, interstitialsShown());

        activity.findViewById(R.id.btnGet).performClick();
        assertEquals(1, interstitialsShown());
    }

    @Test
    public void shareWithoutWhatsappGivesTheToast() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Activity activity = launch();

        activity.findViewById(R.id.btnShare).performClick();

        assertEquals("Whatsapp have not been installed.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareSendsTheStoreLinkToWhatsappAndItsCancelledResultAddsABonusCard() throws Exception {
        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.Share");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(whatsapp);
        packages.addIntentFilterForActivity(whatsapp, filter);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        UserInterface activity = (UserInterface) launch();

        activity.findViewById(R.id.btnShare).performClick();
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, sent.requestCode);
        assertEquals(Intent.ACTION_SEND, sent.intent.getAction());
        assertEquals("text/plain", sent.intent.getType());
        assertEquals("com.whatsapp", sent.intent.getPackage());
        assertTrue(sent.intent.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                " https://play.google.com/store/apps/details?id=com.lannotro.scratch.andwin.coin"));

        int toasts = ShadowToast.shownToastCount();
        // A plain send reports RESULT_CANCELED, even when the text was sent.
        shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, activity.bonusCount);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertTrue(text(activity, R.id.txtDayremaining).endsWith(" 31"));
    }

    @Test
    public void resultCodes() throws Exception {
        UserInterface activity = (UserInterface) launch();
        int toasts = ShadowToast.shownToastCount();

        activity.onActivityResult(2, Activity.RESULT_CANCELED, null);
        assertEquals(toasts, ShadowToast.shownToastCount());

        activity.onActivityResult(2, Activity.RESULT_OK, null);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(0, activity.bonusCount);
        assertTrue(text(activity, R.id.txtDayremaining).endsWith(" 30"));
    }

    @Test
    public void redeemButtonOpensTheRedeemScreenAndShowsAnInterstitial() throws Exception {
        Activity activity = launch();

        activity.findViewById(R.id.btnReedom).performClick();
        assertEquals(redeem.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, interstitialsShown());
        idle();
        assertEquals(1, interstitialsShown());
    }
}
