package com.gn8.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app starts from its own manifest: the Application sets up the key-value store. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationSetsUpStoreAtStart() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof LauncherApplication);
        MMKV.mmkvWithID("start").putInt("runs", 1);
        assertEquals(1, MMKV.mmkvWithID("start").getInt("runs", 0));
    }
}
