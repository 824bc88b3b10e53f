/*
 * Stand-in report server (stubs/). The real report server (HRD Query Server and Online Query
 * Server) can't be had here; this small program takes its place on this machine so that
 * TPQueryRMIService and TPQueryWebService can run reports, ad hoc queries, previews and SQL
 * generation. It reads a system topology description (the one the client uses) and serves, on
 * loopback only:
 * - an RMI registry at the RMIPort of the first query server function (FCTQRY), holding a
 *   TPQueryRemote under the name "TPQueryService";
 * - an HTTP endpoint at <ConnectionURL>/servlets/TPQueryService of each online query server
 *   function (FCTQTP), and at hr-portlets/servlets/TPQueryService beside the <ConnectionURL> of
 *   each HRa space function (FCTHRASPACE).
 * Start: java -cp "target/classes:$(cat target/classpath.txt)" com.quatetro.stubs.reportserver.ReportServer [example/topology.xml]
 */
package com.quatetro.stubs.reportserver;

import com.quatetro.openhr.topology.IFunction;
import com.quatetro.openhr.topology.IHRaSpaceFunction;
import com.quatetro.openhr.topology.IOnlineQueryServerFunction;
import com.quatetro.openhr.topology.IQueryServerFunction;
import com.quatetro.openhr.topology.ISystemTopology;
import com.quatetro.openhr.topology.impl.SystemTopology;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The RMI and HTTP sides share one {@link QueryJobs}, so a job launched on one side can be read on
 * the other.
 */
public class ReportServer {

	/** The name TPQueryRMIService looks up in the registry. */
	public static final String RMI_NAME = "TPQueryService";

	/** Sockets bound to and connecting to loopback, whatever host name RMI puts in its stubs. */
	private static class LoopbackSockets implements RMIClientSocketFactory, RMIServerSocketFactory, Serializable {
		private static final long serialVersionUID = 1L;

		public Socket createSocket(String host, int port) throws IOException {
			return new Socket(InetAddress.getLoopbackAddress(), port);
		}

		public ServerSocket createServerSocket(int port) throws IOException {
			return new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
		}

		public boolean equals(Object obj) {
			return obj instanceof LoopbackSockets;
		}

		public int hashCode() {
			return LoopbackSockets.class.hashCode();
		}
	}

	private final QueryJobs jobs = new QueryJobs();
	private final int rmiPort;
	/** The URL of the query service of each online query server and HRa space function. */
	private final List<URL> urls = new ArrayList<URL>();
	private Registry registry;
	private TPQueryRemoteImpl remote;
	/** The HTTP servers by port. */
	private final Map<Integer, HttpServer> httpServers = new LinkedHashMap<Integer, HttpServer>();

	/**
	 * @param topology the topology whose query server, online query server and HRa space functions
	 * this server plays
	 */
	public ReportServer(ISystemTopology topology) throws IOException {
		rmiPort = ((IQueryServerFunction) getFunction(topology, IFunction.Type.QUERY_SERVER)).getRmiPort();
		for (IFunction function : topology.getEnvironment().getFunctions(IFunction.Type.ONLINE_QUERY_SERVER)) {
			String url = ((IOnlineQueryServerFunction) function).getHttpConnector().getConnectionURL();
			urls.add(new URL((url.endsWith("/") ? url : url + "/") + "servlets/TPQueryService"));
		}
		for (IFunction function : topology.getEnvironment().getFunctions(IFunction.Type.HRA_SPACE)) {
			String url = ((IHRaSpaceFunction) function).getHttpConnector().getConnectionURL();
			urls.add(new URL(url.substring(0, url.lastIndexOf('/', url.length() - 2) + 1) + "hr-portlets/servlets/TPQueryService"));
		}
	}

	public void start() throws IOException {
		LoopbackSockets sockets = new LoopbackSockets();
		registry = LocateRegistry.createRegistry(rmiPort, sockets, sockets);
		remote = new TPQueryRemoteImpl(jobs);
		registry.rebind(RMI_NAME, UnicastRemoteObject.exportObject(remote, 0, sockets, sockets));

		for (URL url : urls) {
			int port = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
			if (!httpServers.containsKey(port)) {
				httpServers.put(port, HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
				httpServers.get(port).start();
			}
			httpServers.get(port).createContext(url.getPath(), new TPQueryServiceHandler(jobs));
		}
	}

	public void stop() throws IOException {
		for (HttpServer httpServer : httpServers.values()) {
			httpServer.stop(0);
		}
		UnicastRemoteObject.unexportObject(remote, true);
		UnicastRemoteObject.unexportObject(registry, true);
	}

	private static IFunction getFunction(ISystemTopology topology, IFunction.Type type) {
		List<IFunction> functions = topology.getEnvironment().getFunctions(type);
		if (functions.isEmpty()) {
			throw new IllegalArgumentException("The system topology has no function of type " + type);
		}
		return functions.get(0);
	}

	/**
	 * @param args the system topology description file (default example/topology.xml)
	 */
	public static void main(String[] args) throws Exception {
		File file = new File(args.length > 0 ? args[0] : "example/topology.xml");
		ReportServer server = new ReportServer(new SystemTopology(
				DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file), false));
		server.start();
		System.out.println("Report server stand-in: RMI registry on 127.0.0.1:" + server.rmiPort + " (" + RMI_NAME
				+ "), HTTP on " + server.urls);
	}
}
