package com.pelrotor.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Polls the stub orders server (stubs/OrdersServer.java), started on a free local port. */
@RunWith(RobolectricTestRunner.class)
public class ListenerServiceTest {

    private final Context c = RuntimeEnvironment.getApplication();
    private final Probe heard = new Probe();
    private Process server;
    private String api;

    @Before
    public void startServer() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/OrdersServer.java", String.valueOf(port), "K").redirectErrorStream(true).start();
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();  // up
        api = "http://127.0.0.1:" + port;
    }

    @After
    public void stopServer() { server.destroy(); }

    private void post(String path, String form) throws Exception {
        HttpURLConnection h = (HttpURLConnection) new URL(api + path).openConnection();
        h.setDoOutput(true);
        try (OutputStream out = h.getOutputStream()) { out.write(form.getBytes(StandardCharsets.UTF_8)); }
        assertEquals(200, h.getResponseCode());
    }

    private ListenerService service() {
        return Robolectric.buildService(ListenerService.class).create().get();
    }

    private List<Notification> posted() {
        return shadowOf(c.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void newOrdersNotifyAndRingOnce() throws Exception {
        Prefs.link(c, "K", api, "Shop");
        Prefs.saveSound(c, "shop", 100, -1, false, 15);
        post("/order", "id=41&total=7&name=Ann&amount=12.50&url=https://orders.example/o/41");
        post("/order", "id=42&total=8&name=Bob&amount=3.00");
        post("/alert", "sound=ding&repeat=1");
        post("/message", "title=Hello&text=Open+late");
        post("/update", "version=2.0&url=https://orders.example/app.apk&sha=abc");
        ListenerService s = service();
        s.poll();

        List<Notification> n = posted();
        assertEquals(5, n.size());                               // listening, 2 orders, message, update
        assertEquals("New order #7", n.stream().filter(x -> Notifier.ORDERS.equals(x.getChannelId()))
                .findFirst().get().extras.getString(Notification.EXTRA_TITLE));
        assertEquals(1, heard.await(true).clips.size());
        assertArrayEquals(AlertPlayer.clip("ding", 100), heard.clips.get(0));
        assertEquals(2, Prefs.after(c));
        assertEquals("2.0", Prefs.offerVersion(c));

        s.poll();                                                // nothing new, the offer already known
        assertEquals(5, posted().size());
        assertEquals(1, heard.clips.size());
    }

    @Test
    public void refusedKeyUnlinksAndStops() throws Exception {
        Prefs.link(c, "wrong", api, "Shop");
        ListenerService s = service();
        s.poll();
        assertFalse(Prefs.linked(c));
        assertEquals(c.getString(R.string.unlinked_title), shadowOf(c.getSystemService(NotificationManager.class))
                .getNotification(Notifier.ID_MESSAGE).extras.getString(Notification.EXTRA_TITLE));
        assertTrue(shadowOf(s).isStoppedBySelf());
    }

    @Test
    public void repeatedOrderRingsOnce() throws Exception {
        Prefs.link(c, "K", api, "Shop");
        post("/order", "id=5&name=Ann&amount=1");
        ListenerService s = service();
        s.poll();
        heard.await(true);
        Prefs.position(c, -1, "");                               // the queue read again from its front
        s.poll();
        Thread.sleep(300);
        assertEquals(1, heard.clips.size());
    }
}
