// Replacement server for the remote services the app talks to (Dropbox API v2, Gmail send, Google
// Drive v3 files, the free.currconv.com exchange rates), run on this machine, plus the
// URLStreamHandlerFactory that sends those hosts' https requests to it. Not part of the app: the
// start and the tests install it.
package local.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * A small HTTP/1.1 server on the loopback address (ephemeral port) and the URL handlers that
 * route to it.
 *
 * <p>After {@link #install(File)}, an {@code https} URL whose host is one of {@link #HOSTS} opens
 * a connection to {@code http://<loopback>:<port>/<host>/<path>?<query>}; the server reads the
 * service from the first path segment. Every other {@code http}/{@code https} URL fails as when
 * the device is offline (UnknownHostException). Other protocols (file, jar, ...) keep the JVM's
 * own handlers.
 *
 * <p>Data folder layout ({@code dataDir}): {@code dropbox/} mirrors the Dropbox tree (paths as
 * uploaded), {@code gmail/<id>.eml} holds each sent message, {@code drive/<id>.json} and
 * {@code drive/<id>.data} hold each Drive file's metadata and content, and {@code rates.txt} is
 * the rate table (copied from stubs/rates.txt when missing).
 */
public final class LocalServer {

    /** Hosts served here. */
    static final List<String> HOSTS = Arrays.asList("api.dropboxapi.com", "content.dropboxapi.com",
            "www.googleapis.com", "gmail.googleapis.com", "oauth2.googleapis.com", "free.currconv.com");

    /**
     * JVM-wide state lives in system properties: the URL factory can be set only once per JVM,
     * while Robolectric may load this class again in another class loader.
     */
    private static final String STARTED_PROPERTY = "local.server.port";
    private static final String DATA_PROPERTY = "local.server.data";
    private static final String RATES_PROPERTY = "local.server.rates";

    private LocalServer() {
    }

    /**
     * Starts the server and installs the URL factory the first time it is called in this JVM.
     * Every call makes dataDir the folder the server works in (created if missing) and copies
     * the rate table into it unless it already holds one. The table is read from the path in
     * the system property "local.server.rates", else from stubs/rates.txt under the working
     * directory.
     */
    public static synchronized void install(File dataDir) {
        try {
            if (!dataDir.isDirectory() && !dataDir.mkdirs()) {
                throw new IOException("Cannot create " + dataDir);
            }
            File rates = new File(dataDir, "rates.txt");
            if (!rates.exists()) {
                File source = new File(System.getProperty(RATES_PROPERTY, "stubs/rates.txt"));
                if (!source.isFile()) {
                    throw new IOException("Rate table not found: " + source.getAbsolutePath());
                }
                Files.copy(source.toPath(), rates.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            System.setProperty(DATA_PROPERTY, dataDir.getAbsolutePath());

            if (System.getProperty(STARTED_PROPERTY) != null) {
                return;
            }
            final ServerSocket serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            // Made before the factory is set, so this URL (and every URL resolved against it)
            // keeps the JVM's own http handler.
            URL base = new URL("http", InetAddress.getLoopbackAddress().getHostAddress(),
                    serverSocket.getLocalPort(), "/");
            URL.setURLStreamHandlerFactory(new Factory(base));
            System.setProperty(STARTED_PROPERTY, String.valueOf(serverSocket.getLocalPort()));

            Thread acceptor = new Thread(new Runnable() {
                @Override
                public void run() {
                    acceptLoop(serverSocket);
                }
            }, "local-server");
            acceptor.setDaemon(true);
            acceptor.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The folder the server works in. */
    static File dataDir() {
        return new File(System.getProperty(DATA_PROPERTY));
    }

    // ---------------------------------------------------------------------------------------
    // URL handlers

    /** Gives the http and https protocols to {@link Handler}; other protocols keep the defaults. */
    private static final class Factory implements URLStreamHandlerFactory {
        private final URL base;

        Factory(URL base) {
            this.base = base;
        }

        @Override
        public URLStreamHandler createURLStreamHandler(String protocol) {
            if ("https".equalsIgnoreCase(protocol)) {
                return new Handler(base, 443);
            }
            if ("http".equalsIgnoreCase(protocol)) {
                return new Handler(base, 80);
            }
            return null;
        }
    }

    /** Sends https requests for the served hosts to the local server; the rest are offline. */
    private static final class Handler extends URLStreamHandler {
        private final URL base;
        private final int defaultPort;

        Handler(URL base, int defaultPort) {
            this.base = base;
            this.defaultPort = defaultPort;
        }

        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            return openConnection(url, Proxy.NO_PROXY);
        }

        @Override
        protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
            String host = url.getHost().toLowerCase(Locale.US);
            if ("https".equalsIgnoreCase(url.getProtocol()) && HOSTS.contains(host)) {
                // A path relative to base keeps base's handler: the JVM's plain http one.
                return new URL(base, "/" + host + url.getFile()).openConnection(Proxy.NO_PROXY);
            }
            return new OfflineConnection(url);
        }

        @Override
        protected int getDefaultPort() {
            return defaultPort;
        }
    }

    /** A connection that fails like a device without network. */
    private static final class OfflineConnection extends HttpURLConnection {

        OfflineConnection(URL url) {
            super(url);
        }

        @Override
        public void connect() throws IOException {
            throw new UnknownHostException(url.getHost() + ": no network (offline)");
        }

        @Override
        public InputStream getInputStream() throws IOException {
            connect();
            return null;
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            connect();
            return null;
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean usingProxy() {
            return false;
        }
    }

    // ---------------------------------------------------------------------------------------
    // HTTP plumbing

    /** One request, with the service host taken from the first path segment. */
    static final class Request {
        String method;
        String host;
        /** Path after the host, starting with "/", still URL-encoded. */
        String path;
        final Map<String, String> query = new LinkedHashMap<>();
        /** Header names in lower case. */
        final Map<String, String> headers = new LinkedHashMap<>();
        byte[] body = new byte[0];

        String header(String name) {
            return headers.get(name.toLowerCase(Locale.US));
        }

        String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** One response. */
    static final class Response {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body == null ? new byte[0] : body;
        }

        Response(int status, String contentType, String body) {
            this(status, contentType, body.getBytes(StandardCharsets.UTF_8));
        }

        Response header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    private static void acceptLoop(ServerSocket serverSocket) {
        while (true) {
            try {
                final Socket socket = serverSocket.accept();
                Thread worker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                }, "local-server-connection");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                System.err.println("local server: " + e);
            }
        }
    }

    /** Answers one request, then closes the connection. */
    private static void serve(Socket socket) {
        try {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            Response response;
            try {
                Request request = readRequest(in);
                response = LocalServices.handle(request, dataDir());
            } catch (Exception e) {
                e.printStackTrace();
                response = new Response(500, "text/plain; charset=UTF-8", "Internal error: " + e);
            }
            writeResponse(socket.getOutputStream(), response);
        } catch (IOException e) {
            System.err.println("local server: " + e);
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
                // closing anyway
            }
        }
    }

    private static Request readRequest(InputStream in) throws IOException {
        Request request = new Request();
        String[] requestLine = readLine(in).split(" ");
        if (requestLine.length < 2) {
            throw new IOException("Bad request line");
        }
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                request.headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US),
                        line.substring(colon + 1).trim());
            }
        }

        String override = request.header("X-HTTP-Method-Override");
        request.method = override != null ? override.toUpperCase(Locale.US) : requestLine[0];

        // "/host/path?query"
        String target = requestLine[1];
        int question = target.indexOf('?');
        String path = question < 0 ? target : target.substring(0, question);
        int slash = path.indexOf('/', 1);
        request.host = slash < 0 ? path.substring(1) : path.substring(1, slash);
        request.path = slash < 0 ? "/" : path.substring(slash);
        if (question >= 0) {
            for (String pair : target.substring(question + 1).split("&")) {
                if (!pair.isEmpty()) {
                    int equals = pair.indexOf('=');
                    String name = equals < 0 ? pair : pair.substring(0, equals);
                    String value = equals < 0 ? "" : pair.substring(equals + 1);
                    request.query.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
                }
            }
        }

        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(request.header("Transfer-Encoding"))) {
            while (true) {
                String sizeLine = readLine(in);
                int semicolon = sizeLine.indexOf(';');
                int size = Integer.parseInt((semicolon < 0 ? sizeLine : sizeLine.substring(0, semicolon)).trim(), 16);
                if (size == 0) {
                    while (!readLine(in).isEmpty()) {
                        // trailers are ignored
                    }
                    break;
                }
                copy(in, body, size);
                readLine(in);
            }
        } else if (request.header("Content-Length") != null) {
            copy(in, body, Long.parseLong(request.header("Content-Length")));
        }
        request.body = body.toByteArray();

        if ("gzip".equalsIgnoreCase(request.header("Content-Encoding"))) {
            InputStream gzip = new GZIPInputStream(new ByteArrayInputStream(request.body));
            ByteArrayOutputStream plain = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n = gzip.read(buffer); n >= 0; n = gzip.read(buffer)) {
                plain.write(buffer, 0, n);
            }
            request.body = plain.toByteArray();
        }
        return request;
    }

    /** Reads a line ended by LF (CR before it dropped), as ISO-8859-1. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new IOException("Connection closed");
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static void copy(InputStream in, OutputStream out, long count) throws IOException {
        byte[] buffer = new byte[8192];
        while (count > 0) {
            int n = in.read(buffer, 0, (int) Math.min(buffer.length, count));
            if (n < 0) {
                throw new IOException("Connection closed");
            }
            out.write(buffer, 0, n);
            count -= n;
        }
    }

    private static void writeResponse(OutputStream out, Response response) throws IOException {
        StringBuilder head = new StringBuilder();
        head.append("HTTP/1.1 ").append(response.status).append(' ').append(reason(response.status)).append("\r\n");
        if (response.contentType != null) {
            head.append("Content-Type: ").append(response.contentType).append("\r\n");
        }
        head.append("Content-Length: ").append(response.body.length).append("\r\n");
        head.append("Connection: close\r\n");
        for (Map.Entry<String, String> header : response.headers.entrySet()) {
            head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        }
        head.append("\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.write(response.body);
        out.flush();
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 204: return "No Content";
            case 206: return "Partial Content";
            case 308: return "Resume Incomplete";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 409: return "Conflict";
            default: return "Error";
        }
    }
}
