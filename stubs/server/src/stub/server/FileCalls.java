package stub.server;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** fileService: download (served by StubServer) and upload. */
class FileCalls {
	static void register(StubServer s) {
		// Stores the file part "fileData" and sets <entityName>.<entityField> of record <entityId> to its key.
		s.on("fileService/upload", r -> {
			File f = r.file("fileData");
			JsonObject row = s.store.get(r.get("entityName"), r.getInt("entityId"));
			if (f == null || row == null || r.get("entityField").isEmpty()) return null;
			String key = "u" + System.nanoTime() + ".jpg";
			Files.copy(f.toPath(), new File(s.uploadDir, key).toPath(), StandardCopyOption.REPLACE_EXISTING);
			row.addProperty(r.get("entityField"), key);
			row.addProperty("lastModified", Store.now());
			return key;
		});
	}

	/** The stored file of a key: uploaded first, then seeded; null when there is none. */
	static File find(StubServer s, String key) {
		if (key.contains("..")) return null;
		for (File dir : new File[] { s.uploadDir, s.seedFiles }) {
			File f = new File(dir, key);
			if (f.isFile()) return f;
		}
		return null;
	}
}
