package a.a.a.a;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the client of an asynchronous HTTP client library, handing on to the loopj
 * AsyncHttpClient: a(url, handler) sends a GET, a(context) cancels the requests sent through this
 * client.
 */
public class a_2 extends AsyncHttpClient {

	private final List<RequestHandle> requests = new ArrayList<RequestHandle>();

	public a_2() {
		// The callers encode their query values; loopj's own encoding would decode them first, and
		// an encoded "&" in a value would split the query.
		setURLEncodingEnabled(false);
	}

	public s a(String url, ResponseHandlerInterface handler) {
		RequestHandle handle = get(url, handler);
		synchronized (requests) {
			requests.add(handle);
		}
		return new s(handle);
	}

	public void a(Context context) {
		synchronized (requests) {
			for (RequestHandle handle : requests) {
				handle.cancel(true);
			}
			requests.clear();
		}
	}
}
