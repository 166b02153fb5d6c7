/*
 * The app's start (README): runs the real app in Robolectric as a phone would, playing the host's
 * part for its services, and prints what a person would see and hear. Not a test: it asserts
 * nothing, and the normal test run leaves it out.
 */
package com.pelrotor.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication host = shadowOf(app);
        String url = System.getProperty("url", "");
        Intent i = url.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(app.getPackageName());
        i.setComponent(i.resolveActivity(app.getPackageManager()));
        MainActivity a = Robolectric.buildActivity((Class<MainActivity>) Class.forName(i.getComponent().getClassName()), i)
                .setup().get();
        WebView web = Probe.views(a.getWindow().getDecorView(), WebView.class).get(0);
        Probe heard = new Probe();
        Map<String, ServiceController<? extends Service>> services = new HashMap<>();
        Set<Notification> seen = new HashSet<>();
        Object page = null, dialog = null;
        boolean playing = false;
        for (long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 30);
             System.currentTimeMillis() < end; Thread.sleep(100)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Intent s; (s = host.getNextStartedService()) != null; ) {
                String name = s.getComponent().getClassName();
                System.out.println("service started: " + name);
                ServiceController<? extends Service> sc = services.get(name);
                if (sc == null) services.put(name, sc = Robolectric.buildService((Class<? extends Service>) Class.forName(name), s).create());
                sc.startCommand(0, 1);
            }
            for (Intent s; (s = host.getNextStoppedService()) != null; ) {
                if (services.containsKey(s.getComponent().getClassName())) services.get(s.getComponent().getClassName()).get().stopSelf();
            }
            for (String name : services.keySet().toArray(new String[0])) {
                if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                    services.remove(name).destroy();
                    System.out.println("service stopped: " + name);
                }
            }
            for (Intent s; (s = host.getNextStartedActivity()) != null || (s = shadowOf(a).getNextStartedActivity()) != null; ) {
                System.out.println("activity started: " + s);
            }
            if (!Objects.equals(page, shadowOf(web).getLastLoadedUrl())) {
                System.out.println("page: " + (page = shadowOf(web).getLastLoadedUrl()));
            }
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            if (d != null && d != dialog && d.isShowing()) {
                dialog = d;
                System.out.println("dialog: " + shadowOf(d).getTitle() + " - " + shadowOf(d).getMessage());
            }
            for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
                if (seen.add(n)) System.out.println("notification [" + n.getChannelId() + "] "
                        + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
            if (playing != heard.playing()) {
                playing = !playing;
                System.out.println(playing ? "sound started" : "sound stopped");
            }
        }
    }
}
