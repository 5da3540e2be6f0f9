package com.lannotro.scratch.andwin.coin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserInterfaceTest {

    /** Starts the launcher activity that the manifest names, as the host does. */
    static Activity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void opensWithBalancePrizeRemainingCardsAdAndCard() throws Exception {
        EarnDbHelper db = new EarnDbHelper(RuntimeEnvironment.getApplication());
        db.insertTransaction(100, 0);
        db.insertTransaction(50, 1);

        UserInterface activity = (UserInterface) launch();

        assertEquals("150", text(activity, R.id.txtBalance));
        assertTrue(text(activity, R.id.txtDayremaining).endsWith(" 29"));
        assertTrue(text(activity, R.id.txtearnRs).matches("You Won \\d+ Coin|Better Luck Next time"));
        assertTrue(((RelativeLayout) activity.findViewById(R.id.adView)).getChildAt(0) instanceof AdView);
        assertTrue(((LinearLayout) activity.findViewById(R.id.lenTxt)).getChildAt(0) instanceof a.a.a.b);
        assertTrue(ShadowToast.showedToast("Welcome Back "));
        assertTrue(activity.adHelper != null);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
