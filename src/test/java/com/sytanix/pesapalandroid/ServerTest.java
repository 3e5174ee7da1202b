package com.sytanix.pesapalandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.sytanix.pesapalandroid.data.Payment;
import com.sytanix.pesapalandroid.helpers.Consts;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import payserver.PaymentsServer;

/** Plays the merchant's app against the payments server stand-in of stubs/server */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    static final int MERCHANT = 7;
    static PaymentsServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        if (server == null) {
            server = PaymentsServer.start(0);
        }
    }

    @Before
    public void pointAtServer() {
        Consts.API = "http://127.0.0.1:" + server.http.getAddress().getPort() + "/";
        server.merchants.put(MERCHANT, new HashMap<>(Map.of("k", "key7", "s", "secret7", "d", "false",
                "pkg", "com.shop", "u", "https://shop.example/ipn")));
    }

    /** What the merchant's manifest meta-data gives once setup is done */
    static void setMerchantId(int id) {
        Bundle metaData = new Bundle();
        metaData.putInt("com.sytanix.pesapalandroid.MERCHANT_ID", id);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static SytanixPayActivity startPay(Payment payment) {
        Intent intent = new Intent().putExtra(Consts.payment, payment);
        return Robolectric.buildActivity(SytanixPayActivity.class, intent).setup().get();
    }

    /** Waits for the checkout page's URL that SytanixPayActivity's WebView loads */
    static String checkoutUrl(SytanixPayActivity activity) throws InterruptedException {
        WebView webView = activity.findViewById(R.id.iframe);
        waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** The tracking id that the checkout page's URL names */
    static String trackingId(String url) {
        return url.substring(url.indexOf("guid=") + 5);
    }

    static Payment payment() {
        return new Payment(1500, "ACC1", "Order 1", "KES", "Jane", "Doe", "jane@shop.example", "0700000000", "REF1");
    }

    /** What the checkout page's control does: marks the payment completed and answers its details */
    static String completeOnCheckoutPage(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static void assertSnackbar(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = activity.findViewById(R.id.box).findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.sytanix_settings_working), text.getText().toString());
    }
}
