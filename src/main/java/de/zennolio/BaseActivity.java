/*
 * Base for the app's activities. onCreate loads the private "settings" preferences and applies the
 * stored color theme from them. It then gives the support action bar a black background, an empty
 * title and the logo. Subclasses must call super.onCreate before they use the protected
 * preferences field.
 */
package de.zennolio;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

public class BaseActivity extends ActionBarActivity {

	protected SharedPreferences preferences;

	/**
	 * Reads "theme", where 0 is blue, 1 red and 2 green. The default 9 marks a missing key. Any
	 * other stored value calls no setTheme, so the activity keeps its current theme.
	 */
	protected final void applyTheme() {
		// no theme stored yet: store and apply the red theme
		if (preferences.getInt("theme", 9) == 9) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("theme", 1);
			editor.commit();
			setTheme(R.style.RedTheme);
		} else if (preferences.getInt("theme", 0) == 0) {
			setTheme(R.style.BlueTheme);
		} else if (preferences.getInt("theme", 0) == 1) {
			setTheme(R.style.RedTheme);
		} else if (preferences.getInt("theme", 0) == 2) {
			setTheme(R.style.GreenTheme);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before applyTheme, which reads this field.
		preferences = getSharedPreferences("settings", MODE_PRIVATE);
		applyTheme();
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		getSupportActionBar().setTitle("");
		getSupportActionBar().setLogo(R.drawable.logo);

	}
}
