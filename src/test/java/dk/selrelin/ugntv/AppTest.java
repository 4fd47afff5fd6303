package dk.selrelin.ugntv;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.ForType;

/** Starts MainActivity as the host does and reads its screen; shared by the tests and StartApp. */
@Config(shadows = AppTest.TelevisionResources.class)
abstract class AppTest {
    /** A TV's configuration: views start outside touch mode, so a remote's focus holds from onCreate on. */
    @Implements(Resources.class)
    public static class TelevisionResources extends ShadowResources {
        @RealObject private Resources real;

        @Implementation protected boolean getBoolean(int id) {
            if (id == Resources.getSystem().getIdentifier("config_defaultInTouchMode", "bool", "android")) return false;
            return reflector(Direct.class, real).getBoolean(id);
        }

        @ForType(value = Resources.class, direct = true)
        interface Direct { boolean getBoolean(int id); }
    }

    private static final ProxySelector DIRECT = ProxySelector.getDefault();
    ActivityController<MainActivity> controller;
    MainActivity activity;

    static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("channels", Context.MODE_PRIVATE);
    }

    void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        awaitRefresh();
    }

    @After public void close() {
        if (controller != null) controller.pause().stop().destroy();
        ProxySelector.setDefault(DIRECT);
    }

    /**
     * Starts on a slow network: the start's refresh waits in its connection until the view with
     * this text has been clicked, then lands.
     */
    void startClickingFirst(String text) {
        CountDownLatch network = new CountDownLatch(1);
        ProxySelector.setDefault(new ProxySelector() {
            @Override public List<Proxy> select(URI uri) {
                try { network.await(); } catch (InterruptedException error) { Thread.currentThread().interrupt(); }
                return Collections.singletonList(Proxy.NO_PROXY);
            }
            @Override public void connectFailed(URI uri, SocketAddress address, IOException error) {}
        });
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        find(text).performClick();
        network.countDown();
        awaitRefresh();
    }

    /** Waits for the catalogue refresh thread and runs what it posted. */
    static void awaitRefresh() { await("tv-channel-directory"); }

    /** Waits for the named background thread to end and runs what it posted to the main thread. */
    static void await(String thread) {
        long end = System.currentTimeMillis() + 10000;
        while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals(thread))
                && System.currentTimeMillis() < end) Thread.yield();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown texts of the screen, in order. */
    List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (TextView view : shown(activity.getWindow().getDecorView(), new ArrayList<>())) texts.add(view.getText().toString());
        return texts;
    }

    /** The shown view with this text, or null. */
    TextView find(String text) {
        for (TextView view : shown(activity.getWindow().getDecorView(), new ArrayList<>())) if (view.getText().toString().equals(text)) return view;
        return null;
    }

    private static List<TextView> shown(View view, List<TextView> views) {
        if (view.getVisibility() != View.VISIBLE) return views;
        if (view instanceof TextView) views.add((TextView) view);
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) shown(((ViewGroup) view).getChildAt(i), views);
        return views;
    }

    /** The player's VideoView. */
    VideoView video() {
        return (VideoView) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }
}
