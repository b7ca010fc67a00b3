package stub.server;

import java.io.File;
import java.util.Map;

/** The parameters, uploaded files and logged-in user of one call. */
public class Req {
	final StubServer server;
	final Map<String, String> params;
	final Map<String, String> files;
	/** The user whose token came with the call, or null. */
	final Integer userId;

	Req(StubServer server, Map<String, String> params, Map<String, String> files, Integer userId) {
		this.server = server;
		this.params = params;
		this.files = files;
		this.userId = userId;
	}

	public String get(String name) {
		String v = params.get(name);
		// A multipart text part with a Content-Type (httpmime's StringBody) arrives as a file.
		if (v == null && files.containsKey(name)) {
			try {
				v = new String(java.nio.file.Files.readAllBytes(file(name).toPath()), java.nio.charset.StandardCharsets.UTF_8);
			} catch (java.io.IOException ex) {
				throw new java.io.UncheckedIOException(ex);
			}
		}
		return v == null ? "" : v;
	}

	public int getInt(String name) {
		String v = get(name).trim();
		return v.isEmpty() ? 0 : Integer.parseInt(v);
	}

	/** The uploaded file of a multipart part, or null. */
	public File file(String name) {
		String path = files.get(name);
		return path == null ? null : new File(path);
	}
}
