/*
 * A stand-in for the Google Drive service, used by the tests and the example: no Google server is
 * reached. It is an HTTP transport that serves the Drive v3 calls the gdrive provider makes from
 * an in-memory store.
 */

package com.lf.vfslib.stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.LowLevelHttpRequest;
import com.google.api.client.http.LowLevelHttpResponse;
import com.google.api.client.json.Json;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.testing.http.MockHttpTransport;
import com.google.api.client.testing.http.MockLowLevelHttpRequest;
import com.google.api.client.testing.http.MockLowLevelHttpResponse;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

/**
 * Serves, for requests carrying a bearer token: files.list with a query (parents, name, mimeType,
 * trashed joined by "and") in pages, files.get of metadata or of the content (alt=media),
 * files.create and files.update with JSON metadata or a multipart upload, and files.delete. The
 * user's root folder has the id "root". Answers hold only the fields asked for, or Drive's
 * defaults; errors carry Drive's JSON error body.
 */
public class GoogleDriveStub extends MockHttpTransport {

	protected static final String FILES = "/drive/v3/files";
	protected static final String ROOT = "root";
	protected static final List<String> DEFAULT_FIELDS = Arrays.asList("kind", "id", "name", "mimeType");
	protected static final String STRING = "'((?:[^'\\\\]|\\\\.)*)'";
	/**
	 * One query term and the "and" after it, or the end of the query.
	 */
	protected static final Pattern TERM = Pattern.compile("\\s*(?:" + STRING + "\\s+in\\s+parents|"
			+ "(name|mimeType|trashed)\\s*(!?=)\\s*(?:" + STRING + "|(true|false)))\\s*(and\\s|$)");
	protected static final JsonFactory JSON = GsonFactory.getDefaultInstance();

	/**
	 * The store: every file and folder by id, trashed ones included.
	 */
	public final Map<String, File> files = new LinkedHashMap<String, File>();
	protected final Map<String, byte[]> contents = new LinkedHashMap<String, byte[]>();
	/**
	 * Drive may return fewer entries per page than asked for; a list page holds at most this many.
	 */
	public int maxPageSize = 100;
	protected int lastId = 0;

	@Override
	public LowLevelHttpRequest buildRequest(final String method, final String url) {
		return new MockLowLevelHttpRequest(url) {
			@Override
			public LowLevelHttpResponse execute() throws IOException {
				return GoogleDriveStub.this.serve(method, this);
			}
		};
	}

	protected synchronized LowLevelHttpResponse serve(final String method, final MockLowLevelHttpRequest request)
			throws IOException {
		final String auth = request.getFirstHeaderValue("Authorization");
		if(auth == null || !auth.startsWith("Bearer ") || auth.length() == 7)
			return error(401, "required", "Request is missing required authentication credential.");

		final GenericUrl url = new GenericUrl(request.getUrl());
		final boolean upload = url.getRawPath().startsWith("/upload/");
		// Uploads go to /upload/drive/v3/files, media downloads may go to /download/drive/v3/files.
		final String path = url.getRawPath().replaceFirst("^/(upload|download)/", "/");
		if(!path.startsWith(FILES)) return error(404, "notFound", "Not Found");
		final String id = path.length() > FILES.length() + 1 ? path.substring(FILES.length() + 1) : null;
		final String fields = (String)url.getFirst("fields");
		File file = id == null ? null : this.files.get(id);
		if(id != null && file == null) return error(404, "notFound", "File not found: " + id + ".");

		if(method.equals("GET") && id == null) return this.list(url, fields);
		if(method.equals("GET") && "media".equals(url.getFirst("alt"))){
			final byte[] content = this.contents.get(id);
			if(content == null)
				return error(403, "fileNotDownloadable", "Only files with binary content can be downloaded.");
			return new MockLowLevelHttpResponse().setContentType(file.getMimeType()).setContent(content);
		}
		if(method.equals("GET")) return json(200, view(file, fields));
		if(method.equals("DELETE")){
			this.remove(id);
			return new MockLowLevelHttpResponse().setStatusCode(204);
		}

		// POST creates, PATCH updates: JSON metadata, or with an upload also the content.
		if(!(method.equals("POST") && id == null || method.equals("PATCH") && id != null))
			return error(404, "notFound", "Not Found");
		final String body = request.getContentAsString();
		File metadata;
		byte[] media = null;
		String mediatype = null;
		if(upload){
			if(!"multipart".equals(url.getFirst("uploadType")))
				return error(400, "badContent", "Unsupported upload type.");
			final String boundary = request.getContentType().replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
			// Parts: "", metadata, media, "--"; the body was read as ISO-8859-1, byte for byte.
			final String[] parts = body.split(Pattern.quote("--" + boundary));
			metadata = JSON.fromString(new String(partContent(parts[1]).getBytes(StandardCharsets.ISO_8859_1),
					StandardCharsets.UTF_8), File.class);
			media = partContent(parts[2]).getBytes(StandardCharsets.ISO_8859_1);
			final Matcher type = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(parts[2]);
			if(type.find() && type.start() < parts[2].indexOf("\r\n\r\n")) mediatype = type.group(1);
		} else metadata = JSON.fromString(body, File.class);

		if(metadata.getParents() != null){
			for(final String parent : metadata.getParents()){
				if(!ROOT.equals(parent) && !this.files.containsKey(parent))
					return error(404, "notFound", "File not found: " + parent + ".");
			}
		}
		if(file == null){
			file = new File().setId("id" + (++this.lastId)).setKind("drive#file").setTrashed(false)
					.setParents(Arrays.asList(ROOT)).setModifiedTime(now());
			this.files.put(file.getId(), file);
		}
		for(final Map.Entry<String, Object> entry : metadata.entrySet()) file.set(entry.getKey(), entry.getValue());
		if(file.getMimeType() == null) file.setMimeType(mediatype != null ? mediatype : "application/octet-stream");
		if(media != null){
			this.contents.put(file.getId(), media);
			file.setSize((long)media.length).setModifiedTime(now());
		}
		return json(200, view(file, fields));
	}

