/*
 * A stand-in for the Dropbox service, used by the tests and the example: no Dropbox server can be
 * reached from here. It answers the Dropbox v2 files endpoints the Dropbox provider calls from an
 * in-memory tree, with the status codes, headers and JSON shapes of the real API.
 */
package com.lf.vfslib.stubs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import com.dropbox.core.http.HttpRequestor;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Hand it to the Dropbox SDK with
 * {@code DbxRequestConfig.newBuilder(id).withHttpRequestor(new DropboxStub()).build()}. Served:
 * get_metadata, list_folder, list_folder/continue, download, upload, create_folder_v2 and
 * delete_v2. Paths are case-insensitive as on Dropbox, and the root is "".
 */
public class DropboxStub extends HttpRequestor {

	/**
	 * Entries per list_folder page. It is small, so that listings go through has_more and
	 * list_folder/continue.
	 */
	protected static final int PAGE_SIZE = 1;

	/**
	 * The tree: lower-case path -> entry. The root is not in it.
	 */
	protected final Map<String, Entry> entries = new TreeMap<String, Entry>();
	protected long counter = 0;

	/**
	 * A folder when data is null, else a file.
	 */
	protected class Entry {
		protected final String display;
		protected final byte[] data;
		protected String id = "id:" + Long.toHexString(0x10000 + ++counter);
		protected final String rev = String.format("%012x", ++counter);
		protected final String modified = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();

		protected Entry(final String display, final byte[] data) {
			this.display = display;
			this.data = data;
		}
	}

	@Override
	public Response doGet(final String url, final Iterable<Header> headers) throws IOException {
		throw new IOException("Not served by the Dropbox stand-in: GET " + url);
	}

	@Override
	public Uploader startPut(final String url, final Iterable<Header> headers) throws IOException {
		throw new IOException("Not served by the Dropbox stand-in: PUT " + url);
	}

	/**
	 * Collects the request body; the answer is made when the SDK finishes the request.
	 */
	@Override
	public Uploader startPost(final String url, final Iterable<Header> headers) {
		final ByteArrayOutputStream body = new ByteArrayOutputStream();
		return new Uploader() {
			@Override
			public OutputStream getBody() { return body; }
			@Override
			public void close() { }
			@Override
			public void abort() { }
			@Override
			public Response finish() { return serve(url, headers, body.toByteArray()); }
		};
	}

	/**
	 * RPC endpoints take their arguments in the body, content endpoints (download, upload) in the
	 * Dropbox-API-Arg header.
	 */
	protected synchronized Response serve(final String url, final Iterable<Header> headers, final byte[] body) {
		String argjson = null;
		for(final Header header : headers) {
			if(header.getKey().equalsIgnoreCase("Dropbox-API-Arg")) argjson = header.getValue();
		}
		final boolean content = argjson != null;
		final JsonObject arg = JsonParser.parseString(content ? argjson : new String(body,
				StandardCharsets.UTF_8)).getAsJsonObject();
		final String path = arg.has("path") ? arg.get("path").getAsString() : null;
		final String lower = path == null ? null : path.toLowerCase(Locale.ROOT);
		final Entry entry = lower == null ? null : entries.get(lower);

		switch(url.substring(url.indexOf("/2/files/") + "/2/files/".length())) {
		case "get_metadata":
			return entry == null ? error("path", "not_found") : json(metadata(lower, true));
		case "list_folder":
			if(!lower.isEmpty() && entry == null) return error("path", "not_found");
			if(entry != null && entry.data != null) return error("path", "not_folder");
			return page(lower, 0);
		case "list_folder/continue": {
			// The cursor is "<offset>:<folder>".
			final String cursor = arg.get("cursor").getAsString();
			final String folder = cursor.substring(cursor.indexOf(':') + 1);
			if(!folder.isEmpty() && !entries.containsKey(folder)) return error("path", "not_found");
			return page(folder, Integer.parseInt(cursor.substring(0, cursor.indexOf(':'))));
		}
		case "download":
			if(entry == null) return error("path", "not_found");
			if(entry.data == null) return error("path", "not_file");
			return answer(200, "application/octet-stream", entry.data, metadata(lower, false).toString());
		case "upload": {
			// Only "overwrite" replaces a file; "add" (and "update", which is not served) conflict.
			final String mode = tag(arg.get("mode"));
			final String conflict = entry != null && entry.data == null ? "folder"
					: entry != null && !mode.equals("overwrite") ? "file"
					: !makeParents(path) ? "file_ancestor" : null;
			if(conflict != null) {
				final JsonObject failed = union("path");
				failed.add("reason", union("conflict", conflict));
				failed.addProperty("upload_session_id", "");
				return error(failed, "path/conflict/" + conflict);
			}
			final Entry file = new Entry(path, body);
			// Dropbox keeps a file's id when it is overwritten.
			if(entry != null) file.id = entry.id;
			entries.put(lower, file);
			return json(metadata(lower, false));
		}
		case "create_folder_v2": {
			if(entry != null) return error("path", "conflict", entry.data == null ? "folder" : "file");
			if(!makeParents(path)) return error("path", "conflict", "file_ancestor");
			entries.put(lower, new Entry(path, null));
			final JsonObject result = new JsonObject();
			result.add("metadata", metadata(lower, false));
			return json(result);
		}
		case "delete_v2": {
			if(entry == null) return error("path_lookup", "not_found");
			final JsonObject result = new JsonObject();
			result.add("metadata", metadata(lower, true));
			// A folder goes with everything under it.
			entries.keySet().removeIf(key -> key.equals(lower) || key.startsWith(lower + '/'));
			return json(result);
		}
		default:
			return answer(400, "text/plain; charset=utf-8", ("Unknown API function: " + url)
					.getBytes(StandardCharsets.UTF_8), null);
		}
	}

