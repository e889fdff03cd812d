/*
 * Saves the connection profile under the name typed into the EditText. An empty name shows a
 * non-cancelable error dialog and nothing is saved. Otherwise the name becomes the current profile
 * in connParamsPrefs, and SettingsActivity.saveSettings stores the settings under it. A toast then
 * confirms the save, and populateFields refreshes the form.
 */
package de.zennolio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Toast;

import de.zennolio.util.DialogUtils;

final class ProfileSaveClickListener implements DialogInterface.OnClickListener {

    final ConnProfileNameDialogListener owner;
    private final EditText input;

    ProfileSaveClickListener(ConnProfileNameDialogListener owner, EditText input) {
        this.owner = owner;
        this.input = input;
    }


    @Override
    public final void onClick(DialogInterface pDialog, int pIndex) {
        // The text is read at tap time, so edits made after the dialog opened count. Only the
        // exact empty string is rejected, so a name made only of spaces is accepted.
        final String profileName = input.getText().toString();
        if ("".equals(profileName)) {
            final AlertDialog alertDialog = new AlertDialog.Builder(owner.activity)
            .setMessage(R.string.kein_name_eingegeben)
            .setTitle(R.string.fehler).setCancelable(false)
            .setNeutralButton(R.string.ok,
                    new EmptyNameClickListener(this)
            )
            .show();

            DialogUtils.styleDialog(owner.activity, owner.activity.preferences, alertDialog);
        } else {
            final SharedPreferences.Editor connParamsPrefsEditor = owner.activity.connParamsPrefs.edit();
            connParamsPrefsEditor.putString("aktuellesConnProfil", profileName);
            // commit() writes before returning, so the new current profile is stored before
            // saveSettings and populateFields run.
            connParamsPrefsEditor.commit();
            owner.activity.saveSettings(profileName);
            final Toast toast = Toast.makeText(owner.activity,
                    R.string.profil_gespeichert, Toast.LENGTH_LONG);
            toast.show();
            // update GUI
            owner.activity.populateFields();
        }
    }
}
