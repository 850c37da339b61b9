/*
 * Base activity that, while resumed, listens for three broadcast actions and routes them to hooks
 * its subclasses implement: show customization, finish, or process an update command. The receiver
 * is registered in onResume and unregistered in onPause. Update commands run on a new background
 * thread.
 */
package com.ralnevio.documentreader.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import androidx.appcompat.app.AppCompatActivity;
import com.ralnevio.common.transport.Command;

public abstract class ReceiverActivity extends AppCompatActivity {

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts without an action are ignored.
            if (action == null) {
                return;
            }
            switch (action) {
                case "customizeActivity":{
                    showCustomization();
                    break;
                }
                case "finishActivity":{
                    // Unregisters before finishing, so the later unregister in onPause throws, and
                    // that exception is swallowed there.
                    unregisterReceiver(this);
                    finish();
                    break;
                }

                case "UDT_Intent": {
                    // A missing extra leaves command or hash null, and sync defaults to false.
                    // These values are passed on unchecked.
                    final Command command = (Command) intent.getSerializableExtra("UDT_ExtraParam");
                    final boolean sync = intent.getBooleanExtra("UDT_ExtraParam_Sync", false);
                    final String hash = intent.getStringExtra("UDT_ExtraParam_Hash");
                    // Each update broadcast starts its own thread, so processUpdate runs off the
                    // main thread and must post any view work back to it.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            processUpdate(command, sync, hash);
                        }
                    }).start();
                    break;
                }
            }
        }
    };

    public abstract void showCustomization();

    public abstract void processUpdate(Command command, boolean sync,
                                       String hash);

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Also reached after finishActivity has already unregistered the receiver, so that
            // exception is ignored.
            unregisterReceiver(receiver);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registered on every resume, paired with the unregister in onPause, so broadcasts
        // arrive only while the activity is in the foreground.
        IntentFilter filter = new IntentFilter();
        filter.addAction("customizeActivity");
        filter.addAction("finishActivity");
        filter.addAction("UDT_Intent");
        // With NOT_EXPORTED, only broadcasts from this app are delivered. The flag needs API 33.
        if (Build.VERSION.SDK_INT >= 33)
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(receiver, filter);
    }
}
