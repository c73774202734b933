/*
 * Starts the app through its launcher screen under Robolectric and prints, without asserting, the
 * views the splash and home screens show. print walks each view tree depth-first, skipping hidden
 * subtrees, and name turns an app view id into its resource entry name.
 */
package com.cynenex.musiceditor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The app's start under Robolectric (the README's start command): opens the launcher, lets the
 * splash finish, follows it to the home screen with the permissions granted, and prints what the
 * screens show.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        // Granted before the splash is built, so any permission check on the way to home already
        // passes.
        TestDevice.grantPermissions();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The first 3.5 s of looper time lets the splash's timed work run before its views are
        // printed; the next 3 s lets it start the home screen, which next then builds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        System.out.println("== SplashActivity shows:");
        print(splash.getWindow().getDecorView(), "  ");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        MainActivity home = TestDevice.next(MainActivity.class);
        System.out.println("== MainActivity (home screen) shows:");
        print(home.getWindow().getDecorView(), "  ");
    }

    /** Prints the text of each shown view, tiles by their id. */
    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only positive ids are looked up; name yields "" for framework ids and for ids without a
        // resource entry.
        String id = view.getId() > 0 ? name(view) : "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + id + ": " + ((TextView) view).getText());
        } else if (!id.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + id);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children are indented one more step only under a view that printed an id, so
                // layout wrappers without ids add no depth.
                print(group.getChildAt(i), id.isEmpty() ? indent : indent + "  ");
            }
        }
    }

    private static String name(View view) {
        try {
            String entry = view.getResources().getResourceEntryName(view.getId());
            // Ids from the "android" package are left unnamed, so framework containers print
            // nothing of their own.
            return view.getResources().getResourcePackageName(view.getId()).equals("android") ? "" : " #" + entry;
        } catch (Exception e) {
            // Lookups throw for ids that have no resource entry, e.g. ids made at run time; such
            // views count as unnamed.
            return "";
        }
    }
}
