/*
 * Checks JunkCollector's rules directly on files in emulated storage. typeOf maps one file to a
 * group constant. scanRoot gathers empty folders, and scanFiles returns without collecting
 * anything once running is false.
 */
package app.mireria.core;

import static app.mireria.MireRiaFragmentTest.file;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class JunkCollectorTest {
    private final File root = Environment.getExternalStorageDirectory();

    @Test
    public void sortsEachFileIntoItsGroup() throws Exception {
        // Zero size is tested first, so an empty .log counts as EMPTY. Extensions match regardless
        // of case (.LOG), and ".temp" counts as TMP.
        assertEquals(JunkCollector.EMPTY, JunkCollector.typeOf(file(root, "a/empty.log", 0)));
        assertEquals(JunkCollector.LOG, JunkCollector.typeOf(file(root, "a/run.LOG", 1)));
        assertEquals(JunkCollector.TMP, JunkCollector.typeOf(file(root, "a/x.temp", 1)));
        assertEquals(JunkCollector.PRE, JunkCollector.typeOf(file(root, "a/.thumbnails/p.jpg", 1)));
        // An APK stays APK even at BIG_FILE_SIZE, while any other file is BIG from exactly
        // BIG_FILE_SIZE up and NONE one byte below it.
        assertEquals(JunkCollector.APK, JunkCollector.typeOf(file(root, "a/big.apk", JunkCollector.BIG_FILE_SIZE)));
        assertEquals(JunkCollector.BIG, JunkCollector.typeOf(file(root, "a/film.mp4", JunkCollector.BIG_FILE_SIZE)));
        assertEquals(JunkCollector.NONE, JunkCollector.typeOf(file(root, "a/film.mp4", JunkCollector.BIG_FILE_SIZE - 1)));

        // An empty top-level Music folder is not listed, while the nested empty folder a/b/empty
        // is, and it is the only entry.
        new File(root, "Music").mkdirs();
        new File(root, "a/b/empty").mkdirs();
        JunkCollector collector = new JunkCollector(null);
        collector.scanRoot(root);
        assertEquals(Arrays.asList(new File(root, "a/b/empty")), collector.emptyFiles);
    }


    @Test
    public void stopsWhenNotRunning() throws Exception {
        file(root, "s/a.log", 10);
        JunkCollector collector = new JunkCollector(null);
        // Clearing running before the scan stops the walk, so even a log file on disk is not
        // collected.
        collector.running = false;
        collector.scanFiles(root);
        assertTrue(collector.logFiles.isEmpty());
    }
}
