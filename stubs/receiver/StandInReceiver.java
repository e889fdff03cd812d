/*
 * Answers the app's web and SSH requests from data read once at construction, under one lock on
 * this object, so power commands and timers only change in-memory flags, counters and lists.
 */
package receiver;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.sshd.common.NamedFactory;
import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.kex.BuiltinDHFactories;
import org.apache.sshd.common.signature.BuiltinSignatures;
import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.ServerBuilder;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the satellite receiver that the app remote-controls; the device itself can't be had
 * here. It serves the receiver's web interface over HTTP with basic auth, and runs the app's power
 * commands over SSH (password login, no real shell), on 127.0.0.1 only. Bouquets, services and
 * programmes come from receiver.txt beside this file; zap, audio track, timers, recordings, files
 * and the power state are its own state, and every answer is computed from that state and the
 * request. Live streams on the streaming port are not served: the app only hands their URLs to a
 * player.
 *
 * Start: StandInReceiver HTTP_PORT SSH_PORT USER PASSWORD MEDIA_FOLDER (port 0 takes a free one).
 */
public final class StandInReceiver {

	static final String TV_QUERY = "1:7:1:0:0:0:0:0:0:0:FROM BOUQUET \"bouquets.tv\" ORDER BY bouquet";
	static final String RADIO_QUERY = "1:7:2:0:0:0:0:0:0:0:FROM BOUQUET \"bouquets.radio\" ORDER BY bouquet";

	/** A bouquet, a service or an alternatives group; groups and bouquets hold services. */
	static final class Service {
		String reference;
		String name;
		String type;
		boolean playable = true;
		List<String> audioTracks = new ArrayList<>();
		List<Service> services = new ArrayList<>();
		List<String[]> programme = new ArrayList<>();
	}

	static final class Timer {
		String reference;
		String serviceName;
		String name;
		long begin;
		long end;
	}

	private final String user;
	private final String password;
	private final File media;
	private final List<Service> bouquets = new ArrayList<>();
	private final Map<String, Service> servicesByReference = new HashMap<>();
	private final List<Timer> timers = new ArrayList<>();
	private HttpServer http;
	private SshServer ssh;

	private String currentService = "";
	private boolean inStandby;
	private boolean inDeepStandby;
	private int reboots;
	private int guiRestarts;

	public StandInReceiver(String user, String password, File media) throws IOException {
		this.user = user;
		this.password = password;
		this.media = media.getCanonicalFile();
		readData();
	}

	public static void main(String[] args) throws IOException {
		StandInReceiver receiver = new StandInReceiver(args[2], args[3], new File(args[4]));
		receiver.start(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
		System.out.println("Stand-in receiver: HTTP on 127.0.0.1:" + receiver.getHttpPort() + ", SSH on 127.0.0.1:"
				+ receiver.getSshPort() + ", media in " + receiver.media);
	}

	public void start(int httpPort, int sshPort) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
		http.createContext("/", this::handle).setAuthenticator(new BasicAuthenticator("receiver") {
			@Override
			public boolean checkCredentials(String u, String p) {
				return user.equals(u) && password.equals(p);
			}
		});
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();

		ssh = SshServer.setUpDefaultServer();
		ssh.setHost("127.0.0.1");
		ssh.setPort(sshPort);
		SimpleGeneratorHostKeyProvider hostKey = new SimpleGeneratorHostKeyProvider();
		hostKey.setAlgorithm(KeyUtils.RSA_ALGORITHM);
		ssh.setKeyPairProvider(hostKey);
		ssh.setKeyExchangeFactories(NamedFactory.setUpTransformedFactories(false,
				Arrays.asList(BuiltinDHFactories.dhgex256, BuiltinDHFactories.dhgex, BuiltinDHFactories.dhg14), ServerBuilder.DH2KEX));
		ssh.setSignatureFactories(Arrays.asList(BuiltinSignatures.rsa));
		ssh.setPasswordAuthenticator((u, p, session) -> user.equals(u) && password.equals(p));
		ssh.setCommandFactory((channel, command) -> new ShellCommand(command));
		ssh.start();
	}

	public void stop() throws IOException {
		http.stop(0);
		ssh.stop(true);
	}

	public int getHttpPort() {
		return http.getAddress().getPort();
	}

	public int getSshPort() {
		return ssh.getPort();
	}

	public synchronized String getCurrentService() {
		return currentService;
	}

	public synchronized boolean isInStandby() {
		return inStandby;
	}

