/*
 * Stand-in for the app's HTTP API and CDN: the *.example hosts that the code calls with absolute
 * URLs. One small server on 127.0.0.1 becomes the JVM's HTTP and HTTPS proxy, so
 * the code's URLs stay as written: a plain request arrives in absolute form
 * ("GET http://cdn.example/path HTTP/1.1"); an https host is asked for with CONNECT and then
 * spoken to over TLS under a certificate for that host, signed by a root that start() makes the
 * JVM trust (okhttp-tls's HeldCertificate).
 *
 * Answers by host and path, in this order:
 *  1. what a test put with serve(url, type, body[, contentLength]), until reset();
 *  2. the dynamic API in ApiState (catalogue, newbie pictures, votes, likes, cloud save, reference);
 *  3. the file <data>/hosts/<host>/<path>. A "<dir>.zip" that is no file but a directory is sent as
 *     a ZIP of that directory's files. In text files (json, html, svg, txt or no extension) the
 *     tokens ${today} ${year} ${month} ${mm} ${dd} ${prevYear} ${prevMonth} ${prevMm} ${yyyymm}
 *     become the server's date, so e.g. the calendar always holds the current month;
 *  4. 404.
 * Every answer carries a Date header: the app takes the server time from it.
 *
 * The data directory is read from the file system: the system property "standin.data", else
 * stubs/standin/data relative to the working directory (the project root under Maven).
 * From a test: ApiStandIn api = ApiStandIn.start(); ... api.stop();
 */
