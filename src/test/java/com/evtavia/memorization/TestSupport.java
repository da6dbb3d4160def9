package com.evtavia.memorization;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.evtavia.memorization.business.db.QuranDataBase;
import com.evtavia.memorization.business.engine.FileManager;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;

/**
 * What every test starts from: a device with its storage mounted and empty, a fresh copy of the
 * database, and the content server stand-in, which the JVM's HTTP proxy points at.
 */
final class TestSupport {

    private static HttpServer server;

    static void freshDevice() throws IOException {
        if (server == null) {
            server = ContentServer.start(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // FileManager fixed its base path when the first test loaded it: keep the device's
        // storage there for the tests after it
        File base = new File(FileManager.baseLocalPath);
        ShadowEnvironment.setExternalStorageDirectory(base.getParentFile().toPath());
        delete(base);
        QuranDataBase.getInstance(RuntimeEnvironment.getApplication()).freeResources();
    }

    /**
     * Runs the main looper until the condition holds, while the app's background work goes on.
     */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                delete(child);
        file.delete();
    }
}
