/*
 * Starts the home activity as declared in the app's manifest and checks that the custom
 * Application class is in use. It prints the visible view tree under the content view to standard
 * output, then checks that the hotseat exists and the workspace is shown.
 */
package com.gn8.launcher;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import launcher.launcher.note.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app's home activity from its own manifest and prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void homeScreenOpens() {
        Launcher home = Robolectric.buildActivity(Launcher.class).setup().get();
        assertTrue(RuntimeEnvironment.getApplication() instanceof LauncherApplication);
        // Robolectric keeps the window GONE: start the clock as a shown window does.
        home.mWorkspace.getChildAt(0).onVisibilityAggregated(true);
        print(home.getWindow().getDecorView().findViewById(android.R.id.content), "");
        assertNotNull(home.findViewById(R.id.hotseat));
        assertTrue(home.findViewById(R.id.workspace).isShown());
    }

    /**
     * Walks the tree depth first, adding two spaces of indent per level. A view that is not
     * VISIBLE is skipped along with its whole subtree. Each line gives the class name, the
     * resource entry name when the view has an id, and the text for a TextView or the content
     * description otherwise.
     */
    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = v.getId() == View.NO_ID ? "" : " #" + v.getResources().getResourceEntryName(v.getId());
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : v.getContentDescription();
        System.out.println(indent + v.getClass().getSimpleName() + id + (text == null ? "" : " \"" + text + "\""));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }
}
