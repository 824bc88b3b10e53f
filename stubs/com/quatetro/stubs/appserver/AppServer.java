/*
 * Stand-in application server (stubs/). The HR application server (its dispatcher and the
 * programs behind it) can't be had here; this program takes its place on this machine so that the
 * client library can open sessions, connect users and send its messages. It listens on loopback at
 * the ports of its settings (stubs/appserver.properties), one socket per message as the client
 * expects: it reads the request with the client's block classes (SocketBlockReader, and the
 * compressed-block streams when the client's compression probe asks for them), answers in the
 * layout that the matching HRResult*.doRead reads, and closes. Its data set lives in an in-memory
 * H2 database created at start from stubs/appserver.sql.
 * Start: java -cp "target/classes:$(cat target/classpath.txt)" com.quatetro.stubs.appserver.AppServer [stubs/appserver.properties]
 */
package com.quatetro.stubs.appserver;

import com.quatetro.commons.io.CompressedBlockInputStream;
import com.quatetro.commons.io.CompressedBlockOutputStream;
import com.quatetro.io.SocketBlockReader;
import com.quatetro.io.SocketBlockWriter;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.h2.tools.RunScript;

/**
 * The server: its sockets, the reading of requests and the dispatch on the message code (on the
 * service name for the dispatcher services "<>"). The handlers of the messages are grouped by
 * area in the *Messages classes, each registering its own.
 */
public class AppServer implements AutoCloseable {

	/** Answers one message: reads the body of the request, writes the whole reply, its code first. */
	interface Handler {
		void handle(Request in, Reply out, Db db) throws Exception;
	}

	private static final AtomicInteger DATABASES = new AtomicInteger();

	private final Map<String, Handler> handlers = new HashMap<String, Handler>();

	private final List<ServerSocket> sockets = new ArrayList<ServerSocket>();

	private final ExecutorService workers = Executors.newCachedThreadPool(runnable -> {
		Thread thread = new Thread(runnable, "appserver-worker");
		thread.setDaemon(true);
		return thread;
	});

	private final String url;

	private final Connection keeper;

	private final String encoding;

	private final int blockSize;

	private final boolean compression;

	private final int sessionTimeout;

	/**
	 * Creates the data set and binds the ports; {@link #start()} then accepts the connections.
	 */
	public AppServer(Properties settings) throws Exception {
		encoding = settings.getProperty("appserver.encoding", "UTF-8");
		blockSize = Integer.parseInt(settings.getProperty("appserver.block_size", "8000").trim());
		compression = Boolean.parseBoolean(settings.getProperty("appserver.compression", "true").trim());
		sessionTimeout = Integer.parseInt(settings.getProperty("appserver.virtual_session_timeout", "30").trim());
		// The database lives as long as this connection is open. VALUE is an item name (ZO5Q), not a keyword.
		url = "jdbc:h2:mem:appserver" + DATABASES.incrementAndGet() + ";NON_KEYWORDS=VALUE";
		keeper = DriverManager.getConnection(url);
		try (Reader script = new FileReader(settings.getProperty("appserver.script", "stubs/appserver.sql"), StandardCharsets.UTF_8)) {
			RunScript.execute(keeper, script);
		}
		new DispatcherMessages().register(handlers);
		new SessionMessages().register(handlers);
		new UserDataMessages().register(handlers);
		new PopulationMessages().register(handlers);
		new ExtractionMessages().register(handlers);
		new FixMessages().register(handlers);
		new UserAttributeMessages().register(handlers);
		new DictionaryMessages().register(handlers);
		new DossierMessages().register(handlers);
		new BlobMessages().register(handlers);
		for (String port : settings.getProperty("appserver.ports", "0").split(",")) {
			sockets.add(new ServerSocket(Integer.parseInt(port.trim()), 50, InetAddress.getLoopbackAddress()));
		}
	}

	/** The ports listened on, in the order of the settings. */
	public int[] getPorts() {
		int[] ports = new int[sockets.size()];
		for (int i = 0; i < ports.length; i++) {
			ports[i] = sockets.get(i).getLocalPort();
		}
		return ports;
	}

	public void start() {
		for (ServerSocket socket : sockets) {
			Thread thread = new Thread(() -> accept(socket), "appserver-port-" + socket.getLocalPort());
			thread.start();
		}
	}