	/**
	 * The entries matching the query, not in any order Drive promises, one page of them.
	 */
	protected LowLevelHttpResponse list(final GenericUrl url, final String fields) throws IOException {
		final String query = (String)url.getFirst("q");
		Predicate<File> test = file -> true;
		if(query != null){
			final Matcher term = TERM.matcher(query);
			int at = 0;
			do{
				if(!term.region(at, query.length()).lookingAt())
					return error(400, "invalid", "Invalid Value");
				at = term.end();
				test = test.and(this.predicate(term));
			} while(!term.group(6).isEmpty());
		}

		final List<File> hits = new ArrayList<File>();
		for(final File file : this.files.values()) if(test.test(file)) hits.add(file);
		final String token = (String)url.getFirst("pageToken");
		final String pagesize = (String)url.getFirst("pageSize");
		final int from = token == null ? 0 : Integer.parseInt(token);
		final int to = Math.min(hits.size(), from + Math.min(this.maxPageSize,
				pagesize == null ? 100 : Integer.parseInt(pagesize)));

		final List<File> page = new ArrayList<File>();
		for(final File file : hits.subList(from, to)) page.add(view(file, fields));
		final FileList list = new FileList().setKind("drive#fileList").setFiles(page);
		if(to < hits.size() && (fields == null || fields.contains("nextPageToken")))
			list.setNextPageToken(String.valueOf(to));
		return json(200, list);
	}

	protected Predicate<File> predicate(final Matcher term) {
		if(term.group(1) != null){
			final String parent = unescape(term.group(1));
			return file -> file.getParents() != null && file.getParents().contains(parent);
		}
		final String field = term.group(2);
		final String value = term.group(4) != null ? unescape(term.group(4)) : term.group(5);
		final boolean equal = term.group(3).equals("=");
		return file -> {
			final Object actual = field.equals("trashed") ? Boolean.TRUE.equals(file.getTrashed()) : file.get(field);
			return String.valueOf(actual).equals(value) == equal;
		};
	}

	/**
	 * Deletes the entry and, as Drive does for a folder, everything under it.
	 */
	protected void remove(final String id) {
		this.files.remove(id);
		this.contents.remove(id);
		for(final File file : new ArrayList<File>(this.files.values())){
			if(file.getParents() != null && file.getParents().contains(id)) this.remove(file.getId());
		}
	}

	/**
	 * A copy of the entry with only the fields asked for: "a, b" or "files(a, b)" in a listing.
	 */
	protected static File view(final File file, final String fields) {
		final Collection<String> names = fields == null ? DEFAULT_FIELDS :
			Arrays.asList(fields.replaceAll(".*files\\((.*)\\).*", "$1").trim().split("\\s*,\\s*"));
		final File copy = new File();
		for(final String name : names) if(file.get(name) != null) copy.set(name, file.get(name));
		return copy;
	}

	/**
	 * The content of a multipart part: what follows its headers, less the closing line break.
	 */
	protected static String partContent(final String part) {
		return part.substring(part.indexOf("\r\n\r\n") + 4, part.length() - 2);
	}

	protected static String unescape(final String value) {
		return value.replaceAll("\\\\(.)", "$1");
	}

	protected static DateTime now() {
		return new DateTime(new Date(), TimeZone.getTimeZone("UTC"));
	}

	protected static LowLevelHttpResponse json(final int status, final Object body) throws IOException {
		return new MockLowLevelHttpResponse().setStatusCode(status).setContentType(Json.MEDIA_TYPE)
				.setContent(JSON.toString(body));
	}

	protected static LowLevelHttpResponse error(final int code, final String reason, final String message)
			throws IOException {
		final Map<String, Object> detail = Map.of("domain", "global", "reason", reason, "message", message);
		return json(code, Map.of("error", Map.of("code", code, "message", message, "errors", List.of(detail))));
	}
}
