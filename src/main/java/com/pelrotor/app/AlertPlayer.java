/*
 * Plays the order alert. There are no raw resources: each sound is synthesised into 16-bit PCM and
 * streamed through an AudioTrack on the alarm stream, from a worker thread that writes one copy of
 * the clip per repetition and waits out its length. Only one alert plays at a time; a new one, or
 * stop(), ends the one before. With the maximum volume setting the alarm stream is turned all the
 * way up while the alert plays and put back when it ends or is stopped.
 */
package com.pelrotor.app;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/** The sound for a new order. */
final class AlertPlayer {

    /** What to play: a name from SettingsDialog's list and a volume of 0 to 200 (100 as made). */
    static final class Sound {
        String sound;
        int volume = 100;
    }

    private static final int RATE = 22050;
    private static final int STREAM = AudioManager.STREAM_ALARM;

    private static Thread player;

    private AlertPlayer() {}

    /** Plays the sound once, as the settings dialog's try button asks. */
    static void tryOnce(Context c, Sound s) {
        start(c, s.sound, s.volume, 1, false);
    }

    /**
     * A new order: plays with the user's settings. shopSound and shopRepeat are what the shop's
     * server asks for, used where the settings say "shop" and -1.
     */
    static void play(Context c, String shopSound, int shopRepeat) {
        String sound = Prefs.sound(c);
        if ("shop".equals(sound)) sound = shopSound;
        int repeat = Prefs.repeat(c);
        if (repeat < 0) repeat = Math.max(0, shopRepeat);
        start(c, sound, Prefs.volume(c), repeat, Prefs.maxVolume(c));
    }

    /** Silences whatever plays; does nothing when nothing does. */
    static synchronized void stop(Context c) {
        Thread t = player;
        player = null;
        if (t == null) return;
        t.interrupt();
        try {
            t.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** repeat 0 plays until stopped. */
    private static synchronized void start(Context c, String sound, int volume, int repeat,
                                           boolean max) {
        stop(c);
        byte[] clip = clip(sound, volume);
        if (clip == null) return;
        AudioManager am = c.getSystemService(AudioManager.class);
        int before = am.getStreamVolume(STREAM);
        if (max) am.setStreamVolume(STREAM, am.getStreamMaxVolume(STREAM), 0);
        AudioTrack track = new AudioTrack.Builder()
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build())
                .setAudioFormat(new AudioFormat.Builder().setSampleRate(RATE)
                        .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                        .setChannelMask(AudioFormat.CHANNEL_OUT_MONO).build())
                .setBufferSizeInBytes(Math.max(clip.length, AudioTrack.getMinBufferSize(RATE,
                        AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT)))
                .setTransferMode(AudioTrack.MODE_STREAM).build();
        long millis = clip.length * 1000L / (2 * RATE);
        player = new Thread(() -> {
            try {
                track.play();
                for (int i = 0; repeat == 0 || i < repeat; i++) {
                    track.write(clip, 0, clip.length);
                    Thread.sleep(millis);
                }
            } catch (InterruptedException stopped) {
                track.pause();
                track.flush();
            } finally {
                track.stop();
                track.release();
                if (max) am.setStreamVolume(STREAM, before, 0);
            }
        }, "alert");
        player.start();
    }

    /** One copy of the named sound as 16-bit little-endian PCM; null for "none" and unknown. */
    static byte[] clip(String sound, int volume) {
        double[] w;
        switch (sound == null ? "" : sound) {
            case "bell":    // a struck bell: a low partial and two overtones, dying away
                w = new double[(int) (RATE * 1.4)];
                tone(w, 0, 1.4, 660, 3, false, 1);
                tone(w, 0, 1.4, 1320, 4, false, 0.5);
                tone(w, 0, 1.4, 1980, 5, false, 0.25);
                break;
            case "ding":    // one short high strike
                w = new double[(int) (RATE * 0.6)];
                tone(w, 0, 0.6, 1568, 7, false, 1);
                break;
            case "chime":   // three rising notes
                w = new double[(int) (RATE * 1.2)];
                tone(w, 0, 0.6, 784, 5, false, 1);
                tone(w, 0.3, 0.6, 988, 5, false, 1);
                tone(w, 0.6, 0.6, 1175, 5, false, 1);
                break;
            case "cash":    // the drawer's click, then its ring
                w = new double[(int) (RATE * 0.8)];
                tone(w, 0, 0.05, 3000, 0, true, 0.6);
                tone(w, 0.1, 0.05, 3000, 0, true, 0.6);
                tone(w, 0.2, 0.6, 2637, 6, false, 1);
                break;
            case "alarm":   // a siren between two pitches
                w = new double[RATE];
                for (int i = 0; i < 8; i++) tone(w, i * 0.125, 0.125, i % 2 == 0 ? 600 : 900, 0, true, 0.7);
                break;
            case "beep":    // three even beeps
                w = new double[(int) (RATE * 0.75)];
                for (int i = 0; i < 3; i++) tone(w, i * 0.25, 0.15, 1000, 0, false, 1);
                break;
            default:
                return null;
        }
        double peak = 1;
        for (double v : w) peak = Math.max(peak, Math.abs(v));
        byte[] pcm = new byte[w.length * 2];
        for (int i = 0; i < w.length; i++) {
            // 100 % puts the loudest sample at 40 % of full scale; 200 % at 80 %.
            int v = (int) Math.round(w[i] / peak * 0.4 * volume / 100 * Short.MAX_VALUE);
            v = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v));
            pcm[2 * i] = (byte) v;
            pcm[2 * i + 1] = (byte) (v >> 8);
        }
        return pcm;
    }

    /** Adds a sine (or square) of the given frequency, decaying by e^-decay a second. */
    private static void tone(double[] w, double at, double secs, double hz, double decay,
                             boolean square, double level) {
        int from = (int) (at * RATE), n = Math.min((int) (secs * RATE), w.length - from);
        for (int i = 0; i < n; i++) {
            double t = (double) i / RATE, s = Math.sin(2 * Math.PI * hz * t);
            w[from + i] += level * (square ? Math.signum(s) : s) * Math.exp(-decay * t);
        }
    }
}