	/**
	 * One page of a folder's children from offset, in path order, with the cursor of the next.
	 */
	protected Response page(final String folder, final int offset) {
		final JsonArray page = new JsonArray();
		int index = 0;
		for(final String key : entries.keySet()) {
			if(parent(key).equals(folder) && index++ >= offset && page.size() < PAGE_SIZE) {
				page.add(metadata(key, true));
			}
		}
		final JsonObject result = new JsonObject();
		result.add("entries", page);
		result.addProperty("cursor", (offset + page.size()) + ":" + folder);
		result.addProperty("has_more", offset + page.size() < index);
		return json(result);
	}

	/**
	 * Makes the missing folders above path, as Dropbox does. False, with nothing made, when the
	 * nearest existing one is a file.
	 */
	protected boolean makeParents(final String path) {
		String existing = parent(path);
		while(!existing.isEmpty() && !entries.containsKey(existing.toLowerCase(Locale.ROOT))) {
			existing = parent(existing);
		}
		if(!existing.isEmpty() && entries.get(existing.toLowerCase(Locale.ROOT)).data != null) return false;
		for(String folder = parent(path); !folder.equals(existing); folder = parent(folder)) {
			entries.put(folder.toLowerCase(Locale.ROOT), new Entry(folder, null));
		}
		return true;
	}

	protected static String parent(final String path) {
		return path.substring(0, Math.max(0, path.lastIndexOf('/')));
	}

	/**
	 * The entry's metadata. Polymorphic fields (get_metadata, list_folder, delete_v2) carry the
	 * ".tag" first; results typed as file or folder metadata carry none.
	 */
	protected JsonObject metadata(final String lower, final boolean tagged) {
		final Entry entry = entries.get(lower);
		final JsonObject json = new JsonObject();
		if(tagged) json.addProperty(".tag", entry.data == null ? "folder" : "file");
		json.addProperty("name", entry.display.substring(entry.display.lastIndexOf('/') + 1));
		json.addProperty("id", entry.id);
		json.addProperty("path_lower", lower);
		json.addProperty("path_display", entry.display);
		if(entry.data != null) {
			json.addProperty("client_modified", entry.modified);
			json.addProperty("server_modified", entry.modified);
			json.addProperty("rev", entry.rev);
			json.addProperty("size", entry.data.length);
		}
		return json;
	}

	/**
	 * The tag of a union value: a void member comes as a plain string, others as an object.
	 */
	protected static String tag(final JsonElement value) {
		return value == null ? "add" : value.isJsonPrimitive() ? value.getAsString()
				: value.getAsJsonObject().get(".tag").getAsString();
	}

	/**
	 * {".tag":a, a:{".tag":b, ...}}: how union members that are unions themselves are nested.
	 */
	protected static JsonObject union(final String... tags) {
		JsonObject value = null;
		for(int i = tags.length - 1; i >= 0; i--) {
			final JsonObject outer = new JsonObject();
			outer.addProperty(".tag", tags[i]);
			if(value != null) outer.add(tags[i], value);
			value = outer;
		}
		return value;
	}

	protected static Response error(final String... tags) {
		return error(union(tags), String.join("/", tags));
	}

	/**
	 * An endpoint error: HTTP 409 with the error and its summary.
	 */
	protected static Response error(final JsonObject error, final String summary) {
		final JsonObject json = new JsonObject();
		json.addProperty("error_summary", summary + "/..");
		json.add("error", error);
		return answer(409, "application/json", json.toString().getBytes(StandardCharsets.UTF_8), null);
	}

	protected static Response json(final JsonObject json) {
		return answer(200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8), null);
	}

	/**
	 * Header names are matched ignoring case, as in HTTP.
	 */
	protected static Response answer(final int status, final String type, final byte[] body, final String result) {
		final Map<String, List<String>> headers = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
		headers.put("Content-Type", List.of(type));
		if(result != null) headers.put("Dropbox-API-Result", List.of(result));
		return new Response(status, new ByteArrayInputStream(body), headers);
	}
}
