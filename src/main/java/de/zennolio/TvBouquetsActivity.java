/*
 * Shows the services of one bouquet. onCreate reads the bouquet reference and title from AppUtils,
 * shows the progress bar and requests /web/getservices for that reference with a BouquetsCallback.
 * showServices turns the XML text into parallel lists of references and names, fills the list view
 * and hides the progress bar.
 */
package de.zennolio;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.zennolio.adapter.BouquetListAdapter;
import de.zennolio.util.AppUtils;
import com.loopj.android.http.AsyncHttpClient;

import java.util.ArrayList;
import java.util.List;

public class TvBouquetsActivity extends BaseActivity {
    static final String logTag = TvBouquetsActivity.class.getName();

    private TextView titleView;
    ListView listView;
    ProgressBar progressBar;
    List serviceNames;
    List serviceReferences;
    private AsyncHttpClient requester;
    private String bouquetRef;
    private String bouquetTitle;

    // Parses the service list XML and shows the service names
    static void showServices(TvBouquetsActivity activity, String xmlString) {
        // Both lists are replaced on each call, so index i of serviceNames always matches index i
        // of serviceReferences.
        activity.serviceReferences = new ArrayList<>();
        activity.serviceNames = new ArrayList<>();

        // Without any closing service tag, both lists stay empty, but the adapter is still set and
        // the progress bar is hidden.
        if (xmlString.contains("</e2service>")) {
            // Splitting between a closing tag and the next opening tag yields one chunk per
            // service. The first and last chunks keep the surrounding markup, which indexOf skips
            // past.
            for (String service : xmlString.split("</e2service>\\s*<e2service>")) {
                // 20 is the length of "<e2servicereference>" and 15 that of "<e2servicename>", so
                // each substring starts just after its opening tag.
                String serviceReference = service.substring(service.indexOf("<e2servicereference>") + 20, service.indexOf("</e2servicereference>"));
                String serviceName = AppUtils.unescapeXml(service.substring(service.indexOf("<e2servicename>") + 15, service.indexOf("</e2servicename>")));

                activity.serviceReferences.add(serviceReference);
                activity.serviceNames.add(serviceName);
            }
        }

        BouquetListAdapter adapter = new BouquetListAdapter(activity, activity.serviceNames);
        activity.listView.setAdapter(adapter);
        activity.listView.setOnItemClickListener(new BouquetItemClickListener(activity));
        activity.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.listview);

        requester = AppUtils.createHttpClient(this);

        titleView = (TextView) findViewById(R.id.textViewTitle);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        listView = (ListView) findViewById(R.id.listView);
        bouquetRef = AppUtils.getServiceRef();
        bouquetTitle = AppUtils.getServiceName();

        titleView.setText(bouquetTitle);

        progressBar.setVisibility(View.VISIBLE);

        // The reference is URL-encoded because it is passed as the sRef query parameter.
        requester.get(this, AppUtils.getBaseUrl(this) + "/web/getservices?sRef=" + AppUtils.urlEncode(bouquetRef), new BouquetsCallback(this));
    }
}
