package de.zennolio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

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

	/** Presses a button of the main screen and starts the screen that it opens. */
	protected static <T extends Activity> T fromMain(int button, Class<T> type) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(button).performClick();
		return startNext(main, type);
	}

	/** Starts the activity that the given one started last, as the system would. */
	protected static <T extends Activity> T startNext(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			fail("expected " + type.getSimpleName() + " to start, got " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static ListView list(Activity activity) {
		return activity.findViewById(R.id.listView);
	}

	/** Waits until the screen's list is filled and its progress bar is gone. */
	static ListView loaded(Activity activity) {
		waitFor(() -> list(activity).getAdapter() != null
				&& ((ProgressBar) activity.findViewById(R.id.progressBar)).getVisibility() == View.GONE);
		return list(activity);
	}

	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static void tap(ListView list, int position) {
		list.getOnItemClickListener().onItemClick(list, row(list, position), position, position);
		idle();
	}

	static void longPress(ListView list, int position) {
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, position);
		idle();
	}

	static AlertDialog latestDialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static String[] items(AlertDialog dialog) {
		return Arrays.stream(shadowOf(dialog).getItems()).map(CharSequence::toString).toArray(String[]::new);
	}

	/** Types a name into the latest name dialog and presses its save button. */
	static void enterName(String name) {
		AlertDialog dialog = latestDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
	}

	static String message(AlertDialog dialog) {
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Waits until the latest dialog shows the given message. */
	static void waitForMessage(String text) {
		waitFor(() -> latestDialog() != null && text.equals(message(latestDialog())));
	}
}
