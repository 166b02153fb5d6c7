/*
 * Keeps the app's state in one private SharedPreferences file: link credentials, the read position
 * in the order queue, ids of orders already alerted, sound and polling settings, an offered update
 * and housekeeping flags. Each getter falls back to a default when its key is absent, and writers
 * use apply(), which saves in the background. link() and unlink() both clear the queue position,
 * the rung list and last_ok, so a fresh link starts reading from scratch. host() and ours() are
 * pure URL helpers that touch no stored state.
 */
package com.pelrotor.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.Locale;

/**
 * Everything the app remembers, in plain SharedPreferences.
 */
final class Prefs {

    private Prefs() {}

    static SharedPreferences p(Context c) {
        // Going through the application context makes every caller, whatever Context it holds,
        // share the same file.
        return c.getApplicationContext().getSharedPreferences("pelrotor", Context.MODE_PRIVATE);
    }

    // --- who we are -------------------------------------------------------

    static String key(Context c) { return p(c).getString("key", ""); }

    /** API base URL. */
    static String api(Context c) { return p(c).getString("api", ""); }

    /**
     * Linked only when both the key and the API URL are non-empty; the account is not checked.
     */
    static boolean linked(Context c) { return !key(c).isEmpty() && !api(c).isEmpty(); }

    static void link(Context c, String key, String api, String account) {
        p(c).edit()
                .putString("key", key).putString("api", api).putString("account", account)
                .remove("after").remove("since").remove("rung")  // start fresh
                .remove("last_ok")
                .apply();
    }

    static void unlink(Context c) {
        // Sound settings, the update offer and the battery and ping flags survive unlinking.
        p(c).edit().remove("key").remove("api").remove("account")
                .remove("after").remove("since").remove("rung").remove("last_ok")
                .apply();
    }

    // --- where we are in the queue ----------------------------------------

    static long after(Context c) { return p(c).getLong("after", -1); }

    /** Together with "after", the position read up to in the queue. */
    static String since(Context c) { return p(c).getString("since", ""); }

    /** Remember how far we have read, and when that last succeeded. */
    static void position(Context c, long after, String since) {
        // One edit, so after, since and last_ok change together.
        p(c).edit().putLong("after", after).putString("since", since)
                .putLong("last_ok", System.currentTimeMillis()).apply();
    }

    /**
     * 0 until position() has succeeded once.
     */
    static long lastOk(Context c) { return p(c).getLong("last_ok", 0); }

    // --- orders we already rang -------------------------------------------

    static boolean rung(Context c, long ordId) {
        String s = p(c).getString("rung", "");
        // Wrapping both sides in commas matches whole ids only: with "5,123" stored, ",5,123,"
        // does not contain ",12,".
        return ("," + s + ",").contains("," + ordId + ",");
    }

    /** Keep the last 100. */
    static void addRung(Context c, long ordId) {
        String s = p(c).getString("rung", "");
        s = s.isEmpty() ? String.valueOf(ordId) : s + "," + ordId;
        // Example: with 100 ids stored, adding one gives 101 parts; the loop starts at index 1,
        // dropping only the oldest.
        String[] parts = s.split(",");
        if (parts.length > 100) {
            StringBuilder b = new StringBuilder();
            for (int i = parts.length - 100; i < parts.length; i++) {
                if (b.length() > 0) b.append(',');
                b.append(parts[i]);
            }
            s = b.toString();
        }
        p(c).edit().putString("rung", s).apply();
    }

    // --- the sound for new orders -----------------------------------------

    static String sound(Context c) { return p(c).getString("sound", "shop"); }
    static int volume(Context c) { return p(c).getInt("volume", 100); }

    /** -1 = as the shop has it, 0 = until stopped, anything else plays that
     *  many times. */
    static int repeat(Context c) { return p(c).getInt("repeat", -1); }

    /** Play at maximum volume; on by default. */
    static boolean maxVolume(Context c) { return p(c).getBoolean("max_volume", true); }

    /** How often to poll. */
    static int interval(Context c) { return p(c).getInt("interval", 15); }

    static void saveSound(Context c, String sound, int volume, int repeat,
                          boolean maxVolume, int interval) {
        p(c).edit().putString("sound", sound).putInt("volume", volume)
                .putInt("repeat", repeat).putBoolean("max_volume", maxVolume)
                .putInt("interval", interval).apply();
    }

    // --- the offered update -----------------------------------------------

    static String offerVersion(Context c) { return p(c).getString("offer_version", ""); }
    static String offerUrl(Context c) { return p(c).getString("offer_url", ""); }
    static String offerSha(Context c) { return p(c).getString("offer_sha", ""); }

    static void offer(Context c, String version, String url, String sha) {
        p(c).edit().putString("offer_version", version)
                .putString("offer_url", url).putString("offer_sha", sha).apply();
    }

    // --- housekeeping -----------------------------------------------------

    static long lastPing(Context c) { return p(c).getLong("last_ping", 0); }
    static void pinged(Context c) { p(c).edit().putLong("last_ping", System.currentTimeMillis()).apply(); }

    /** Only ask once about the battery whitelist. */
    static boolean askedBattery(Context c) { return p(c).getBoolean("asked_battery", false); }
    static void setAskedBattery(Context c) { p(c).edit().putBoolean("asked_battery", true).apply(); }

    // --- helpers ----------------------------------------------------------

    /** The lower-cased host without a leading "www.", or "" if there is none. */
    static String host(String url) {
        try {
            String h = Uri.parse(url).getHost();
            if (h == null) return "";
            h = h.toLowerCase(Locale.ROOT);
            return h.startsWith("www.") ? h.substring(4) : h;
        } catch (Exception e) { return ""; }
    }

    /** Is this ours, and on https? */
    static boolean ours(String url) {
        if (url == null) return false;
        Uri u = Uri.parse(url);
        return "https".equals(u.getScheme()) && !host(url).isEmpty()
                && host(url).equals(host("https://orders.example/"));
    }
}
