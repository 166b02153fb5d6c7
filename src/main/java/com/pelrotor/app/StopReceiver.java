/*
 * Receives com.pelrotor.app.STOP_SOUND, which Notifier.stopSound() sends when an order
 * notification is swiped away or its stop button is pressed, and silences the alert.
 */
package com.pelrotor.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Stops the order alert. */
public final class StopReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context c, Intent i) {
        AlertPlayer.stop(c);
    }
}
