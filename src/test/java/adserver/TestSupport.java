package adserver;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Properties;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** Test helpers: the ad server stand-in on the port url.properties names, fresh SDK singletons, waiting. */
public final class TestSupport {
	private static AdServer server;
	/** The port of the server address that assets/url.properties names. */
	public static int port() throws Exception {
		Properties properties = new Properties();
		InputStream in = new FileInputStream("assets/url.properties");
		try {
			properties.load(in);
		} finally {
			in.close();
		}
		return new URL(properties.getProperty("u1")).getPort();
	}

	/** Starts the server once, mounts the external storage as on a device, and clears the SDK's singletons, which outlive a test's application. */
	public static AdServer setUp() throws Exception {
		if (server == null) {
			server = AdServer.start(port(), new File("stubs/adserver/data"));
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		for (String route : new String[] { "/config", "/offers", "/push", "/update" }) {
			server.setFailing(route, false);
		}
		for (String name : new String[] { "com.torraro.AdManager", "com.torraro.ConfigManager",
				"com.torraro.ConfigStore", "com.torraro.download.DownloadManager" }) {
			Field field = Class.forName(name).getDeclaredField("instance");
			field.setAccessible(true);
			field.set(null, null);
		}
		return server;
	}

	/** Runs the main looper until the condition holds (background threads post to it). */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** The server's counts of install and error reports. */
	public static String stats() throws Exception {
		InputStream in = new URL("http://127.0.0.1:" + port() + "/stats").openStream();
		try {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			in.close();
		}
	}
}
