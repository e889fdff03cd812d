package ch.ethz.ssh2;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the session of an SSH-2 client library, handing on to Ganymed's Session. Its caller
 * works on the fields: a the manager (b starts a command, a closes the channel or drops an X11
 * cookie), b the channel (c stdout, d stderr), e execution started, f closed, g the X11 cookie.
 */
public class i {

	public final Manager a = new Manager();
	public final Channel b;
	public boolean e;
	public boolean f;
	public String g;

	private final Session session;

	i(Session session) {
		this.session = session;
		b = new Channel(session.getStdout(), session.getStderr());
	}

	public final class Manager {
		public void b(Channel channel, String command) throws IOException {
			session.execCommand(command);
		}

		public void a(Channel channel, String reason) throws IOException {
			session.close();
		}

		public void a(String cookie) {
			// no X11 forwarding is requested, so there is no cookie to drop
		}
	}

	public static final class Channel {
		public final InputStream c;
		public final InputStream d;

		Channel(InputStream stdout, InputStream stderr) {
			c = stdout;
			d = stderr;
		}
	}
}
