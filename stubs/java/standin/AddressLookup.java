// Stand-in for the postcode address lookup: HTTPS on loopback, GET /find/<postcode> answers
// {"addresses":[...]} from stubs/data/addresses.properties, 404 for an unknown postcode.
// Its key and certificate come from stubs/make-cert.sh (target/stubs/server.p12).
// Run: java standin.AddressLookup [port (443)].
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Properties;
import java.util.StringJoiner;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AddressLookup {
    private static final char[] PASSWORD = "changeit".toCharArray();
    private final Properties data;
    private final HttpsServer server;

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 443);
    }

    public static AddressLookup start(int port) throws Exception {
        return new AddressLookup(port);
    }

    private AddressLookup(int port) throws Exception {
        data = data();
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server.createContext("/find/", this::find);
        server.start();
    }

    /** TLS with the stand-ins' key and certificate from stubs/make-cert.sh. */
    static SSLContext tls() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/stubs/server.p12")) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        return ssl;
    }

    /** The lookup's data: postcode (upper case, no space) to its addresses, separated by |. */
    public static Properties data() throws IOException {
        Properties data = new Properties();
        try (Reader reader = Files.newBufferedReader(Paths.get("stubs/data/addresses.properties"))) {
            data.load(reader);
        }
        return data;
    }

    public void stop() {
        server.stop(0);
    }

    private void find(HttpExchange exchange) throws IOException {
        String postcode = exchange.getRequestURI().getPath().substring("/find/".length()).replace(" ", "").toUpperCase();
        String addresses = data.getProperty(postcode);
        if (addresses == null) {
            SoapService.send(exchange, 404, "application/json", "{\"Message\":\"Not Found\"}");
            return;
        }
        StringJoiner json = new StringJoiner(",", "{\"postcode\":\"" + postcode + "\",\"addresses\":[", "]}");
        for (String address : addresses.split("\\|"))
            json.add("\"" + address.replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
        SoapService.send(exchange, 200, "application/json", json.toString());
    }
}
