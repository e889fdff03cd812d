/*
 * Collects the key names of the activity's profilePrefs, sorts them and shows them in a chooser.
 * The tapped index and the same array go to RenameProfileListener. When no profile exists, an
 * error dialog is shown instead, with an OK button handled by NoopClickListener.
 */
package de.zennolio;

import android.app.AlertDialog;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import de.zennolio.util.DialogUtils;

/**
 * Works like ConnProfileListClickListener, but a chosen profile goes to RenameProfileListener.
 */
final class ConnProfileRenameListClickListener implements View.OnClickListener {

    /**
     * Supplies profilePrefs for the names and preferences for styling the dialogs.
     */
    final SettingsActivity activity;

    ConnProfileRenameListClickListener(SettingsActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void onClick(View pView) {
        // Built fresh on every click, so profiles added or removed since the last click are
        // listed.
        List<String> listItems = new ArrayList<String>();
        final Map<String, ?> prefsMap = activity.profilePrefs.getAll();

        final Set<String> keySet = prefsMap.keySet();
        for (String profileName : keySet) {
            listItems.add(profileName);
        }

        // Sorting keeps the display order stable; String order puts "Profil 10" before "Profil 2".
        Collections.sort(listItems);

        // The error dialog is non-cancelable, so it closes only through its OK button.
        if (listItems.isEmpty()) {
            final AlertDialog alertDialog = new AlertDialog.Builder(activity)
            .setMessage(R.string.kein_profil_vorhanden)
            .setTitle(R.string.fehler).setCancelable(false)
            .setNeutralButton(R.string.ok,
                    new NoopClickListener(this)
            )
            .show();

            DialogUtils.styleDialog(activity, activity.preferences, alertDialog);
        } else {
            // RenameProfileListener receives this array, so an index from the dialog names the
            // profile shown at that position.
            final CharSequence[] items = listItems.toArray(new CharSequence[listItems.size()]);
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.profil_waehlen);
            builder.setItems(items, new RenameProfileListener(this, items));
            // The dialog built here is discarded; the one returned by show() is styled.
            builder.create();

            final AlertDialog profileSelectDialog = builder.show();
            DialogUtils.styleDialog(activity, activity.preferences, profileSelectDialog);
        }
    }
}
