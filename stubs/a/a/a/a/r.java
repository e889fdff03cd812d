package a.a.a.a;

import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

import cz.msebera.android.httpclient.Header;

/**
 * Stand-in for the file response handler of an asynchronous HTTP client library, handing on to
 * loopj's FileAsyncHttpResponseHandler: a(status, error) on failure, a(written, total) for
 * progress, h() on success.
 */
public abstract class r extends FileAsyncHttpResponseHandler {

	public r(File file) {
		super(file);
	}

	public abstract void a(int statusCode, Throwable error);

	public abstract void a(long written, long total);

	public abstract void h();

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable error, File file) {
		a(statusCode, error);
	}

	@Override
	public void onProgress(long written, long total) {
		a(written, total);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, File file) {
		h();
	}
}