	public synchronized boolean isInDeepStandby() {
		return inDeepStandby;
	}

	public synchronized int getReboots() {
		return reboots;
	}

	public synchronized int getGuiRestarts() {
		return guiRestarts;
	}

	public synchronized int getTimerCount() {
		return timers.size();
	}

	private void readData() throws IOException {
		InputStream in = StandInReceiver.class.getResourceAsStream("receiver.txt");
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		Service bouquet = null;
		Service service = null;
		Service last = null;
		for (String line; (line = reader.readLine()) != null;) {
			if (line.startsWith("#") || line.isEmpty()) {
				continue;
			}
			String[] fields = line.split("\\|", -1);
			if ("event".equals(fields[0])) {
				last.programme.add(new String[] { fields[1], fields[2], fields[3] });
				continue;
			}
			Service entry = new Service();
			if ("bouquet".equals(fields[0])) {
				entry.type = fields[1];
				entry.reference = fields[2];
				entry.name = fields[3];
				bouquets.add(entry);
				bouquet = entry;
			} else {
				entry.reference = fields[1];
				entry.name = fields[2];
				entry.playable = !"notplayable".equals(fields[3]);
				if (fields[3].startsWith("audio=")) {
					entry.audioTracks.addAll(Arrays.asList(fields[3].substring(6).split(",")));
				}
				("member".equals(fields[0]) ? service : bouquet).services.add(entry);
				if ("service".equals(fields[0])) {
					service = entry;
				}
				servicesByReference.putIfAbsent(entry.reference, entry);
			}
			last = entry;
		}
	}

