package a.a.a.a;

import com.loopj.android.http.RequestHandle;

/**
 * Stand-in for a sent request of an asynchronous HTTP client library, handing on to loopj's
 * RequestHandle: a(mayInterrupt) cancels it.
 */
public class s {

	private final RequestHandle handle;

	s(RequestHandle handle) {
		this.handle = handle;
	}

	public boolean a(boolean mayInterrupt) {
		return handle.cancel(mayInterrupt);
	}
}
