package de.zennolio;

import android.app.AlertDialog;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * OnClickListener for the 'Use profile' button.
 */
final class ProfileListClickListener implements View.OnClickListener {

	/**
	 * The activity for which the listener is registered.
	 */
	final TranscodingActivity activity;

	/**
	 * Constructs an {@link ProfileListClickListener}.
	 * @param activity The activity for which the listener is registered.
	 */
	ProfileListClickListener(TranscodingActivity activity) {
		this.activity = activity;
	}

	/**
	 * Called when the button has been clicked.
	 * Queries the list of profiles and then shows a
	 * {@link AlertDialog} with the list of profiles to choose from.
	 * @param view The view that has been clicked.
	 */
	@Override
	public final void onClick(View view) {
		List<String> profiles = new ArrayList<String>();
		
		// Every key in profilePrefs is taken as a profile name, so any other key written to that
		// store would show up as a profile.
		Set<String> profileNamesSet = activity.profilePrefs.getAll().keySet();
		for (String name : profileNamesSet) {
			profiles.add(name);
		}
		
		// Sorting gives the dialog a stable alphabetical order; the listener maps the clicked
		// index back through this same array.
		Collections.sort(profiles);
		
		// With no profiles, a non-cancelable error dialog is shown instead of an empty chooser,
		// and its OK button is the only way out.
		if (profiles.isEmpty()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			AlertDialog errorDialog = builder.setMessage(R.string.kein_profil_vorhanden).setTitle(R.string.fehler).setCancelable(false).setNeutralButton(R.string.ok, new NoProfilesDismissListener(this)).show();
			de.zennolio.util.DialogUtils.styleDialog(activity, activity.preferences, errorDialog);
		} else {
			// ProfileLoadSelectListener receives this same array, so the index it is given matches
			// the order shown here.
			CharSequence[] profileNames = profiles.toArray(new CharSequence[profiles.size()]);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(R.string.profil_waehlen).setItems(profileNames, new ProfileLoadSelectListener(this, profileNames));
			// The created dialog is discarded; builder.show() below builds and shows a second one.
			builder.create();
			
			de.zennolio.util.DialogUtils.styleDialog(activity, activity.preferences, builder.show());
		}
	}
}
