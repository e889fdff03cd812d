package android.support.v7.a;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the action-bar activity of a support library, which is not available here. It
 * hands on to the platform's action bar: n.b() gives the bar, whose a(..) methods set the
 * background, the title and the logo.
 */
public class f extends Activity {

	public final Delegate n = new Delegate();

	public final class Delegate {
		public Bar b() {
			return new Bar(getActionBar());
		}
	}

	public static final class Bar {
		private final ActionBar actionBar;

		Bar(ActionBar actionBar) {
			this.actionBar = actionBar;
		}

		public void a(Drawable background) {
			actionBar.setBackgroundDrawable(background);
		}

		public void a(CharSequence title) {
			actionBar.setTitle(title);
		}

		public void a(int logo) {
			actionBar.setLogo(logo);
		}
	}
}
