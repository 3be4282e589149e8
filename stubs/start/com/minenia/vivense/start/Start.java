package com.minenia.vivense.start;

import android.app.Activity;
import android.content.Intent;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Starts the app in Robolectric, as the README says, against the local server: the launcher
 * activity of the manifest first, as a user would, then, if -Dscreen names one (a class name,
 * short or full), that screen with the string extras of -Dextras="key=value;key=value". It lets
 * the main looper and the network settle, prints the texts on screen and writes
 * target/screen-NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class Start {
    @Test
    public void start() throws Exception {
        LocalServer.start();
        // A TV is driven by a remote control, not by touch.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        String screen = System.getProperty("screen", "");
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(packageName);
        if (!screen.isEmpty()) {
            open(intent);
            intent = new Intent().setClassName(packageName, screen.contains(".") ? screen : packageName + "." + screen);
        }
        for (String pair : System.getProperty("extras", "").split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        Activity activity = open(intent);
        Class<?> type = activity.getClass();

        System.out.println("== " + type.getSimpleName() + ": texts on screen");
        for (String text : Screens.texts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        File png = new File("target/screen-" + type.getSimpleName() + ".png").getAbsoluteFile();
        Screens.screenshot(activity, png);
        System.out.println("== screenshot: " + png);
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        Screens.settle(Long.getLong("settle", 4000));
        return activity;
    }
}
