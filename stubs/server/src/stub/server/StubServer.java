/*
 * Stand-in for the app's backend, which can't be had here. It answers the client's calls
 * (/hw/<service>/<call>.action) on loopback, with NanoHTTPD doing HTTP and Gson doing JSON, and
 * does the real work on data held in memory, loaded at start from stubs/server/seed.json (made-up
 * records). Seeded files live in stubs/server/files, uploaded ones in a temporary folder; both are
 * served by fileService/download. There is no SMS service: what would be texted is written to the
 * log (standard output and log()).
 */
package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer extends NanoHTTPD {
	/** One backend call: returns the reply (null = empty body, a String as it is, else JSON). */
	public interface Call {
		Object handle(Req r) throws Exception;
	}

	/** Calls that run before a user has a token. */
	private static final List<String> PUBLIC = Arrays.asList("auditService/login", "auditService/register",
			"auditService/getContacts", "auditService/getCode", "auditService/identifyCode");

	public final Store store;
	public final File seedFiles;
	public final File uploadDir;
	final Map<String, Call> calls = new HashMap<>();
	final Map<String, Integer> tokens = new ConcurrentHashMap<>();
	private final List<String> log = Collections.synchronizedList(new ArrayList<>());
	private final Gson gson = new Gson();

	public StubServer(int port, File home) throws Exception {
		super("127.0.0.1", port);
		store = new Store(new File(home, "seed.json"));
		seedFiles = new File(home, "files");
		uploadDir = Files.createTempDirectory("stub-uploads").toFile();
		AuditCalls.register(this);
		FileCalls.register(this);
		ClientCalls.register(this);
		ArticleCalls.register(this);
		UserCalls.register(this);
		TrainCalls.register(this);
		WorkCalls.register(this);
	}

	public void on(String path, Call call) {
		calls.put(path, call);
	}

	public void log(String line) {
		System.out.println("[stub] " + line);
		log.add(line);
	}

	public List<String> log() {
		return new ArrayList<>(log);
	}

	@Override
	public Response serve(IHTTPSession session) {
		String uri = session.getUri();
		try {
			if (uri.startsWith("/hw/fileService/download/") && uri.endsWith(".action")) {
				String key = uri.substring("/hw/fileService/download/".length(), uri.length() - ".action".length());
				File f = FileCalls.find(this, key);
				if (f == null) return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "");
				return newFixedLengthResponse(Response.Status.OK, "application/octet-stream", new FileInputStream(f), f.length());
			}
			if (!uri.startsWith("/hw/") || !uri.endsWith(".action")) {
				return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "");
			}
			String path = uri.substring(4, uri.length() - ".action".length());
			Call call = calls.get(path);
			if (call == null) return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "");
			Map<String, String> files = new HashMap<>();
			if (session.getMethod() == Method.POST) session.parseBody(files);
			Req r = new Req(this, session.getParms(), files, tokens.get(String.valueOf(session.getHeaders().get("token"))));
			if (r.userId == null && !PUBLIC.contains(path)) {
				return newFixedLengthResponse(Response.Status.FORBIDDEN, MIME_PLAINTEXT, "");
			}
			Object reply;
			synchronized (store) {
				reply = call.handle(r);
			}
			String body = reply == null ? "" : reply instanceof String || reply instanceof Number ? reply.toString()
					: reply instanceof JsonElement ? reply.toString() : gson.toJson(reply);
			return newFixedLengthResponse(Response.Status.OK, "text/plain; charset=UTF-8", body);
		} catch (Exception ex) {
			log("error on " + uri + ": " + ex);
			return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, String.valueOf(ex));
		}
	}

	/** Starts the stand-in alone: port (default 8080) and the folder of seed.json (default stubs/server). */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File home = new File(args.length > 1 ? args[1] : "stubs/server");
		StubServer server = new StubServer(port, home);
		server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
		System.out.println("[stub] listening on http://127.0.0.1:" + port);
		Thread.currentThread().join();
	}
}
