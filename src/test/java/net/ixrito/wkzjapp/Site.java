package net.ixrito.wkzjapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.rules.TemporaryFolder;

/**
 * The site stand-in (stubs/server) serving a temporary folder for one test.
 */
public class Site extends TemporaryFolder {

    private HttpsServer server;

    @Override
    protected void before() throws Throwable {
        super.before();
        server = site.SiteServer.start(getRoot());
    }

    @Override
    protected void after() {
        stop();
        super.after();
    }

    public File put(String path, String body) throws Exception {
        return put(path, body.getBytes(StandardCharsets.UTF_8));
    }

    public File put(String path, byte[] body) throws Exception {
        File file = new File(getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body);
        return file;
    }

    /** Takes the site away, as when the server does not answer. */
    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        return run(250, condition);
    }

    /** Gives worker threads a second to answer, running the main looper meanwhile. */
    public static void settle() throws InterruptedException {
        run(50, () -> false);
    }

    private static boolean run(int steps, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < steps && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }
}
