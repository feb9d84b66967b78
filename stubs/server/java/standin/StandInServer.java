/*
 * Stand-in for the outside servers the app reaches (not rebuilt; none can be had here): one server on
 * 127.0.0.1 that the JVM's proxy settings point every request at, and that answers each from what it
 * asks. It stands for the online check (www.google.com: 200), the store page (play.google.com: the
 * version published for the package asked for, 404 for an unknown one), the mailing-list API
 * (*.api.example.com: members kept per list, 401 for a wrong key, 400 "Invalid Resource" for an
 * address whose domain doesn't end in letters, 400 "Member Exists" for a known email) and the
 * wallpaper host (wallpapers.example.com: the files under stubs/server/files, 404 for others).
 * HTTPS arrives through CONNECT, answered with one certificate for those hosts that the JVM is made
 * to trust.
 */
package standin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

public class StandInServer extends Dispatcher {

    private static final Pattern MEMBERS = Pattern.compile("/3\\.0/lists/([^/]+)/members");
    private static final Pattern EMAIL = Pattern.compile("\"email_address\"\\s*:\\s*\"([^\"@]+@[^\"@]+\\.[A-Za-z]{2,})\"");
    private static final File FILES = new File("stubs/server/files");
    private static final Logger LOG = Logger.getLogger(MockWebServer.class.getName());
    private static StandInServer sInstance;

    private final Map<String, String> mPublished = new HashMap<>();
    private final Map<String, Set<String>> mMembers = new HashMap<>();
    private final Map<String, Integer> mHits = new HashMap<>();

    /**
     * Starts the server once per JVM and points the JVM's proxy and trust settings at it.
     */
    public static synchronized StandInServer start() throws Exception {
        if (sInstance != null) {
            return sInstance;
        }
        HeldCertificate ca = new HeldCertificate.Builder().certificateAuthority(0).build();
        HeldCertificate leaf = new HeldCertificate.Builder().signedBy(ca)
                .addSubjectAlternativeName("www.google.com")
                .addSubjectAlternativeName("play.google.com")
                .addSubjectAlternativeName("*.api.example.com")
                .addSubjectAlternativeName("wallpapers.example.com")
                .build();
        HandshakeCertificates certificates = new HandshakeCertificates.Builder()
                .heldCertificate(leaf, ca.certificate()).build();

        LOG.setLevel(Level.WARNING);
        StandInServer dispatcher = new StandInServer();
        MockWebServer server = new MockWebServer();
        server.setDispatcher(dispatcher);
        server.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        server.useHttps(certificates.sslSocketFactory(), true);
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);

        File trustStore = File.createTempFile("standin", ".p12");
        trustStore.deleteOnExit();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        keyStore.setCertificateEntry("standin-ca", ca.certificate());
        try (FileOutputStream out = new FileOutputStream(trustStore)) {
            keyStore.store(out, "standin".toCharArray());
        }
        String port = String.valueOf(server.getPort());
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", port);
        }
        System.setProperty("http.nonProxyHosts", "");
        System.setProperty("javax.net.ssl.trustStore", trustStore.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        sInstance = dispatcher;
        return dispatcher;
    }

    /**
     * The version that the store page shows for a package from now on.
     */
    public synchronized void publish(String packageName, String version) {
        mPublished.put(packageName, version);
    }

    /**
     * How many requests a host has been sent, CONNECTs aside.
     */
    public synchronized int hits(String host) {
        return mHits.getOrDefault(host, 0);
    }

    @Override
    public MockResponse peek() {
        return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        if ("CONNECT".equals(request.getMethod())) {
            return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END).clearHeaders();
        }
        // A proxied plain request names its URL whole; one through a tunnel names only its path.
        URI target = URI.create(request.getRequestLine().split(" ")[1]);
        String host = target.getHost() != null ? target.getHost() : request.getHeader("Host").split(":")[0];
        mHits.merge(host, 1, Integer::sum);
        // Every path on this host answers 200 with the body "online", where the real site serves
        // its own pages.
        if (host.equals("www.google.com")) {
            return new MockResponse().setBody("online");
        }
        if (host.equals("play.google.com") && target.getPath().equals("/store/apps/details")) {
            return storePage(target.getQuery());
        }
        if (host.endsWith(".api.example.com") && "POST".equals(request.getMethod())) {
            return subscribe(host.substring(0, host.indexOf('.')), target.getPath(), request);
        }
        if (host.equals("wallpapers.example.com")) {
            return file(target.getPath());
        }
        return new MockResponse().setResponseCode(404);
    }

    private MockResponse storePage(String query) {
        Matcher id = Pattern.compile("(?:^|&)id=([^&]+)").matcher(query == null ? "" : query);
        String version = id.find() ? mPublished.get(id.group(1)) : null;
        if (version == null) {
            return new MockResponse().setResponseCode(404).setBody("<html><body>Not found</body></html>");
        }
        // The page holds only a softwareVersion div, not a full store page.
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody("<html><body><div itemprop=\"softwareVersion\"> " + version + " </div></body></html>");
    }

    private MockResponse subscribe(String dataCentre, String path, RecordedRequest request) {
        String auth = request.getHeader("Authorization");
        String key = auth == null || !auth.startsWith("Basic ") ? ""
                : new String(Base64.getDecoder().decode(auth.substring(6)));
        Matcher list = MEMBERS.matcher(path);
        Matcher email = EMAIL.matcher(request.getBody().readUtf8());
        // Only the key's shape is checked: any user part, 32 lowercase hex digits and a suffix
        // equal to this host's first label pass, while the real API checks the key against an
        // account.
        if (!key.matches("[^:]*:[0-9a-f]{32}-" + Pattern.quote(dataCentre))) {
            return json(401, "{\"title\":\"API Key Invalid\",\"status\":401}");
        }
        if (!list.matches() || !email.find()) {
            return json(400, "{\"title\":\"Invalid Resource\",\"status\":400}");
        }
        String address = email.group(1).toLowerCase();
        // Members are held only in memory, so a list's members last as long as this JVM.
        if (!mMembers.computeIfAbsent(list.group(1), l -> new HashSet<>()).add(address)) {
            return json(400, "{\"title\":\"Member Exists\",\"status\":400,\"detail\":\"" + address
                    + " is already a list member.\"}");
        }
        // The success body carries only the address and status, a small part of the real API's
        // member record.
        return json(200, "{\"email_address\":\"" + address + "\",\"status\":\"subscribed\"}");
    }

    private MockResponse file(String path) {
        File file = new File(FILES, path);
        if (path.contains("..") || !file.isFile()) {
            return new MockResponse().setResponseCode(404);
        }
        try {
            return new MockResponse().setHeader("Content-Type", "image/jpeg")
                    .setBody(new Buffer().write(Files.readAllBytes(file.toPath())));
        } catch (IOException e) {
            return new MockResponse().setResponseCode(500);
        }
    }

    private static MockResponse json(int code, String body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json")
                .setBody(body);
    }
}
