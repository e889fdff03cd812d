package de.zennolio.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import de.zennolio.R;

/**
 * Dialog helpers: theme colours for dialog titles, and dp to pixels.
 */
public final class DialogUtils {

	private DialogUtils() {
	}

	/**
	 * Colours the title and the title divider of a shown dialog with the colour of the chosen
	 * theme; the blue theme (0) keeps the default colours.
	 */
	public static void styleDialog(Context context, SharedPreferences settings, AlertDialog dialog) {
		int theme = settings.getInt("theme", 0);
		if (theme != 1 && theme != 2) {
			return;
		}
		int color = context.getResources().getColor(theme == 1 ? R.color.redtheme_color : R.color.greentheme_color);
		View title = dialog.findViewById(context.getResources().getIdentifier("alertTitle", "id", "android"));
		if (title instanceof TextView) {
			((TextView) title).setTextColor(color);
		}
		View divider = dialog.findViewById(context.getResources().getIdentifier("titleDivider", "id", "android"));
		if (divider != null) {
			divider.setBackgroundColor(color);
		}
	}

	public static int dpToPx(Context context, int dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
