/*
 * Shows the merchant id returned by signup together with setup instructions built from string
 * resources, and always finishes with RESULT_OK and an empty error string. The settings screen
 * starts it with FLAG_ACTIVITY_FORWARD_RESULT, so that result reaches whoever started the settings
 * screen.
 */
package com.sytanix.pesapalandroid;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.sytanix.pesapalandroid.helpers.Consts;

public class SytanixSettingsCompleteActivity extends AppCompatActivity {

    public Toolbar mToolbar;
    private ActionBar actionBar;
    private TextView key;
    private TextView instructions;

    private Button done;

    private int merchantId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();

    }

    protected void init() {
        setContentView(R.layout.sytanix_activity_settings_complete);
        mToolbar = findViewById(R.id.toolbar);
        // Falls back to 0 when the extra is absent, which then shows as "0".
        merchantId = getIntent().getIntExtra(Consts.merchantId, 0);

        setSupportActionBar(mToolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.sytanix_merchant_settings);

        key = findViewById(R.id.sytanix_merchant_id_key);
        done = findViewById(R.id.save);
        instructions = findViewById(R.id.sytanix_setup_instructions);

        // The id is inserted as text, e.g. 5678 becomes "5678".
        key.setText(String.format(getString(R.string.sytanix_merchant_id_key), String.valueOf(merchantId)));

        // setup_string_resource takes two arguments: the text of sytanix_string_resource and the
        // merchant id.
        instructions.setText(
                String.format(getString(R.string.setup_string_resource), getString(R.string.sytanix_string_resource), String.valueOf(merchantId))
        );

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                completeSetup();
            }
        });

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
        // Back finishes the setup with a successful result
        completeSetup();

    }

    /**
     * The Done button, the up arrow and back all end here, so this screen only ever returns
     * RESULT_OK, with "" under Consts.error meaning no error.
     */
    protected void completeSetup() {

        Intent resultIntent = new Intent();
        resultIntent.putExtra(Consts.error, "");
        setResult(RESULT_OK, resultIntent);
        finish();

    }
}
