package com.jalnodor.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalnodor.stubs.JalnodorService;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;

/**
 * Starts the web service stand-in on a fresh copy of the sample channels for each test and points
 * the app at it.
 */
public abstract class AppTestSupport {

    protected JalnodorService service;
    protected File channels;

    @Before
    public void startService() throws Exception {
        channels = Files.createTempDirectory("channels").toFile();
        FileUtils.copyDirectory(new File("stubs/channels"), channels);
        service = JalnodorService.start(channels, 0);
        System.setProperty("jalnodor.api.url", service.getBaseUrl());
    }

    @After
    public void stopService() {
        service.stop();
        FileUtils.deleteQuietly(channels);
    }

    /** Runs the main looper until the condition holds, while background tasks go on. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
