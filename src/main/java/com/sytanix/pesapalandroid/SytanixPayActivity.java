/*
 * Runs a payment screen. It reads the merchant id from the host app's manifest meta-data and the
 * Payment from the launching intent, posts them through the Retrofit pay call, and on a zero error
 * code loads the returned address into a WebView. init finds the views and creates the service
 * before startPay and Pay use them, and Pay runs only when startPay returns true. Each failure
 * goes to failed, which hides the spinner and shows the message but leaves the screen open. The
 * isWorking flag, true while a page loads, makes back navigation show a Snackbar instead of
 * finishing with RESULT_CANCELED.
 */
package com.sytanix.pesapalandroid;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewDatabase;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonObject;
import com.sytanix.pesapalandroid.data.Payment;
import com.sytanix.pesapalandroid.helpers.Consts;
import com.sytanix.pesapalandroid.helpers.NetworkOperations;
import com.sytanix.pesapalandroid.helpers.RetrofitInterface;
import com.sytanix.pesapalandroid.interfaces.SytanixWebInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This is a Sytanix Pay Activity
 */
public class SytanixPayActivity extends AppCompatActivity {

    private SpinKitView progressBar;
    private WebView webView;
    private TextView error;
    /**
     * Anchors the Snackbar that onBackPressed shows while a page is loading.
     */
    CoordinatorLayout box;

    public Toolbar mToolbar;
    private ActionBar actionBar;

    private Payment payment;
    /**
     * Kept as text: startPay builds it from the manifest int, and it stays null when the key is
     * absent, which startPay then reports as empty.
     */
    private String sytanix_merchant_id;
    /**
     * Page address taken from the message field of a successful pay response; it is set just
     * before startIframeView reads it.
     */
    private String iFrame;
    private RetrofitInterface service;
    /**
     * Only page loads set this flag; the pay request itself leaves it false.
     */
    boolean isWorking = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();

    }

    /**
     * findViewById must run after setContentView, and all views must be found before startPay,
     * because its failure path calls failed, which uses progressBar and error.
     */
    protected void init() {
        setContentView(R.layout.sytanix_activity_pay);
        payment = getIntent().getParcelableExtra(Consts.payment);
        service = NetworkOperations.getRestAdapter().create(RetrofitInterface.class);
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        actionBar = getSupportActionBar();
        // The up arrow reports android.R.id.home, which onOptionsItemSelected routes to
        // onBackPressed.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.sytanix_title_activity_pay);

        progressBar = findViewById(R.id.spin_kit);
        webView = findViewById(R.id.iframe);
        error = findViewById(R.id.error);
        box = findViewById(R.id.box);

        boolean pay = startPay();
        if (pay) {
            Pay();
        }
    }

    /**
     * Returns false only after it has already shown the reason through failed, so the caller just
     * skips Pay.
     */
    protected boolean startPay() {
        try {
            // metaData is null when the app declares no meta-data, so containsKey throws the
            // NullPointerException caught below.
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            if (bundle.containsKey("com.sytanix.pesapalandroid.MERCHANT_ID")) {
                // Example: a meta-data value of 1234 becomes the string "1234".
                sytanix_merchant_id = String.valueOf(bundle.getInt("com.sytanix.pesapalandroid.MERCHANT_ID"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            failed(e.getMessage());
            return false;
        } catch (NullPointerException e) {
            failed(e.getMessage());
            return false;
        }
        if (payment == null) {
            failed(getString(R.string.sytanix_payment_null));
            return false;
        }
        // TextUtils.isEmpty is true for both null and "", so a missing manifest key is reported
        // here.
        if (TextUtils.isEmpty(sytanix_merchant_id)) {
            failed(getString(R.string.sytanix_payment_id_empty));
            return false;
        }
        return true;
    }


    protected void failed(String message) {
        progressBar.setVisibility(View.GONE);
        error.setVisibility(View.VISIBLE);
        error.setText(message);
    }

    /**
     * The body keys come from Consts, and the JSON is sent to service.pay as a serialized string.
     */
    protected void Pay() {
        JsonObject obj = new JsonObject();
        obj.addProperty(Consts.amount, payment.getAmount());
        obj.addProperty(Consts.account, payment.getAccount());
        obj.addProperty(Consts.description, payment.getDescription());
        obj.addProperty(Consts.currency, payment.getCurrency());
        obj.addProperty(Consts.firstName, payment.getFirstName());
        obj.addProperty(Consts.lastName, payment.getLastName());
        obj.addProperty(Consts.email, payment.getEmail());
        obj.addProperty(Consts.phoneNumber, payment.getPhoneNumber());
        obj.addProperty(Consts.reference, payment.getReference());


        // The id was produced by String.valueOf(int) in startPay, so parsing it back yields the
        // same number, e.g. "1234" gives 1234.
        Call<JsonObject> call = service.pay(Integer.valueOf(sytanix_merchant_id), obj.toString());
        // The call runs asynchronously, so Pay returns at once and the outcome is handled only in
        // the callbacks below.
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Retrofit gives a null body for unsuccessful HTTP responses, which falls through
                // to the generic failure text.
                JsonObject obj = response.body();
                if (obj != null) {
                    // An error code of 0 means success, and message then holds the page address;
                    // otherwise message holds an error text or is JSON null, in which case the
                    // default string is used.
                    int code = obj.get(Consts.error).getAsInt();
                    String message = "";
                    if (code == 0) {
                        iFrame = obj.get(Consts.message).getAsString();
                        startIframeView();
                    } else {
                        if (!obj.get(Consts.message).isJsonNull()) {
                            message = obj.get(Consts.message).getAsString();
                        } else {
                            message = getString(R.string.sytanix_payment_failed);
                        }
                        failed(message);
                    }
                } else {
                    failed(getString(R.string.sytanix_payment_failed));
                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                failed(t.getMessage());
            }
        });
    }

    /**
     * Enables JavaScript, installs a client that toggles the spinner and isWorking around each
     * page load, exposes SytanixWebInterface to page scripts, and then requests iFrame; cache,
     * history, form data and SSL choices are cleared after the load is requested.
     */
    protected void startIframeView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                isWorking = true;
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                isWorking = false;
                // The WebView is made visible and the spinner hidden on each finished page.
                webView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }

        });
        // Page scripts reach SytanixWebInterface, built with this activity, through the global
        // name SytanixSdk.
        webView.addJavascriptInterface(new SytanixWebInterface(this), "SytanixSdk");
        webView.loadUrl(iFrame);
        WebViewDatabase.getInstance(SytanixPayActivity.this).clearFormData();
        // Clear cache
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearView();
        webView.clearSslPreferences();
        webView.clearDisappearingChildren();
        webView.clearFocus();
        webView.clearFormData();
        webView.clearMatches();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // While a page is loading, back only shows a message; otherwise the screen finishes with
        // RESULT_CANCELED and an empty intent.
        if (isWorking) {
            Snackbar.make(box, getString(R.string.sytanix_settings_working), Snackbar.LENGTH_SHORT).show();
        } else {
            Intent resultIntent = new Intent();
            setResult(RESULT_CANCELED, resultIntent);
            finish();
        }

    }
}
