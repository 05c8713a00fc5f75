package com.jalnotia.fourd;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.ResultsServer;

/**
 * The host's part: the stand-in results server behind the JVM proxy setting, and MainActivity
 * started and granted its permission as a user would.
 */
public class AppHost {
    public static final String SETTINGS = "set liveOn 1\nset refreshLive 10\nset refreshOff 60\nset regTodate 20261216\n";

    /** The app's requests from execute() until their reply is posted to the main looper. */
    private static final AtomicInteger requests = new AtomicInteger();

    public HttpServer server;
    public File data;

    public AppHost(String dataText) throws IOException {
        data = File.createTempFile("results", ".txt");
        data.deleteOnExit();
        write(dataText);
        serve(data.getPath());
    }

    public AppHost(File dataFile) throws IOException {
        data = dataFile;
        serve(data.getPath());
    }

    private void serve(String path) throws IOException {
        server = ResultsServer.start(0, path);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        resetState();
    }

    public void write(String dataText) throws IOException {
        Files.write(data.toPath(), dataText.getBytes(StandardCharsets.UTF_8));
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** The app's process-wide state as a fresh process has it. */
    public static void resetState() {
        if (DrawState.mainActivity != null) {
            // the last test's activity stops polling, as it would when it leaves the screen
            DrawState.mainActivity.stopRefresh();
        }
        DrawState.adsRegistered = false;
        DrawState.registrationPending = false;
        DrawState.dateListPending = true;
        DrawState.historyMode = false;
        DrawState.fallbackAllowed = true;
        DrawState.liveMode = true;
        DrawState.latestDate = 0;
        DrawState.liveOn = 0;
        DrawState.announceKey = "";
        DrawState.drawDates = null;
        DrawState.defaultScreen = 0;
        DrawState.registrationId = "";
        DrawState.regToDate = null;
        DrawState.userId = null;
        DrawState.notiUrl = null;
        DrawState.liveUrl = null;
        DrawState.dateListUrl = null;
        DrawState.historyUrl = null;
        DrawState.announceMsg = "";
        DrawState.announceUrl = "";
        java.util.Arrays.fill(DrawState.respondedFlags, false);
        MainActivity.fetchTask = null;
    }

    /** Starts MainActivity from the launcher, and grants READ_PHONE_STATE when it asks. */
    public static ActivityController<MainActivity> launch(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        grant(controller.get());
        return controller;
    }

    public static void grant(MainActivity activity) {
        shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        activity.onRequestPermissionsResult(1, new String[] { Manifest.permission.READ_PHONE_STATE },
                new int[] { PackageManager.PERMISSION_GRANTED });
    }

    /** Counts the requests the app starts, run one at a time as AsyncTask.execute runs them. */
    public static void countRequests() {
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            requests.incrementAndGet();
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    task.run();
                } finally {
                    requests.decrementAndGet();
                }
            });
        });
    }

    /** Runs the main looper until every counted request, and any it starts, has been handled. */
    public static void awaitRequests() {
        await(() -> requests.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Runs the main looper until the condition holds, or fails after ten seconds. */
    public static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
