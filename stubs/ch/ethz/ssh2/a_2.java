package ch.ethz.ssh2;

import java.io.IOException;

/**
 * Stand-in for the connection of an SSH-2 client library, handing on to Ganymed's Connection:
 * b() connects, a(user, password) authenticates, c() opens a session, a() closes.
 */
public class a_2 {

	private final Connection connection;

	public a_2(String host, int port) {
		connection = new Connection(host, port);
	}

	public void b() throws IOException {
		connection.connect();
	}

	public boolean a(String user, String password) throws IOException {
		return connection.authenticateWithPassword(user, password);
	}

	public i c() throws IOException {
		return new i(connection.openSession());
	}

	public void a() {
		connection.close();
	}
}
