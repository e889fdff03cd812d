/*
 * Makes the tapped profile the current one. The index picks the name from the same array that the
 * list shows. The name is committed to connParamsPrefs under aktuellesConnProfil, and
 * populateFields then reloads the form for that profile.
 */
package de.zennolio;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class ProfileSelectClickListener implements DialogInterface.OnClickListener {

    final ConnProfileListClickListener owner;
    private final CharSequence[] items;

    ProfileSelectClickListener(ConnProfileListClickListener owner, CharSequence[] items) {
        this.owner = owner;
        this.items = items;
    }


    @Override
    public final void onClick(DialogInterface pDialog, int pIndex) {
        // The items were built from a List<String>, so the cast back to String holds.
        final String selectedProfileName = (String) items[pIndex];
        final SharedPreferences.Editor connParamsPrefsEditor = owner.activity.connParamsPrefs.edit();
        connParamsPrefsEditor.putString("aktuellesConnProfil", selectedProfileName);
        connParamsPrefsEditor.commit();
        owner.activity.populateFields();
    }
}
