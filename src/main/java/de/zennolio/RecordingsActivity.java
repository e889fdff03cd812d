/*
 * Loads the receiver's movie list over HTTP, parses it into nine parallel lists held in fields,
 * and shows them in the list view through a RecordingListAdapter. onCreate binds the views and the
 * HTTP client, starts a NetworkInfoTask, then calls loadMovieList; that request is answered
 * through a RecordingsCallback. The static helpers take the activity as their first argument and
 * act on its fields: parseRecordings rebuilds the lists, showRecordingOptions opens the per-entry
 * menu, and downloadRecording and startTranscoding act on a chosen file. Index i of every list
 * describes the same entry, so all inserts must happen at the same index in all nine lists.
 */
package de.zennolio;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.loopj.android.http.AsyncHttpClient;
import de.zennolio.adapter.RecordingListAdapter;
import de.zennolio.download.Downloader;
import de.zennolio.download.NetworkInfoTask;
import de.zennolio.util.AppUtils;
import de.zennolio.util.DialogUtils;

public class RecordingsActivity extends BaseActivity
{
    static final String TAG = RecordingsActivity.class.getName();

    /**
     * At most one Downloader is kept here; downloadRecording stops the previous one before it
     * replaces it.
     */
    Downloader downloadTask;

    /**
     * Parallel lists share one index per entry; parseRecordings replaces them all with new lists
     * on each call, and the adapter receives seven of them (not serviceReferences or fileSizes).
     */
    List eventDescriptions;
    List eventDescriptionsExtended;
    List eventLengths;
    List<String> eventTitles;
    List serviceNames;
    List<String> serviceReferences;
    List eventTimes;
    List watchedFlags;
    List fileSizes;

    private AsyncHttpClient httpClient;

    ListView listView;
    ProgressBar progressBar;

    private TextView titleView;

