/*
 * Collects a merchant's key, secret, environment choice and notification URL and registers them
 * through the Retrofit signup call. init reads the merchant id from manifest meta-data and, when
 * it is positive, fetches the saved settings with getSettings to fill the form. onStart requires a
 * package-name extra and finishes at once without it. A successful signup passes the new merchant
 * id to SytanixSettingsCompleteActivity with FLAG_ACTIVITY_FORWARD_RESULT, so that screen's result
 * reaches this screen's caller; failures finish with RESULT_CANCELED and a message through
 * sendResult. isWorking blocks back navigation while a signup request is pending.
 */
package com.sytanix.pesapalandroid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.sytanix.pesapalandroid.helpers.Consts;
import com.sytanix.pesapalandroid.helpers.NetworkOperations;
import com.sytanix.pesapalandroid.helpers.RetrofitInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SytanixSettingsActivity extends AppCompatActivity implements View.OnClickListener {

    private TextInputLayout key_layout;
    private TextInputEditText key;

    private TextInputLayout secret_layout;
    private TextInputEditText secret;

    private TextInputLayout ipn_layout;
    private TextInputEditText ipn;

    private RadioGroup environment;
    private CoordinatorLayout box;
    private Button save;
    /**
     * Static, so it is shared by all instances and refreshed from the resource on each init.
     */
    private static String REQUIRED_MSG;
    private RetrofitInterface service;

    public Toolbar mToolbar;
    private ActionBar actionBar;
    private Context mContext;
    /**
     * Filled in onStart from the intent and sent as the pkg field of the signup body.
     */
    String packageName = "";
    int merchant;
    String error;

    SharedPreferences prefs;
    boolean savedMerchant = false;
    /**
     * Follows the radio group; it starts true and changes only when the listener fires.
     */
    boolean isDemo = true;
    boolean isWorking = false;

    /**
     * 0 means no id is configured: the manifest key is absent, the app has no meta-data, or the
     * package lookup fails.
     */
    private int sytanix_merchant_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        packageName = getIntent().getStringExtra(Consts.pkg);
        if (TextUtils.isEmpty(packageName)) {
            sendResult(RESULT_CANCELED, "Missing Package Name");
        }
    }

    protected void init(Bundle bundle) {
        setContentView(R.layout.sytanix_activity_settings);
        this.mContext = this;

        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
            Bundle bd = ai.metaData;
            // getInt returns the default 0 for a missing key; a null bd throws the
            // NullPointerException caught below.
            sytanix_merchant_id = bd.getInt("com.sytanix.pesapalandroid.MERCHANT_ID", 0);

        } catch (PackageManager.NameNotFoundException ex) {
            sytanix_merchant_id = 0;
        } catch (NullPointerException e) {
            sytanix_merchant_id = 0;
        }
        REQUIRED_MSG = getString(R.string.required);

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.sytanix_merchant_settings);


        service = NetworkOperations.getRestAdapter().create(RetrofitInterface.class);

        key_layout = findViewById(R.id.key_layout);
        key = findViewById(R.id.key);
        box = findViewById(R.id.box);

        secret_layout = findViewById(R.id.secret_layout);
        secret = findViewById(R.id.secret);

        ipn_layout = findViewById(R.id.ipn_layout);
        ipn = findViewById(R.id.ipn);

        environment = findViewById(R.id.env);
        // Any checked id other than R.id.demo counts as live.
        environment.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == R.id.demo) {
                    isDemo = true;
                } else {
                    isDemo = false;
                }
            }
        });

        save = findViewById(R.id.save);
        save.setOnClickListener(this);

        // Only a positive id triggers the fetch; with 0 the form starts empty.
        if (sytanix_merchant_id > 0) {
            Call<JsonObject> call = service.getSettings(sytanix_merchant_id);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // A null body or a nonzero error code leaves the form untouched with no
                    // message; only transport failures show a Snackbar.
                    JsonObject obj = response.body();
                    if (obj != null) {
                        int code = obj.get(Consts.error).getAsInt();
                        if (code == 0) {
                            String consumer_key = obj.get(Consts.key).getAsString();
                            String consumer_secret = obj.get(Consts.secret).getAsString();
                            boolean consumer_isDemo = obj.get(Consts.isDemo).getAsBoolean();
                            String url = obj.get(Consts.url).getAsString();
                            key.setText(consumer_key);
                            secret.setText(consumer_secret);
                            // check fires the change listener when the selection changes, which
                            // keeps isDemo in step with the loaded value.
                            if (consumer_isDemo) {
                                environment.check(R.id.demo);
                            } else {
                                environment.check(R.id.live);
                            }

                            ipn.setText(url);
                        }
                    }
                    isWorking = false;
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    Snackbar.make(box, t.getMessage(), Snackbar.LENGTH_LONG).show();
                    isWorking = false;
                }
            });
        }


    }

    /**
     * Key and secret must be non-empty after trimming; both are checked before deciding, so both
     * errors can show at once, while the IPN URL may be blank.
     */
    @Override
    public void onClick(View v) {
        if (v == save) {
            boolean isValid = true;
            if (TextUtils.isEmpty(key.getText().toString().trim())) {
                key_layout.setError(REQUIRED_MSG);
                isValid = false;
            } else {
                // Disabling the error clears a message left from an earlier failed attempt.
                key_layout.setErrorEnabled(false);
            }

            if (TextUtils.isEmpty(secret.getText().toString().trim())) {
                secret_layout.setError(REQUIRED_MSG);
                isValid = false;
            } else {
                secret_layout.setErrorEnabled(false);
            }

            if (isValid) {
                // Set before enqueueing so that back is refused until a callback resets it.
                isWorking = true;
                JsonObject obj = new JsonObject();
                obj.addProperty(Consts.key, key.getText().toString().trim());
                obj.addProperty(Consts.secret, secret.getText().toString().trim());
                obj.addProperty(Consts.isDemo, isDemo);
                // onStart has already finished the screen if this value was empty.
                obj.addProperty(Consts.pkg, packageName);
                obj.addProperty(Consts.url, ipn.getText().toString().trim());

                Call<JsonObject> call = service.signup(obj.toString());
                call.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        JsonObject obj = response.body();
                        if (obj != null) {
                            int code = obj.get(Consts.error).getAsInt();
                            int merchantId = 0;
                            String message = "";
                            if (code == 0) {
                                // On success message carries the new merchant id as a number, e.g.
                                // 5678, which is handed to the completion screen.
                                merchantId = obj.get(Consts.message).getAsInt();
                                Intent i = new Intent(mContext, SytanixSettingsCompleteActivity.class);
                                i.putExtra(Consts.merchantId, merchantId);
                                // With this flag the result target of this activity passes to the
                                // new one, so finishing here lets the completion screen's result
                                // go straight to the original caller.
                                i.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                                startActivity(i);
                                finish();
                            } else {
                                if (!obj.get(Consts.message).isJsonNull()) {
                                    message = obj.get(Consts.message).getAsString();
                                } else {
                                    message = getString(R.string.something_wrong);
                                }
                                sendResult(RESULT_CANCELED, message);
                            }
                        } else {
                            sendResult(RESULT_CANCELED, getString(R.string.something_wrong));
                        }
                        // Reset on every response path, including after finish has been called.
                        isWorking = false;
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        sendResult(RESULT_CANCELED, t.getMessage());
                        isWorking = false;
                    }
                });

            }
        }
    }


    /**
     * Stores the text under Consts.error, sets the code and finishes; every call in this class
     * passes RESULT_CANCELED.
     */
    protected void sendResult(int resultCode, String error) {

        Intent resultIntent = new Intent();
        resultIntent.putExtra(Consts.error, error);
        setResult(resultCode, resultIntent);
        finish();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // While a signup is pending, back only shows a message; otherwise it finishes cancelled
        // with the error field as it stands.
        if (isWorking) {
            Snackbar.make(box, getString(R.string.sytanix_settings_working), Snackbar.LENGTH_SHORT).show();
        } else {
            Intent resultIntent = new Intent();
            resultIntent.putExtra(Consts.error, error);
            setResult(RESULT_CANCELED, resultIntent);
            finish();
        }

    }
}
