package ch.ethz.ssh2;

import java.io.InputStream;

/**
 * Stand-in for the stream gobbler of an SSH-2 client library, handing on to Ganymed's
 * StreamGobbler.
 */
public class j extends StreamGobbler {

	public j(InputStream stream) {
		super(stream);
	}
}
