/* Stand-in for the catalogue server tvkatalog.example (not reachable here): serves the files of a
 * folder over HTTPS on 127.0.0.1:443 with the key store named by javax.net.ssl.keyStore (made by
 * src/build/build-res.sh); a missing file answers 404. The JVM's hosts file points the host here. */
package tvkatalog;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class CatalogueServer {
    private final HttpsServer server;

    private CatalogueServer(Path folder) throws IOException, GeneralSecurityException {
        char[] password = System.getProperty("javax.net.ssl.keyStorePassword", "").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream input = new FileInputStream(System.getProperty("javax.net.ssl.keyStore"))) { keys.load(input, password); }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        Path root = folder.toAbsolutePath().normalize();
        server.createContext("/", exchange -> serve(exchange, root));
        server.start();
    }

    /** Starts serving folder; stop() frees the port. */
    public static CatalogueServer start(Path folder) throws IOException, GeneralSecurityException {
        return new CatalogueServer(folder);
    }

    public void stop() { server.stop(0); }

    private static void serve(HttpExchange exchange, Path root) throws IOException {
        Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        byte[] body = file.startsWith(root) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) try (OutputStream output = exchange.getResponseBody()) { output.write(body); }
        exchange.close();
    }
}
