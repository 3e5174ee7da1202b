/*
 * Looks up a payment's status from the sytanix_tracking_id extra through the Retrofit status call
 * and returns it to the caller without any user input. On success it finishes with RESULT_OK and
 * the status text under Consts.status. A missing id, a nonzero error code, an empty body or a
 * transport failure all go through failed, which finishes with RESULT_CANCELED and the message
 * under Consts.error. isWorking is true while the request is pending, and back is refused during
 * that time.
 */
package com.sytanix.pesapalandroid;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonObject;
import com.sytanix.pesapalandroid.helpers.Consts;
import com.sytanix.pesapalandroid.helpers.NetworkOperations;
import com.sytanix.pesapalandroid.helpers.RetrofitInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SytanixStatusActivity extends AppCompatActivity {

    private ProgressBar progressBar;

    private RetrofitInterface service;
    /**
     * Tracking id from the intent; a null or empty value ends the screen before any request.
     */
    private String guid;
    boolean isWorking = false;
    CoordinatorLayout box;

    public Toolbar mToolbar;
    private ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();

    }

    protected void init() {
        setContentView(R.layout.activity_sytanix_status);

        service = NetworkOperations.getRestAdapter().create(RetrofitInterface.class);
        guid = getIntent().getStringExtra("sytanix_tracking_id");

        progressBar = findViewById(R.id.progressBar);
        box = findViewById(R.id.box);
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // When this branch runs, failed finishes the activity from inside onCreate, so the screen
        // closes without waiting for user input.
        if (TextUtils.isEmpty(guid)) {
            failed("Missing Tracking Id");
        } else {
            CheckStatus();
        }
    }


    protected void CheckStatus() {
        Call<JsonObject> call = service.status(guid);
        // The flag is set before enqueue, so it is already true before any callback can reset it.
        isWorking = true;
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject obj = response.body();
                if (obj != null) {
                    // Code 0 means message holds the status text; otherwise message holds an error
                    // text or is JSON null, in which case the default failure string is used.
                    int code = obj.get(Consts.error).getAsInt();
                    String message = "";
                    if (code == 0) {
                        message = obj.get(Consts.message).getAsString();

                        Intent resultIntent = new Intent();
                        resultIntent.putExtra(Consts.status, message);
                        setResult(RESULT_OK, resultIntent);
                        finish();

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
                isWorking = false;
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                failed(t.getMessage());
                isWorking = false;
            }
        });
    }


    /**
     * Unlike a failure that leaves the screen open with a message, this one ends the activity, so
     * every error path hands its message back to the caller.
     */
    protected void failed(String message) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra(Consts.error, message);
        setResult(RESULT_CANCELED, resultIntent);
        finish();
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
        // While the request is pending, back only shows a message; otherwise the screen finishes
        // cancelled with no extras.
        if (isWorking) {
            Snackbar.make(box, getString(R.string.sytanix_settings_working), Snackbar.LENGTH_SHORT).show();
        } else {
            Intent resultIntent = new Intent();
            setResult(RESULT_CANCELED, resultIntent);
            finish();
        }

    }
}
