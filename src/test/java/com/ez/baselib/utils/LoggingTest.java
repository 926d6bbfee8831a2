/*
 * Robolectric tests of LogUtil's level filter and of LogFileService's file capture. Level and
 * callback are static, so the After method restores INFO and clears the callback for the next
 * test.
 */
package com.ez.baselib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LoggingTest {
    /**
     * One day in milliseconds, used to age the files.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void reset() {
        LogUtil.setLogLevel(LogUtil.ERTC_LOG_LEVEL_INFO);
        LogUtil.setErtcLogCallback(null);
    }

    @Test
    public void onlyLinesAtOrAboveTheLevelReachTheCallback() {
        List<String> lines = new ArrayList<>();
        // Each line reaches the callback as level number, tag and content; with WARN set, only w
        // (3) and e (4) pass, and ERTC_LOG_LEVEL_NULL stops even e.
        LogUtil.setErtcLogCallback((level, tag, content) -> lines.add(level + " " + tag + " " + content));
        LogUtil.setLogLevel(LogUtil.ERTC_LOG_LEVEL_WARN);
        LogUtil.v("T", "v");
        LogUtil.d("T", "d");
        LogUtil.i("T", "i");
        LogUtil.w("T", "w");
        LogUtil.e("T", "e", new RuntimeException());
        LogUtil.setLogLevel(LogUtil.ERTC_LOG_LEVEL_NULL);
        LogUtil.e("T", "off");
        assertEquals(List.of("3 T w", "4 T e"), lines);
    }

    @Test
    public void captureWritesTheLoggedLinesPrunesOldFilesAndEndsLogcatAtStop() throws Exception {
        File dir = folder.newFolder("logs");
        File old = new File(dir, "old.log");
        File recent = new File(dir, "recent.log");
        assertTrue(old.createNewFile() && recent.createNewFile());
        // A file 12 days old must be pruned and one 10 days old kept, so the age limit lies
        // between the two.
        assertTrue(old.setLastModified(System.currentTimeMillis() - 12 * DAY));
        assertTrue(recent.setLastModified(System.currentTimeMillis() - 10 * DAY));
        File log = new File(dir, "ertc.log");
        LogUtil.setErtcLogCallback((level, tag, content) -> { });

        LogFileService.start(log.getPath(), LogUtil.ERTC_LOG_LEVEL_INFO);
        // Polls up to 100 times at 50 ms, 5 s in all, until the capture has written, so that
        // logcat is already running when its process is looked up.
        for (int i = 0; i < 100 && log.length() == 0; i++) {
            Thread.sleep(50);
        }
        // The logcat that the capture started is a child of this process; orElseThrow fails the
        // test if none is found.
        ProcessHandle logcat = ProcessHandle.current().children()
                .filter(p -> p.info().commandLine().orElse("").contains("logcat")).findFirst().orElseThrow();
        LogUtil.i("Call", "entered room 42");
        LogUtil.d("Call", "debug detail");
        LogFileService.stop();
        // The stop ends the logcat that the capture ran.
        logcat.onExit().get(10, TimeUnit.SECONDS);

        String text = new String(Files.readAllBytes(log.toPath()));
        // The INFO line appears in logcat form, ending in tag and message, while the DEBUG line is
        // below the capture level and absent.
        assertTrue(text, text.contains(" I Call: entered room 42\n"));
        assertFalse(text.contains("debug detail"));
        assertFalse(old.exists());
        assertTrue(recent.exists());
    }
}
