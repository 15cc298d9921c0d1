// Stand-in for the Unity host (Unity can't be had here), run under Robolectric: it starts the
// backend stand-in on 127.0.0.1 (port: -Dbackend.port, 8080 if unset), creates an activity and hands
// it to UnityBridge.initialize as Unity does, then reads lines from standard input, each a method of
// com.velvino.UnityBridge (or getStoreType of StoreIdentifier) and its arguments split on spaces,
// calls it by name as Unity's JNI call does, and lets the work finish before the next line.
// Its name keeps it out of surefire's tests; the README's start command runs it.
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import backend.BackendServer;
import com.rennoto.storeidentifier.StoreIdentifier;
import com.velvino.UnityBridge;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    @Test
    public void run() throws Exception {
        BackendServer backend = BackendServer.start(Integer.getInteger("backend.port", 8080));
        System.out.println("backend stand-in on http://127.0.0.1:" + backend.port() + "/");
        start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            try {
                Object result = call(line);
                if (result != null) System.out.println("-> " + result);
            } catch (InvocationTargetException e) {
                System.out.println("error: " + e.getCause());
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
            settle(intent -> { });
        }
        backend.stop();
    }

    /** Creates Unity's activity and hands it to the plug-in. */
    public static Activity start() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityBridge.initialize(activity);
        return activity;
    }

    /** Calls a static method by name with the line's words as its arguments. */
    public static Object call(String line) throws Exception {
        String[] words = line.trim().split(" ");
        Class<?> owner = words[0].equals("getStoreType") ? StoreIdentifier.class : UnityBridge.class;
        for (Method method : owner.getDeclaredMethods()) {
            if (method.getName().equals(words[0]) && method.getParameterCount() == words.length - 1) {
                Object[] args = new Object[words.length - 1];
                for (int i = 0; i < args.length; i++) {
                    boolean flag = method.getParameterTypes()[i] == boolean.class;
                    args[i] = flag ? (Object) Boolean.parseBoolean(words[i + 1]) : words[i + 1];
                }
                method.setAccessible(true);
                return method.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(line);
    }

    /**
     * Runs the main looper, launches each activity that was started (WeChat's callbacks, after
     * change has seen their Intent) and waits for the network replies, until all is quiet.
     */
    public static void settle(Consumer<Intent> change) throws Exception {
        for (int quiet = 0; quiet < 5; Thread.sleep(50)) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                change.accept(intent);
                Class<?> activity = Class.forName(intent.getComponent().getClassName());
                Robolectric.buildActivity(activity.asSubclass(Activity.class), intent).setup();
                busy = true;
            }
            // OkHttp names a thread after the request it runs; Alipay's pay runs on a plain Thread-N.
            busy |= Thread.getAllStackTraces().keySet().stream()
                    .anyMatch(t -> t.getName().startsWith("OkHttp http") || t.getName().startsWith("Thread-"));
            quiet = busy ? 0 : quiet + 1;
        }
    }
}
