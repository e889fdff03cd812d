package de.zennolio;

import android.app.AlertDialog;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * OnClickListener for the 'Delete Profile' button.
 */
final class ProfileDeleteListClickListener implements View.OnClickListener {

	/**
	 * The activity for which the listener is registered.
	 */
	final TranscodingActivity activity;

	/**
	 * Constructs an {@link ProfileDeleteListClickListener}.
	 * @param activity The activity for which the listener is registered.
	 */
	ProfileDeleteListClickListener(TranscodingActivity activity) {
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
		
		// Every key in profilePrefs is taken as a profile name.
		Set<String> profileNamesSet = activity.profilePrefs.getAll().keySet();
		for (String name : profileNamesSet) {
			profiles.add(name);
		}
		
		// Sorting gives an alphabetical list whose indices must match the array passed to
		// ProfileDeleteSelectListener.
		Collections.sort(profiles);
		
		// With no profiles, a non-cancelable error dialog is shown instead of an empty chooser.
		if (profiles.isEmpty()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			AlertDialog errorDialog = builder.setMessage(R.string.kein_profil_vorhanden).setTitle(R.string.fehler).setCancelable(false).setNeutralButton(R.string.ok, new DeleteNoProfilesDismissListener(this)).show();
			de.zennolio.util.DialogUtils.styleDialog(activity, activity.preferences, errorDialog);
		} else {
			CharSequence[] profileNames = profiles.toArray(new CharSequence[profiles.size()]);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			// The item is deleted as soon as it is tapped, with no second confirmation step.
			builder.setTitle(R.string.profil_waehlen).setItems(profileNames, new ProfileDeleteSelectListener(this, profileNames));
			// The created dialog is discarded; builder.show() below builds and shows a second one.
			builder.create();
			
			de.zennolio.util.DialogUtils.styleDialog(activity, activity.preferences, builder.show());
		}
	}
}
