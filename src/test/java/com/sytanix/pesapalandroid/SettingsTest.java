package com.sytanix.pesapalandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.sytanix.pesapalandroid.helpers.Consts;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

public class SettingsTest extends ServerTest {

    private static SytanixSettingsActivity startSettings(String pkg) {
        return Robolectric.buildActivity(SytanixSettingsActivity.class, new Intent().putExtra(Consts.pkg, pkg)).setup().get();
    }

    private static void type(Activity activity, int field, String text) {
        ((TextView) activity.findViewById(field)).setText(text);
    }

    private static SytanixSettingsActivity fillAndSave(String secret, String ipn) {
        SytanixSettingsActivity activity = startSettings("com.shop");
        type(activity, R.id.key, "key1");
        type(activity, R.id.secret, secret);
        type(activity, R.id.ipn, ipn);
        ((RadioGroup) activity.findViewById(R.id.env)).check(R.id.live);
        activity.findViewById(R.id.save).performClick();
        return activity;
    }

    private static void assertCanceled(Activity activity, String error) {
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(error, shadowOf(activity).getResultIntent().getStringExtra(Consts.error));
    }

    @Test
    public void registersMerchantAndForwardsResultToSetupComplete() throws Exception {
        SytanixSettingsActivity activity = fillAndSave("secret1", "https://shop.example/ipn");
        waitFor(activity::isFinishing);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SytanixSettingsCompleteActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        assertEquals(Map.of("k", "key1", "s", "secret1", "d", "false", "pkg", "com.shop", "u", "https://shop.example/ipn"),
                server.merchants.get(next.getIntExtra(Consts.merchantId, 0)));
    }

    @Test
    public void rejectsMissingInputAndReportsServerErrors() throws Exception {
        int merchants = server.merchants.size();
        SytanixSettingsActivity activity = fillAndSave(" ", "https://shop.example/ipn");
        assertEquals(activity.getString(R.string.required), ((TextInputLayout) activity.findViewById(R.id.secret_layout)).getError());
        assertNull(((TextInputLayout) activity.findViewById(R.id.key_layout)).getError());
        assertFalse(activity.isWorking || activity.isFinishing());
        assertEquals(merchants, server.merchants.size());

        assertCanceled(startSettings(null), "Missing Package Name");

        SytanixSettingsActivity noIpn = fillAndSave("secret1", "");
        waitFor(noIpn::isFinishing);
        assertCanceled(noIpn, "Missing u");
        assertNull(shadowOf(noIpn).getNextStartedActivity());
    }

    @Test
    public void showsSavedSettings() throws Exception {
        setMerchantId(MERCHANT);
        SytanixSettingsActivity activity = startSettings("com.shop");
        TextView key = activity.findViewById(R.id.key);
        waitFor(() -> key.getText().length() > 0);

        assertEquals("key7", key.getText().toString());
        assertEquals("secret7", ((TextView) activity.findViewById(R.id.secret)).getText().toString());
        assertEquals("https://shop.example/ipn", ((TextView) activity.findViewById(R.id.ipn)).getText().toString());
        assertEquals(R.id.live, ((RadioGroup) activity.findViewById(R.id.env)).getCheckedRadioButtonId());
    }

    @Test
    public void setupCompleteShowsManifestInstructionAndReturnsOk() {
        SytanixSettingsCompleteActivity activity = Robolectric.buildActivity(SytanixSettingsCompleteActivity.class,
                new Intent().putExtra(Consts.merchantId, 1234)).setup().get();

        assertTrue(((TextView) activity.findViewById(R.id.sytanix_merchant_id_key)).getText().toString().contains("1234"));
        String instructions = ((TextView) activity.findViewById(R.id.sytanix_setup_instructions)).getText().toString();
        assertTrue(instructions, instructions.contains("android:name=\"com.sytanix.pesapalandroid.MERCHANT_ID\" android:value=\"1234\""));

        activity.findViewById(R.id.save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("", shadowOf(activity).getResultIntent().getStringExtra(Consts.error));
        assertTrue(activity.isFinishing());
    }
}
