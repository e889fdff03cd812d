/*
 * Resolves the host of the app's base URL in the background and keeps its name and IP address in
 * static fields that the getters expose after the task finishes. Any failure blanks both fields,
 * and onPostExecute then reports an error.
 */
package de.zennolio.download;

import android.content.Context;
import android.os.AsyncTask;

import de.zennolio.util.AppUtils;

import java.net.InetAddress;

public class NetworkInfoTask extends AsyncTask {
	private static final String TAG = NetworkInfoTask.class.getName();
	
    private Context context;
    /**
     * Static, so the last result is shared by all instances and stays empty until a lookup
     * succeeds.
     */
    private static String ipAddress = "";
    private static String hostname = "";

    public NetworkInfoTask(Context context) {
        this.context = context;
    }
    
    public static String getHostname() {
    	return hostname;
    }
    
    public static String getIpAddress() {
    	return ipAddress;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Object doInBackground(Object... params) {
    	return fetchHostInfo();
    }

    private Void fetchHostInfo() {
        try {
            hostname = AppUtils.getBaseUrl(context).replace("http://", "").replace("https://", "");
            hostname = hostname.substring(0, hostname.indexOf(":"));
            ipAddress = InetAddress.getByName(hostname).getHostAddress();
        } catch (Exception e) {
        	hostname = "";
        	ipAddress = "";
        }
		return null;
    }

    @Override
    protected void onPostExecute(final Object void0) {
        if ("".equals(ipAddress)) {
            AppUtils.handleError(context, null, null, true);
        }
    }
}
