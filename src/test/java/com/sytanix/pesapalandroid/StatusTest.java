package com.sytanix.pesapalandroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sytanix.pesapalandroid.helpers.Consts;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StatusTest extends ServerTest {

    private static ActivityController<SytanixStatusActivity> status(String trackingId) {
        return Robolectric.buildActivity(SytanixStatusActivity.class, new Intent().putExtra("sytanix_tracking_id", trackingId));
    }

    private static Intent result(String trackingId, int resultCode) throws InterruptedException {
        SytanixStatusActivity activity = status(trackingId).setup().get();
        waitFor(activity::isFinishing);
        assertEquals(resultCode, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void reportsPendingThenCompleted() throws Exception {
        setMerchantId(MERCHANT);
        String url = checkoutUrl(startPay(payment()));
        String trackingId = trackingId(url);

        assertEquals("pending", result(trackingId, Activity.RESULT_OK).getStringExtra(Consts.status));
        completeOnCheckoutPage(url);
        assertEquals("completed", result(trackingId, Activity.RESULT_OK).getStringExtra(Consts.status));
    }

    @Test
    public void cancelsWithoutAKnownTrackingId() throws Exception {
        assertEquals("Unknown tracking id", result("no-such-id", Activity.RESULT_CANCELED).getStringExtra(Consts.error));
        assertEquals("Missing Tracking Id", result(null, Activity.RESULT_CANCELED).getStringExtra(Consts.error));
    }

    @Test
    public void backWhileCheckingShowsSnackbar() {
        SytanixStatusActivity activity = status("no-such-id").create().get();
        activity.onBackPressed();
        assertSnackbar(activity);
    }
}