    /**
     * Parses the movie list XML of the receiver and fills the list view.
     * Recordings (1:0:...) are appended, streams (4097:0:...) are sorted in by time.
     */
    static void parseRecordings(RecordingsActivity activity, String xml)
    {
        String tag = TAG;
        String message = "xmlString: " + xml;

        // New lists are created on every call, so the adapter built earlier keeps the old lists
        // until it is replaced further down.
        activity.serviceReferences = new ArrayList<>();
        activity.serviceNames = new ArrayList<>();
        activity.eventTitles = new ArrayList<>();
        activity.eventDescriptions = new ArrayList<>();
        activity.eventDescriptionsExtended = new ArrayList<>();
        activity.eventTimes = new ArrayList<>();
        activity.eventLengths = new ArrayList<>();
        activity.fileSizes = new ArrayList<>();
        activity.watchedFlags = new ArrayList<>();

        // Without any closing movie tag no entry is added and the list view is bound to empty
        // lists.
        if (xml.contains("</e2movie>"))
        {
            // Splitting on a closing tag followed by an opening tag yields one piece per movie;
            // the first and last pieces keep the surrounding XML, but indexOf still finds the
            // movie tags inside them.
            for (String movie : xml.split("</e2movie>\\s*<e2movie>"))
            {
                // Each offset added to indexOf is the length of the opening tag (20 here, 9 for
                // title, 15 for description and so on), so the substring starts right after the
                // tag. Every tag read for an entry must be present, since a -1 from indexOf makes
                // substring throw.
                String serviceReference = AppUtils.unescapeXml(movie.substring(movie.indexOf("<e2servicereference>") + 20, movie.indexOf("</e2servicereference>")));

                // Entries whose reference starts with neither prefix are skipped entirely.
                if (serviceReference.startsWith("1:0:0:0:0:0:0:0:0:0:") || serviceReference.startsWith("4097:0:0:0:0:0:0:0:0:0:"))
                {
                    String title = AppUtils.unescapeXml(movie.substring(movie.indexOf("<e2title>") + 9, movie.indexOf("</e2title>")));
                    String description = AppUtils.unescapeXml(movie.substring(movie.indexOf("<e2description>") + 15, movie.indexOf("</e2description>")));
                    String descriptionExtended = AppUtils.unescapeXml(movie.substring(movie.indexOf("<e2descriptionextended>") + 23, movie.indexOf("</e2descriptionextended>")));
                    String time = movie.substring(movie.indexOf("<e2time>") + 8, movie.indexOf("</e2time>"));
                    String length = movie.substring(movie.indexOf("<e2length>") + 10, movie.indexOf("</e2length>"));
                    // Kept as text here and parsed with Long.parseLong when stored, so a
                    // non-numeric size throws NumberFormatException.
                    String fileSize = movie.substring(movie.indexOf("<e2filesize>") + 12, movie.indexOf("</e2filesize>"));

                    // Entries with the 1: prefix are appended in the order the server sent them.
                    if (serviceReference.startsWith("1:0:0:0:0:0:0:0:0:0:"))
                    {
                        String serviceName = AppUtils.unescapeXml(movie.substring(movie.indexOf("<e2servicename>") + 15, movie.indexOf("</e2servicename>")));
                        activity.serviceReferences.add(serviceReference);
                        activity.serviceNames.add(serviceName);
                        activity.eventTitles.add(title);
                        activity.eventDescriptions.add(description);
                        activity.eventDescriptionsExtended.add(descriptionExtended);
                        activity.eventTimes.add(time);
                        activity.eventLengths.add(length);
                        activity.fileSizes.add(Long.parseLong(fileSize));
                        activity.watchedFlags.add(false);
                    }
                    else if (serviceReference.startsWith("4097:0:0:0:0:0:0:0:0:0:"))
                    {
                        // The displayed name comes from the filename, taking the text between the
                        // first and second " - ": "A - Chan - Show" gives "Chan", "A - Chan" gives
                        // "Chan", and a name without " - " is used whole.
                        String serviceName = AppUtils.unescapeXml(movie.substring(movie.indexOf("<e2filename>") + 12, movie.indexOf("</e2filename>")));

                        if (serviceName.contains(" - "))
                        {
                            serviceName = serviceName.substring(serviceName.indexOf(" - ") + 3);

                            if (serviceName.contains(" - "))
                            {
                                serviceName = serviceName.substring(0, serviceName.indexOf(" - "));
                            }
                        }

                        // The 3 skips the " - " after the service name, so "X - Chan - Show"
                        // becomes "Show". A title without " - " after the name is kept whole.
                        if (title.contains(serviceName + " - "))
                        {
                            title = title.substring(title.indexOf(serviceName) + serviceName.length() + 3);
                        }

                        // Only the title shown in the list has ".stream" removed; the title passed
                        // on elsewhere is not changed here.
                        String cleanTitle = title.replace(".stream", "");

                        // start time in the reference, length from start to end
                        if (serviceReference.matches("^.+?(\\d{8} \\d{4}).+$"))
                        {
                            String startDate = serviceReference.replaceFirst("^.+?(\\d{8} \\d{4}).+$", "$1");
                            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HHmm");

                            try
                            {
                                // Parsed to milliseconds and divided by 1000 so it compares with
                                // the e2time value in seconds.
                                long start = format.parse(startDate).getTime() / 1000L;
                                long end = Long.parseLong(time);

                                if (end > start)
                                {
                                    time = Long.toString(start);
                                    long duration = end - start;
                                    long minutes = duration / 60L;
                                    long seconds = duration % 60L;
                                    String secondsText = Long.toString(seconds);

                                    if (seconds < 10L)
                                    {
                                        secondsText = "0" + secondsText;
                                    }

                                    length = minutes + ":" + secondsText;
                                }
                            }
                            catch (ParseException e)
                            {
                                // On a parse failure time and length keep their server values.
                                String errorTag = TAG;
                            }
                        }

                        // position after all entries that are newer, by the time that is stored
                        long recordingTime = Long.parseLong(time);
                        Iterator iterator = activity.eventTimes.iterator();
                        int index = 0;

                        while (iterator.hasNext() && Long.parseLong((String) iterator.next()) > recordingTime)
                        {
                            index++;
                        }

                        // The same index is used in all nine lists to keep them aligned.
                        activity.serviceReferences.add(index, serviceReference);
                        activity.serviceNames.add(index, serviceName);
                        activity.eventTitles.add(index, cleanTitle);
                        activity.eventDescriptions.add(index, description);
                        activity.eventDescriptionsExtended.add(index, descriptionExtended);
                        activity.eventTimes.add(index, time);
                        activity.eventLengths.add(index, length);
                        activity.fileSizes.add(index, Long.parseLong(fileSize));
                        activity.watchedFlags.add(index, false);
                    }
                }
            }
        }

        String referencesMessage = "serviceReferences: " + activity.serviceReferences;
        String namesMessage = "serviceNames: " + activity.serviceNames;
        String titlesMessage = "eventTitles: " + activity.eventTitles;
        String descriptionsMessage = "eventDescriptions: " + activity.eventDescriptions;
        String descriptionsExtMessage = "eventDescriptionsExts: " + activity.eventDescriptionsExtended;
        String timesMessage = "eventTimes: " + activity.eventTimes;
        String lengthsMessage = "eventLengths: " + activity.eventLengths;

        // keep scroll position
        int firstVisiblePosition = activity.listView.getFirstVisiblePosition();
        View firstChild = activity.listView.getChildAt(0);
        // Pixel offset of the first visible row; 0 when no row is laid out.
        int top = firstChild == null ? 0 : firstChild.getTop();

        RecordingListAdapter adapter = new RecordingListAdapter(activity, activity.serviceNames, activity.eventTitles, activity.eventDescriptions,
                activity.eventDescriptionsExtended, activity.eventTimes, activity.eventLengths, activity.watchedFlags);
        activity.listView.setAdapter(adapter);
        activity.listView.setOnItemClickListener(new RecordingsItemClickListener(activity));
        activity.listView.setOnItemLongClickListener(new RecordingsItemLongClickListener(activity));

        // If the old first position is still before the last row it is restored with its offset;
        // otherwise the list jumps to the last row, e.g. old position 10 with 5 rows selects row
        // 4.
        if (firstVisiblePosition < activity.listView.getCount() - 1)
        {
            activity.listView.setSelectionFromTop(firstVisiblePosition, top);
        }
        else
        {
            activity.listView.setSelectionFromTop(activity.listView.getCount() - 1, 0);
        }

        // Hides the progress bar that loadMovieList may have shown.
        activity.progressBar.setVisibility(View.GONE);
    }

