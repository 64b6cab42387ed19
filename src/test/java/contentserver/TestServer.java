package contentserver;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melveren.beats.network.RetrofitApiClient;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * Starts the content server stand-in on a free port and points the app's server setting at it.
 */
public class TestServer {

    public static ContentServer start() throws IOException {
        ContentServer server = new ContentServer(new File("stubs/contentserver"));
        RetrofitApiClient.baseUrl = "http://127.0.0.1:" + server.start(0) + "/";
        return server;
    }

    /** Runs the main looper until the condition holds (answers arrive on the main thread). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
