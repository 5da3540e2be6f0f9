/*
 * Runs the main scratch-card screen, showing the coin balance, a pre-drawn win amount hidden under
 * a scratch overlay, and how many cards remain today. The daily allowance is dailyLimit plus
 * bonusCount, minus today's unshared rows from EarnDbHelper; bonusCount is an in-memory counter
 * raised by each WhatsApp share result. When enough of the overlay is scratched, the pre-drawn
 * amount is recorded as a normal card or, once the base limit is used up, as a shared card that
 * spends one bonus. The Get button redraws and adds a fresh card and tries to show an interstitial
 * on every fourth click, and the redeem button opens another screen.
 */
package com.lannotro.scratch.andwin.coin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class UserInterface extends AppCompatActivity {
    LinearLayout lenTxt;
    LinearLayout mainInterface;
    Button shareBtn;
    Button btnGet;
    Button btnReedom;
    EarnDbHelper db;
    TextView txtearnRs;
    TextView txtBalance;
    TextView txtDayremaining;
    int balance;

    /**
     * This is static, so every instance shares it; the remaining-cards figure and the shared-card
     * decision both read it.
     */
    public static int dailyLimit=30;

    /**
     * Drawn in updateBalanceView before the card is scratched, and written to the database only
     * when the scratch callback settles the card.
     */
    int earnedAmount = 0;
    private int sessionCount = 0;
    /**
     * Not persisted, so a recreated activity starts again at 0 bonus cards.
     */
    public int bonusCount = 0;
    RequestQueue requestQueue;
    private InterstitialAd interstitialAd;

    private boolean showAd=true;

    /**
     * Counts Get clicks up to 3; the click after that tries to show the interstitial.
     */
    private int clickCounter =0;


    private int getTodayCount() {
        return this.db.getTodayUnsharedCount();
    }

    private int getRemainingLimit() {
        // Example: with a limit of 30, one bonus and 29 unshared cards today, this gives 2.
        return dailyLimit + bonusCount - getTodayCount();
    }
    private int getTotalUsed() {
        // Compared against dailyLimit in the scratch callback; once it reaches the limit, further
        // cards are paid from bonusCount.
        return getTodayCount() + bonusCount;
    }


    private void updateBalanceView() {
        // The balance is re-read from the database on every call and a new amount is drawn from
        // it, so the tier shrinks as the balance grows.
        balance = this.db.getTotalAmount();
        txtBalance.setText("" + balance);
        earnedAmount = EarnDbHelper.randomWinAmount(false, balance );
        Log.d("win", earnedAmount+"");
        // A zero draw still counts as a used card when scratched; only the text differs.
        if (earnedAmount == 0) {
            txtearnRs.setText("Better Luck Next time");
        } else {
            txtearnRs.setText("You Won " + earnedAmount + " Coin");
        }
        // The appended number is getRemainingLimit, recomputed from the database each time.
        txtDayremaining.setText("\u0906\u092a\u0915\u0947 \u0916\u093e\u0924\u0947 \u092e\u0947 \u0906\u091c\u0915\u0947 \u0932\u093f\u092f\u0947 \u091f\u094b\u091f\u0932 \u0915\u0941\u092a\u0928\u094d\u0938 \u0939\u0948... " + getRemainingLimit());
    }

    private void setupScratchCard() {

        lenTxt = findViewById(R.id.lenTxt);
        shareBtn = findViewById(R.id.btnShare);
        // Each call creates another overlay and adds it to lenTxt, so every Get click stacks a new
        // one, and a scratched one is hidden rather than removed.
        final a.a.a.b scratchView = new a.a.a.b(this);

        lenTxt.addView(scratchView);
        // The share listener is attached again on every call, and the button keeps only the latest
        // one.
        shareBtn.setOnClickListener(new ShareListener());

        scratchView.setVisibility(View.VISIBLE);
        scratchView.setScratchDrawable(ContextCompat.getDrawable(this, R.drawable.scratch_bg));

        scratchView.setOnScratchListener(new a.a.a.b.a_2() {
            @Override
            public void a(a.a.a.b v, float percent) {
                // The second callback argument must exceed 0.3 before the card is settled.
                if (percent > 0.3) {
                    // At zero remaining nothing is inserted, so the drawn amount is discarded and
                    // the balance does not change.
                    if(getRemainingLimit()==0){
                        Toast.makeText(UserInterface.this, "\u0906\u092a\u0915\u0947 \u0906\u091c\u0915\u0940 \u0938\u094d\u0915\u094d\u0930\u0945\u091a \u0915\u093e\u0930\u094d\u0921 \u0915\u0940 \u0932\u093f\u092e\u093f\u091f \u0938\u092e\u093e\u092a\u094d\u0924 \u0939\u094b \u0917\u0908 \u0939\u0948.\n" +
                                "\u092b\u093f\u0930 \u092d\u0940 \u0906\u092a \u090f\u0915 \u0936\u0947\u0905\u0930 \u092a\u0947 \u090f\u0915 \u0938\u094d\u0915\u094d\u0930\u0945\u091a \u0915\u093e\u0930\u094d\u0921  \u092a\u093e \u0938\u0915\u0924\u0947 \u0939\u0948.", Toast.LENGTH_LONG).show();
                        txtearnRs.setText("Limit Over");
                        btnGet.setText("Ok");
                    }
                    else {
                        // Trace: with limit 30, 29 unshared cards today and one bonus, totalUsed
                        // is 30, so the card is stored with Shared=1 and bonus drops to 0. Being
                        // shared, it is not counted by getTodayUnsharedCount, which leaves 1
                        // remaining.
                        if(dailyLimit<=getTotalUsed()){
                        db.insertTransaction( earnedAmount,1);
                        bonusCount--;
                        }
                        else
                             db.insertTransaction( earnedAmount,0);
                    }
                    // The overlay is hidden on both branches, whether or not a row was inserted.
                    scratchView.setVisibility(View.GONE);

                }
            }
        });


    }


    private void showInterstitialAd() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }


    /**
     * Replaces the interstitialAd field with a new instance, which shows itself through onAdLoaded
     * as soon as it loads.
     */
    public void loadInterstitialAd() {
        // Load ad you want to show
        interstitialAd = new InterstitialAd(UserInterface.this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitialAd();
            }
        });
    }


    class InterstitialListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            {

                // When no ad is loaded the counter stays at 3, so the next click tries again
                // instead of waiting three more clicks.
                if (clickCounter == 3) {

                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        AdRequest adRequest = new AdRequest.Builder().build();
                        // Loading the next ad right after showing keeps one ready for the
                        // following fourth click.
                        interstitialAd.loadAd(adRequest);
                        clickCounter = 0;
                    } else {

                        // Make adRequest and load interstitialAd so that it can show on next opportunity
                        AdRequest adRequest = new AdRequest.Builder().build();
                        interstitialAd.loadAd(adRequest);

                    }

                } else {
                    clickCounter++;
                }

                // Every click, ad or not, draws a new amount and adds a fresh overlay.
                updateBalanceView();
                setupScratchCard();
            }
        }
    }






    class RedeemListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            startActivity(new Intent(UserInterface.this, redeem.class));
            // Creates and loads a new interstitial that shows itself once loaded, replacing the
            // instance the Get button uses.
            loadInterstitialAd();
        }
    }

    class ShareListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            // Restricting the intent to WhatsApp makes startActivityForResult throw
            // ActivityNotFoundException when that app is absent, and the catch below reports it.
            sendIntent.setPackage("com.whatsapp");
            String shareBody = "\ud83d\udcf1\ud83d\udcf1\ud83d\udcf1 \u0938\u092d\u0940 \u0938\u094d\u092e\u093e\u0930\u094d\u091f\u092b\u094b\u0928 \u092f\u0942\u091c\u0930 \u0927\u094d\u092f\u093e\u0928 \u0926\u0947 \ud83d\udcf1\ud83d\udcf1\ud83d\udcf1\u0911\u0928\u0932\u093e\u0907\u0928 \u092a\u0948\u0938\u0947 \ud83d\udcb0\u0915\u092e\u093e\u0928\u0947 \u0915\u093e \u090f\u0915 \u092c\u0939\u0941\u0924 \u0939\u0940 \u0938\u0941\u0928\u0939\u0930\u093e \u0905\u0935\u0938\u0930 \u0939\u0948\u0902 \u0906\u092a\u0915\u0947 \u092a\u093e\u0938, \"\u0907\u0938\u0947 \u090f\u0915 \u092c\u093e\u0930 \u091c\u0930\u0942\u0930 \u092a\u095d\u0947\"| " +
                    "\ud83d\udc47\ud83d\udc47\ud83d\udc47\ud83d\udc47\ud83d\udc47 \ud83c\udf81\ud83c\udf81\ud83c\udf81 Scratch Cash  \u092e\u0947\u0902 \u0906\u092a\u0915\u093e \u0938\u094d\u0935\u093e\u0917\u0924 \u0939\u0948\u0902\ud83c\udf81\ud83c\udf81\ud83c\udf81ScratchCash \u0926\u0947 \u0930\u0939\u093e \u0939\u0948\u0902 \u092a\u0948\u0938\u0947 \u0915\u092e\u093e\u0928\u0947 \u0915\u093e \u090f\u0915 \u0938\u0941\u0928\u0939\u0930\u093e \u092e\u094c\u0915\u093e |" +
                    " ScratchCash \u0905\u092a\u094d\u092a \u092e\u0947\u0902 \u0906\u092a \u0930\u094b\u091c\u093e\u0928\u093e 400-500 \u0930\u0942\u092a\u090f \u0906\u0938\u093e\u0928\u0940 \u0938\u0947 \u0915\u092e\u093e \u0938\u0915\u0924\u0947 \u0939\u094b | \u092e\u0939\u0940\u0928\u0947 \u0915\u0947 15000 \u0938\u0947 20000 \u0930\u0942\u092a\u090f \u0906\u092a\u0915\u0940 \u0907\u0928\u0915\u092e \u0939\u094b \u0938\u0915\u0924\u0940 \u0939\u0948\u0902 |" +
                    " ScratchCash \u0906\u092a\u0915\u094b \u092b\u094d\u0930\u0940 \u092e\u0947\u0902 Cash \u0928\u0939\u0940\u0902 \u0926\u0947 \u0930\u0939\u093e \u0939\u0948\u0902 \u0906\u092a\u0915\u094b \u0930\u094b\u091c\u093e\u0928\u093e \u0905\u092a\u094d\u092a \u092e\u0947\u0902 10 \u092e\u093f\u0928\u091f \u0915\u093e \u0935\u0930\u094d\u0915 \u0915\u0930\u0928\u093e \u0939\u0948\u0902 \u0909\u0938\u0940 \u0915\u0947 \u092a\u0948\u0938\u0947 \u0906\u092a\u0915\u094b \u0926\u0947 \u0930\u0939\u093e \u0939\u0948\u0902 \u0924\u094b \u0926\u094b\u0938\u094d\u0924\u094b\u0902 \u092a\u0948\u0938\u0947 \u0915\u092e\u093e\u0928\u0947 \u0915\u0947 \u0907\u0938 \u0905\u091a\u094d\u091b\u0947 \u092e\u094b\u0915\u0947 \u0915\u094b \u0917\u0935\u093e\u0902\u092f\u0947 \u0928\u0939\u0940\u0902 \u0914\u0930 \u0905\u092d\u0940 \u0921\u093e\u0909\u0928\u0932\u094b\u0921 \u0915\u0930\u0947 \u0914\u0930 \u0935\u0930\u094d\u0915 \u0938\u094d\u091f\u093e\u0930\u094d\u091f \u0915\u0930 \u0926\u0947|" +
                    " Download this link https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();

            sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

            try {
                // Request code 1 is the value onActivityResult checks to grant a bonus card.
                startActivityForResult(sendIntent, 1);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(UserInterface.this, "Whatsapp have not been installed.", Toast.LENGTH_LONG).show();
            }


        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A plain send reports RESULT_CANCELED even when the text was sent, so a share result
        // (request code 1) grants the bonus card whatever its result code.
        if (requestCode != 1 && resultCode != Activity.RESULT_OK) {
            return;
        }
        // Request code 1 reaches this point with any result code; other codes arrive only with
        // RESULT_OK and fall through to the toast below.
        if(requestCode==1) {
            bonusCount++;
            Toast.makeText(getApplicationContext(),"\u0905\u092d\u093f\u0928\u0902\u0926\u0928!\n" +
                           "\u0906\u092a\u0915\u0947 \u0916\u093e\u0924\u0947 \u092e\u0947 \u090f\u0915 \u0915\u0941\u092a\u0928 \u092c\u0922\u093e\u092f\u093e \u0917\u092f\u093e \u0939\u0948",Toast.LENGTH_SHORT).show();

            // Refreshing redraws the amount and shows the remaining count raised by the new bonus.
            updateBalanceView();
            return;
        }
        Toast.makeText(this,"\u092a\u094d\u0932\u093f\u091c \u0936\u0947\u0905\u0930 \u0915\u093f\u091c\u093f\u090f",Toast.LENGTH_LONG).show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_interface);

        // Create the adView
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(getString(R.string.banner));

        RelativeLayout layout = findViewById(R.id.adView);
        layout.addView(adView);

        AdRequest request = new AdRequest.Builder().build();

        adView.loadAd(request);


        // The helper must exist before updateBalanceView and setupScratchCard run below, because
        // both query it.
        db = new EarnDbHelper(this);

        mainInterface = findViewById(R.id.MainInterface);
        btnGet = findViewById(R.id.btnGet);

        btnReedom = findViewById(R.id.btnReedom);
        txtearnRs = findViewById(R.id.txtearnRs);
        txtBalance = findViewById(R.id.txtBalance);

        txtDayremaining= findViewById(R.id.txtDayremaining);

        // Listeners are attached only after the views and db are set, because both handlers use
        // them.
        btnGet.setOnClickListener(new InterstitialListener());
        btnReedom.setOnClickListener(new RedeemListener());

        Toast.makeText(this, "Welcome Back ", Toast.LENGTH_LONG).show();
        requestQueue = Volley.newRequestQueue(this);

        // balance is still 0 here, and updateBalanceView overwrites it with the stored total.
        txtBalance.setText(String.valueOf(balance));

        updateBalanceView();
        setupScratchCard();

        // The ad is created but not loaded here, so InterstitialListener has a non-null ad whose
        // first load is requested on its fourth click.
        interstitialAd = new InterstitialAd(UserInterface.this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial));

    }
}