    /**
     * Shows the options for a recording.
     */
    static void showRecordingOptions(RecordingsActivity activity, String reference, String title, View view, int position)
    {
        // Positions are download 0, download and play 1, stream 2, full description 3 and delete
        // 4.
        List options = new ArrayList<>();
        options.add((String) activity.getText(R.string.download));
        options.add((String) activity.getText(R.string.download_and_play));
        options.add((String) activity.getText(R.string.stream));
        options.add((String) activity.getText(R.string.show_full_description));
        options.add((String) activity.getText(R.string.delete));
        // The order here fixes the item positions that RecordingsDialogClickListener receives.
        CharSequence[] items = (CharSequence[]) options.toArray(new CharSequence[options.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The dialog listener receives the reference, the row view, its position and the title of
        // the chosen entry.
        builder.setTitle(title).setItems(items, new RecordingsDialogClickListener(activity, reference, view, position, title));
        builder.create();
        // show() builds and displays the dialog; the returned dialog is then styled from the
        // preferences.
        DialogUtils.styleDialog(activity, activity.preferences, builder.show());
    }

    /**
     * Downloads a recording, optionally playing it afterwards.
     */
    static void downloadRecording(RecordingsActivity activity, String file, boolean play)
    {
        String tag = TAG;
        String fileMessage = "file: " + file;
        String playMessage = "play: " + play;

        // The file path is URL-encoded into the download query, then every occurrence of the
        // hostname from NetworkInfoTask is replaced by its IP address.
        String url = (AppUtils.getBaseUrl(activity) + "/file?action=download&file=" + AppUtils.urlEncode(file))
                .replace(NetworkInfoTask.getHostname(), NetworkInfoTask.getIpAddress());
        String urlMessage = "url: " + url;

        if (activity.downloadTask != null)
        {
            activity.downloadTask.stop(false);
        }

        // The new task is stored before start so a later call can stop it.
        activity.downloadTask = new Downloader(activity, activity.preferences, url, file, false, play);
        activity.downloadTask.start();
    }

    /**
     * Opens the transcoding screen for a recording.
     */
    static void startTranscoding(RecordingsActivity activity, String file)
    {
        String tag = TAG;
        String fileMessage = "file: " + file;

        // The stream service is set in AppUtils before TranscodingActivity starts, so the new
        // screen finds it there.
        AppUtils.setStreamService("file?file=" + file);
        activity.startActivity(new Intent(activity, TranscodingActivity.class));
    }

    public final void loadMovieList()
    {
        String tag = TAG;

        // The progress bar is shown only when no row is laid out, so refreshing a filled list
        // keeps it hidden.
        if (listView.getChildAt(0) == null)
        {
            progressBar.setVisibility(View.VISIBLE);
        }

        // The request runs asynchronously; the result arrives in RecordingsCallback, not in this
        // method.
        httpClient.get(this, AppUtils.getBaseUrl(this) + "/web/movielist", new RecordingsCallback(this));
    }

    /**
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        String tag = TAG;

        // The layout must be set before findViewById can find the views.
        setContentView(R.layout.listview);

        httpClient = AppUtils.getHttpClient(this);
        titleView = (TextView) findViewById(R.id.textViewTitle);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        listView = (ListView) findViewById(R.id.listView);
        titleView.setText(R.string.recordings);

        // Runs in the background; its static getHostname and getIpAddress are read later by
        // downloadRecording.
        AppUtils.execute(new NetworkInfoTask(this), new Void[0]);

        // Must come after the fields above are set, since loadMovieList uses listView, progressBar
        // and httpClient.
        loadMovieList();
    }
}
