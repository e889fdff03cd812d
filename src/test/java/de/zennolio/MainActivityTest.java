package de.zennolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import de.zennolio.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ReceiverTest {

	@Test
	public void startsWithFourButtonsAndSettingsMenu() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("TV", ((Button) main.findViewById(R.id.tv)).getText().toString());
		assertNotNull(main.findViewById(R.id.radio));
		assertNotNull(main.findViewById(R.id.recordings));
		assertNotNull(main.findViewById(R.id.files));

		main.onOptionsItemSelected(new RoboMenuItem(R.id.settings).setTitle(main.getString(R.string.settings)));
		assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void everyScreenOpens() {
		AppUtils.setServiceRef(TvJobsTest.CHANNEL_ONE);
		AppUtils.setServiceName("Channel One HD");
		AppUtils.setStreamService(TvJobsTest.CHANNEL_ONE);
		AppUtils.setCurrentPath("");
		for (Class<? extends Activity> screen : java.util.Arrays.asList(MainActivity.class, SettingsActivity.class,
				TvBouquetsActivity.class, TvChannelsActivity.class, EpgActivity.class, RecordingsActivity.class,
				FilesActivity.class, TranscodingActivity.class)) {
			Activity activity = Robolectric.buildActivity(screen).setup().get();
			idle();
			assertFalse(screen.getSimpleName(), activity.isFinishing());
			assertEquals(screen.getSimpleName(), "", activity.getActionBar().getTitle());
		}
	}
}
