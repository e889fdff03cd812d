/*
 * Edits connection settings kept per named profile, general app options, and sends power-state or
 * SSH commands to the receiver. Connection values live in connParamsPrefs under keys built from a
 * profile name plus a suffix such as "url" or "ssh_port"; profilePrefs holds one true flag per
 * saved profile name; theme, tuner priorities and command method go to the inherited preferences.
 * The key "aktuellesConnProfil" names the current profile: populateFields reads the fields from it
 * and saveSettings, changePowerState and onBackPressed write back under it. onCreate must bind the
 * views and spinner adapters before populateFields runs, and onBackPressed saves before leaving.
 */
package de.zennolio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import de.zennolio.download.SshCommandTask;
import de.zennolio.util.AppUtils;
import de.zennolio.util.PreferenceWrapper;

public class SettingsActivity extends BaseActivity
{
    static final String TAG = SettingsActivity.class.getName();

    /**
     * Keys are the profile name followed by a suffix, e.g. profile "Home" stores "Homeurl" and
     * "Homessh_port"; with an empty profile name the bare suffix is the key.
     */
    SharedPreferences connParamsPrefs;
    /**
     * One true flag per saved profile name; saveSettings and renameProfile add entries and
     * deleteProfile removes them.
     */
    SharedPreferences profilePrefs;

    private Button loadProfileButton;
    private Button saveProfileButton;
    private Button renameProfileButton;
    private Button deleteProfileButton;
    private Spinner tunerPrio1Spinner;
    private Spinner tunerPrio2Spinner;
    private Spinner tunerPrio3Spinner;
    private Spinner tunerPrio4Spinner;
    Spinner commandMethodSpinner;
    EditText sshPortEditText;
    private Button restartGuiButton;
    private Button rebootButton;
    private Button standbyButton;
    private Button deepStandbyButton;
    /**
     * Theme index read at the end of onCreate; onBackPressed compares the saved theme against it.
     */
    private int originalTheme;

    EditText passwordEditText;
    private Spinner protocolSpinner;
    EditText usernameEditText;
    private TextView activeProfileView;
    EditText hostEditText;

    private EditText streamingPortEditText;

    private EditText webifPortEditText;

    private Spinner themeSpinner;

    /**
     * Verbindungsprofil umbenennen: Werte kopieren, altes Profil löschen.
     */
    static void renameProfile(SettingsActivity activity, String oldProfil, String newProfil)
    {
        // Values are copied before the old profile is deleted; a reversed order would lose them.
        SharedPreferences.Editor editor = activity.connParamsPrefs.edit();
        // Missing old values fall back to "" for url, webif port, username and password, "8001"
        // for the streaming port and "22" for the SSH port, so all six keys are written for the
        // new name. Example: renaming "A" to "B" copies "Aurl" into "Burl".
        editor.putString(newProfil + "url", activity.connParamsPrefs.getString(oldProfil + "url", ""));
        editor.putString(newProfil + "webif_port", activity.connParamsPrefs.getString(oldProfil + "webif_port", ""));
        editor.putString(newProfil + "username", activity.connParamsPrefs.getString(oldProfil + "username", ""));
        editor.putString(newProfil + "password", activity.connParamsPrefs.getString(oldProfil + "password", ""));
        editor.putString(newProfil + "streaming_port", activity.connParamsPrefs.getString(oldProfil + "streaming_port", "8001"));
        editor.putString(newProfil + "ssh_port", activity.connParamsPrefs.getString(oldProfil + "ssh_port", "22"));
        editor.commit();

        editor = activity.profilePrefs.edit();
        // The new name is registered before deleteProfile removes the old name and its six keys.
        editor.putBoolean(newProfil, true);
        editor.commit();

        activity.deleteProfile(oldProfil);
    }

