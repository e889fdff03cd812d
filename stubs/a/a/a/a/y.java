package a.a.a.a;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * Stand-in for the text response handler of an asynchronous HTTP client library, handing on to
 * loopj's TextHttpResponseHandler: a(body) on success, a(body, error) on failure.
 */
public abstract class y extends TextHttpResponseHandler {

	public abstract void a(String body);

	public abstract void a(String body, Throwable error);

	@Override
	public void onSuccess(int statusCode, Header[] headers, String body) {
		a(body);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String body, Throwable error) {
		a(body, error);
	}
}
