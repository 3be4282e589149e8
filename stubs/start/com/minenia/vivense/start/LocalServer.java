package com.minenia.vivense.start;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.tvbus.engine.TVCore;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

/**
 * Local stand-in for every server the app talks to, for the tests and the start: HTTPS on port
 * 443 for "localhost" and the catalog hosts that the code names (stubs/hosts, given to the JVM as
 * jdk.net.hosts.file, maps them to 127.0.0.1). It serves stubs/feeds by path; in the text files
 * "${server}" becomes this server's address. It also sets the settings that point the stand-ins
 * here: the remote config URL, the TVBus engine's local http base and a trust store holding the
 * server's certificate.
 */
public final class LocalServer {
    public static final String BASE = "https://localhost/";
    private static LocalServer instance;

    private final File feeds;
    private final Map<String, MockResponse> overrides = new ConcurrentHashMap<>();

    private LocalServer(File feeds) {
        this.feeds = feeds;
    }

    /** Starts the server once per JVM and points the settings at it. */
    public static synchronized LocalServer start() {
        if (instance != null) {
            return instance;
        }
        try {
            File feeds = new File("stubs/feeds").getAbsoluteFile();
            HeldCertificate certificate = new HeldCertificate.Builder()
                    .addSubjectAlternativeName("localhost")
                    .addSubjectAlternativeName("api1.catalog-host.example")
                    .addSubjectAlternativeName("api1.catalog.example")
                    .addSubjectAlternativeName("api.catalog-service.example")
                    .build();
            trust(certificate);
            LocalServer local = new LocalServer(feeds);
            MockWebServer server = new MockWebServer();
            server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    return local.respond(request.getRequestUrl().encodedPath());
                }
            });
            server.start(443);
            System.setProperty(FirebaseRemoteConfig.URL_PROPERTY, BASE + "config.json");
            System.setProperty(TVCore.HTTP_BASE_PROPERTY, BASE + "tvbus/");
            instance = local;
            return local;
        } catch (IOException | java.security.GeneralSecurityException e) {
            throw new IllegalStateException("local server", e);
        }
    }

    /** Serves body (or, with a status of 400 and above, that error) for path until reset. */
    public void serve(String path, int status, String body) {
        overrides.put(path, new MockResponse().setResponseCode(status).setBody(body));
    }

    public void reset() {
        overrides.clear();
    }

    private MockResponse respond(String path) {
        MockResponse override = overrides.get(path);
        if (override != null) {
            return override;
        }
        File file = new File(feeds, path).getAbsoluteFile();
        if (!file.toPath().normalize().startsWith(feeds.toPath()) || !file.isFile()) {
            return new MockResponse().setResponseCode(404);
        }
        try {
            byte[] data = Files.readAllBytes(file.toPath());
            if (file.getName().endsWith(".png")) {
                return new MockResponse().addHeader("Content-Type", "image/png").setBody(new Buffer().write(data));
            }
            String text = new String(data, StandardCharsets.UTF_8).replace("${server}", BASE);
            return new MockResponse().addHeader("Content-Type", "application/json").setBody(text);
        } catch (IOException e) {
            return new MockResponse().setResponseCode(500);
        }
    }

    private static void trust(HeldCertificate certificate) throws IOException, java.security.GeneralSecurityException {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("local", certificate.certificate());
        File file = File.createTempFile("local-server-trust", ".p12");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            store.store(out, "changeit".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }
}
