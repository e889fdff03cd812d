package de.zennolio;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

/**
 * OnClickListener for the 'Save profile' button.
 */
final class ProfileNameDialogListener implements View.OnClickListener {

	/**
	 * The activity for which the listener is registered.
	 */
	final TranscodingActivity activity;

	/**
	 * Constructs an {@link ProfileNameDialogListener}.
	 * @param activity The activity for which the listener is registered.
	 */
	ProfileNameDialogListener(TranscodingActivity activity) {
		this.activity = activity;
	}

	/**
	 * Gets called when the 'Save profile' button has been clicked.
	 * Shows a {@link AlertDialog alert} asking the user to enter
	 * a name for the profile to be saved.
	 * @param view The view that has been clicked.
	 */
	@Override
	public final void onClick(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		EditText text = new EditText(activity);
		// Pre-fills the field with the current profile name so that saving without editing
		// overwrites that profile; "Profil 1" is used when none is set.
		text.setText(activity.paramsPrefs.getString("aktuellesProfil", "Profil 1"));
		builder.setView(text);
		builder.setMessage(R.string.name_des_profils).setNeutralButton(R.string.speichern, new ProfileNameSaveListener(this, text));
		// The created dialog is discarded; show() builds and shows another one.
		builder.create();
		builder.show();
	}
}
