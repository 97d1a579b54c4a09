package com.torlatro.stubs;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in servers' state, in memory: every top-level array of the seed files (stubs/data/*.json,
 * merged by key) becomes a mutable list of records (JSONObjects) under the same name, e.g.
 * "goods", "categories", "stores", "areas", "banners", "carts". Every picture URL the seed names
 * is served as a generated placeholder PNG. Not part of the app.
 */
public final class StubData {

	private static final Pattern PICTURE = Pattern.compile("(?i)https?://[^/\\s]+/\\S+\\.(jpg|jpeg|png|gif)");

	private final Map<String, List<JSONObject>> tables = new LinkedHashMap<String, List<JSONObject>>();
	private final Map<String, byte[]> pictures = new HashMap<String, byte[]>();

	/** Reads every *.json file of dir (a JSON object each; a key may appear in one file only). */
	public static StubData load(File dir) {
		File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
		if (files == null || files.length == 0) {
			throw new IllegalStateException("stub: no seed data (*.json) in " + dir.getAbsolutePath());
		}
		Arrays.sort(files);
		StubData data = new StubData();
		for (File f : files) {
			try {
				JSONObject seed = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
				Iterator<String> keys = seed.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					if (data.tables.containsKey(key)) {
						throw new IllegalStateException("stub: seed key " + key + " appears twice (" + f + ")");
					}
					JSONArray rows = seed.getJSONArray(key);
					List<JSONObject> list = new ArrayList<JSONObject>();
					for (int i = 0; i < rows.length(); i++) {
						list.add(rows.getJSONObject(i));
					}
					data.tables.put(key, list);
					data.findPictures(key, rows);
				}
			} catch (IllegalStateException e) {
				throw e;
			} catch (Exception e) {
				throw new IllegalStateException("stub: cannot read seed file " + f + ": " + e, e);
			}
		}
		return data;
	}

	/** The live records of a table (an empty one is created when the seed has none). */
	public List<JSONObject> table(String name) {
		List<JSONObject> t = tables.get(name);
		if (t == null) {
			t = new ArrayList<JSONObject>();
			tables.put(name, t);
		}
		return t;
	}

	/** The first record of table whose field equals value (compared as text), or null. */
	public JSONObject find(String table, String field, Object value) {
		String v = String.valueOf(value);
		for (JSONObject row : table(table)) {
			if (v.equals(row.optString(field, null))) {
				return row;
			}
		}
		return null;
	}

	/** All records of table whose field equals value (compared as text). */
	public List<JSONObject> findAll(String table, String field, Object value) {
		String v = String.valueOf(value);
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject row : table(table)) {
			if (v.equals(row.optString(field, null))) {
				out.add(row);
			}
		}
		return out;
	}

	/** One more than the largest numeric field in the table (1 for an empty table). */
	public int nextId(String table, String field) {
		int max = 0;
		for (JSONObject row : table(table)) {
			max = Math.max(max, row.optInt(field, 0));
		}
		return max + 1;
	}

	/** True when category gcId is category ancestorId or lies below it (gc_parent_id links). */
	public boolean inCategory(String gcId, String ancestorId) {
		String id = gcId;
		for (int depth = 0; id != null && depth < 20; depth++) {
			if (id.equals(ancestorId)) {
				return true;
			}
			JSONObject c = find("categories", "gc_id", id);
			id = c == null ? null : c.optString("gc_parent_id", null);
		}
		return false;
	}

	/** The PNG served at host+path, or null. */
	public byte[] picture(String host, String path) {
		return pictures.get(host.toLowerCase() + path);
	}

	/** Serves bytes (a PNG or JPEG) at url from now on, e.g. an uploaded picture. */
	public void putPicture(String url, byte[] bytes) {
		URI u = URI.create(url);
		pictures.put(u.getHost().toLowerCase() + u.getPath(), bytes);
	}

	/** Registers a placeholder for every picture URL in the seed; banners (imgPath) are wide. */
	private void findPictures(String key, Object value) throws Exception {
		if (value instanceof JSONObject) {
			JSONObject o = (JSONObject) value;
			Iterator<String> keys = o.keys();
			while (keys.hasNext()) {
				String k = keys.next();
				findPictures(k, o.get(k));
			}
		} else if (value instanceof JSONArray) {
			JSONArray a = (JSONArray) value;
			for (int i = 0; i < a.length(); i++) {
				findPictures(key, a.get(i));
			}
		} else if (value instanceof String && PICTURE.matcher((String) value).matches()) {
			String url = (String) value;
			boolean wide = "imgPath".equals(key);
			putPicture(url, Pictures.solid(wide ? 480 : 160, wide ? 200 : 160, Pictures.colourOf(url)));
		}
	}
}
