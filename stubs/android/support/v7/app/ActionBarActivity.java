package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;

/**
 * Stand-in for the support library's action-bar activity, which needs its own themes and resources
 * and is not available here. It hands on to the platform's action bar.
 */
public class ActionBarActivity extends Activity {

	/**
	 * Platform bar, not the library's support ActionBar type.
	 */
	public ActionBar getSupportActionBar() {
		return getActionBar();
	}
}
