package com.pelrotor.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AlertPlayerTest {

    private final Context c = RuntimeEnvironment.getApplication();
    private final Probe heard = new Probe();

    @Test
    public void settingsDialogTryPlaysOnceAndStopSilences() throws Exception {
        Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        new SettingsDialog(a).show();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        Button tryIt = null, stop = null;
        for (Button b : Probe.views(d.getWindow().getDecorView(), Button.class)) {
            if (b.getText().toString().equals(a.getString(R.string.snd_try))) tryIt = b;
            if (b.getText().toString().equals(a.getString(R.string.stop_sound))) stop = b;
        }
        tryIt.performClick();                                   // "shop" is tried as the bell
        assertTrue(heard.await(false).playing());
        assertArrayEquals(AlertPlayer.clip("bell", 100), heard.clips.get(0));
        stop.performClick();
        assertFalse(heard.playing());
        assertEquals(1, heard.clips.size());
    }

    @Test
    public void stopSoundBroadcastSilencesAlertAndRestoresVolume() throws Exception {
        AudioManager am = c.getSystemService(AudioManager.class);
        am.setStreamVolume(AudioManager.STREAM_ALARM, 2, 0);
        Prefs.saveSound(c, "beep", 100, 0, true, 15);          // until stopped, at maximum volume
        AlertPlayer.play(c, "bell", 1);
        assertTrue(heard.await(false).playing());
        assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_ALARM), am.getStreamVolume(AudioManager.STREAM_ALARM));
        Thread.sleep(1000);                                     // longer than one beep clip
        assertTrue(heard.playing());
        Notifier.stopSound(c).send();
        ShadowLooper.idleMainLooper();
        assertFalse(heard.playing());
        assertEquals(2, am.getStreamVolume(AudioManager.STREAM_ALARM));
    }

    @Test
    public void repeatFollowsSettingsOrShop() throws Exception {
        Prefs.saveSound(c, "shop", 100, -1, false, 15);        // the shop's sound, the shop's count
        AlertPlayer.play(c, "ding", 2);
        assertEquals(2, heard.await(true).clips.size());
        assertArrayEquals(AlertPlayer.clip("ding", 100), heard.clips.get(0));

        heard.clips.clear();
        heard.track = null;
        Prefs.saveSound(c, "cash", 50, 3, false, 15);          // three times, whatever the shop says
        AlertPlayer.play(c, "ding", 1);
        assertEquals(3, heard.await(true).clips.size());
        assertArrayEquals(AlertPlayer.clip("cash", 50), heard.clips.get(2));

        heard.clips.clear();
        Prefs.saveSound(c, "none", 100, 0, true, 15);
        AlertPlayer.play(c, "bell", 1);
        Thread.sleep(200);
        assertTrue(heard.clips.isEmpty());
    }
}
