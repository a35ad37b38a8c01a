/*
 * Resolves the launcher activity through the package manager instead of naming a class, creates it
 * and checks that the logo is up right after onCreate. It then advances the main looper two
 * seconds and checks that the logo is gone and that btnEnter carries the no_advertising_enter
 * text. Finally it prints the view tree under R.id.surface, one line per view.
 */
package com.sybenex.tictactoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as Android does, through the manifest's launcher intent, and runs it to the
 * first page after the logo; prints what that page shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void theLauncherShowsTheLogoThenTheNoAdvertisingPage() throws Exception {
        // getLaunchIntentForPackage answers with the manifest's launcher entry; with none it
        // returns null and the next line fails on getComponent.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch);

        // Only onCreate has run at this point, so the logo check covers what the activity builds
        // before it starts.
        Activity activity = controller.create().get();
        assertNotNull(activity.findViewById(R.id.imLogoSybenex));
        controller.start().resume().visible();
        // Delayed tasks on the main looper run only as this call moves the clock; two seconds is
        // enough for the logo to go.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertNull(activity.findViewById(R.id.imLogoSybenex));
        TextView enter = activity.findViewById(R.id.btnEnter);
        assertEquals(activity.getString(R.string.no_advertising_enter), enter.getText().toString());
        print(activity.findViewById(R.id.surface), "");
    }

    private static void print(View view, String indent) {
        // Buttons and edit fields extend TextView, so their text is printed too; each nesting
        // level adds two spaces.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
