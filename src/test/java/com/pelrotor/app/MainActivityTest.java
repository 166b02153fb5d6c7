package com.pelrotor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application c = RuntimeEnvironment.getApplication();

    private static String shown(Activity a) {
        return shadowOf(Probe.views(a.getWindow().getDecorView(), WebView.class).get(0)).getLastLoadedUrl();
    }

    private static Intent view(String url) { return new Intent(Intent.ACTION_VIEW, Uri.parse(url)); }

    @Test
    public void orderNotificationTapShowsOrderAndStopsAlert() throws Exception {
        Probe heard = new Probe();
        Prefs.saveSound(c, "alarm", 100, 0, false, 15);
        AlertPlayer.play(c, "bell", 1);
        Notifier.order(c, 9, 3, "Ann", "5.00", "https://orders.example/o/9");
        Notification n = shadowOf(c.getSystemService(NotificationManager.class)).getNotification(1009);
        assertTrue(heard.await(false).playing());
        ActivityController<MainActivity> a = Robolectric.buildActivity(MainActivity.class,
                shadowOf(n.contentIntent).getSavedIntent()).setup();
        assertFalse(heard.playing());
        assertEquals("https://orders.example/o/9", shown(a.get()));
        a.newIntent(view("https://elsewhere.example/o/9"));        // not ours: the default page
        assertEquals(MainActivity.HOME, shown(a.get()));
    }

    @Test
    public void linkIntentLinksAndStartsListening() {
        String link = "https://orders.example/link?key=K&api=http%3A%2F%2F127.0.0.1%3A8765&account=Shop";
        Robolectric.buildActivity(MainActivity.class, view(link)).setup();
        assertEquals("http://127.0.0.1:8765", Prefs.api(c));
        assertEquals(ListenerService.class.getName(),
                shadowOf(c).getNextStartedService().getComponent().getClassName());
        assertTrue(Prefs.askedBattery(c));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        shadowOf(c).clearStartedServices();
        Robolectric.buildActivity(MainActivity.class, view(link.replace("key=K", "key="))).setup();
        assertFalse(Prefs.linked(c));
        assertNull(shadowOf(c).getNextStartedService());
    }

    @Test
    public void menuOpensSettingsAndSaveStoresThem() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(a).clickMenuItem(R.string.sound_settings);
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        Probe.views(d.getWindow().getDecorView(), Spinner.class).get(0).setSelection(3);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("chime", Prefs.sound(c));
    }
}
