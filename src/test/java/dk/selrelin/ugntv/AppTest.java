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

import java.util.ArrayList;
import java.util.List;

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

    ActivityController<MainActivity> controller;
    MainActivity activity;

    static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("channels", Context.MODE_PRIVATE);
    }

    MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        awaitRefresh();
        return activity;
    }

    @After public void close() {
        if (controller != null) controller.pause().stop().destroy();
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
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }

    /** The shown view with this text. */
    TextView find(String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    private static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
