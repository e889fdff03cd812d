package de.zennolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives SettingsActivity against the receiver that ReceiverTest runs. Both context and receiver
 * come from ReceiverTest.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends ReceiverTest {

	private SettingsActivity openSettings() {
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	private SharedPreferences connParams() {
		// The settings screen writes its connection values to the "conn_params" preferences, so
		// the tests read that file directly to check what was stored.
		return context.getSharedPreferences("conn_params", Context.MODE_PRIVATE);
	}

	@Test
	public void newThemeChosenInSettingsRebuildsMainInThatTheme() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.onOptionsItemSelected(new RoboMenuItem(R.id.settings).setTitle(main.getString(R.string.settings)));
		Intent request = shadowOf(main).getNextStartedActivity();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, request).setup().get();
		((Spinner) settings.findViewById(R.id.themeSelection)).setSelection(2);
		settings.onBackPressed();
		// A theme change ends the screen with result code 9. When only connection fields change,
		// the code is 0, as the second test checks.
		assertEquals(9, shadowOf(settings).getResultCode());
		assertTrue(settings.isFinishing());

		// The result is handed back by hand. The colour check that follows is the proof that main
		// rebuilt itself in the chosen theme.
		shadowOf(main).receiveResult(request, 9, null);
		TypedValue primary = new TypedValue();
		main.getTheme().resolveAttribute(android.R.attr.colorPrimary, primary, true);
		assertEquals(main.getResources().getColor(R.color.greentheme_color), primary.data);
		// The rebuilt main must still show its own layout, not just the new colours.
		assertEquals("TV", ((TextView) main.findViewById(R.id.tv)).getText().toString());
	}

	@Test
	public void settingsAreSavedOnBackAndReadAgain() {
		SettingsActivity settings = openSettings();
		((EditText) settings.findViewById(R.id.host)).setText("box:8080");
		((Spinner) settings.findViewById(R.id.protocol)).setSelection(1);
		((Spinner) settings.findViewById(R.id.tuner_prio_1)).setSelection(2);
		((Spinner) settings.findViewById(R.id.command_method)).setSelection(1);
		settings.onBackPressed();
		assertEquals("https://box", connParams().getString("url", null));
		assertEquals("8080", connParams().getString("webif_port", null));

		settings = openSettings();
		// A reopened screen shows the host without its scheme or port.
		assertEquals("box", ((EditText) settings.findViewById(R.id.host)).getText().toString());
		assertEquals(1, ((Spinner) settings.findViewById(R.id.protocol)).getSelectedItemPosition());
		assertEquals(2, ((Spinner) settings.findViewById(R.id.tuner_prio_1)).getSelectedItemPosition());
		assertEquals(1, ((Spinner) settings.findViewById(R.id.command_method)).getSelectedItemPosition());
		((EditText) settings.findViewById(R.id.webif_port)).setText("eighty");
		settings.onBackPressed();
		assertEquals("8080", connParams().getString("webif_port", null));
		// Nothing but connection fields changed, so no theme result is returned.
		assertEquals(0, shadowOf(settings).getResultCode());
	}

	@Test
	public void connectionProfilesAreSavedLoadedRenamedAndDeleted() {
		SettingsActivity settings = openSettings();
		String none = settings.getString(R.string.kein_profil_vorhanden);
		// With no profile saved, load, rename and delete all stop at the same message.
		for (int button : new int[] { R.id.buttonProfilLaden, R.id.buttonProfilUmbenennen, R.id.buttonProfilLoeschen }) {
			settings.findViewById(button).performClick();
			assertEquals(none, message(latestDialog()));
		}

		settings.findViewById(R.id.buttonProfilSpeichern).performClick();
		// An empty name is refused before anything is saved.
		enterName("");
		assertEquals(settings.getString(R.string.kein_name_eingegeben), message(latestDialog()));
		EditText host = settings.findViewById(R.id.host);
		host.setText("work.box");
		settings.findViewById(R.id.buttonProfilSpeichern).performClick();
		enterName("Work");
		host.setText("home.box");
		settings.findViewById(R.id.buttonProfilSpeichern).performClick();
		enterName("Home");
		assertEquals("http://home.box", connParams().getString("Homeurl", null));
		assertEquals(settings.getString(R.string.profil_gespeichert), ShadowToast.getTextOfLatestToast());

		settings.findViewById(R.id.buttonProfilLaden).performClick();
		// With two profiles saved, "Work" is listed at position 1.
		assertEquals("Work", shadowOf(latestDialog()).getItems()[1].toString());
		shadowOf(latestDialog()).clickOnItem(1);
		// Loading a profile makes it the current one and fills the fields from it.
		assertEquals("Work", connParams().getString("aktuellesConnProfil", null));
		assertEquals("work.box", host.getText().toString());

		settings.findViewById(R.id.buttonProfilUmbenennen).performClick();
		shadowOf(latestDialog()).clickOnItem(1);
		enterName("");
		assertEquals(settings.getString(R.string.kein_name_eingegeben), message(latestDialog()));
		settings.findViewById(R.id.buttonProfilUmbenennen).performClick();
		shadowOf(latestDialog()).clickOnItem(1);
		enterName("Work");
		// Renaming to a name that already exists, even the profile's own, is refused.
		assertEquals(settings.getString(R.string.gleicher_name_eingegeben), message(latestDialog()));
		settings.findViewById(R.id.buttonProfilUmbenennen).performClick();
		shadowOf(latestDialog()).clickOnItem(1);
		enterName("Office");
		// A rename moves every stored key to the new prefix and drops the old keys. The current
		// profile follows the new name, and the fields keep their values.
		assertEquals("Office", connParams().getString("aktuellesConnProfil", null));
		assertEquals("http://work.box", connParams().getString("Officeurl", null));
		assertFalse(connParams().contains("Workurl"));
		assertEquals("work.box", host.getText().toString());

		settings.findViewById(R.id.buttonProfilLoeschen).performClick();
		assertEquals("Office", shadowOf(latestDialog()).getItems()[1].toString());
		shadowOf(latestDialog()).clickOnItem(1);
		// Deleting the current profile also removes the marker for the current profile.
		assertFalse(connParams().contains("aktuellesConnProfil"));
		assertFalse(connParams().contains("Officeurl"));
		assertEquals(settings.getString(R.string.profil_geloescht), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void powerCommandsThroughTheWebInterfaceChangeTheReceiversState() {
		SettingsActivity settings = openSettings();
		settings.findViewById(R.id.buttonStandby).performClick();
		// Commands run asynchronously, so the receiver's state is only checked once the toast has
		// appeared.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(settings.getString(R.string.standby_true), ShadowToast.getTextOfLatestToast());
		assertTrue(receiver.isInStandby());
		ShadowToast.reset();
		// A reply whose power state is empty reports only that the command was sent, not a standby
		// state.
		new StandbyCallback(settings, new ProgressDialog(settings), 0, "0").onSuccess(200, null, "<e2powerstate></e2powerstate>");
		assertEquals(settings.getString(R.string.command_sent), ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		settings.findViewById(R.id.buttonRestartGui).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(settings.getString(R.string.command_sent), ShadowToast.getTextOfLatestToast());
		assertEquals(1, receiver.getGuiRestarts());

		settings.findViewById(R.id.buttonReboot).performClick();
		waitFor(() -> receiver.getReboots() == 1);
		// After a reboot the receiver is no longer in standby.
		assertFalse(receiver.isInStandby());
		settings.findViewById(R.id.buttonDeepStandby).performClick();
		waitFor(() -> receiver.isInDeepStandby());
	}

	@Test
	public void wrongPasswordGetsTheConnectionError() {
		SettingsActivity settings = openSettings();
		settings.findViewById(R.id.buttonRestartGui).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(1, receiver.getGuiRestarts());
		((EditText) settings.findViewById(R.id.password)).setText("wrong");
		settings.findViewById(R.id.buttonRestartGui).performClick();
		String error = settings.getString(R.string.conn_error);
		waitForMessage(error);
		assertEquals(1, receiver.getGuiRestarts());
	}

	@Test
	public void powerCommandsThroughSshChangeTheReceiversState() {
		SettingsActivity settings = openSettings();
		((Spinner) settings.findViewById(R.id.command_method)).setSelection(1);
		settings.findViewById(R.id.buttonRestartGui).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(settings.getString(R.string.command_sent), ShadowToast.getTextOfLatestToast());
		assertEquals(1, receiver.getGuiRestarts());
		settings.findViewById(R.id.buttonReboot).performClick();
		waitFor(() -> receiver.getReboots() == 1);
		settings.findViewById(R.id.buttonDeepStandby).performClick();
		waitFor(() -> receiver.isInDeepStandby());
	}

	@Test
	public void sshWithoutOrWithAWrongPasswordIsRefused() {
		SettingsActivity settings = openSettings();
		((Spinner) settings.findViewById(R.id.command_method)).setSelection(1);
		EditText password = settings.findViewById(R.id.password);
		// An empty password stops SSH with its own message. A wrong one is refused by the
		// receiver. In neither case is a reboot counted.
		password.setText("");
		settings.findViewById(R.id.buttonReboot).performClick();
		String empty = settings.getString(R.string.ssh_not_possible_without_password);
		waitForMessage(empty);

		password.setText("wrong");
		settings.findViewById(R.id.buttonReboot).performClick();
		String refused = settings.getString(R.string.command_send_error);
		waitForMessage(refused);
		assertEquals(0, receiver.getReboots());
	}
}
