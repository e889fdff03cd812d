/*
 * Lets the user set transcoding parameters and choose a video player for one stream URL, and keeps
 * named parameter profiles in shared preferences. onCreate binds the views, fills the spinners,
 * restores the current profile through loadProfileSettings, takes the URL from the launching
 * intent or the app default, lists matching installed players in sorted order, and adjusts the
 * stream port before wiring the two stream buttons. Each profile's settings live in "params" under
 * keys made of the profile name plus a setting suffix, while "profile" records which names exist.
 * saveProfile, renameProfile and deleteProfile keep these two stores in step. A Downloader held in
 * streamTask is stopped on resume and on back press.
 */
package de.zennolio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import de.zennolio.download.Downloader;
import de.zennolio.util.AppUtils;
import de.zennolio.util.PreferenceWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TranscodingActivity extends BaseActivity {
    static final String logTag = TranscodingActivity.class.getName();

    /**
     * Set to true only when the intent carried no data and the URL came from
     * AppUtils.getStreamUrl.
     */
    boolean usingDefaultUrl = false;
    /**
     * These three lists run in parallel: the same index names one player, its package and its
     * activity, and index 0 may be a default entry whose package and activity are empty strings.
     */
    List playerNames;
    List playerPackages;
    List playerActivities;
    String streamUrl;
    private Button streamNoTranscodingButton;
    private Button streamTranscodingButton;
    EditText bitrateField;
    Spinner resolutionSpinner;
    Spinner aspectSpinner;
    Spinner framerateSpinner;
    Spinner interlacedSpinner;
    Spinner playerSpinner;
    SharedPreferences paramsPrefs;
    SharedPreferences connPrefs;
    SharedPreferences profilePrefs;
    private TextView profileLabel;
    private Button loadProfileButton;
    private Button saveProfileButton;
    private Button renameProfileButton;
    private Button deleteProfileButton;
    private Downloader streamTask;

    /**
     * Writes the widgets' current state under keys built from profileName, so an existing profile
     * of that name is overwritten. Resolution is stored as an int, while aspect, framerate and
     * interlaced are stored as their spinner positions in string form. The name is then flagged in
     * profilePrefs so it appears as a saved profile.
     */
    static void saveProfile(TranscodingActivity activity, String profileName) {
        SharedPreferences.Editor paramsEd = activity.paramsPrefs.edit();
        paramsEd.putString(profileName + "bitrate", activity.bitrateField.getText().toString());
        paramsEd.putInt(profileName + "resolution", activity.resolutionSpinner.getSelectedItemPosition());
        paramsEd.putString(profileName + "aspect", Integer.toString(activity.aspectSpinner.getSelectedItemPosition()));
        paramsEd.putString(profileName + "framerate", Integer.toString(activity.framerateSpinner.getSelectedItemPosition()));
        paramsEd.putString(profileName + "interlaced", Integer.toString(activity.interlacedSpinner.getSelectedItemPosition()));
        paramsEd.commit();
        SharedPreferences.Editor profileEd = activity.profilePrefs.edit();
        profileEd.putBoolean(profileName, true);
        profileEd.commit();
    }

    // Copies the settings of a profile to a new name and removes the old profile
    static void renameProfile(TranscodingActivity activity, String oldName, String newName) {
        SharedPreferences.Editor paramsEd = activity.paramsPrefs.edit();
        // Each read falls back to a default when the old profile lacks that key, so the new
        // profile always gets all five settings.
        paramsEd.putString(newName + "bitrate", activity.paramsPrefs.getString(oldName + "bitrate", "5000000"));
        paramsEd.putInt(newName + "resolution", activity.paramsPrefs.getInt(oldName + "resolution", 0));
        paramsEd.putString(newName + "aspect", activity.paramsPrefs.getString(oldName + "aspect", "0"));
        paramsEd.putString(newName + "framerate", activity.paramsPrefs.getString(oldName + "framerate", "25000"));
        paramsEd.putString(newName + "interlaced", activity.paramsPrefs.getString(oldName + "interlaced", "0"));
        paramsEd.commit();
        SharedPreferences.Editor profileEd = activity.profilePrefs.edit();
        profileEd.putBoolean(newName, true);
        profileEd.commit();
        // Deletion runs only after both commits, so the copy exists before the old keys go. If
        // newName equals oldName, this call also removes the values just written.
        activity.deleteProfile(oldName);
    }

    /**
     * Also removes width and height, which saveProfile never writes. Removing absent keys has no
     * effect, so this clears profiles that hold either set of keys.
     */
    final void deleteProfile(String profileName) {
        SharedPreferences.Editor paramsEd = paramsPrefs.edit();
        paramsEd.remove(profileName + "bitrate");
        paramsEd.remove(profileName + "resolution");
        paramsEd.remove(profileName + "width");
        paramsEd.remove(profileName + "height");
        paramsEd.remove(profileName + "aspect");
        paramsEd.remove(profileName + "framerate");
        paramsEd.remove(profileName + "interlaced");
        paramsEd.commit();
        SharedPreferences.Editor profileEd = profilePrefs.edit();
        profileEd.remove(profileName);
        profileEd.commit();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Stops any leftover stream task whenever the activity returns to the foreground.
        if (streamTask != null) {
            streamTask.stop(true);
        }
    }

    @Override
    public void onBackPressed() {
        // On back press the task is stopped and its temp files are deleted before finishing, while
        // finish runs even when no task exists.
        if (streamTask != null) {
            streamTask.stop(true);

            streamTask.deleteTempFiles();
        }

        finish();
    }

    /**
     * The current profile name is stored under "aktuellesProfil" in paramsPrefs. When none is
     * stored, the prefix is empty and bare keys such as "bitrate" are read. Each stored position
     * is parsed and range-checked. A non-numeric value leaves that spinner unchanged.
     */
    final void loadProfileSettings() {
        bitrateField.setText(paramsPrefs.getString(paramsPrefs.getString("aktuellesProfil", "") + "bitrate", "5000000"));
        // Places the cursor after the restored text.
        bitrateField.setSelection(bitrateField.getText().length());

        // Resolution is applied without a range check, unlike the other spinners.
        resolutionSpinner.setSelection(paramsPrefs.getInt(paramsPrefs.getString("aktuellesProfil", "") + "resolution", 0));

        try {
            int aspectRatio = Integer.parseInt(paramsPrefs.getString(paramsPrefs.getString("aktuellesProfil", "") + "aspect", "0"));

            // An out-of-range aspect value keeps the spinner's current selection.
            if (aspectRatio >= 0 && aspectRatio <= 2) {
                aspectSpinner.setSelection(aspectRatio);
            }
        } catch (NumberFormatException nfe) {
        }

        try {
            int fps = Integer.parseInt(paramsPrefs.getString(paramsPrefs.getString("aktuellesProfil", "") + "framerate", "5"));

            // Unlike aspect and interlaced, an out-of-range framerate falls back to position 1.
            // For example, renameProfile writes "25000" when the old profile had none, which
            // parses to a value above 7 and selects position 1.
            if (fps >= 0 && fps <= 7) {
                framerateSpinner.setSelection(fps);
            } else {
                framerateSpinner.setSelection(1);
            }
        } catch (NumberFormatException nfe) {
        }

        try {
            int interlaced = Integer.parseInt(paramsPrefs.getString(paramsPrefs.getString("aktuellesProfil", "") + "interlaced", "0"));

            if (interlaced == 0 || interlaced == 1) {
                interlacedSpinner.setSelection(interlaced);
            }
        } catch (NumberFormatException nfe) {
        }

        // Shows the stored profile name, or the "no profile" text when no current profile is
        // stored.
        profileLabel.setText(getText(R.string.aktuelles_profil) + " " + paramsPrefs.getString("aktuellesProfil", getText(R.string.kein_profil).toString()));
    }

    // Compares two strings char by char; a shorter prefix counts as less
    private static boolean isLessThan(String str1, String str2) {
        char[] arr1 = str1.toCharArray();
        char[] arr2 = str2.toCharArray();
        int minLength = arr1.length;

        if (arr2.length < minLength) {
            minLength = arr2.length;
        }

        // Scans only the common length, so the first differing char decides the order.
        for (int i = 0; i < minLength; i++) {
            if (arr1[i] < arr2[i]) {
                return true;
            } else if (arr1[i] > arr2[i]) {
                return false;
            }
        }

        // Reached only when one string is a prefix of the other. "vlc" is less than "vlc player",
        // and equal strings return false, so equal names are not moved ahead of each other.
        if (arr2.length > arr1.length) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    @SuppressLint("InlinedApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.transcoding);

        // Keeps the soft keyboard closed on entry even though the bitrate field can take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        paramsPrefs = getSharedPreferences("params", Context.MODE_PRIVATE);
        connPrefs = new PreferenceWrapper(this, getSharedPreferences("conn_params", Context.MODE_PRIVATE));
        profilePrefs = getSharedPreferences("profile", Context.MODE_PRIVATE);

        playerSpinner = (Spinner) findViewById(R.id.spinner);
        streamNoTranscodingButton = (Button) findViewById(R.id.buttonStreamOhneTranscoding);
        streamTranscodingButton = (Button) findViewById(R.id.buttonStreamMitTranscoding);
        bitrateField = (EditText) findViewById(R.id.bitrate);
        resolutionSpinner = (Spinner) findViewById(R.id.resolution);
        aspectSpinner = (Spinner) findViewById(R.id.aspect);
        framerateSpinner = (Spinner) findViewById(R.id.framerate);
        interlacedSpinner = (Spinner) findViewById(R.id.interlaced);
        profileLabel = (TextView) findViewById(R.id.aktuellesProfil);
        loadProfileButton = (Button) findViewById(R.id.buttonProfilLaden);
        saveProfileButton = (Button) findViewById(R.id.buttonProfilSpeichern);
        renameProfileButton = (Button) findViewById(R.id.buttonProfilUmbenennen);
        deleteProfileButton = (Button) findViewById(R.id.buttonProfilLoeschen);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.resolution_choice, R.layout.custom_spinner_item);
        adapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        resolutionSpinner.setAdapter(adapter);

        adapter = ArrayAdapter.createFromResource(this, R.array.aspect_ratio_choice, R.layout.custom_spinner_item);
        adapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        aspectSpinner.setAdapter(adapter);

        adapter = ArrayAdapter.createFromResource(this, R.array.framerate_choice, R.layout.custom_spinner_item);
        adapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        framerateSpinner.setAdapter(adapter);

        adapter = ArrayAdapter.createFromResource(this, R.array.interlaced_choice, R.layout.custom_spinner_item);
        adapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        interlacedSpinner.setAdapter(adapter);

        // Runs after every adapter is set, because setSelection needs the spinners populated.
        loadProfileSettings();

        loadProfileButton.setOnClickListener(new ProfileListClickListener(this));
        saveProfileButton.setOnClickListener(new ProfileNameDialogListener(this));
        renameProfileButton.setOnClickListener(new ProfileRenameListClickListener(this));
        deleteProfileButton.setOnClickListener(new ProfileDeleteListClickListener(this));

        // Data passed by the launching intent wins; otherwise the app's own stream URL is used and
        // usingDefaultUrl is set.
        streamUrl = getIntent().getDataString();

        if (streamUrl == null) {
            streamUrl = AppUtils.getStreamUrl(this);

            usingDefaultUrl = true;
        }

        playerNames = new ArrayList();
        playerPackages = new ArrayList();
        playerActivities = new ArrayList();
        Intent videoIntent = new Intent(Intent.ACTION_VIEW);
        String videoPlayerName;
        PackageManager pm;

        videoIntent.setDataAndType(Uri.parse(streamUrl), "video/*");
        pm = getPackageManager();

        List<ResolveInfo> resInfoList;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From Android M on, MATCH_ALL disables the platform's filtering of the results, so
            // every matching activity is returned.
            resInfoList = pm.queryIntentActivities(videoIntent, PackageManager.MATCH_ALL);
        } else {
            resInfoList = pm.queryIntentActivities(videoIntent, 0);
        }

        // Insert the players sorted by name, skipping generic entries
        for (ResolveInfo resInfo : resInfoList) {
            int i;

            i = playerNames.size();

            videoPlayerName = resInfo.loadLabel(pm).toString();

            // Skips this app's own label and generic labels, so only real player apps are offered.
            if (!getText(R.string.app_name).equals(videoPlayerName) && !"Internet".equals(videoPlayerName) && !"Video anzeigen".equals(videoPlayerName) && !"View video".equals(videoPlayerName) && !"Filme".equals(videoPlayerName) && !"Movies".equals(videoPlayerName)) {
                // Insertion sort by lower-case name, starting at the end. With ["mx","vlc"],
                // inserting "kodi" starts at i=2, then "kodi"<"vlc" gives i=1 and "kodi"<"mx"
                // gives i=0, so it lands first.
                while (i > 0 && isLessThan(videoPlayerName.toLowerCase(Locale.getDefault()), ((String) playerNames.get(i - 1)).toLowerCase(Locale.getDefault()))) {
                    --i;
                }

                // All three lists are inserted at the same index to stay parallel.
                playerNames.add(i, videoPlayerName);
                playerPackages.add(i, resInfo.activityInfo.packageName);
                playerActivities.add(i, resInfo.activityInfo.name);
            }
        }

        // When none of these four packages was found, a default-player entry is put first, with
        // empty package and activity strings.
        if (!playerPackages.contains("org.videolan.vlc") && !playerPackages.contains("org.xbmc.kodi") && !playerPackages.contains("com.mxtech.videoplayer.pro") && !playerPackages.contains("com.mxtech.videoplayer.ad")) {
            playerNames.add(0, getText(R.string.default_video_player).toString());
            playerPackages.add(0, "");
            playerActivities.add(0, "");
        }

        adapter = new ArrayAdapter(this, R.layout.custom_spinner_item, playerNames);
        adapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        playerSpinner.setAdapter(adapter);

        // Restores the player last chosen by name under "videoAppName". If that name is not in the
        // list, the spinner stays at position 0.
        if (playerNames.indexOf(this.paramsPrefs.getString("videoAppName", "")) != -1) {
            playerSpinner.setSelection(playerNames.indexOf(this.paramsPrefs.getString("videoAppName", null)));
        }

        // streamUrl can only be null here if AppUtils.getStreamUrl also returned null, in which
        // case the screen closes without wiring the buttons.
        if (streamUrl == null) {
            finish();
        } else {
            String streamingPort;

            // The port comes from the current connection profile's "streaming_port", then from the
            // remembered "streamPort", then "8001".
            streamingPort = connPrefs.getString(connPrefs.getString("aktuellesConnProfil", "") + "streaming_port", paramsPrefs.getString("streamPort", "8001"));

            if (streamUrl.endsWith(".ts")) {
                // Recorded files are fetched over the configured streaming port
                streamUrl = streamUrl.replaceFirst(":\\d+\\/file", ":" + streamingPort + "/file");
            } else if (streamUrl.matches("^http:.+?:(\\d+)\\/.+$")) {
                // Remember the port used by a live stream URL that names one
                streamingPort = streamUrl.replaceFirst("^http:.+?:(\\d+)\\/.+$", "$1");

                SharedPreferences.Editor paramsEd = paramsPrefs.edit();

                paramsEd.putString("streamPort", streamingPort);
                paramsEd.commit();
            }

            // The buttons get listeners only when a URL exists.
            streamNoTranscodingButton.setOnClickListener(new PlayVideoClickListener(this));
            streamTranscodingButton.setOnClickListener(new ApplyStreamSettingsClickListener(this));
        }
    }
}
