/*
 * Stand-in application server (stubs/), not project code: its answers to the dispatcher services.
 */
package com.quatetro.stubs.appserver;

import com.quatetro.openhr.msg.DispatcherServices;
import com.quatetro.openhr.msg.MessageDescription;
import com.quatetro.openhr.service.IService;
import com.quatetro.openhr.service.IServiceRequest;
import com.quatetro.openhr.service.ServiceException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The dispatcher's own services ("<>" requests, the service named in the executable field):
 * compression probe, state, protocol version, versions, ping and the remote services. The user
 * services (login, logout) are with the session messages.
 */
final class DispatcherMessages {

	private static final String DISPATCHER = MessageDescription.R_DISPATCHER.getCode();

	/** The services called so far, one instance per registered name. */
	private final Map<String, IService> services = new ConcurrentHashMap<String, IService>();

	void register(Map<String, AppServer.Handler> handlers) {
		handlers.put(DISPATCHER + DispatcherServices.GET_COMPRESSION_SETTINGS, this::compressionSettings);
		handlers.put(DISPATCHER + DispatcherServices.GET_STATE, this::state);
		handlers.put(DISPATCHER + DispatcherServices.GET_PROTOCOL_VERSION, this::protocolVersion);
		handlers.put(DISPATCHER + DispatcherServices.GET_VERSION, this::versions);
		handlers.put(DISPATCHER + DispatcherServices.PING, this::ping);
		handlers.put(DISPATCHER + DispatcherServices.GET_SERVICE_SECURITY, this::serviceSecurity);
		handlers.put(DISPATCHER + DispatcherServices.CALL_REMOTE_SERVICE, this::callService);
	}

	/** Reached only through compressed blocks, which the server reads when its settings allow. */
	private void compressionSettings(Request in, Reply out, Db db) throws Exception {
		out.writeString(DISPATCHER);
		out.writeString("ENABLED");
	}

	/** The data set is loaded before the first connection is accepted: the dispatcher is ready. */
	private void state(Request in, Reply out, Db db) throws Exception {
		out.writeString(DISPATCHER);
		out.writeString("READY", 5);
	}

	private void protocolVersion(Request in, Reply out, Db db) throws Exception {
		Db.Row platform = db.platform();
		out.writeString(DISPATCHER);
		out.writeUnsignedInteger(platform.num("PROTOCOL_MAJOR"), 5);
		out.writeUnsignedInteger(platform.num("PROTOCOL_MINOR"), 5);
		out.writeVariableString(platform.str("DISPATCHER_VERSION"), 3);
	}

	private void versions(Request in, Reply out, Db db) throws Exception {
		Db.Row platform = db.platform();
		out.writeString(DISPATCHER);
		out.writeString(platform.str("SERVER_RELEASE"), 5);
		out.writeString(platform.str("MINIMUM_CLIENT_VERSION"), 6);
	}

	/** Echoes the instance of the request, which must be open. */
	private void ping(Request in, Reply out, Db db) throws Exception {
		db.instance(in);
		out.writeString(DISPATCHER);
		out.writeString(in.instanceId, 4);
	}

	/** The nature (message sender) the service must be called through. */
	private void serviceSecurity(Request in, Reply out, Db db) throws Exception {
		Db.Row service = service(db, in.in.readVariableString(3));
		out.writeString(DISPATCHER);
		out.writeUnsignedInteger(service.num("NATURE"), 1);
	}

	/**
	 * Calls the IService registered under the name with the deserialized request, and sends back
	 * its serialized response, or the ServiceException it threw.
	 */
	private void callService(Request in, Reply out, Db db) throws Exception {
		String name = in.in.readVariableString(3);
		String procedure = in.in.readVariableString(3);
		IServiceRequest request = (IServiceRequest) in.in.readSerializable(8);
		Db.Row service = service(db, name);
		IService implementation = services.get(name);
		if (implementation == null) {
			implementation = (IService) Class.forName(service.str("CLASS_NAME")).getDeclaredConstructor().newInstance();
			services.put(name, implementation);
		}
		out.writeString(DISPATCHER);
		try {
			out.writeSerializable(implementation.perform(procedure, request), 8);
		} catch (ServiceException e) {
			out.writeSerializable(e, 8);
		}
	}

	private static Db.Row service(Db db, String name) throws Exception {
		Db.Row service = db.one("SELECT * FROM SERVICE WHERE NAME = ?", name);
		if (service == null) {
			throw new SystemError("UNKNOWN_SERVICE", name);
		}
		return service;
	}
}
