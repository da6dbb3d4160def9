/*
 * Sets up the shared starting state and polling for the tests. freshDevice must run first in each
 * test: it starts the content server once per JVM, points the JVM's HTTP proxy at it, mounts
 * storage, empties FileManager's base folder, frees the database, stops the shared audio player
 * and clears the settings singleton. recordPlayback makes the shadow MediaPlayer accept only
 * recitation files that exist on disk and logs each one. waitFor advances the main looper and real
 * time together, so callbacks posted by background threads get to run.
 */
package com.evtavia.memorization;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.evtavia.memorization.business.db.QuranDataBase;
import com.evtavia.memorization.business.engine.AudioPlayer;
import com.evtavia.memorization.business.engine.FileManager;
import com.evtavia.memorization.business.engine.MemorizeSettings;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;

/**
 * What every test starts from: a device with its storage mounted and empty, a fresh copy of the
 * database, default settings, and the content server stand-in, which the JVM's HTTP proxy points
 * at.
 */
final class TestSupport {

    /**
     * Started by the first test and kept for the rest of the JVM. Its port is chosen when it
     * starts.
     */
    private static HttpServer server;

    static void freshDevice() throws IOException {
        if (server == null)
            server = ContentServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The port is set again in every test because some tests point it at a stalled socket.
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // FileManager fixed its base path when the first test loaded it: keep the device's
        // storage there for the tests after it
        File base = new File(FileManager.baseLocalPath);
        ShadowEnvironment.setExternalStorageDirectory(base.getParentFile().toPath());
        delete(base);
        QuranDataBase.getInstance(RuntimeEnvironment.getApplication()).freeResources();
        // Stops the shared player so that nothing from the previous test keeps playing into this
        // one.
        AudioPlayer.getSingletonAPObject(0, null).Stop();
        // the settings of a fresh install, kept by this test's application
        ReflectionHelpers.setStaticField(MemorizeSettings.class, "instance", null);
    }

    /**
     * Lets the MediaPlayer play the recitation files on disk, each for 100 ms, and lists what it
     * plays, as "reciter/SSS/SSSAAA.mp3".
     */
    static List<String> recordPlayback() {
        List<String> played = new CopyOnWriteArrayList<String>();
        // Matches the requested source against every file under Sounds. A match is logged and gets
        // a 100 ms duration with no preparation delay, and any other source gets null.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            File sounds = new File(FileManager.baseLocalPath + "/Sounds");
            for (File reciter : sounds.listFiles())
                for (File surah : reciter.listFiles())
                    for (File ayah : surah.listFiles())
                        if (DataSource.toDataSource(ayah.getAbsolutePath()).equals(source)) {
                            played.add(reciter.getName() + "/" + surah.getName() + "/" + ayah.getName());
                            return new ShadowMediaPlayer.MediaInfo(100, 0);
                        }
            return null;
        });
        return played;
    }

    /**
     * Runs the main looper, its clock keeping pace with the app's background work, until the
     * condition holds.
     */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Runs up to 1500 rounds of 20 ms looper time and a 20 ms real sleep, about 30 seconds,
        // before failing. The sleep gives background threads real time to advance.
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean())
                return;
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Deletes depth first, because File.delete fails on a non-empty directory. listFiles returns
     * null for a plain or missing file, which ends the recursion.
     */
    static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                delete(child);
        file.delete();
    }
}
