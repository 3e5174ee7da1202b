package com.sytanix.pesapalandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sytanix.pesapalandroid.helpers.Consts;
import com.sytanix.pesapalandroid.interfaces.SytanixWebInterface;

import org.junit.Test;

import java.util.Map;

public class PayTest extends ServerTest {

    @Test
    public void paysThroughCheckoutPageAndCompletes() throws Exception {
        setMerchantId(MERCHANT);
        SytanixPayActivity activity = startPay(payment());
        String url = checkoutUrl(activity);

        Map<String, String> held = server.payments.get(trackingId(url));
        assertEquals("1500.0", held.get("a"));
        assertEquals("KES", held.get("c"));
        assertEquals("REF1", held.get("r"));
        assertEquals("pending", held.get("status"));

        // the page's control: completes on the server, then hands the details to the SytanixSdk interface
        String details = completeOnCheckoutPage(url);
        WebView webView = activity.findViewById(R.id.iframe);
        ((SytanixWebInterface) shadowOf(webView).getJavascriptInterface("SytanixSdk")).CompleteTransaction(details);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String returned = shadowOf(activity).getResultIntent().getStringExtra(Consts.payment);
        assertEquals(details, returned);
        assertTrue(returned.contains(held.get("guid")));
    }

    @Test
    public void showsErrors() throws Exception {
        setMerchantId(MERCHANT);
        TextView error = startPay(null).findViewById(R.id.error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(error.getContext().getString(R.string.sytanix_payment_null), error.getText().toString());

        setMerchantId(999);
        TextView unknown = startPay(payment()).findViewById(R.id.error);
        waitFor(() -> unknown.getVisibility() == View.VISIBLE);
        assertEquals("Unknown merchant", unknown.getText().toString());
    }

    @Test
    public void backWaitsForThePageThenCancels() throws Exception {
        setMerchantId(MERCHANT);
        SytanixPayActivity activity = startPay(payment());
        String url = checkoutUrl(activity);
        WebView webView = activity.findViewById(R.id.iframe);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        client.onPageStarted(webView, url, null);
        activity.onBackPressed();
        assertSnackbar(activity);
        assertFalse(activity.isFinishing());

        client.onPageFinished(webView, url);
        assertEquals(View.VISIBLE, webView.getVisibility());
        activity.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