	// ---- HTTP ----

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
			String host = exchange.getRequestHeaders().getFirst("Host");
			host = host == null ? "127.0.0.1" : host.replaceFirst(":\\d+$", "");
			if ("/file".equals(path)) {
				sendFile(exchange, query.get("file"));
				return;
			}
			String body;
			synchronized (this) {
				body = answer(path, query, host);
			}
			if (body == null) {
				send(exchange, 404, "text/plain", "Not found: " + path);
			} else {
				send(exchange, 200, "text/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body);
			}
		} catch (RuntimeException e) {
			send(exchange, 500, "text/plain", String.valueOf(e));
		}
	}

	private String answer(String path, Map<String, String> query, String host) {
		String ref = query.getOrDefault("sRef", "");
		long now = System.currentTimeMillis() / 1000L;
		switch (path) {
		case "/web/getservices":
			return serviceList(ref, host);
		case "/web/servicelistplayable":
			return playableList(ref, host);
		case "/web/epgnownext":
			return epgNowNext(query.getOrDefault("bRef", ""), host, now);
		case "/web/epgservice":
			return epgService(ref, host, now);
		case "/web/zap":
			return zap(service(ref, host), ref);
		case "/web/getaudiotracks":
			return audioTracks();
		case "/web/selectaudiotrack":
			return selectAudioTrack(query.getOrDefault("id", ""));
		case "/web/timerlist":
			return timerList();
		case "/web/timeraddbyeventid":
			return addTimer(service(ref, host), ref, query.getOrDefault("eventid", ""), now);
		case "/web/timerdelete":
			return deleteTimer(ref, query.getOrDefault("begin", ""), query.getOrDefault("end", ""));
		case "/web/movielist":
			return movieList();
		case "/web/moviedelete":
			return deleteMovie(ref);
		case "/web/mediaplayerlist":
			return mediaPlayerList(query.getOrDefault("path", ""));
		case "/web/powerstate":
			return powerState(query.get("newstate"));
		default:
			return null;
		}
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new HashMap<>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				query.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return query;
	}

	private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String xml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String element(String name, Object value) {
		return "<" + name + ">" + xml(String.valueOf(value)) + "</" + name + ">";
	}

	private static String result(boolean state, String text) {
		return "<e2simplexmlresult>" + element("e2state", state ? "True" : "False") + element("e2statetext", text)
				+ "</e2simplexmlresult>";
	}

	private static String reference(Service service, String host) {
		return service.reference.replace("{host}", host);
	}

	/** The bouquet or group whose reference, with {host} filled in, is the given one. */
	private Service container(String ref, String host) {
		for (Service bouquet : bouquets) {
			if (bouquet.reference.equals(ref)) {
				return bouquet;
			}
			for (Service service : bouquet.services) {
				if (!service.services.isEmpty() && reference(service, host).equals(ref)) {
					return service;
				}
			}
		}
		return null;
	}

	private Service service(String ref, String host) {
		for (Service service : servicesByReference.values()) {
			if (reference(service, host).equals(ref) && !ref.startsWith("1:64:")) {
				return service;
			}
		}
		return null;
	}

	private String serviceList(String ref, String host) {
		List<Service> entries = new ArrayList<>();
		if (TV_QUERY.equals(ref) || RADIO_QUERY.equals(ref)) {
			for (Service bouquet : bouquets) {
				if (bouquet.type.equals(TV_QUERY.equals(ref) ? "tv" : "radio")) {
					entries.add(bouquet);
				}
			}
		} else {
			Service container = container(ref, host);
			if (container != null) {
				entries = container.services;
			}
		}
		StringBuilder out = new StringBuilder("<e2servicelist>\n");
		for (Service entry : entries) {
			out.append("<e2service>").append(element("e2servicereference", reference(entry, host)))
					.append(element("e2servicename", entry.name)).append("</e2service>\n");
		}
		return out.append("</e2servicelist>").toString();
	}

	private String playableList(String ref, String host) {
		Service container = container(ref, host);
		StringBuilder out = new StringBuilder("<e2servicelistplayable>\n");
		for (Service entry : container == null ? new ArrayList<Service>() : container.services) {
			out.append("<e2serviceplayable>").append(element("e2servicereference", reference(entry, host)))
					.append(element("e2servicename", entry.name))
					.append(element("e2isplayable", entry.playable ? "True" : "False")).append("</e2serviceplayable>\n");
		}
		return out.append("</e2servicelistplayable>").toString();
	}

	/**
	 * The service's programme repeated from the hour before the request on, for a day; each event
	 * is {id, start, duration, title, description}.
	 */
	private static List<Object[]> schedule(Service service, long now) {
		List<Object[]> events = new ArrayList<>();
		long start = now / 3600L * 3600L - 3600L;
		for (int i = 0; !service.programme.isEmpty() && start < now + 86400L; i++) {
			String[] event = service.programme.get(i % service.programme.size());
			long duration = Long.parseLong(event[2]) * 60L;
			// Event ids are derived from the start minute modulo 1000000, so the same time slot
			// keeps its id across requests; on a real receiver the ids come with the broadcast
			// EPG.
			events.add(new Object[] { start / 60L % 1000000L, start, duration, event[0], event[1] });
			start += duration;
		}
		return events;
	}

	private static String event(Object[] event, Service service, String host, long now) {
		return "<e2event>" + element("e2eventid", event[0]) + element("e2eventstart", event[1])
				+ element("e2eventduration", event[2]) + element("e2eventcurrenttime", now) + element("e2eventtitle", event[3])
				+ element("e2eventdescription", event[4]) + element("e2eventdescriptionextended", event[4] + " (" + service.name + ")")
				+ element("e2eventservicereference", reference(service, host)) + element("e2eventservicename", service.name)
				+ "</e2event>\n";
	}

	private String epgNowNext(String ref, String host, long now) {
		Service container = container(ref, host);
		StringBuilder out = new StringBuilder("<e2eventlist>\n");
		for (Service service : container == null ? new ArrayList<Service>() : container.services) {
			int shown = 0;
			for (Object[] event : schedule(service, now)) {
				if ((Long) event[1] + (Long) event[2] > now && shown++ < 2) {
					out.append(event(event, service, host, now));
				}
			}
			if (shown == 0) {
				// a service without programme is listed with an empty event, as receivers do
				out.append(event(new Object[] { "None", "None", "None", "None", "None" }, service, host, now));
			}
		}
		return out.append("</e2eventlist>").toString();
	}

	private String epgService(String ref, String host, long now) {
		Service service = service(ref, host);
		StringBuilder out = new StringBuilder("<e2eventlist>\n");
		for (Object[] event : service == null ? new ArrayList<Object[]>() : schedule(service, now)) {
			if ((Long) event[1] + (Long) event[2] > now) {
				out.append(event(event, service, host, now));
			}
		}
		return out.append("</e2eventlist>").toString();
	}

	private String zap(Service service, String ref) {
		if (service == null) {
			return result(false, "Service not found: " + ref);
		}
		currentService = service.reference;
		return result(true, "Active service is now '" + service.name + "'");
	}

	private String audioTracks() {
		Service service = servicesByReference.get(currentService);
		StringBuilder out = new StringBuilder("<e2audiotracklist>\n");
		for (int i = 0; service != null && i < service.audioTracks.size(); i++) {
			out.append("<e2audiotrack>").append(element("e2audiotrackdescription", service.audioTracks.get(i)))
					.append(element("e2audiotrackid", i)).append(element("e2audiotrackpid", 101 + i))
					.append(element("e2audiotrackactive", i == 0 ? "True" : "False")).append("</e2audiotrack>\n");
		}
		return out.append("</e2audiotracklist>").toString();
	}

	private String selectAudioTrack(String id) {
		Service service = servicesByReference.get(currentService);
		boolean known = service != null && id.matches("\\d+") && Integer.parseInt(id) < service.audioTracks.size();
		return result(known, known ? "Success" : "Error: no audio track " + id);
	}

	private String timerList() {
		StringBuilder out = new StringBuilder("<e2timerlist>\n");
		for (Timer timer : timers) {
			out.append("<e2timer>").append(element("e2servicereference", timer.reference))
					.append(element("e2servicename", timer.serviceName)).append(element("e2name", timer.name))
					.append(element("e2timebegin", timer.begin)).append(element("e2timeend", timer.end))
					.append(element("e2justplay", 0)).append(element("e2disabled", 0)).append(element("e2cancled", "False"))
					.append(element("e2toggledisabled", 1)).append("</e2timer>\n");
		}
		return out.append("</e2timerlist>").toString();
	}

	private String addTimer(Service service, String ref, String eventId, long now) {
		for (Object[] event : service == null ? new ArrayList<Object[]>() : schedule(service, now)) {
			if (String.valueOf(event[0]).equals(eventId)) {
				Timer timer = new Timer();
				timer.reference = ref;
				timer.serviceName = service.name;
				timer.name = (String) event[3];
				timer.begin = (Long) event[1];
				timer.end = timer.begin + (Long) event[2];
				for (Timer other : timers) {
					if (other.reference.equals(ref) && other.begin < timer.end && timer.begin < other.end) {
						return result(false, "Conflicting timer '" + other.name + "'");
					}
				}
				timers.add(timer);
				return result(true, "Timer '" + timer.name + "' added");
			}
		}
		return result(false, "No event " + eventId + " on " + ref);
	}

	private String deleteTimer(String ref, String begin, String end) {
		for (Timer timer : timers) {
			if (timer.reference.equals(ref) && String.valueOf(timer.begin).equals(begin) && String.valueOf(timer.end).equals(end)) {
				timers.remove(timer);
				return result(true, "The timer '" + timer.name + "' has been deleted");
			}
		}
		return result(false, "No timer on " + ref + " from " + begin + " to " + end);
	}

	private String powerState(String newState) {
		String before = element("e2instandby", inStandby ? "true" : "false");
		if ("0".equals(newState)) {
			inStandby = !inStandby;
		} else if ("1".equals(newState)) {
			// Deep standby and reboot only set flags and counters here, and both servers keep
			// answering; a real receiver powers off or restarts and stops answering for a while.
			deepStandby();
		} else if ("2".equals(newState)) {
			reboot();
		} else if ("3".equals(newState)) {
			guiRestarts++;
		}
		// a change answers with the state the receiver was in before it
		return "<e2powerstate>" + (newState == null ? element("e2instandby", inStandby ? "true" : "false") : before)
				+ "</e2powerstate>";
	}

	private void deepStandby() {
		inDeepStandby = true;
		inStandby = true;
	}

	private void reboot() {
		reboots++;
		inStandby = false;
		inDeepStandby = false;
	}

	// ---- recordings and files ----

	/** The file at a receiver path, when it lies in the media folder. */
	private File mediaFile(String path) {
		try {
			File file = new File(path).getCanonicalFile();
			return file.toPath().startsWith(media.toPath()) ? file : null;
		} catch (IOException e) {
			return null;
		}
	}

	private String movieList() {
		File[] files = new File(media, "movie").listFiles(File::isFile);
		List<File> recordings = new ArrayList<>(Arrays.asList(files == null ? new File[0] : files));
		recordings.sort(Comparator.comparing((File f) -> !f.getName().endsWith(".ts")).thenComparing(f -> -recordingTime(f)));
		StringBuilder out = new StringBuilder("<e2movielist>\n");
		for (File file : recordings) {
			String name = file.getName();
			String[] parts = name.replaceFirst("\\.[^.]+$", "").split(" - ", 3);
			boolean plain = name.endsWith(".ts");
			long start = recordingTime(file);
			long seconds = Math.max(0L, file.lastModified() / 1000L - start);
			out.append("<e2movie>").append(element("e2servicereference", (plain ? "1" : "4097") + ":0:0:0:0:0:0:0:0:0:" + file.getPath()))
					.append(element("e2servicename", parts.length == 3 ? parts[1] : ""))
					.append(element("e2title", plain ? parts[parts.length - 1] : name))
					.append(element("e2description", "")).append(element("e2descriptionextended", ""))
					.append(element("e2time", plain ? start : file.lastModified() / 1000L))
					.append(element("e2length", seconds / 60L + ":" + String.format("%02d", seconds % 60L)))
					.append(element("e2filename", file.getPath())).append(element("e2filesize", file.length()))
					.append("</e2movie>\n");
		}
		return out.append("</e2movielist>").toString();
	}

	/** The start time in a name such as "20261212 2015 - Channel - Title.ts", else the file's time. */
	private static long recordingTime(File file) {
		Matcher matcher = Pattern.compile("^(\\d{8} \\d{4})").matcher(file.getName());
		try {
			if (matcher.find()) {
				return new SimpleDateFormat("yyyyMMdd HHmm").parse(matcher.group(1)).getTime() / 1000L;
			}
		} catch (ParseException e) {
			// not a receiver-style name
		}
		return file.lastModified() / 1000L;
	}

	private String deleteMovie(String ref) {
		File file = mediaFile(ref.replaceFirst("^\\d+:0:0:0:0:0:0:0:0:0:", ""));
		if (file == null || !file.isFile() || !file.delete()) {
			return result(false, "Could not delete " + ref);
		}
		return result(true, "The movie was deleted");
	}

	private String mediaPlayerList(String path) {
		File folder = "".equals(path) ? media : mediaFile(path);
		File[] entries = folder == null ? null : folder.listFiles();
		StringBuilder out = new StringBuilder("<e2filelist>\n");
		if (entries != null) {
			String parent = folder.equals(media) ? "None" : folder.getParent() + "/";
			out.append(fileEntry(parent, true));
			Arrays.sort(entries, Comparator.comparing((File f) -> !f.isDirectory()).thenComparing(File::getName));
			for (File entry : entries) {
				out.append(fileEntry(entry.isDirectory() ? entry.getPath() + "/" : "4097:0:0:0:0:0:0:0:0:0:" + entry.getPath(),
						entry.isDirectory()));
			}
		}
		return out.append("</e2filelist>").toString();
	}

	private static String fileEntry(String reference, boolean directory) {
		return "<e2file>" + element("e2servicereference", reference) + element("e2isdirectory", directory ? "True" : "False")
				+ "</e2file>\n";
	}

	private void sendFile(HttpExchange exchange, String path) throws IOException {
		File file = path == null ? null : mediaFile(path);
		if (file == null || !file.isFile()) {
			send(exchange, 404, "text/plain", "No such file: " + path);
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		exchange.sendResponseHeaders(200, file.length());
		try (OutputStream out = exchange.getResponseBody()) {
			Files.copy(file.toPath(), out);
		}
	}

	// ---- SSH ----

	/** The commands that the app sends change the power state; any other is not found. */
	private final class ShellCommand implements Command {
		private final String command;
		private OutputStream err;
		private ExitCallback exit;

		ShellCommand(String command) {
			this.command = command;
		}

		/**
		 * Input and output are ignored, so a command here reads nothing and prints nothing to
		 * standard output.
		 */
		@Override
		public void setInputStream(InputStream in) {
		}

		@Override
		public void setOutputStream(OutputStream out) {
		}

		@Override
		public void setErrorStream(OutputStream err) {
			this.err = err;
		}

		@Override
		public void setExitCallback(ExitCallback exit) {
			this.exit = exit;
		}

		@Override
		public void start(ChannelSession channel, Environment env) throws IOException {
			int status = 0;
			synchronized (StandInReceiver.this) {
				if ("killall -9 enigma2".equals(command)) {
					guiRestarts++;
				} else if ("/sbin/shutdown -r now".equals(command)) {
					reboot();
				} else if ("/sbin/shutdown -h now".equals(command)) {
					deepStandby();
				} else {
					// Any other command, even one that a real receiver's shell would run, exits
					// with 127 and the shell's not-found text.
					status = 127;
				}
			}
			if (status != 0) {
				err.write(("sh: " + command + ": not found\n").getBytes(StandardCharsets.UTF_8));
				err.flush();
			}
			exit.onExit(status);
		}

		@Override
		public void destroy(ChannelSession channel) {
		}
	}
}
