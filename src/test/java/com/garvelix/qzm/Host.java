package com.garvelix.qzm;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garvelix.qzm.server.Http;

import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** The host's part of the tests: the backend stand-in, media info, and waiting for answers. */
public final class Host {

    private static StubServer server;

    /** Starts the backend stand-in once and points the app at it. */
    public static synchronized StubServer server() throws IOException {
        if (server == null) {
            server = new StubServer(0).start();
        }
        // Every time: a test with its own sandbox, and so its own Host, may have pointed it elsewhere.
        System.setProperty(Http.SERVER, server.url());
        return server;
    }

    /** Runs the step with the backend unreachable, then brings up a new one on the same port. */
    public static void serverDown(Step step) throws Exception {
        int port = java.net.URI.create(server().url()).getPort();
        server.stop();
        try {
            step.run();
        } finally {
            server = new StubServer(port).start();
        }
    }

    public interface Step {
        void run() throws Exception;
    }

    /** Robolectric plays no sound: it is told a length for every source the app opens. */
    public static void media() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** Runs the main looper until the condition holds; answers arrive from other threads. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
