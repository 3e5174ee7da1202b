package com.sytanix.pesapalandroid.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.sytanix.pesapalandroid.helpers.Consts;

public class SytanixWebInterface {
    Context mContext;
    Activity activity;

    public SytanixWebInterface(Context c) {
        mContext = c;
        activity = (Activity) c;
    }

    @JavascriptInterface
    public void CompleteTransaction(String payment_details) {
        Intent resultIntent = new Intent();
        // Add the payment details to the result intent
        resultIntent.putExtra(Consts.payment, payment_details);

        // Return the payment details to the calling activity as a successful result
        activity.setResult(Activity.RESULT_OK, resultIntent);
        activity.finish();
    }
}
