/*
 * Runs one shell command on a remote host over SSH with password login in the background, behind a
 * cancellable spinner, and reports the outcome on the UI thread. runCommand returns either the
 * combined stdout and stderr text or one of two localized error strings. onPostExecute tells these
 * apart by comparing against the same strings: an empty result becomes a command-sent toast, an
 * error string a message dialog, and any other output a toast.
 */
package de.zennolio.download;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import ch.ethz.ssh2.Connection;
import ch.ethz.ssh2.Session;
import ch.ethz.ssh2.StreamGobbler;

import de.zennolio.R;
import de.zennolio.util.MessageHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SshCommandTask extends AsyncTask {
	private static final String TAG = SshCommandTask.class.getName();
	
    private Context context;
    private ProgressDialog progressDialog;
    private String host;
    private String user;
    private String password;
    private int port;
    private String command;

    public SshCommandTask(Context context, String host, String user, String password, int port, String command) {
        this.context = context;
        this.host = host;
        this.user = user;
        this.password = password;
        this.port = port;
        this.command = command;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = ProgressDialog.show(context, null, context.getText(R.string.please_wait));
        progressDialog.setCancelable(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    @Override
    protected Object doInBackground(Object... params) {
    	return runCommand();
    }

	/**
	 * An empty password skips connecting and returns the matching localized message instead.
	 */
	private String runCommand() {
		String result;

		if ("".equals(password)) {
			result = (String) context.getText(R.string.ssh_not_possible_without_password);
		}
		else {
			Connection conn = null;
			try {
				/* Create a connection instance */
				conn = new Connection(host, port);
	            // Now connect
	            conn.connect();
	            // Authenticate
	            boolean isAuthenticated = conn.authenticateWithPassword(user, password);
	            // A false result becomes an exception so the catch block treats it like any other
	            // connection error.
	            if (isAuthenticated == false)
	                throw new IOException("Authentication failed.");

				/* Create a session */
				Session sess = conn.openSession();

				/* We can now execute a command on the remote machine,
				 * similar to system(3).
				 */
				sess.execCommand(command);

				/* Instead of directly dealing with the stdout of the remote command, we
				 * use an InputStreamReader instead. Thus, we have a automatic
				 * decoding from the bytes that the remote command returns into a String.
				 */
		    	StringBuilder output = new StringBuilder();
		        // Stdout is read to its end before stderr, and every line gets a newline, so the
		        // result is stdout then stderr, e.g. "ok\nwarn\n".
		        InputStream stdout = new StreamGobbler(sess.getStdout());
		        BufferedReader br = new BufferedReader(new InputStreamReader(stdout));

		        while (true) {
		        	String line = br.readLine();
		        	if (line == null)
		        		break;
		        	output.append(line + "\n");
		        }
		        br.close();
		        
		        InputStream stderr = new StreamGobbler(sess.getStderr());
		        BufferedReader brErr = new BufferedReader(new InputStreamReader(stderr));
		        while (true) {
		        	String line = brErr.readLine();
		        	if (line == null)
		        		break;
		        	output.append(line + "\n");
		        }
		        brErr.close();

				/* Close the session */
				sess.close();

				/* Close the connection */
				conn.close();

				// A command with no output gives an empty string, which onPostExecute reports as
				// sent.
				result = output.toString();
			}
			catch (Exception e) {
				// Any failure, authentication included, yields the fixed error text that
				// onPostExecute recognizes.
				result = (String) context.getText(R.string.command_send_error);
				/* Closing the connection also closes its session */
				if (conn != null)
					conn.close();
			}
		}

		return result;
	}

    @Override
    protected void onPostExecute(final Object result) {
    	String resultString = (String) result;

    	// Only a live Activity gets the dialog dismissed and the result shown; otherwise the
    	// result is dropped.
    	if (context != null && context instanceof Activity && ! ((Activity) context).isFinishing()) {
    		progressDialog.dismiss();

	    	if (resultString == null || "".equals(resultString)) {
	    		Toast.makeText(context, context.getText(R.string.command_sent), Toast.LENGTH_LONG).show();
	    	}
	    	else if (((String) context.getText(R.string.command_send_error)).equals(resultString)
	    	 || ((String) context.getText(R.string.ssh_not_possible_without_password)).equals(resultString)) {
	    		// Errors are matched by text, so output equal to either error string is also shown
	    		// as a message.
	    		MessageHelper.showMessage(context, resultString);
	    	}
	    	else {
	    		Toast.makeText(context, resultString, Toast.LENGTH_LONG).show();
	    	}
    	}
    }
}
