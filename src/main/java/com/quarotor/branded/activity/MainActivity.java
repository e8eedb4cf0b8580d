/*
 * Shows one line of text: the app name, or the alert from the Parse push JSON passed in the
 * com.parse.Data extra.
 */
package com.quarotor.branded.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.quarotor.branded.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher screen. Opened from a push, it shows the push's alert; otherwise the app name.
 */
public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        String text = getString(R.string.app_name);
        String pushData = getIntent().getStringExtra("com.parse.Data");

        if (pushData != null) {
            try {
                // optString falls back to the app name when there is no alert key, and malformed
                // JSON is logged and also leaves the app name.
                text = new JSONObject(pushData).optString("alert", text);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        ((TextView) findViewById(R.id.message)).setText(text);
    }
}
