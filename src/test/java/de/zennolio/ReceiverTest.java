package de.zennolio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import de.zennolio.util.AppUtils;
import receiver.StandInReceiver;

/**
 * Starts the stand-in receiver on free ports with a media folder of its own and points the app's
 * settings at it, as a user would in the settings screen.
 */
public abstract class ReceiverTest {

	protected StandInReceiver receiver;
	protected File media;
	protected Context context;

	@Before
	public void startReceiver() throws Exception {
		media = Files.createTempDirectory("media").toFile();
		new File(media, "movie").mkdirs();
		receiver = new StandInReceiver("root", "secret", media);
		receiver.start(0, 0);
		context = RuntimeEnvironment.getApplication();
		connectTo("http://127.0.0.1", "secret");
	}

	@After
	public void stopReceiver() throws Exception {
		receiver.stop();
	}

	/** Stores the active (unnamed) profile's connection values and drops the shared client. */
	protected void connectTo(String url, String password) {
		context.getSharedPreferences("conn_params", Context.MODE_PRIVATE).edit().putString("url", url)
				.putString("webif_port", Integer.toString(receiver.getHttpPort())).putString("username", "root")
				.putString("password", password).putString("ssh_port", Integer.toString(receiver.getSshPort())).commit();
		AppUtils.refreshAppState();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for 20 seconds at most. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not met in time");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Starts the activity that the given one started last, as the system would. */
	protected static <T extends Activity> T startNext(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			fail("expected " + type.getSimpleName() + " to start, got " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
