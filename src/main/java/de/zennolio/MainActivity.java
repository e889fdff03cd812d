/*
 * Builds the start screen, in which each of the four buttons gets its own click listener. The
 * options menu opens SettingsActivity for a result. When the result code is 9, the theme is
 * reapplied and setupButtons runs again, re-inflating the layout and rewiring the listeners.
 */
package de.zennolio;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Button;

public class MainActivity extends BaseActivity {
	private final static String TAG = MainActivity.class.getName();
	private Button tvButton;
	private Button radioButton;
	private Button recordingsButton;
	private Button filesButton;

	/**
	 * Setup the buttons of the UI. Sets the callbacks for button clicks.
	 */
	private void setupButtons() {
		// show view
		setContentView(R.layout.main);

		// get the buttons
		tvButton = (Button) findViewById(R.id.tv);
		radioButton = (Button) findViewById(R.id.radio);
		recordingsButton = (Button) findViewById(R.id.recordings);
		filesButton = (Button) findViewById(R.id.files);
		// add listeners to the buttons
		tvButton.setOnClickListener(new MainTvClickListener(this));
		radioButton.setOnClickListener(new MainRadioClickListener(this));
		recordingsButton.setOnClickListener(new MainRecordingsClickListener(this));
		filesButton.setOnClickListener(new MainFilesClickListener(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// result code 9: theme was changed, rebuild the ui
		if (resultCode == 9) {
			applyTheme();
			// This runs after applyTheme so that setContentView inflates the layout with the new
			// theme. The fresh buttons then need their listeners attached again.
			setupButtons();
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setupButtons();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;
		// Any item with a title is reported as consumed, even when it is not the settings item.
		if (item.getTitle() != null) {
			consumed = true;
			String title = item.getTitle().toString();
			if (getString(R.string.settings).equals(title)) {
				Intent i = new Intent(MainActivity.this, SettingsActivity.class);
				// The request code 0 is not checked; onActivityResult looks only at the result
				// code.
				startActivityForResult(i, 0);
			}
		}
		return consumed;
	}
}
