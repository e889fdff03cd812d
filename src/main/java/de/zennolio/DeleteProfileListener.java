/*
 * Deletes the profile picked from the delete list through the settings activity and confirms this
 * with a toast. If that profile was the current connection profile, the "aktuellesConnProfil" key
 * is removed and the settings fields are refilled.
 */
package de.zennolio;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Toast;

final class DeleteProfileListener implements DialogInterface.OnClickListener {

	final ConnProfileDeleteListClickListener owner;
	private final CharSequence[] profiles;

	DeleteProfileListener(ConnProfileDeleteListClickListener deleteListClickListener, CharSequence[] profiles) {
		owner = deleteListClickListener;
		this.profiles = profiles;
	}

	@Override
	public final void onClick(DialogInterface dialog,
			int which) {
		// which indexes the same array the dialog items were built from.
		String profil = (String) profiles[which];
		owner.owner.deleteProfile(profil);
		Toast.makeText(owner.owner, R.string.profil_geloescht,
				Toast.LENGTH_LONG).show();
		String akProfil = owner.owner.connParamsPrefs.getString("aktuellesConnProfil", "");
		if (profil.equals(akProfil)) {
			SharedPreferences.Editor editor = owner.owner.connParamsPrefs.edit();
			editor.remove("aktuellesConnProfil");
			// commit writes synchronously, so the key is already gone when populateFields runs.
			editor.commit();
			owner.owner.populateFields();

		}
	}


}
