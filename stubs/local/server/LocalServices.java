// Replacement services behind local.server.LocalServer: Dropbox API v2 files, Gmail send, Google
// Drive v3 files and the free.currconv.com exchange rates, working on files in the data folder.
package local.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import local.server.LocalServer.Request;
import local.server.LocalServer.Response;

/** The services, each answering the way the real one does for the calls the app makes. */
final class LocalServices {

    private static final String JSON = "application/json; charset=UTF-8";
    private static final String TEXT = "text/plain; charset=UTF-8";

    /** Open Drive resumable uploads by upload_id. */
    private static final Map<String, UploadSession> uploads = new HashMap<>();

    private LocalServices() {
    }

    /** One request at a time, so file operations do not interleave. */
    static synchronized Response handle(Request request, File dataDir) throws Exception {
        switch (request.host) {
            case "api.dropboxapi.com":
            case "content.dropboxapi.com":
                return dropbox(request, new File(dataDir, "dropbox"));
            case "www.googleapis.com":
            case "gmail.googleapis.com":
                if (request.path.startsWith("/gmail/v1/")) {
                    return gmail(request, new File(dataDir, "gmail"));
                }
                if (request.path.matches("(/upload|/download)?/drive/v3/.*")) {
                    return drive(request, new File(dataDir, "drive"));
                }
                return googleError(404, "notFound", "Not Found");
            case "free.currconv.com":
                return rates(request, new File(dataDir, "rates.txt"));
            default:
                return new Response(404, TEXT, "Not Found");
        }
    }

    // ---------------------------------------------------------------------------------------
    // Dropbox API v2: files/list_folder, get_metadata, upload, download, delete (v1 and v2 forms)

    private static final Pattern DROPBOX_TOKEN = Pattern.compile("[A-Za-z0-9._~+/=-]+");

    private static Response dropbox(Request request, File root) throws Exception {
        String route = request.path.startsWith("/2/") ? request.path.substring(3) : request.path;

        // A missing or malformed token gets the API's plain-text 400; "revoked" stands for a
        // token the user has taken back.
        String authorization = request.header("Authorization");
        String token = bearer(authorization);
        if (token == null || !DROPBOX_TOKEN.matcher(token).matches()) {
            return new Response(400, TEXT, "Error in call to API function \"" + route
                    + "\": Invalid authorization value in HTTP header \"Authorization\": \""
                    + (authorization == null ? "" : authorization) + "\".  Expecting \"Bearer <oauth2-access-token>\".");
        }
        // Any token made only of the allowed characters is accepted, and only the literal
        // "revoked" is refused, unlike Dropbox, which answers 401 invalid_access_token for every
        // token it did not issue or that has expired.
        if ("revoked".equals(token)) {
            return new Response(401, JSON, "{\"error_summary\": \"invalid_access_token/...\", "
                    + "\"error\": {\".tag\": \"invalid_access_token\"}}");
        }

        if (!root.isDirectory() && !root.mkdirs()) {
            throw new IOException("Cannot create " + root);
        }
        boolean content = "content.dropboxapi.com".equals(request.host);
        String argText = content ? request.header("Dropbox-API-Arg") : request.bodyText();
        JSONObject arg = argText == null || argText.trim().isEmpty() || argText.trim().equals("null")
                ? new JSONObject() : new JSONObject(argText);
        File file = dropboxFile(root, arg.optString("path", ""));

        switch (route) {
            case "files/list_folder": {
                if (!file.exists()) {
                    return dropboxError("path", "not_found");
                }
                if (!file.isDirectory()) {
                    return dropboxError("path", "not_folder");
                }
                JSONArray entries = new JSONArray();
                File[] children = file.listFiles();
                Arrays.sort(children);
                for (File child : children) {
                    entries.put(dropboxMetadata(root, child));
                }
                JSONObject result = new JSONObject();
                result.put("entries", entries);
                result.put("cursor", Base64.getUrlEncoder().encodeToString(
                        dropboxPath(root, file).getBytes(StandardCharsets.UTF_8)));
                // Every child comes back in one answer with has_more false, unlike Dropbox, which
                // may split a large folder into pages fetched through files/list_folder/continue;
                // that route falls to the unknown-function 404 here.
                result.put("has_more", false);
                return new Response(200, JSON, result.toString());
            }
            case "files/get_metadata":
                if (!file.exists()) {
                    return dropboxError("path", "not_found");
                }
                return new Response(200, JSON, dropboxMetadata(root, file).toString());
            case "files/delete":
            case "files/delete_v2": {
                if (!file.exists() || file.equals(root)) {
                    return dropboxError("path_lookup", "not_found");
                }
                JSONObject metadata = dropboxMetadata(root, file);
                deleteTree(file);
                if (route.equals("files/delete")) {
                    return new Response(200, JSON, metadata.toString());
                }
                return new Response(200, JSON, new JSONObject().put("metadata", metadata).toString());
            }
            case "files/upload": {
                File parent = file.getParentFile();
                if (!parent.isDirectory() && !parent.mkdirs()) {
                    throw new IOException("Cannot create " + parent);
                }
                // The body always overwrites whatever is at the path, and mode, autorename and the
                // other arg fields are ignored, unlike Dropbox, whose default add mode reports a
                // conflict when a different file already sits there.
                Files.write(file.toPath(), request.body);
                return new Response(200, JSON, dropboxMetadata(root, file).toString());
            }
            case "files/download":
                if (!file.exists()) {
                    return dropboxError("path", "not_found");
                }
                if (!file.isFile()) {
                    return dropboxError("path", "not_file");
                }
                return new Response(200, "application/octet-stream", Files.readAllBytes(file.toPath()))
                        .header("Dropbox-API-Result", asciiJson(dropboxMetadata(root, file).toString()));
            default:
                return new Response(404, TEXT, "Unknown API function: \"" + route + "\"");
        }
    }

