package com.lannotro.scratch.andwin.coin;

import static com.lannotro.scratch.andwin.coin.UserInterfaceTest.idle;
import static com.lannotro.scratch.andwin.coin.UserInterfaceTest.interstitialsShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import withdraw.WithdrawServer;

@RunWith(RobolectricTestRunner.class)
public class RedeemTest {
    private final EarnDbHelper db = new EarnDbHelper(RuntimeEnvironment.getApplication());

    /** Opens the redeem screen as the app does, from the scratch screen's redeem button. */
    private static redeem openRedeem() throws Exception {
        Activity launcher = UserInterfaceTest.launch();
        launcher.findViewById(R.id.btnReedom).performClick();
        redeem activity = Robolectric.buildActivity(redeem.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        idle();
        return activity;
    }

    private static AlertDialog tap(Activity activity, int card) {
        activity.findViewById(card).performClick();
        idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void send(AlertDialog dialog, String mobileNo, String name) {
        ((EditText) dialog.findViewById(R.id.userInputDialog)).setText(mobileNo);
        ((EditText) dialog.findViewById(R.id.userName)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void redeemOpensWithAdBalanceAndCards() throws Exception {
        db.insertTransaction(700, 0);
        db.insertTransaction(20, 1);

        redeem activity = openRedeem();

        assertTrue(((RelativeLayout) activity.findViewById(R.id.adView)).getChildAt(0) instanceof AdView);
        assertEquals(720, activity.totalCoins);
        assertTrue(activity.findViewById(R.id.paytmcard).hasOnClickListeners());
        assertTrue(activity.findViewById(R.id.phonepecard).hasOnClickListeners());
    }

    @Test
    public void reedmOpensWithTheScratchLayout() {
        Activity activity = Robolectric.buildActivity(reedm.class).setup().get();

        assertNotNull(activity.findViewById(R.id.btnGet));
    }

    private static void sendAndWait(redeem activity, AlertDialog dialog) throws InterruptedException {
        send(dialog, "9876543210", "Asha");
        for (long end = System.currentTimeMillis() + 10000;
             activity.progressDialog.isShowing() && System.currentTimeMillis() < end; idle()) {
            Thread.sleep(20);
        }
    }

    @Test
    public void withdrawKeepsTheCoinsWhenItFailsThenReachesTheServerOverHttpsOnce() throws Exception {
        WithdrawServer server = new WithdrawServer(0);
        SSLSocketFactory defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(server.getSslContext().getSocketFactory());
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(closedPort));
        try {
            db.insertTransaction(12000, 0);
            redeem activity = openRedeem();

            // Nothing answers: the coins stay and no success is shown.
            sendAndWait(activity, tap(activity, R.id.paytmcard));
            assertEquals(12000, db.getTotalAmount());
            assertEquals("Withdraw request failed. Please try again.", ShadowToast.getTextOfLatestToast());
            assertFalse(activity.progressDialog.isShowing());

            System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
            AlertDialog dialog = tap(activity, R.id.paytmcard);
            int toasts = ShadowToast.shownToastCount();
            sendAndWait(activity, dialog);

            assertEquals(List.of(Map.of("name", "Asha", "coin", "12000", "mobile_no", "9876543210")),
                    server.getRequests());
            assertEquals(2000, db.getTotalAmount());
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertFalse(dialog.isShowing());
            assertFalse(activity.progressDialog.isShowing());

            // The balance is now below the minimum, so a second tap is refused.
            activity.findViewById(R.id.paytmcard).performClick();
            idle();
            assertEquals(toasts + 2, ShadowToast.shownToastCount());
            assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
            HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
            server.stop();
        }
    }

    @Test
    public void withdrawRefusalsAndCancel() throws Exception {
        db.insertTransaction(9999, 0);
        redeem activity = openRedeem();
        int toasts = ShadowToast.shownToastCount();
        activity.findViewById(R.id.phonepecard).performClick();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        db.insertTransaction(1, 0);
        activity = openRedeem();
        AlertDialog dialog = tap(activity, R.id.phonepecard);
        for (String[] refused : new String[][] {{"", "Asha"}, {"9876543210", ""}, {"987654321", "Asha"}}) {
            toasts = ShadowToast.shownToastCount();
            send(dialog, refused[0], refused[1]);
            idle();
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertTrue(dialog.isShowing());
            assertFalse(activity.progressDialog.isShowing());
        }

        int shown = interstitialsShown();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(shown + 1, interstitialsShown());
        assertEquals(10000, db.getTotalAmount());
    }
}
