/*
 * The foreground service that listens for new orders. Every Prefs.interval() seconds, on a thread
 * of its own, it asks the shop's orders API (Prefs.api()) for the orders after its queue position,
 * sending the link key. Each order not rung before is posted and rung once; then the new position
 * is saved. The answer may also carry a message and an offered update. A refused key unlinks the
 * app and stops the service; a network failure keeps the position for the next round.
 */
package com.pelrotor.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/** Polls the shop for new orders while the app is linked. */
public final class ListenerService extends Service {

    /** One thread, so that a restart's round never overlaps the one before. */
    private final ScheduledExecutorService poller = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> rounds;

    /** Starts, or restarts with the current settings, while linked; stops it otherwise. */
    static void start(Context c) {
        Intent i = new Intent(c, ListenerService.class);
        if (!Prefs.linked(c)) c.stopService(i);
        else if (Build.VERSION.SDK_INT >= 26) c.startForegroundService(i);
        else c.startService(i);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Notifier.channels(this);
        startForeground(Notifier.ID_LISTEN, Notifier.listening(this));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (rounds != null) rounds.cancel(false);
        rounds = poller.scheduleWithFixedDelay(this::poll, 0, Prefs.interval(this), TimeUnit.SECONDS);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        poller.shutdownNow();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent i) { return null; }

    /** One round: ask for what came after our position, ring what is new, remember where we are. */
    void poll() {
        HttpURLConnection h = null;
        try {
            h = (HttpURLConnection) new URL(Prefs.api(this) + "/orders?after=" + Prefs.after(this)
                    + "&since=" + URLEncoder.encode(Prefs.since(this), "UTF-8")).openConnection();
            h.setConnectTimeout(10000);
            h.setReadTimeout(20000);
            h.setRequestProperty("X-Key", Prefs.key(this));
            int code = h.getResponseCode();
            if (code == HttpURLConnection.HTTP_UNAUTHORIZED || code == HttpURLConnection.HTTP_FORBIDDEN) {
                Prefs.unlink(this);
                Notifier.message(this, getString(R.string.unlinked_title), getString(R.string.unlinked_text));
                stopSelf();
                return;
            }
            if (code != HttpURLConnection.HTTP_OK) return;
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = h.getInputStream()) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            }
            JSONObject j = new JSONObject(body.toString("UTF-8"));

            JSONArray orders = j.optJSONArray("orders");
            boolean ring = false;
            for (int n = 0; orders != null && n < orders.length(); n++) {
                JSONObject o = orders.getJSONObject(n);
                long id = o.getLong("id");
                if (Prefs.rung(this, id)) continue;
                Prefs.addRung(this, id);
                Notifier.order(this, id, o.optLong("total"), o.optString("name"),
                        o.optString("amount"), o.optString("url", null));
                ring = true;
            }
            if (ring) AlertPlayer.play(this, j.optString("sound", "bell"), j.optInt("repeat", 1));
            Prefs.position(this, j.getLong("after"), j.optString("since"));

            JSONObject m = j.optJSONObject("message");
            if (m != null) Notifier.message(this, m.optString("title"), m.optString("text"));
            JSONObject u = j.optJSONObject("update");
            if (u != null && !u.optString("version").equals(Prefs.offerVersion(this))) {
                Prefs.offer(this, u.optString("version"), u.optString("url"), u.optString("sha"));
                Notifier.update(this, u.optString("version"));
            }
        } catch (IOException | JSONException e) {
            // Offline or a garbled answer: the position stays, and the next round asks again.
        } finally {
            if (h != null) h.disconnect();
        }
    }
}
