package com.calririx.slooshaj;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.calririx.slooshaj.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Shared steps of the tests: the stub server, the network the device is on, and waiting on the main looper. */
public final class AppTesting {

    private AppTesting() {
    }

    /** Starts the stub server and MainActivity, and waits for the first-run download to reach the store. */
    public static MainActivity startApp() throws Exception {
        StubServer.start();
        // The feed is held only while the activity is built and released before the wait, so the
        // store fills during idleUntil's looper runs, with a 10-second limit.
        StubServer.holdFeed(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StubServer.holdFeed(false);
        idleUntil(() -> activity.getStationsManager().hasStations(), 10000);
        return activity;
    }

    /** Puts the device on one network: ConnectivityManager.TYPE_WIFI, TYPE_MOBILE, or -1 for none. */
    public static void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Cleared first so a network from an earlier call never stays beside the new one.
        shadowOf(manager).clearAllNetworks();
        if (type >= 0) {
            NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
            // The network id is type + 100: TYPE_WIFI (1) gives 101, TYPE_MOBILE (0) gives 100.
            shadowOf(manager).addNetwork(ShadowNetwork.newInstance(type + 100), info);
            shadowOf(manager).setActiveNetworkInfo(info);
        } else {
            // Any negative type leaves no network and no active info.
            shadowOf(manager).setActiveNetworkInfo(null);
        }
    }

    /** Runs the main looper until the condition holds; fails after the given milliseconds. */
    public static void idleUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // Idles before the first check, so work already posted counts; the deadline is checked
            // after it, so one last check runs even when late.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within " + millis + " ms");
            }
            // Gives threads off the main looper, such as the stub server's, time to advance.
            Thread.sleep(50);
        }
    }

    /** Runs the main looper, its clock following real time, for the given milliseconds. */
    public static void idleFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            // The looper clock moves 50 ms for every 50 ms slept, so delayed posts fire about when
            // they would in real time.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
    }
}
