/*
 * Reports the result of a power-state command sent while a progress dialog shows. For command "0",
 * a success answer is read for its e2instandby value, and a toast tells the resulting state. Other
 * commands, and answers without both e2instandby tags, show a command-sent toast. On failure, a
 * command other than "0" whose request took 25 seconds or more still counts as sent; every other
 * failure goes to AppUtils.handleError.
 */
package de.zennolio;

import android.app.ProgressDialog;
import android.widget.Toast;

import java.util.Locale;

import com.loopj.android.http.TextHttpResponseHandler;
import cz.msebera.android.httpclient.Header;
import de.zennolio.util.AppUtils;

final class StandbyCallback extends TextHttpResponseHandler {

    final SettingsActivity activity;
    private final ProgressDialog progressDialog;
    /**
     * Compared with System.currentTimeMillis() in onFailure, so it must come from that same clock,
     * in milliseconds.
     */
    private final long startTime;
    private final String command;

    StandbyCallback(SettingsActivity activity, ProgressDialog progressDialog, long startTime, String command) {
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.startTime = startTime;
        this.command = command;
    }


    @Override
    public final void onSuccess(int statusCode, Header[] headers, String pResponse) {
        // When the activity is finishing, the dialog is not dismissed here and no toast is shown.
        if (!activity.isFinishing()) {
            progressDialog.dismiss();
            // A toggle whose answer lacks the state is reported as sent.
            if ("0".equals(command) && pResponse.contains("<e2instandby>") && pResponse.contains("</e2instandby>")) {
                // The offset 13 is the length of the e2instandby opening tag. Example:
                // "<e2instandby>true </e2instandby>" gives "true".
                final String answer = pResponse.substring(pResponse.indexOf("<e2instandby>") + 13, pResponse.indexOf("</e2instandby>")).toLowerCase(Locale.getDefault()).trim();
                // Parsed "true" shows the standby_false text; any other value, such as "false" or
                // an empty string, shows standby_true.
                if ("true".equals(answer)) {
                    final Toast toast = Toast.makeText(activity, activity.getText(R.string.standby_false), Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    final Toast toast = Toast.makeText(activity, activity.getText(R.string.standby_true),
                            Toast.LENGTH_LONG);
                    toast.show();
                }
            } else {
                final Toast toast = Toast.makeText(activity, activity.getText(R.string.command_sent), Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, String pResponse, Throwable pError) {
        progressDialog.dismiss();
        // Example: with startTime 1000 and a failure at 27000, diff is 26000, so a command other
        // than "0" is reported as sent; a failure after only 10000 ms goes to handleError.
        final long diff = System.currentTimeMillis() - startTime;
        // Command "0" never takes this branch, so its failures always go to handleError.
        if (!"0".equals(command) && diff >= 25000) {
            final Toast toast = Toast.makeText(activity, activity.getText(R.string.command_sent), Toast.LENGTH_LONG);
            toast.show();
        } else {
            AppUtils.handleError(activity, pError, pResponse, false);
        }
    }
}
