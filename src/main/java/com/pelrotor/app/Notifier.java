/*
 * Builds and posts the app's notifications on three channels: high-importance orders,
 * low-importance listening and a default app channel. On API 26 and later, channels() needs to
 * have run first, since builder() ties each notification to a channel by id; older versions get
 * the same effects per notification through priority and vibration settings. Each tap goes through
 * open(), which starts MainActivity with a stop_sound extra, and orders also wire stopSound() to
 * dismissal and to an action button. listening() only returns its notification, while order(),
 * message() and update() post theirs.
 */
package com.pelrotor.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/** All the notifications the app puts out: the quiet listening one, loud new
 *  orders, plain messages and the "update ready" nudge. */
final class Notifier {

    /**
     * Channel ids, used both when creating channels and when building notifications, so the two
     * must match.
     */
    static final String ORDERS = "orders";
    static final String LISTEN = "listen";
    static final String APP = "app";

    /**
     * Fixed notification ids, also used as PendingIntent request codes; message and update reuse
     * theirs, so a newer one replaces the older. Order ids start at 1000, above these.
     */
    static final int ID_LISTEN = 1;
    static final int ID_MESSAGE = 2;
    static final int ID_UPDATE = 3;

    private Notifier() {}

    /** The channels. The orders channel has no sound of its own; the app
     *  plays the alert itself. */
    static void channels(Context c) {
        // Below API 26 there are no channels, so priority and vibration are set on each
        // notification instead.
        if (Build.VERSION.SDK_INT < 26) return;
        NotificationManager nm = c.getSystemService(NotificationManager.class);

        NotificationChannel orders = new NotificationChannel(
                ORDERS, c.getString(R.string.ch_orders), NotificationManager.IMPORTANCE_HIGH);
        orders.setDescription(c.getString(R.string.ch_orders_help));
        orders.setSound(null, null);        // the app plays its own sound
        orders.enableVibration(true);
        // Wait 0 ms, then 400 on, 200 off, 400 on, 200 off, 800 on; order() applies the same
        // pattern on pre-26 devices.
        orders.setVibrationPattern(new long[]{0, 400, 200, 400, 200, 800});
        orders.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        // Once a channel exists, the system keeps its sound, vibration and importance; changing
        // them here later does not alter an installed channel.
        nm.createNotificationChannel(orders);

        NotificationChannel listen = new NotificationChannel(
                LISTEN, c.getString(R.string.ch_listen), NotificationManager.IMPORTANCE_LOW);
        listen.setDescription(c.getString(R.string.ch_listen_help));
        listen.setShowBadge(false);
        nm.createNotificationChannel(listen);

        nm.createNotificationChannel(new NotificationChannel(
                APP, c.getString(R.string.ch_app), NotificationManager.IMPORTANCE_DEFAULT));
    }

    private static Notification.Builder builder(Context c, String channel) {
        Notification.Builder b = (Build.VERSION.SDK_INT >= 26)
                ? new Notification.Builder(c, channel) : new Notification.Builder(c);
        return b.setSmallIcon(R.drawable.ic_notify).setColor(0xFF2375BB);
    }

    /** A PendingIntent that opens the app - optionally on a specific page. It
     *  also carries the instruction to silence a ringing order on the way in. */
    private static PendingIntent open(Context c, String path, int req) {
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward and hands it the
        // intent rather than stacking a new copy.
        Intent i = new Intent(c, MainActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // A null path opens the app's default page; otherwise the URL becomes the intent's data.
        if (path != null) i.setData(Uri.parse(path));
        i.putExtra("stop_sound", true);
        // Each distinct req yields its own PendingIntent; FLAG_UPDATE_CURRENT refreshes the data
        // and extras of an earlier one with the same code.
        return PendingIntent.getActivity(c, req, i,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Stops the alert and does nothing else. */
    static PendingIntent stopSound(Context c) {
        // Request code 0 every time, so all order notifications share one PendingIntent
        // broadcasting to StopReceiver.
        return PendingIntent.getBroadcast(c, 0,
                new Intent(c, StopReceiver.class)
                        .setAction("com.pelrotor.app.STOP_SOUND"),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** The ongoing notification shown while listening for orders. */
    static Notification listening(Context c) {
        Notification.Builder b = builder(c, LISTEN)
                .setContentTitle(c.getString(R.string.listen_title))
                .setContentText(c.getString(R.string.listen_text))
                .setOngoing(true)
                .setShowWhen(false)
                .setContentIntent(open(c, null, ID_LISTEN));
        // Pre-26 counterpart of the low-importance listening channel.
        if (Build.VERSION.SDK_INT < 26) b.setPriority(Notification.PRIORITY_MIN);
        return b.build();
    }

    /** A new order. */
    static void order(Context c, long id, long total, String name, String howMuch, String url) {
        Notification.Builder b = builder(c, ORDERS)
                .setContentTitle(c.getString(R.string.new_order, total))
                .setContentText(name + " \u00b7 " + howMuch)
                .setCategory(Notification.CATEGORY_MESSAGE)
                .setAutoCancel(true)
                .setVisibility(Notification.VISIBILITY_PUBLIC);

        // For id 123456: 123456 % 100000 = 23456, giving 24456. Ids 100000 apart land on the same
        // slot, and the later notification replaces the earlier.
        int notifId = 1000 + (int) (id % 100000);   // one per order, not one replacing the last
        b.setContentIntent(open(c, url, notifId));
        // Swiping the notification away also silences the alert.
        b.setDeleteIntent(stopSound(c));
        b.addAction(new Notification.Action.Builder(null, c.getString(R.string.stop_sound),
                stopSound(c)).build());

        if (Build.VERSION.SDK_INT < 26) {
            b.setPriority(Notification.PRIORITY_HIGH);
            b.setVibrate(new long[]{0, 400, 200, 400, 200, 800});
        }
        c.getSystemService(NotificationManager.class).notify(notifId, b.build());
    }

    /** A plain one-off message. */
    static void message(Context c, String title, String text) {
        Notification.Builder b = builder(c, APP)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new Notification.BigTextStyle().bigText(text))
                .setAutoCancel(true)
                .setContentIntent(open(c, null, ID_MESSAGE));
        c.getSystemService(NotificationManager.class).notify(ID_MESSAGE, b.build());
    }

    /** "A new version is here." Tapping it opens the app. */
    static void update(Context c, String name) {
        Notification.Builder b = builder(c, APP)
                .setContentTitle(c.getString(R.string.update_title, name))
                .setContentText(c.getString(R.string.update_text))
                .setAutoCancel(true)
                .setContentIntent(open(c, null, ID_UPDATE));
        c.getSystemService(NotificationManager.class).notify(ID_UPDATE, b.build());
    }
}
