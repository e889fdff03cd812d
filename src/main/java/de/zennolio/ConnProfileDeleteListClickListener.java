/*
 * Runs when the delete button is clicked. Every key in the owner's profilePrefs is taken as a
 * profile name, and the names are sorted. With no profiles, a non-cancelable error dialog with an
 * OK button is shown. Otherwise a styled list of the names is shown, and the chosen entry goes to
 * DeleteProfileListener.
 */
package de.zennolio;

import android.app.AlertDialog;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import de.zennolio.util.DialogUtils;

final class ConnProfileDeleteListClickListener implements View.OnClickListener {

	final SettingsActivity owner;

	ConnProfileDeleteListClickListener(SettingsActivity settingsActivity) {
		owner = settingsActivity;
	}

	@Override
	public final void onClick(View v) {
		String profil = null;
		List profile = new ArrayList();
		Iterator it = owner.profilePrefs.getAll().keySet().iterator();
		while (it.hasNext()) {
			profil = (String) it.next();
			profile.add(profil);
		}
		// String natural order is used, which is case-sensitive. The dialog rows follow this
		// order.
		Collections.sort(profile);
		if (profile.isEmpty()) {
			DialogUtils.styleDialog(owner, owner.preferences, new AlertDialog.Builder(owner)
							.setMessage(R.string.kein_profil_vorhanden)
							.setTitle(R.string.fehler)
							.setCancelable(false)
							.setNeutralButton(R.string.ok,
									new NoopNoProfileListener(this)).show()
			);

		} else {
			// The same array backs the dialog items and DeleteProfileListener, so a tapped index
			// maps back to its name.
			CharSequence[] profiles = (CharSequence[]) profile.toArray(new CharSequence[profile.size()]);

			AlertDialog.Builder builderAlert = new AlertDialog.Builder(owner);
			builderAlert.setTitle(R.string.profil_waehlen).setItems(profiles, new DeleteProfileListener(this, profiles));
			builderAlert.create();
			DialogUtils.styleDialog(owner, owner.preferences, builderAlert.show());
		}
	}
}
