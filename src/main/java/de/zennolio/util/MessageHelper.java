package de.zennolio.util;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Shows a plain message with an OK button.
 */
public final class MessageHelper {

	private MessageHelper() {
	}

	public static AlertDialog showMessage(Context context, CharSequence message) {
		return new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
	}
}
