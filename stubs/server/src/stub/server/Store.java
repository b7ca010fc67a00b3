package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** The stand-in's data: tables of JSON records, loaded from the seed file and kept in memory. */
public class Store {
	private final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();

	Store(File seed) throws Exception {
		JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
		for (Map.Entry<String, JsonElement> e : root.entrySet()) {
			List<JsonObject> rows = new ArrayList<>();
			for (JsonElement row : e.getValue().getAsJsonArray()) rows.add(row.getAsJsonObject());
			tables.put(e.getKey(), rows);
		}
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	public List<JsonObject> rows(String table) {
		return tables.computeIfAbsent(table, t -> new ArrayList<>());
	}

	public List<JsonObject> where(String table, Predicate<JsonObject> p) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject row : rows(table)) if (p.test(row)) out.add(row);
		return out;
	}

	/** The rows whose field has this value (compared as text). */
	public List<JsonObject> where(String table, String field, Object value) {
		return where(table, row -> str(row, field).equals(String.valueOf(value)));
	}

	public JsonObject get(String table, int id) {
		List<JsonObject> found = where(table, "id", id);
		return found.isEmpty() ? null : found.get(0);
	}

	/** Inserts the record (id 0 or unknown) or updates the fields that the call sends. */
	public JsonObject set(String table, Req r) {
		JsonObject row = get(table, r.getInt("id"));
		if (row == null) {
			row = new JsonObject();
			int id = 0;
			for (JsonObject o : rows(table)) id = Math.max(id, num(o, "id"));
			row.addProperty("id", id + 1);
			rows(table).add(row);
		}
		for (Map.Entry<String, String> p : r.params.entrySet()) {
			if (!p.getKey().equals("id")) put(table, row, p.getKey(), p.getValue());
		}
		return row;
	}

	/** Sets a field, as a number where the table holds numbers in that field. */
	public void put(String table, JsonObject row, String field, String value) {
		boolean numeric = value.matches("-?\\d+(\\.\\d+)?");
		if (numeric) {
			numeric = false;
			for (JsonObject o : rows(table)) {
				JsonElement v = o.get(field);
				if (v != null && v.isJsonPrimitive()) numeric = v.getAsJsonPrimitive().isNumber();
			}
		}
		row.add(field, numeric ? new JsonPrimitive(new java.math.BigDecimal(value)) : new JsonPrimitive(value));
	}

	public int del(String table, int id) {
		JsonObject row = get(table, id);
		return row != null && rows(table).remove(row) ? 1 : 0;
	}

	/** A copy of the rows, without the fields named. */
	public static JsonArray copy(List<JsonObject> rows, String... without) {
		JsonArray out = new JsonArray();
		for (JsonObject row : rows) out.add(copy(row, without));
		return out;
	}

	public static JsonObject copy(JsonObject row, String... without) {
		JsonObject o = row.deepCopy();
		for (String f : without) o.remove(f);
		return o;
	}

	public static String str(JsonObject row, String field) {
		JsonElement v = row.get(field);
		return v == null || v.isJsonNull() ? "" : v.getAsString();
	}

	public static int num(JsonObject row, String field) {
		String v = str(row, field);
		return v.isEmpty() ? 0 : new java.math.BigDecimal(v).intValue();
	}

	/** A field of the record with that id in another table ("" when there is none), for joins. */
	public String name(String table, int id, String field) {
		JsonObject row = get(table, id);
		return row == null ? "" : str(row, field);
	}
}