package standin.api;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.HttpUrl;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public final class ApiStandIn {

    /** One answer: status, content type, body and the Content-Length it declares (-1: none). */
    public static final class Answer {
        public final int code;
        public final String type;
        public final byte[] body;
        public final long length;

        public Answer(int code, String type, byte[] body) {
            this(code, type, body, body.length);
        }

        Answer(int code, String type, byte[] body, long length) {
            this.code = code;
            this.type = type;
            this.body = body;
            this.length = length;
        }
    }

    /** One request: method, URL (host and path as the app wrote them), headers (lower-case), body. */
    public static final class Call {
        public String method;
        public HttpUrl url;
        public final Map<String, String> headers = new HashMap<>();
        public byte[] body;
    }

    private static final String[] SETTINGS = {"http.proxyHost", "http.proxyPort", "https.proxyHost",
            "https.proxyPort", "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword",
            "javax.net.ssl.trustStoreType"};
    // The root is made once per JVM and kept in the system properties as JDK objects, so every
    // class loader (each Robolectric sandbox) and every HTTP client built earlier trusts one root.
    private static final String ROOT_KEY = "standin.api.root";

    private final File data;
    private final ServerSocket server;
    private final ApiState state;
    private final HeldCertificate root = rootCertificate();
    private final Map<String, SSLSocketFactory> tls = new ConcurrentHashMap<>();
    private final Map<String, Answer> served = new ConcurrentHashMap<>();
    private final Map<String, String> before = new HashMap<>();
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();
    private String trustAlgorithm;
    private volatile boolean running = true;

    private ApiStandIn(File data) throws IOException {
        if (!new File(data, "hosts").isDirectory()) {
            throw new IOException("no stand-in data at " + data.getAbsolutePath());
        }
        this.data = data;
        this.state = new ApiState(new File(data, "api"));
        this.server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        daemon(this::acceptLoop);
    }

    /** Starts on a free port with the default data directory and points the JVM at it. */
    public static ApiStandIn start() throws IOException {
        return start(new File(System.getProperty("standin.data", "stubs/standin/data")));
    }

    /** Starts on a free port with the given data directory and points the JVM at it. */
    public static ApiStandIn start(File dataDir) throws IOException {
        ApiStandIn standIn = new ApiStandIn(dataDir);
        standIn.install();
        return standIn;
    }

    public int port() {
        return server.getLocalPort();
    }

    /** The root certificate that the run trusts, in PEM (e.g. for curl --cacert). */
    public String caPem() {
        return root.certificatePem();
    }

    /** From now on answers GET/HEAD of this absolute URL (any query) with the given body. */
    public void serve(String url, String contentType, byte[] body) {
        HttpUrl parsed = HttpUrl.get(url);
        served.put(parsed.host() + parsed.encodedPath(), new Answer(200, contentType, body));
    }

    /**
     * Like serve, but the answer declares this Content-Length (-1: none, the length unknown) and
     * the connection closes after the body, as a broken or cut download does.
     */
    public void serve(String url, String contentType, byte[] body, long contentLength) {
        HttpUrl parsed = HttpUrl.get(url);
        served.put(parsed.host() + parsed.encodedPath(), new Answer(200, contentType, body, contentLength));
    }

    /** Forgets every answer put with serve. */
    public void reset() {
        served.clear();
    }

    /** Closes the server and gives the proxy and trust settings back. */
    public synchronized void stop() {
        running = false;
        try {
            server.close();
            for (Socket socket : open) {
                socket.close();
            }
        } catch (IOException ignored) {
            // already closed
        }
        for (Map.Entry<String, String> setting : before.entrySet()) {
            if (setting.getValue() == null) {
                System.clearProperty(setting.getKey());
            } else {
                System.setProperty(setting.getKey(), setting.getValue());
            }
        }
        before.clear();
        if (trustAlgorithm != null) {
            Security.setProperty("ssl.TrustManagerFactory.algorithm", trustAlgorithm);
        }
    }

    // Proxy properties for ProxySelector.getDefault() (OkHttp, HttpURLConnection). Trust for
    // SSLContext.getDefault() (HttpsURLConnection) and for TrustManagerFactory.init(null), which
    // OkHttp calls: SunJSSE's "SunX509" factory reads javax.net.ssl.trustStore (the first provider's
    // "PKIX" may be Conscrypt's, which reads only the JDK's own certificates).
    private void install() throws IOException {
        String[] values = {"127.0.0.1", String.valueOf(port()), "127.0.0.1", String.valueOf(port()),
                new File(System.getProperty("java.io.tmpdir"), "standin-api-trust.jks").getPath(), "standin", "JKS"};
        try {
            KeyStore store = KeyStore.getInstance("JKS");
            store.load(null, null);
            store.setCertificateEntry("standin", root.certificate());
            try (OutputStream out = new FileOutputStream(values[4])) {
                store.store(out, values[5].toCharArray());
            }
            HandshakeCertificates client = new HandshakeCertificates.Builder()
                    .addTrustedCertificate(root.certificate()).build();
            SSLContext.setDefault(client.sslContext());
            HttpsURLConnection.setDefaultSSLSocketFactory(client.sslSocketFactory());
        } catch (Exception e) {
            throw new IOException("cannot install the stand-in's trust", e);
        }
        for (int i = 0; i < SETTINGS.length; i++) {
            before.put(SETTINGS[i], System.getProperty(SETTINGS[i]));
            System.setProperty(SETTINGS[i], values[i]);
        }
        trustAlgorithm = Security.getProperty("ssl.TrustManagerFactory.algorithm");
        Security.setProperty("ssl.TrustManagerFactory.algorithm", "SunX509");
    }

    private static HeldCertificate rootCertificate() {
        synchronized (System.getProperties()) {
            Object[] kept = (Object[]) System.getProperties().get(ROOT_KEY);
            if (kept == null) {
                HeldCertificate made = new HeldCertificate.Builder().certificateAuthority(0)
                        .commonName("API stand-in root").duration(30, TimeUnit.DAYS).build();
                kept = new Object[]{made.keyPair(), made.certificate()};
                System.getProperties().put(ROOT_KEY, kept);
            }
            return new HeldCertificate((KeyPair) kept[0], (X509Certificate) kept[1]);
        }
    }

    private SSLSocketFactory tlsFor(String host) {
        return tls.computeIfAbsent(host, h -> new HandshakeCertificates.Builder()
                .heldCertificate(new HeldCertificate.Builder().addSubjectAlternativeName(h).commonName(h)
                        .signedBy(root).duration(30, TimeUnit.DAYS).build(), root.certificate())
                .build().sslSocketFactory());
    }

    private static void daemon(Runnable work) {
        Thread thread = new Thread(work, "api-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket socket = server.accept();
                open.add(socket);
                daemon(() -> connection(socket, null));
            } catch (IOException e) {
                if (running) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Reads requests one after another on a kept-alive connection. A CONNECT turns the rest of the
    // connection into a TLS tunnel that this server itself ends.
    private void connection(Socket socket, String tunnelHost) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            for (String line; (line = readLine(in)) != null; ) {
                if (line.isEmpty()) {
                    continue;
                }
                String[] parts = line.split(" ");
                Call call = new Call();
                call.method = parts[0];
                // Each header line is split at its first colon and stored by lower-cased name, so
                // a header sent twice keeps only its last value, whereas HTTP lets a field repeat
                // and treats the values as one list.
                for (String h; !(h = readLine(in)).isEmpty(); ) {
                    int colon = h.indexOf(':');
                    call.headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
                }
                if ("CONNECT".equals(call.method)) {
                    // Unlike a real proxy, CONNECT opens no link to the named host: the reply is
                    // sent at once and this server ends the TLS itself under a certificate it
                    // issues for that host name, with the port after the last colon dropped.
                    String host = parts[1].substring(0, parts[1].lastIndexOf(':'));
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                    SSLSocket ssl = (SSLSocket) tlsFor(host).createSocket(s, host, s.getPort(), true);
                    ssl.setUseClientMode(false);
                    // TLS 1.2: under TLS 1.3 a Conscrypt client hands SunX509 the auth type
                    // "GENERIC", which that trust manager rejects.
                    ssl.setEnabledProtocols(new String[]{"TLSv1.2"});
                    connection(ssl, host);
                    return;
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // The request body is read only by Content-Length, with none meaning an empty
                // body, so a chunked body (Transfer-Encoding: chunked) is not decoded, although an
                // HTTP/1.1 server must accept one.
                copy(in, body, Long.parseLong(call.headers.getOrDefault("content-length", "0")));
                call.body = body.toByteArray();
                String host = tunnelHost != null ? tunnelHost : call.headers.get("host");
                call.url = HttpUrl.get(parts[1].contains("://") ? parts[1]
                        : (tunnelHost != null ? "https://" : "http://") + host + parts[1]);
                Answer answer = answer(call);
                write(out, answer, "HEAD".equals(call.method));
                if ("close".equalsIgnoreCase(call.headers.get("connection")) || answer.length != answer.body.length) {
                    return;
                }
            }
        } catch (SocketException e) {
            // the client went away
        } catch (Exception e) {
            if (running) {
                e.printStackTrace();
            }
        } finally {
            open.remove(socket);
        }
    }

    private Answer answer(Call call) throws IOException {
        String at = call.url.host() + call.url.encodedPath();
        Answer answer = served.get(at);
        if (answer == null) {
            answer = state.handle(call, at);
        }
        if (answer == null && ("GET".equals(call.method) || "HEAD".equals(call.method))) {
            answer = file(call.url.host(), call.url.encodedPath());
        }
        return answer != null ? answer : text(404, "text/plain", "not found: " + at);
    }

    private Answer file(String host, String path) throws IOException {
        if (path.contains("..") || path.contains("%")) {
            return null;
        }
        File file = new File(new File(data, "hosts/" + host), path);
        String name = file.getName();
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "";
        if (file.isFile()) {
            byte[] body = Files.readAllBytes(file.toPath());
            if (Arrays.asList("", "json", "html", "svg", "txt").contains(ext)) {
                String type = ext.equals("html") || ext.equals("txt") ? "text/" + (ext.equals("txt") ? "plain" : ext)
                        : ext.equals("svg") ? "image/svg+xml" : "application/json";
                return text(200, type + "; charset=utf-8", fill(new String(body, StandardCharsets.UTF_8)));
            }
            String type = Arrays.asList("png", "jpg", "gif").contains(ext) ? "image/" + ext.replace("jpg", "jpeg")
                    : ext.equals("mp3") ? "audio/mpeg" : "application/octet-stream";
            return new Answer(200, type, body);
        }
        File dir = new File(file.getParentFile(), name.replaceFirst("\\.zip$", ""));
        if (!ext.equals("zip") || !dir.isDirectory()) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            File[] entries = dir.listFiles(File::isFile);
            Arrays.sort(entries);
            for (File entry : entries) {
                zip.putNextEntry(new ZipEntry(entry.getName()));
                zip.write(Files.readAllBytes(entry.toPath()));
                zip.closeEntry();
            }
        }
        return new Answer(200, "application/zip", bytes.toByteArray());
    }

    static Answer text(int code, String type, String body) {
        return new Answer(code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    /** Puts the server's date into a data text (the tokens listed at the top). */
    static String fill(String text) {
        Calendar now = Calendar.getInstance();
        Calendar prev = Calendar.getInstance();
        prev.add(Calendar.MONTH, -1);
        int month = now.get(Calendar.MONTH) + 1;
        int prevMonth = prev.get(Calendar.MONTH) + 1;
        return text.replace("${today}", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now.getTime()))
                .replace("${yyyymm}", String.format(Locale.US, "%d%02d", now.get(Calendar.YEAR), month))
                .replace("${year}", String.valueOf(now.get(Calendar.YEAR)))
                .replace("${month}", String.valueOf(month))
                .replace("${mm}", String.format(Locale.US, "%02d", month))
                .replace("${dd}", String.format(Locale.US, "%02d", now.get(Calendar.DAY_OF_MONTH)))
                .replace("${prevYear}", String.valueOf(prev.get(Calendar.YEAR)))
                .replace("${prevMonth}", String.valueOf(prevMonth))
                .replace("${prevMm}", String.format(Locale.US, "%02d", prevMonth));
    }

    private static void write(OutputStream out, Answer answer, boolean head) throws IOException {
        SimpleDateFormat date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        date.setTimeZone(TimeZone.getTimeZone("GMT"));
        // The status line carries only the reason phrase "OK" below 400 and "Error" from 400 up,
        // in place of the standard phrases such as "Not Found" for 404.
        out.write(("HTTP/1.1 " + answer.code + (answer.code < 400 ? " OK" : " Error") + "\r\n"
                + "Date: " + date.format(new Date()) + "\r\n"
                + "Content-Type: " + answer.type + "\r\n"
                + (answer.length < 0 ? "Connection: close\r\n" : "Content-Length: " + answer.length + "\r\n")
                + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
        if (!head) {
            out.write(answer.body);
        }
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c == -1) {
                return line.length() == 0 ? null : line.toString();
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private static void copy(InputStream in, OutputStream out, long count) throws IOException {
        byte[] buffer = new byte[8192];
        for (int read; count > 0; count -= read) {
            read = in.read(buffer, 0, (int) Math.min(buffer.length, count));
            if (read == -1) {
                throw new IOException("body cut short");
            }
            out.write(buffer, 0, read);
        }
    }
}