	private void accept(ServerSocket socket) {
		while (!socket.isClosed()) {
			try {
				Socket connection = socket.accept();
				workers.execute(() -> serve(connection, socket.getLocalPort()));
			} catch (IOException e) {
				if (!socket.isClosed()) {
					System.err.println("Stand-in server: accept failed on port " + socket.getLocalPort() + ": " + e);
				}
			}
		}
	}

	/**
	 * One connection carries one request and its reply. A request starting with a block header
	 * ('0' or '1' then 10 digits) is plain; anything else is read as compressed blocks.
	 */
	private void serve(Socket connection, int port) {
		try (Socket socket = connection) {
			BufferedInputStream input = new BufferedInputStream(socket.getInputStream());
			boolean plain = isBlockHeader(input);
			if (!plain && !compression) {
				return;
			}
			InputStream in = plain ? input : new CompressedBlockInputStream(input);
			OutputStream out = plain ? socket.getOutputStream() : new CompressedBlockOutputStream(socket.getOutputStream(), 4096);
			String reply = answer(new Request(new SocketBlockReader(new InputStreamReader(in, encoding))));
			Writer writer = new OutputStreamWriter(out, encoding);
			SocketBlockWriter blocks = new SocketBlockWriter(blockSize, writer);
			blocks.write(reply);
			blocks.close();
			writer.flush();
		} catch (Exception e) {
			System.err.println("Stand-in server: connection on port " + port + " dropped: " + e);
		}
	}

	private static boolean isBlockHeader(BufferedInputStream input) throws IOException {
		input.mark(11);
		byte[] head = new byte[11];
		int n = 0;
		for (int r = 0; n < head.length && r >= 0; n += Math.max(r, 0)) {
			r = input.read(head, n, head.length - n);
		}
		input.reset();
		boolean header = n == head.length && (head[0] == '0' || head[0] == '1');
		for (int i = 1; header && i < head.length; i++) {
			header = Character.isDigit(head[i]);
		}
		return header;
	}

	/**
	 * Runs the handler of the request in a connection of its own. A request the data set refuses,
	 * or that fails, gets a system error ("98") instead of a partial reply.
	 */
	String answer(Request in) throws Exception {
		try (Db db = new Db(DriverManager.getConnection(url), sessionTimeout)) {
			Reply out = new Reply();
			try {
				Handler handler = handlers.get(in.key());
				if (handler == null) {
					throw new SystemError("UNKNOWN_MESSAGE", in.key());
				}
				db.identify(in);
				handler.handle(in, out, db);
			} catch (SystemError e) {
				out = systemError(in, db, e);
			} catch (Exception e) {
				out = systemError(in, db, new SystemError("INTERNAL_ERROR", in.key(), e.toString()));
			}
			return out.toString();
		}
	}

	/**
	 * A "98" reply: error type, order type, program, function (the request's code), a blank
	 * sub-function, five 30-character zones (the error code and its first parameters) and the
	 * error's text in the language of the request.
	 */
	private static Reply systemError(Request in, Db db, SystemError error) throws Exception {
		Reply out = new Reply();
		out.writeString("98");
		out.writeString("E", 1);
		out.writeString("S", 1);
		out.writeString("DSP", 3);
		out.writeString(in.code, 2);
		out.writeString("", 2);
		out.writeString(Reply.fit(error.getCode(), 30), 30);
		for (int i = 0; i < 4; i++) {
			out.writeString(i < error.getParameters().length ? Reply.fit(String.valueOf(error.getParameters()[i]), 30) : "", 30);
		}
		out.writeVariableString(Reply.fit(db.text(error.getCode(), db.language(in), error.getParameters()), 999), 3);
		return out;
	}

	@Override
	public void close() throws Exception {
		for (ServerSocket socket : sockets) {
			socket.close();
		}
		workers.shutdownNow();
		keeper.close();
	}

	/**
	 * @param args the settings file (default stubs/appserver.properties)
	 */
	public static void main(String[] args) throws Exception {
		Properties settings = new Properties();
		try (InputStream in = new FileInputStream(args.length > 0 ? args[0] : "stubs/appserver.properties")) {
			settings.load(in);
		}
		AppServer server = new AppServer(settings);
		server.start();
		StringBuilder ports = new StringBuilder();
		for (int port : server.getPorts()) {
			ports.append(ports.length() > 0 ? "," : "").append(port);
		}
		System.out.println("Application server stand-in listening on 127.0.0.1 ports " + ports);
	}
}