    /** Finds a Dropbox path under root, matching existing names without regard to case. */
    private static File dropboxFile(File root, String path) {
        File file = root;
        for (String name : path.split("/")) {
            if (name.isEmpty()) {
                continue;
            }
            File match = new File(file, name);
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (child.getName().equalsIgnoreCase(name)) {
                        match = child;
                    }
                }
            }
            file = match;
        }
        return file;
    }

    /** "/Folder/name" for a file under root ("" for root itself). */
    private static String dropboxPath(File root, File file) {
        String relative = root.toURI().relativize(file.toURI()).getPath();
        if (relative.endsWith("/")) {
            relative = relative.substring(0, relative.length() - 1);
        }
        return relative.isEmpty() ? "" : "/" + relative;
    }

    private static JSONObject dropboxMetadata(File root, File file) throws JSONException {
        String display = dropboxPath(root, file);
        String lower = display.toLowerCase(Locale.ROOT);
        JSONObject metadata = new JSONObject();
        metadata.put(".tag", file.isDirectory() ? "folder" : "file");
        metadata.put("name", file.getName());
        // The id is a hash of the lower-case path, so it changes when the path changes and is
        // given again to a new file at the same path, unlike Dropbox, whose ids follow a file
        // across moves.
        metadata.put("id", "id:" + Integer.toHexString(lower.hashCode()));
        if (!file.isDirectory()) {
            String modified = format("yyyy-MM-dd'T'HH:mm:ss'Z'", file.lastModified());
            metadata.put("client_modified", modified);
            metadata.put("server_modified", modified);
            metadata.put("rev", String.format(Locale.US, "%012x", file.lastModified()));
            metadata.put("size", file.length());
            metadata.put("is_downloadable", true);
        }
        metadata.put("path_lower", lower);
        metadata.put("path_display", display);
        return metadata;
    }

    /** 409 with a route error such as {".tag": "path", "path": {".tag": "not_found"}}. */
    private static Response dropboxError(String tag, String reason) throws JSONException {
        JSONObject error = new JSONObject();
        error.put(".tag", tag);
        error.put(tag, new JSONObject().put(".tag", reason));
        JSONObject body = new JSONObject();
        body.put("error_summary", tag + "/" + reason + "/..");
        body.put("error", error);
        return new Response(409, JSON, body.toString());
    }

    /** JSON for an HTTP header: characters outside ASCII become \\u escapes. */
    private static String asciiJson(String json) {
        StringBuilder out = new StringBuilder();
        for (char c : json.toCharArray()) {
            if (c < 0x20 || c > 0x7e) {
                out.append(String.format(Locale.US, "\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private static void deleteTree(File file) throws IOException {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        Files.delete(file.toPath());
    }

    // ---------------------------------------------------------------------------------------
    // Gmail: users.messages.send (the message goes in the "raw" field)

    private static final Pattern GMAIL_SEND = Pattern.compile("/gmail/v1/users/[^/]+/messages/send");

    private static Response gmail(Request request, File folder) throws Exception {
        Response refused = googleAuth(request);
        if (refused != null) {
            return refused;
        }
        if (!"POST".equals(request.method) || !GMAIL_SEND.matcher(request.path).matches()) {
            return googleError(404, "notFound", "Not Found");
        }
        String raw = new JSONObject(request.bodyText()).optString("raw", "");
        if (raw.isEmpty()) {
            return googleError(400, "invalidArgument", "'raw' RFC822 payload message string or uploading message via /upload/* URL required");
        }
        byte[] message = Base64.getUrlDecoder().decode(raw.trim());

        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        // The decoded message is only written to a .eml file and never delivered, unlike Gmail,
        // which sends it; threadId is just the new message id, so each message starts its own
        // thread.
        Files.write(new File(folder, id + ".eml").toPath(), message);

        JSONObject result = new JSONObject();
        result.put("id", id);
        result.put("threadId", id);
        result.put("labelIds", new JSONArray().put("SENT"));
        return new Response(200, JSON, result.toString());
    }

    // ---------------------------------------------------------------------------------------
    // Google Drive v3: files create (metadata, media, multipart, resumable), update, list (q with
    // name / mimeType / parents / trashed terms, orderBy), get (metadata, or alt=media also under
    // /download), delete

    private static final Pattern DRIVE_FILE = Pattern.compile("(/upload|/download)?/drive/v3/files(/([^/]+))?");
    private static final String DRIVE_TIME = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    /** A resumable upload in progress. */
    private static final class UploadSession {
        String fileId;
        JSONObject metadata;
        String mimeType;
        final ByteArrayOutputStream content = new ByteArrayOutputStream();
    }

    private static Response drive(Request request, File folder) throws Exception {
        Response refused = googleAuth(request);
        if (refused != null) {
            return refused;
        }
        Matcher matcher = DRIVE_FILE.matcher(request.path);
        if (!matcher.matches()) {
            return googleError(404, "notFound", "Not Found");
        }
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
        boolean upload = "/upload".equals(matcher.group(1));
        String fileId = matcher.group(3);
        String method = request.method;

        if (fileId != null && !new File(folder, fileId + ".json").isFile()) {
            return googleError(404, "notFound", "File not found: " + fileId + ".");
        }

        if (upload && request.query.containsKey("upload_id")) {
            return driveResumableChunk(request, folder);
        }
        if (upload && ("POST".equals(method) || "PATCH".equals(method))) {
            String type = request.query.get("uploadType");
            if ("resumable".equals(type)) {
                UploadSession session = new UploadSession();
                session.fileId = fileId;
                session.metadata = request.body.length == 0 ? new JSONObject() : new JSONObject(request.bodyText());
                session.mimeType = request.header("X-Upload-Content-Type");
                String uploadId = UUID.randomUUID().toString().replace("-", "");
                uploads.put(uploadId, session);
                return new Response(200, JSON, "").header("Location",
                        "https://" + request.host + "/upload/drive/v3/files?uploadType=resumable&upload_id=" + uploadId);
            }
            if ("multipart".equals(type)) {
                List<byte[][]> parts = multipart(request);
                if (parts.size() < 2) {
                    return googleError(400, "badContent", "Multipart body needs metadata and media parts");
                }
                JSONObject metadata = new JSONObject(new String(parts.get(0)[1], StandardCharsets.UTF_8));
                String mimeType = new String(parts.get(1)[0], StandardCharsets.UTF_8);
                return driveSave(folder, fileId, metadata, mimeType, parts.get(1)[1]);
            }
            // uploadType=media: the body is the content
            return driveSave(folder, fileId, new JSONObject(), request.header("Content-Type"), request.body);
        }

        if (fileId == null && "POST".equals(method)) {
            JSONObject metadata = request.body.length == 0 ? new JSONObject() : new JSONObject(request.bodyText());
            return driveSave(folder, null, metadata, null, null);
        }
        if (fileId == null && "GET".equals(method)) {
            return driveList(request, folder);
        }
        if (fileId != null && "GET".equals(method)) {
            if ("media".equals(request.query.get("alt"))) {
                return driveMedia(request, folder, fileId);
            }
            // All stored fields plus size are returned whatever the fields parameter asks, here
            // and in list and save answers, unlike Drive v3, which by default sends only kind, id,
            // name and mimeType.
            return new Response(200, JSON, driveMetadata(folder, fileId).toString());
        }
        if (fileId != null && "PATCH".equals(method)) {
            JSONObject metadata = request.body.length == 0 ? new JSONObject() : new JSONObject(request.bodyText());
            return driveSave(folder, fileId, metadata, null, null);
        }
        if (fileId != null && "DELETE".equals(method)) {
            Files.delete(new File(folder, fileId + ".json").toPath());
            Files.deleteIfExists(new File(folder, fileId + ".data").toPath());
            return new Response(204, null, new byte[0]);
        }
        return googleError(405, "methodNotAllowed", "Method not allowed");
    }

    /** A PUT of a resumable upload; the last byte of the announced total completes it. */
    private static Response driveResumableChunk(Request request, File folder) throws Exception {
        String uploadId = request.query.get("upload_id");
        UploadSession session = uploads.get(uploadId);
        if (session == null) {
            return googleError(404, "notFound", "Upload session not found: " + uploadId);
        }
        // "bytes 0-99/100", "bytes 0-99/*" or "bytes */100"
        String range = request.header("Content-Range");
        long total = -1;
        if (range != null) {
            Matcher matcher = Pattern.compile("bytes (\\d+)-\\d+/(\\d+|\\*)|bytes \\*/(\\d+)").matcher(range.trim());
            if (matcher.matches()) {
                if (matcher.group(1) != null) {
                    long first = Long.parseLong(matcher.group(1));
                    if (first < session.content.size()) {
                        byte[] kept = Arrays.copyOf(session.content.toByteArray(), (int) first);
                        session.content.reset();
                        session.content.write(kept);
                    }
                    total = "*".equals(matcher.group(2)) ? -1 : Long.parseLong(matcher.group(2));
                } else {
                    total = Long.parseLong(matcher.group(3));
                }
            }
        }
        session.content.write(request.body);

        if (range == null || session.content.size() == total) {
            uploads.remove(uploadId);
            String mimeType = session.mimeType != null ? session.mimeType : request.header("Content-Type");
            return driveSave(folder, session.fileId, session.metadata, mimeType, session.content.toByteArray());
        }
        Response incomplete = new Response(308, null, new byte[0]);
        if (session.content.size() > 0) {
            incomplete.header("Range", "bytes=0-" + (session.content.size() - 1));
        }
        return incomplete;
    }

    /** Creates (fileId null) or updates a file; content null keeps the content as it is. */
    private static Response driveSave(File folder, String fileId, JSONObject changes, String mimeType,
                                      byte[] content) throws Exception {
        String now = format(DRIVE_TIME, System.currentTimeMillis());
        JSONObject metadata;
        if (fileId == null) {
            fileId = UUID.randomUUID().toString().replace("-", "");
            metadata = new JSONObject();
            metadata.put("kind", "drive#file");
            metadata.put("id", fileId);
            metadata.put("name", "Untitled");
            metadata.put("mimeType", mimeType != null ? mimeType : "application/octet-stream");
            // The parent is stored as the literal alias "root", unlike Drive, which reports the
            // real id of the My Drive folder in parents; "'root' in parents" still matches here
            // because the test compares strings.
            metadata.put("parents", new JSONArray().put("root"));
            metadata.put("createdTime", now);
        } else {
            metadata = readJson(new File(folder, fileId + ".json"));
        }
        for (String key : names(changes)) {
            if (!key.equals("id") && !key.equals("kind") && !key.equals("size") && !key.equals("createdTime")) {
                metadata.put(key, changes.get(key));
            }
        }
        metadata.put("modifiedTime", now);

        if (content != null) {
            Files.write(new File(folder, fileId + ".data").toPath(), content);
        }
        Files.write(new File(folder, fileId + ".json").toPath(), metadata.toString(2).getBytes(StandardCharsets.UTF_8));
        return new Response(200, JSON, driveMetadata(folder, fileId).toString());
    }

    /** Stored metadata plus the content size (a string, as Drive sends it). */
    private static JSONObject driveMetadata(File folder, String fileId) throws Exception {
        JSONObject metadata = readJson(new File(folder, fileId + ".json"));
        File data = new File(folder, fileId + ".data");
        if (data.isFile()) {
            metadata.put("size", String.valueOf(data.length()));
        }
        return metadata;
    }

    /** The content, or the asked byte range of it ("Range: bytes=first-last"). */
    private static Response driveMedia(Request request, File folder, String fileId) throws Exception {
        File data = new File(folder, fileId + ".data");
        if (!data.isFile()) {
            return googleError(403, "fileNotDownloadable", "Only files with binary content can be downloaded.");
        }
        byte[] bytes = Files.readAllBytes(data.toPath());
        String mimeType = readJson(new File(folder, fileId + ".json")).optString("mimeType", "application/octet-stream");
        String range = request.header("Range");
        Matcher matcher = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range.trim());
        if (matcher == null || !matcher.matches() || bytes.length == 0) {
            return new Response(200, mimeType, bytes);
        }
        int first = (int) Math.min(Long.parseLong(matcher.group(1)), bytes.length - 1);
        int last = matcher.group(2).isEmpty() ? bytes.length - 1
                : (int) Math.min(Long.parseLong(matcher.group(2)), bytes.length - 1);
        return new Response(206, mimeType, Arrays.copyOfRange(bytes, first, last + 1))
                .header("Content-Range", "bytes " + first + "-" + last + "/" + bytes.length);
    }

    private static Response driveList(Request request, File folder) throws Exception {
        List<String> terms = splitTerms(request.query.get("q"));
        List<JSONObject> found = new ArrayList<>();
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(".json")) {
                    String id = file.getName().substring(0, file.getName().length() - 5);
                    JSONObject metadata = driveMetadata(folder, id);
                    if (matchesAll(metadata, terms)) {
                        found.add(metadata);
                    }
                }
            }
        }
        String orderBy = request.query.get("orderBy");
        Collections.sort(found, driveOrder(orderBy == null || orderBy.trim().isEmpty() ? "createdTime" : orderBy));

        JSONArray list = new JSONArray();
        for (JSONObject metadata : found) {
            list.put(metadata);
        }
        JSONObject result = new JSONObject();
        result.put("kind", "drive#fileList");
        result.put("incompleteSearch", false);
        result.put("files", list);
        // Every match comes back at once, with pageSize ignored and no nextPageToken, unlike
        // Drive, which caps each page (100 files by default) and hands out a token for the rest.
        return new Response(200, JSON, result.toString());
    }

    /** Splits a query at the "and"s that are outside quotes. */
    private static List<String> splitTerms(String q) {
        List<String> terms = new ArrayList<>();
        if (q == null) {
            return terms;
        }
        StringBuilder term = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < q.length(); i++) {
            char c = q.charAt(i);
            if (c == '\\' && i + 1 < q.length()) {
                term.append(c).append(q.charAt(++i));
                continue;
            }
            if (c == '\'') {
                quoted = !quoted;
            }
            if (!quoted && q.regionMatches(true, i, " and ", 0, 5)) {
                terms.add(term.toString().trim());
                term.setLength(0);
                i += 4;
                continue;
            }
            term.append(c);
        }
        terms.add(term.toString().trim());
        return terms;
    }

    private static final Pattern TERM_PARENTS = Pattern.compile("'((?:[^'\\\\]|\\\\.)*)'\\s+in\\s+parents", Pattern.CASE_INSENSITIVE);
    private static final Pattern TERM_COMPARE = Pattern.compile("(name|mimeType)\\s*(=|!=|contains)\\s*'((?:[^'\\\\]|\\\\.)*)'", Pattern.CASE_INSENSITIVE);
    private static final Pattern TERM_TRASHED = Pattern.compile("trashed\\s*=\\s*(true|false)", Pattern.CASE_INSENSITIVE);

    /** Terms this server does not know are treated as true. Stored files are never trashed. */
    private static boolean matchesAll(JSONObject metadata, List<String> terms) throws JSONException {
        for (String term : terms) {
            Matcher matcher = TERM_PARENTS.matcher(term);
            if (matcher.matches()) {
                String parent = unescape(matcher.group(1));
                JSONArray parents = metadata.optJSONArray("parents");
                boolean inParents = false;
                for (int i = 0; parents != null && i < parents.length(); i++) {
                    inParents |= parent.equals(parents.getString(i));
                }
                if (!inParents) {
                    return false;
                }
                continue;
            }
            matcher = TERM_COMPARE.matcher(term);
            if (matcher.matches()) {
                String field = matcher.group(1).equalsIgnoreCase("name") ? "name" : "mimeType";
                String actual = metadata.optString(field, "");
                String value = unescape(matcher.group(3));
                String operator = matcher.group(2).toLowerCase(Locale.US);
                boolean ok = operator.equals("=") ? actual.equals(value)
                        : operator.equals("!=") ? !actual.equals(value)
                        : actual.toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT));
                if (!ok) {
                    return false;
                }
                continue;
            }
            matcher = TERM_TRASHED.matcher(term);
            if (matcher.matches() && matcher.group(1).equalsIgnoreCase("true")) {
                return false;
            }
        }
        // Terms of other kinds, such as modifiedTime comparisons, filter nothing here, unlike
        // Drive, which applies them or answers 400 for a query it cannot parse.
        return true;
    }

    private static String unescape(String value) {
        return value.replaceAll("\\\\(.)", "$1");
    }

    /** "modifiedTime desc,name": keys name, modifiedTime, createdTime; others are ignored. */
    private static Comparator<JSONObject> driveOrder(final String orderBy) {
        return new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                for (String key : orderBy.split(",")) {
                    String[] words = key.trim().split("\\s+");
                    String field = words[0];
                    if (!field.equals("name") && !field.equals("modifiedTime") && !field.equals("createdTime")) {
                        continue;
                    }
                    int result = a.optString(field, "").compareTo(b.optString(field, ""));
                    if (words.length > 1 && words[1].equalsIgnoreCase("desc")) {
                        result = -result;
                    }
                    if (result != 0) {
                        return result;
                    }
                }
                return a.optString("id", "").compareTo(b.optString("id", ""));
            }
        };
    }

    /** The parts of a multipart/related body, each as {Content-Type bytes, content bytes}. */
    private static List<byte[][]> multipart(Request request) throws IOException {
        List<byte[][]> parts = new ArrayList<>();
        Matcher boundaryMatcher = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(String.valueOf(request.header("Content-Type")));
        if (!boundaryMatcher.find()) {
            return parts;
        }
        byte[] body = request.body;
        byte[] delimiter = ("--" + boundaryMatcher.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length;
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                break;
            }
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                break;
            }
            // Headers end at the first empty line; the content ends before the CRLF of the next
            // delimiter.
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            String headers = new String(body, partStart, headersEnd - partStart, StandardCharsets.ISO_8859_1);
            int contentEnd = next >= 2 && body[next - 2] == '\r' ? next - 2 : next;
            String contentType = "application/octet-stream";
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase(Locale.US).startsWith("content-type:")) {
                    contentType = line.substring(13).trim();
                }
            }
            parts.add(new byte[][]{contentType.getBytes(StandardCharsets.UTF_8),
                    Arrays.copyOfRange(body, headersEnd + 4, contentEnd)});
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------------------------------
    // Google sign-in check and error bodies

    /** Null when the request carries a usable OAuth2 token, else the 401 answer. */
    private static Response googleAuth(Request request) throws JSONException {
        String token = bearer(request.header("Authorization"));
        if (token == null || token.isEmpty() || token.equals("revoked")) {
            return googleError(401, "authError", "Invalid Credentials")
                    .header("WWW-Authenticate", "Bearer realm=\"https://accounts.google.com/\"");
        }
        // Any non-empty bearer token other than "revoked" passes, unlike Google, which checks each
        // token and answers 401 for one it did not issue or that has expired.
        return null;
    }

    private static Response googleError(int code, String reason, String message) throws JSONException {
        JSONObject detail = new JSONObject();
        detail.put("domain", "global");
        detail.put("reason", reason);
        detail.put("message", message);
        JSONObject error = new JSONObject();
        error.put("errors", new JSONArray().put(detail));
        error.put("code", code);
        error.put("message", message);
        return new Response(code, JSON, new JSONObject().put("error", error).toString());
    }

    // ---------------------------------------------------------------------------------------
    // Exchange rates: GET /api/v7/convert?q=USD_EUR[,EUR_USD][&compact=ultra]

    private static Response rates(Request request, File table) throws Exception {
        if (!request.path.equals("/api/v7/convert")) {
            return new Response(404, JSON, "{\"status\":404,\"error\":\"Not Found\"}");
        }
        String q = request.query.get("q");
        if (q == null || q.trim().isEmpty()) {
            return new Response(400, JSON, "{\"status\":400,\"error\":\"Required parameter q missing.\"}");
        }
        // Rates come from the local table, not from live market data, so the answers stay the same
        // until the file is edited.
        Map<String, Double> perUsd = readRates(table);
        boolean ultra = "ultra".equals(request.query.get("compact"));

        JSONObject compact = new JSONObject();
        JSONObject results = new JSONObject();
        for (String pair : q.split(",")) {
            String[] codes = pair.trim().toUpperCase(Locale.US).split("_");
            if (codes.length != 2 || !perUsd.containsKey(codes[0]) || !perUsd.containsKey(codes[1])) {
                continue;
            }
            // units of B per unit of A = (B per USD) / (A per USD), rounded to 6 decimals
            double rate = Math.round(perUsd.get(codes[1]) / perUsd.get(codes[0]) * 1e6) / 1e6;
            String id = codes[0] + "_" + codes[1];
            compact.put(id, rate);
            JSONObject result = new JSONObject();
            result.put("id", id);
            result.put("val", rate);
            result.put("to", codes[1]);
            result.put("fr", codes[0]);
            results.put(id, result);
        }
        if (ultra) {
            return new Response(200, JSON, compact.toString());
        }
        JSONObject full = new JSONObject();
        full.put("query", new JSONObject().put("count", results.length()));
        full.put("results", results);
        return new Response(200, JSON, full.toString());
    }

    /** Lines "ISO units-per-USD"; blank lines and lines starting with # are skipped. */
    private static Map<String, Double> readRates(File table) throws IOException {
        Map<String, Double> rates = new HashMap<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(table), StandardCharsets.UTF_8));
        try {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] fields = line.split("\\s+");
                rates.put(fields[0].toUpperCase(Locale.US), Double.parseDouble(fields[1]));
            }
        } finally {
            reader.close();
        }
        return rates;
    }

    // ---------------------------------------------------------------------------------------
    // Helpers

    /** The token of "Bearer <token>", or null. */
    private static String bearer(String authorization) {
        if (authorization == null || !authorization.regionMatches(true, 0, "Bearer ", 0, 7)) {
            return null;
        }
        return authorization.substring(7).trim();
    }

    private static JSONObject readJson(File file) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    private static List<String> names(JSONObject object) {
        List<String> names = new ArrayList<>();
        JSONArray array = object.names();
        for (int i = 0; array != null && i < array.length(); i++) {
            names.add(array.optString(i));
        }
        return names;
    }

    private static String format(String pattern, long time) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }
}
