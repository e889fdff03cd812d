package de.zennolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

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
}
