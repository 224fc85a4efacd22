package com.elvalia.yiban;

import android.os.Looper;

import com.elvalia.yiban.app.AppContext;
import com.elvalia.yiban.model.Login;
import com.elvalia.yiban.utils.SPUtils;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/** The tests' one helper: the backend stand-in in-process, reached through the proxy properties. */
public final class Backend {
    private static BackendServer server;
    private static final AtomicInteger phones = new AtomicInteger(1000);
    /** The session cookie of the last call(), for the next. */
    public static String cookie;

    private Backend() {
    }

    /** Starts the stand-in once for the whole run and points the app's HTTP traffic at it. */
    public static synchronized void start() {
        if (server == null) {
            server = BackendServer.start(0);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    /** Stands for a lost network: the app's calls go to a closed port until start(). */
    public static void networkDown() throws IOException {
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
    }

    /** Sends the app's requests whose path holds part to a closed port, so they fail as without network; returns the selector to put back. */
    public static ProxySelector failing(String part) throws IOException {
        ProxySelector normal = ProxySelector.getDefault();
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        Proxy dead = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closed));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return uri.getPath().contains(part) ? Collections.singletonList(dead) : normal.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        return normal;
    }

    /** Posts a form to the stand-in as the app does, with the given session cookie (or none); returns the reply. */
    public static JSONObject call(String sessionCookie, String path, String... keyValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.getPort()));
        HttpURLConnection c = (HttpURLConnection) new URL(com.elvalia.yiban.base.Urls.HOST + path).openConnection(proxy);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        if (sessionCookie != null) {
            c.setRequestProperty("Cookie", sessionCookie);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        String set = c.getHeaderField("Set-Cookie");
        cookie = set != null ? set.split(";")[0] : sessionCookie;
        try (InputStream in = c.getInputStream(); Scanner sc = new Scanner(in, "UTF-8")) {
            return new JSONObject(sc.useDelimiter("\\A").next());
        }
    }

    /** The SMS code the stand-in last sent to tel, as its owner reads it. */
    public static String smsCode(String tel) {
        return server.smsCode(tel);
    }

    /** Registers a new patient through the account endpoints; returns its session cookie. Password: 123456. */
    public static String signUp(String name) throws Exception {
        String tel = "137" + String.format("%08d", phones.incrementAndGet());
        call(null, "login/gcode", "tel", tel, "type", "reg");
        call(null, "login/ccode", "tel", tel, "code", smsCode(tel));
        call(cookie, "login/reg", "name", name, "pwd", "123456");
        return cookie;
    }

    /** Logs the app in as the user, as its login screens do: session cookie, login info and saved name and password. */
    public static void signIn(AppContext app, String name, String pwd) throws Exception {
        JSONObject reply = call(null, "login/login", "name", name, "pwd", pwd);
        app.saveLoginInfo(Login.getLogin(reply.getJSONObject("data").toString()));
        SPUtils.put(app, "cookie", cookie);
        SPUtils.put(app, "login", true);
        SPUtils.put(app, "login_name", name);
        SPUtils.put(app, "login_password", pwd);
    }

    /** Runs the main looper until done answers true (Volley's replies arrive there), or fails after 10 s. */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            Thread.sleep(10);
        }
    }

    /** Runs the main looper for a while, so that replies to every request sent so far are handled. */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
