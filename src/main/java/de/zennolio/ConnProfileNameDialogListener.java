/*
 * Opens a dialog for naming the connection profile to save. The text field starts with the current
 * profile name from connParamsPrefs. The save button hands the field itself to
 * ProfileSaveClickListener, which reads the text only when tapped.
 */
package de.zennolio;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

final class ConnProfileNameDialogListener implements View.OnClickListener {

    final SettingsActivity activity;

    ConnProfileNameDialogListener(SettingsActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void onClick(View pView) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final EditText input = new EditText(activity);
        // Falls back to "Profil 1" when no current profile has been stored yet.
        input.setText(activity.connParamsPrefs.getString("aktuellesConnProfil",
                "Profil 1"));
        builder.setView(input);
        builder.setMessage(R.string.name_des_profils)
        .setNeutralButton(R.string.speichern, new ProfileSaveClickListener(this,
                input
        ));
        builder.create();
        builder.show();
    }
}
