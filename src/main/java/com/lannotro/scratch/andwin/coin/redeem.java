/*
 * Lets the user withdraw wallet coins and shows a banner ad while doing so. Tapping either payout
 * card re-reads the EarnDbHelper total and compares it with a 10000-coin minimum. If the balance
 * is high enough, a dialog asks for a mobile number and a name. A valid entry stores both in
 * activity fields, which PayoutRequestTask reads on a worker thread when it sends them with the
 * current total as a form-encoded POST. On any non-null reply, the minimum is recorded as a
 * negative transaction, and the progress dialog opened at submit is dismissed.
 */
package com.lannotro.scratch.andwin.coin;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class redeem extends AppCompatActivity {

  /**
   * These are set from the dialog just before PayoutRequestTask starts and are read from its
   * worker thread; they keep the last entered values.
   */
  String mobileNumber = "";
  String userName = "";

  ProgressDialog progressDialog;
  /**
   * Keeps the activity itself so the inner listeners can inflate views and build dialogs.
   */
  final Context context = this;
  /**
   * This is both the balance a tap must reach and the exact amount deducted after a successful
   * request.
   */
  int minCoins = 10000;
  CardView paytmCard, phonePeCard;
  int totalCoins;
  private InterstitialAd interstitialAd;

  /**
   * Shows the ad only if it has loaded; because it is called from onAdLoaded, the ad appears as
   * soon as it arrives.
   */
  private void showInterstitialAd() {
    if (interstitialAd.isLoaded()) {
      interstitialAd.show();
    }
  }

  /**
   * Each call builds a new interstitial that replaces the previous one; it runs when the details
   * dialog opens and when Cancel is pressed.
   */
  public void loadInterstitialAd() {
    interstitialAd = new InterstitialAd(this);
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

  EarnDbHelper wallet;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_redeem);
    AdView adView = new AdView(this);
    adView.setAdSize(AdSize.SMART_BANNER);
    adView.setAdUnitId(getString(R.string.banner));
    // The banner is added at runtime into the container with id adView.
    RelativeLayout layout = findViewById(R.id.adView);
    layout.addView(adView);
    AdRequest adRequest = new AdRequest.Builder().build();
    adView.loadAd(adRequest);

    wallet = new EarnDbHelper(this);

    paytmCard = findViewById(R.id.paytmcard);
    progressDialog = new ProgressDialog(this);
    Log.d("Total", "" + wallet.getTotalAmount());
    totalCoins = wallet.getTotalAmount();
    // Both cards share this listener class, so Paytm and PhonePe follow the same withdraw flow and
    // send the same request.
    paytmCard.setOnClickListener(new WithdrawClickListener());

    //For Withdraw Button of PhonePe.
    phonePeCard = findViewById(R.id.phonepecard);
    phonePeCard.setOnClickListener(new WithdrawClickListener());
  }

  class WithdrawClickListener implements View.OnClickListener {
    /**
     * Set when the listener is created in onCreate, but overwritten on every click so the check
     * uses the current wallet total.
     */
    int coinBalance = wallet.getTotalAmount();

    @Override
    public void onClick(View v) {
      coinBalance = wallet.getTotalAmount();
      // For example, a balance of 9999 is rejected with a toast, while 10000 opens the dialog.
      if (coinBalance < minCoins) {
        Toast.makeText(redeem.this, "\u092a\u0939\u0932\u0940 \u092c\u093e\u0930 \u0906\u092a\u0915\u093e \u092c\u0945\u0932\u0947\u0928\u094d\u0938 10000 points \u0939\u094b\u0928\u0947 \u0915\u0947 \u092c\u093e\u0926 \u0906\u092a \u0905\u092a\u0928\u0947 \u092c\u0945\u0932\u0947\u0928\u094d\u0938 \u0915\u094b \u091f\u094d\u0930\u093e\u0928\u094d\u0938\u094d\u092b\u0930 \u0915\u0930\u0935\u093e \u0938\u0915\u0924\u0947 \u0939\u0948 ! \u0914\u0930 \u0909\u0938\u0915\u0947 \u092c\u093e\u0926 \u0930\u094b\u091c\u093e\u0928\u093e \u092c\u0945\u0932\u0947\u0928\u094d\u0938 \u091f\u094d\u0930\u093e\u0928\u094d\u0938\u094d\u092b\u0930 \u0915\u0930\u0935\u093e \u0938\u0915\u0924\u0947 \u0939\u0948.", Toast.LENGTH_LONG).show();
      } else {
        View promptsView = LayoutInflater.from(context).inflate(R.layout.user_input_dialog_box, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(promptsView);
        final EditText mobileNo = promptsView.findViewById(R.id.userInputDialog);
        final EditText userNameField = promptsView.findViewById(R.id.userName);
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("Send", null)
                .setNegativeButton("Cancel",
                        new CancelClickListener());

        final AlertDialog dialog = alertDialogBuilder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

          @Override
          public void onShow(DialogInterface dialogInterface) {
            // getButton returns the button only once the dialog is shown, which is why the handler
            // is attached here.
            Button submitButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            submitButton.setOnClickListener(new SubmitClickListener());
          }

          class SubmitClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
              // matches("") is true only for an empty field, so input made of spaces passes this
              // check.
              if (mobileNo.getText().toString().matches("")) {
                Toast.makeText(redeem.this, "\u0915\u0943\u092a\u092f\u093e \u0906\u092a\u0915\u093e \u092a\u0947-\u091f\u093f\u090f\u092e \u092e\u094b\u092c\u093e\u0908\u0932 \u0928\u0902\u092c\u0930 \u090f\u0928\u094d\u091f\u0930 \u0915\u0930\u0947\u0902.\n",
                        Toast.LENGTH_LONG).show();
              } else if (userNameField.getText().toString().matches("")) {
                Toast.makeText(redeem.this, "\u0915\u0943\u092a\u092f\u093e \u0906\u092a\u0915\u093e \u0928\u093e\u092e \u090f\u0928\u094d\u091f\u0930 \u0915\u0930\u0947\u0902.\n", Toast.LENGTH_LONG).show();
              } else if (mobileNo.getText().length() == 10) {
                userName = userNameField.getText().toString();
                mobileNumber = mobileNo.getText().toString();
                // The fields are assigned before execute so the background thread sees them, and
                // the progress dialog stays up until the reply is handled.
                new PayoutRequestTask().execute();
                dialog.dismiss();
                progressDialog.show();
              } else {
                Toast.makeText(redeem.this, "\u0906\u092a\u0915\u093e \u092e\u094b\u092c\u093e\u0908\u0932 \u0928\u0902\u092c\u0930 \u0935\u094d\u0939\u0945\u0932\u093f\u0921 \u0928\u0939\u0940 \u0939\u0948, \u0915\u0943\u092a\u092f\u093e \u0906\u092a\u0915\u093e \u0926\u0938 \u0905\u0902\u0915\u0940 \u092a\u0947-\u091f\u093f\u090f\u092e \u092e\u094b\u092c\u093e\u0908\u0932 \u0928\u0902\u092c\u0930 \u090f\u0928\u094d\u091f\u0930 \u0915\u0930\u0947\u0902\n",
                        Toast.LENGTH_LONG).show();
              }

            }
          }
        });

        dialog.show();
        loadInterstitialAd();
      }

    }

    /**
     * Cancel closes the dialog and also starts loading an interstitial.
     */
    class CancelClickListener implements DialogInterface.OnClickListener {
      @Override
      public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        Log.d("Cancel", "cancel");
        loadInterstitialAd();
      }
    }
  }

  // Sends the withdraw request, then deducts the minimum coins from the wallet once the server has
  // answered.
  private class PayoutRequestTask extends AsyncTask<Void, String, String> {

    @Override
    protected String doInBackground(Void... voids) {
      // Runs on a worker thread; the reply, or null on any error, goes to onPostExecute on the UI
      // thread.
      String responseString = postRequest();
      return responseString;
    }

    @Override
    protected void onPostExecute(String response) {
      showSuccessMessage(response);
    }

    /**
     * The varargs parameter is never used; doInBackground calls this with no arguments.
     */
    protected String postRequest(Void... params) {

      HttpURLConnection conn = null;

      StringBuilder json = new StringBuilder();
      try {

        URL url = new URL(" https://withdraw.example/api/auth/withdraw-request");

        conn = (HttpURLConnection) url.openConnection();

        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setDoInput(true);

        // Uri.Builder is used here to percent-encode the fields, and getEncodedQuery yields
        // name=...&coin=...&mobile_no=... as the POST body.
        Uri.Builder builder = new Uri.Builder()
                .appendQueryParameter("name", userName)
                .appendQueryParameter("coin", String.valueOf(wallet.getTotalAmount()))
                .appendQueryParameter("mobile_no", mobileNumber);

        String query = builder.build().getEncodedQuery();

        OutputStream outputStream = conn.getOutputStream();
        BufferedWriter writer = new BufferedWriter(
                new OutputStreamWriter(outputStream, "UTF-8"));
        writer.write(query);
        writer.flush();
        writer.close();
        outputStream.close();

        // getInputStream throws for HTTP error statuses, so those end in the catch block and
        // return null.
        BufferedReader rd =
                new BufferedReader(new InputStreamReader(new BufferedInputStream(conn.getInputStream())));

        String line;
        while ((line = rd.readLine()) != null) {
          // Lines are joined without separators, so line breaks in the reply are dropped.
          json.append(line);
        }

      } catch (Exception e) {
        e.printStackTrace();
        // null tells showSuccessMessage that the request failed; an empty body returns "" and
        // counts as success.
        return null;
      } finally {
        conn.disconnect();
      }
      return json.toString();
    }

    /**
     * Any non-null reply counts as success, because the body is never parsed.
     */
    protected void showSuccessMessage(String response) {
      if (response == null) {
        Toast.makeText(redeem.this, "Withdraw request failed. Please try again.", Toast.LENGTH_LONG).show();
        progressDialog.dismiss();
        return;
      }
      try {
        // Deducts exactly minCoins; for example, a balance of 12500 becomes 2500 after one
        // request.
        wallet.insertTransaction(-minCoins, 0);
        Toast.makeText(redeem.this, "\u0905\u092d\u093f\u0928\u0902\u0926\u0928 ! \u0906\u092a\u0915\u0940 \u092a\u0947-\u0906\u090a\u091f \u0930\u093f\u0915\u094d\u0935\u0947\u0938\u094d\u091f \u0938\u092c\u092e\u093f\u091f \u0939\u094b \u091a\u0941\u0915\u0940 \u0939\u0948 ! \u0909\u092a\u0930 \u0926\u093f\u092f\u0947 \u0939\u0941\u092f\u0947 \" All PayOuts \" \u092c\u091f\u0928 \u0915\u094b \u0915\u094d\u0932\u093f\u0915 \u0915\u0930\u0915\u0947 \u0906\u092a \u0905\u092a\u0928\u0947 \u0930\u093f\u0915\u094d\u0935\u0947\u0938\u094d\u091f \u0915\u093e \u0938\u094d\u091f\u0947\u091f\u0938 \u0926\u0947\u0916 \u0938\u0915\u0924\u0947 \u0939\u0948 !.\n", Toast.LENGTH_LONG).show();
      } catch (Exception e) {
        // Exceptions from the insert or the toast are swallowed, so the progress dialog is still
        // dismissed below.
        e.getMessage();
      }
      progressDialog.dismiss();

    }
  }
}
