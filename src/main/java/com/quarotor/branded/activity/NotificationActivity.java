/*
 * Trampoline for notification taps: it rebuilds Parse's open broadcast from its own extras and
 * runs it synchronously through a new ParseReceiver, with this activity as the context.
 */
package com.quarotor.branded.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.parse.ParsePushBroadcastReceiver;
import com.quarotor.branded.parsepush.ParseReceiver;

/**
 * Opened by a tap on a push notification that ParseReceiver posted. Hands the push extras to
 * ParseReceiver's open path, then closes without showing anything.
 */
public class NotificationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent open = new Intent(ParsePushBroadcastReceiver.ACTION_PUSH_OPEN);

        if (getIntent().getExtras() != null)
            open.putExtras(getIntent().getExtras());

        // onReceive is called directly rather than broadcast, so the open handling finishes before
        // finish() and runs with this activity's context.
        new ParseReceiver().onReceive(this, open);
        finish();
    }
}