    /**
     * Settings speichern und Powerstate ändern; außer bei "0" wird vorher der aktuelle Powerstate abgefragt.
     */
    static void changePowerState(SettingsActivity activity, String state)
    {
        // The current fields are saved first, under the current profile name or the empty prefix
        // when none is set.
        activity.saveSettings(activity.connParamsPrefs.getString("aktuellesConnProfil", ""));

        // State "0" is sent at once; any other state first queries /web/powerstate, and
        // SettingsCallback receives the dialog and the requested state.
        if (!"0".equals(state))
        {
            ProgressDialog progressDialog = ProgressDialog.show(activity, null, activity.getText(R.string.please_wait));
            // The dialog can be cancelled; SettingsCancelListener handles that.
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new SettingsCancelListener(activity));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            AppUtils.getHttpClient(activity).get(activity, AppUtils.getBaseUrl(activity) + "/web/powerstate",
                    new SettingsCallback(activity, progressDialog, state));
        }
        else
        {
            activity.sendPowerState(state);
        }
    }

    /**
     * Settings in preferences speichern.
     */
    final void saveSettings(String connProfil)
    {
        SharedPreferences.Editor editor = connParamsPrefs.edit();
        String url;
        String webifPort;

        url = hostEditText.getText().toString().trim();

        if (protocolSpinner.getSelectedItemPosition() == 1)
        {
            url = "https://" + url;
        }
        else
        {
            url = "http://" + url;
        }

        if (url.matches(".+:\\d+$"))
        {
            webifPort = url.substring(url.lastIndexOf(":") + 1);
            webifPortEditText.setText(webifPort);
            url = url.replaceFirst(":\\d+$", "");
        }

        editor.putString(connProfil + "url", url);
        // Read back from the field after the step above; stored only when it is all digits,
        // otherwise the previously stored value is left as it was.
        webifPort = webifPortEditText.getText().toString().trim();

        if (webifPort.matches("\\d+"))
        {
            editor.putString(connProfil + "webif_port", webifPort);
        }

        // Username and password are stored as typed, without trimming.
        editor.putString(connProfil + "username", usernameEditText.getText().toString());
        editor.putString(connProfil + "password", passwordEditText.getText().toString());

        String streamingport = streamingPortEditText.getText().toString().trim();

        // Streaming and SSH ports are stored only when all digits, otherwise the old stored values
        // stay.
        if (streamingport.matches("\\d+"))
        {
            editor.putString(connProfil + "streaming_port", streamingport);
        }

        String sshPort = sshPortEditText.getText().toString().trim();

        if (sshPort.matches("\\d+"))
        {
            editor.putString(connProfil + "ssh_port", sshPort);
        }

        editor.commit();

        // Connection Profile speichern

        if (!"".equals(connProfil))
        {
            editor = profilePrefs.edit();
            editor.putBoolean(connProfil, true);
            editor.commit();
        }

        // Allgemeine Optionen
        editor = preferences.edit();
        editor.putInt("theme", themeSpinner.getSelectedItemPosition());
        editor.putInt("tuner_prio_1", tunerPrio1Spinner.getSelectedItemPosition());
        editor.putInt("tuner_prio_2", tunerPrio2Spinner.getSelectedItemPosition());
        editor.putInt("tuner_prio_3", tunerPrio3Spinner.getSelectedItemPosition());
        editor.putInt("tuner_prio_4", tunerPrio4Spinner.getSelectedItemPosition());
        editor.putInt("command_method", commandMethodSpinner.getSelectedItemPosition());
        editor.commit();

        // Reloads the fields from the current profile, so they show the stored form, e.g. the host
        // without scheme or port.
        populateFields();
    }

    /**
     * Befehl per SSH senden, Standard-Port 22.
     */
    static void sendSshCommand(SettingsActivity activity, String command)
    {
        // Falls back to port 22 when the field is not all digits, e.g. empty.
        String sshPort = activity.sshPortEditText.getText().toString();
        int port = sshPort.matches("\\d+") ? Integer.parseInt(sshPort) : 22;
        // Host, username and password come straight from the fields, so unsaved edits are used;
        // the task runs through AppUtils.execute.
        AppUtils.execute(new SshCommandTask(activity, activity.hostEditText.getText().toString(),
                activity.usernameEditText.getText().toString(), activity.passwordEditText.getText().toString(), port, command), new Void[0]);
    }

    final void deleteProfile(String connProfil)
    {
        // Settings

        SharedPreferences.Editor editor = connParamsPrefs.edit();
        // Removes the same six keys that renameProfile copies; "aktuellesConnProfil" is not
        // changed here.
        editor.remove(connProfil + "url");
        editor.remove(connProfil + "webif_port");
        editor.remove(connProfil + "username");
        editor.remove(connProfil + "password");
        editor.remove(connProfil + "streaming_port");
        editor.remove(connProfil + "ssh_port");
        editor.commit();

        // Profile

        editor = profilePrefs.edit();
        // Removing the flag takes the name out of profilePrefs.
        editor.remove(connProfil);
        editor.commit();
    }

    /**
     * Powerstate ändern
     */
    final void sendPowerState(String state)
    {
        // The start time is taken before the request and handed to StandbyCallback together with
        // the dialog and the state.
        long start = System.currentTimeMillis();
        ProgressDialog progressDialog = ProgressDialog.show(SettingsActivity.this, null, getText(R.string.please_wait));
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new SendPowerStateCancelListener(this));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        AsyncHttpClient httpClient = AppUtils.getHttpClient(this);
        String url = AppUtils.getBaseUrl(this);
        StandbyCallback stateCallback = new StandbyCallback(this, progressDialog, start, state);
        // The state is appended as the newstate query parameter as given.
        httpClient.get(this, url + "/web/powerstate?newstate=" + state, stateCallback);
    }

    /**
     * Werte aus Shared Preferences in die Felder schreiben
     */
    final void populateFields()
    {
        themeSpinner.setSelection(preferences.getInt("theme", 0));
        // Default-Parameter, kein Verbindungsprofil angegeben
        String url = connParamsPrefs.getString(connParamsPrefs.getString("aktuellesConnProfil", "") + "url", "http://hostname.or.ip");

        // Mirrors saveSettings: an https URL selects protocol position 1, anything else position
        // 0.
        if (url.startsWith("https"))
        {
            protocolSpinner.setSelection(1);
        }
        else
        {
            protocolSpinner.setSelection(0);
        }

        // The scheme is cut off before the host is shown; a URL without "://" leaves the host
        // field unchanged.
        if (url.contains("://"))
        {
            url = url.substring(url.indexOf("://") + 3);
            hostEditText.setText(url);
            // The cursor is moved to the end of each filled field.
            hostEditText.setSelection(hostEditText.getText().length());
        }

        // Defaults when the current profile has no value: webif port "80", username "root",
        // password "", streaming port "8001" and SSH port "22".
        String webifPort = connParamsPrefs.getString(connParamsPrefs.getString("aktuellesConnProfil", "") + "webif_port", "80");
        webifPortEditText.setText(webifPort);
        webifPortEditText.setSelection(webifPortEditText.getText().length());

        usernameEditText.setText(connParamsPrefs.getString(connParamsPrefs.getString("aktuellesConnProfil", "") + "username", "root"));
        usernameEditText.setSelection(usernameEditText.getText().length());

        passwordEditText.setText(connParamsPrefs.getString(connParamsPrefs.getString("aktuellesConnProfil", "") + "password", ""));
        passwordEditText.setSelection(passwordEditText.getText().length());

        streamingPortEditText.setText(connParamsPrefs.getString(connParamsPrefs.getString("aktuellesConnProfil", "") + "streaming_port", "8001"));
        streamingPortEditText.setSelection(streamingPortEditText.getText().length());

        sshPortEditText.setText(connParamsPrefs.getString(connParamsPrefs.getString("aktuellesConnProfil", "") + "ssh_port", "22"));
        sshPortEditText.setSelection(sshPortEditText.getText().length());

        // Without a current profile key the text of R.string.kein_profil is shown as the profile
        // name.
        activeProfileView.setText(getText(R.string.aktuelles_profil) + " " + connParamsPrefs.getString("aktuellesConnProfil", getText(R.string.kein_profil).toString()));
        // Spinner positions default to 0 when nothing is stored.
        tunerPrio1Spinner.setSelection(preferences.getInt("tuner_prio_1", 0));
        tunerPrio2Spinner.setSelection(preferences.getInt("tuner_prio_2", 0));
        tunerPrio3Spinner.setSelection(preferences.getInt("tuner_prio_3", 0));
        tunerPrio4Spinner.setSelection(preferences.getInt("tuner_prio_4", 0));
        commandMethodSpinner.setSelection(preferences.getInt("command_method", 0));
    }

    /**
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed()
    {
        String tag = SettingsActivity.TAG;
        // Saving must come first, because saveSettings writes the theme from the spinner that is
        // compared next.
        saveSettings(connParamsPrefs.getString("aktuellesConnProfil", ""));

        if (originalTheme != preferences.getInt("theme", 0))
        {
            // Result code 9 is set only when the saved theme index differs from the one read in
            // onCreate; otherwise no result is set.
            setResult(9);
        }

        // AppUtils.refreshAppState runs after the save and before the activity finishes.
        AppUtils.refreshAppState();
        finish();
    }

    /**
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        String tag = TAG;

        setContentView(R.layout.settings);
        // The soft keyboard stays hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Connection values go through a PreferenceWrapper, while profile flags use the plain
        // preferences file.
        connParamsPrefs = new PreferenceWrapper(this, getSharedPreferences("conn_params", Context.MODE_PRIVATE));
        profilePrefs = getSharedPreferences("conn_profile", Context.MODE_PRIVATE);

        themeSpinner = ((Spinner) findViewById(R.id.themeSelection));
        protocolSpinner = (Spinner) findViewById(R.id.protocol);
        hostEditText = (EditText) findViewById(R.id.host);
        webifPortEditText = (EditText) findViewById(R.id.webif_port);
        usernameEditText = (EditText) findViewById(R.id.username);
        passwordEditText = (EditText) findViewById(R.id.password);
        streamingPortEditText = (EditText) findViewById(R.id.streaming_port);
        activeProfileView = (TextView) findViewById(R.id.aktuellesProfil);
        loadProfileButton = (Button) findViewById(R.id.buttonProfilLaden);
        saveProfileButton = (Button) findViewById(R.id.buttonProfilSpeichern);
        renameProfileButton = (Button) findViewById(R.id.buttonProfilUmbenennen);
        deleteProfileButton = (Button) findViewById(R.id.buttonProfilLoeschen);
        tunerPrio1Spinner = (Spinner) findViewById(R.id.tuner_prio_1);
        tunerPrio2Spinner = (Spinner) findViewById(R.id.tuner_prio_2);
        tunerPrio3Spinner = (Spinner) findViewById(R.id.tuner_prio_3);
        tunerPrio4Spinner = (Spinner) findViewById(R.id.tuner_prio_4);
        commandMethodSpinner = (Spinner) findViewById(R.id.command_method);
        sshPortEditText = (EditText) findViewById(R.id.ssh_port);
        restartGuiButton = (Button) findViewById(R.id.buttonRestartGui);
        rebootButton = (Button) findViewById(R.id.buttonReboot);
        standbyButton = (Button) findViewById(R.id.buttonStandby);
        deepStandbyButton = (Button) findViewById(R.id.buttonDeepStandby);

        // read choices for theme spinner from array resource to list
        ArrayAdapter<CharSequence> themeAdapter = ArrayAdapter.createFromResource(this, R.array.theme_choice, R.layout.custom_spinner_item);
        themeAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);

        // read choices for protocol spinner from array resource to list
        ArrayAdapter<CharSequence> protocolAdapter = ArrayAdapter.createFromResource(this, R.array.protocol_choice, R.layout.custom_spinner_item);
        protocolAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);

        // read choices for tuner prio 1 spinner from array resource to list
        ArrayAdapter<CharSequence> tunerPrio1Adapter = ArrayAdapter.createFromResource(this, R.array.tuner_prio_choice, R.layout.custom_spinner_item);
        tunerPrio1Adapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);

        // read choices for tuner prio 2 spinner from array resource to list
        ArrayAdapter<CharSequence> tunerPrio2Adapter = ArrayAdapter.createFromResource(this, R.array.tuner_prio_choice, R.layout.custom_spinner_item);
        tunerPrio2Adapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);

        // read choices for tuner prio 3 spinner from array resource to list
        ArrayAdapter<CharSequence> tunerPrio3Adapter = ArrayAdapter.createFromResource(this, R.array.tuner_prio_choice, R.layout.custom_spinner_item);
        tunerPrio3Adapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);

        // read choices for tuner prio 4 spinner from array resource to list
        ArrayAdapter<CharSequence> tunerPrio4Adapter = ArrayAdapter.createFromResource(this, R.array.tuner_prio_choice, R.layout.custom_spinner_item);
        tunerPrio4Adapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);

        // read choices for command method spinner from array resource to list
        ArrayAdapter<CharSequence> commandMethodAdapter = ArrayAdapter.createFromResource(this, R.array.command_methods, R.layout.custom_spinner_item);
        commandMethodAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);

        // apply data to spinners
        themeSpinner.setAdapter(themeAdapter);
        protocolSpinner.setAdapter(protocolAdapter);
        tunerPrio1Spinner.setAdapter(tunerPrio1Adapter);
        tunerPrio2Spinner.setAdapter(tunerPrio2Adapter);
        tunerPrio3Spinner.setAdapter(tunerPrio3Adapter);
        tunerPrio4Spinner.setAdapter(tunerPrio4Adapter);
        commandMethodSpinner.setAdapter(commandMethodAdapter);
        // Called after every adapter is set, so the stored positions select items that exist.
        populateFields();
        // Each listener receives this activity to act on its fields and helpers.
        loadProfileButton.setOnClickListener(new ConnProfileListClickListener(this));
        saveProfileButton.setOnClickListener(new ConnProfileNameDialogListener(this));
        renameProfileButton.setOnClickListener(new ConnProfileRenameListClickListener(this));
        deleteProfileButton.setOnClickListener(new ConnProfileDeleteListClickListener(this));
        restartGuiButton.setOnClickListener(new RestartEnigmaListener(this));
        rebootButton.setOnClickListener(new RebootListener(this));
        standbyButton.setOnClickListener(new StandbyListener(this));
        deepStandbyButton.setOnClickListener(new ShutdownClickListener(this));

        // Theme speichern, um Änderungen am Theme festzustellen
        originalTheme = preferences.getInt("theme", 0);
    }
}
