// Stand-in for the SOAP config and update web service (GetConfigForInstallation, IsSoftwareUpdateAvailable)
// over HTTPS on loopback address 127.0.0.2 (stubs/hosts points its host names there; 127.0.0.1:443 is the
// address lookup's), answering from stubs/data/soap-service.properties; also serves the offered update file.
// Its key and certificate come from stubs/make-cert.sh. Run: java standin.SoapService [port (443)] [dispatch port (from the data)].
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapService {
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private final Properties data = new Properties();
    private final HttpsServer server;
    private volatile int dispatchPort;
    private volatile String updateVersion;

    public static void main(String[] args) throws Exception {
        SoapService service = start(args.length > 0 ? Integer.parseInt(args[0]) : 443);
        if (args.length > 1)
            service.setDispatchPort(Integer.parseInt(args[1]));
    }

    public static SoapService start(int port) throws Exception {
        return new SoapService(port);
    }

    private SoapService(int port) throws Exception {
        try (Reader reader = Files.newBufferedReader(Paths.get("stubs/data/soap-service.properties"))) {
            data.load(reader);
        }
        updateVersion = data.getProperty("update.version");
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 2}), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(AddressLookup.tls()));
        server.createContext("/V3/PdaConfigWebService.asmx", this::soap);
        server.createContext("/files/", this::file);
        server.start();
    }

    public void setDispatchPort(int port) {
        dispatchPort = port;
    }

    public void setUpdateVersion(String version) {
        updateVersion = version;
    }

    public void stop() {
        server.stop(0);
    }

    private void soap(HttpExchange exchange) throws IOException {
        String method, namespace, result;
        Map<String, String> args = new HashMap<>();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Node body = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getElementsByTagNameNS(ENV, "Body").item(0);
            Element call = firstElement(body.getFirstChild());
            method = call.getLocalName();
            namespace = call.getNamespaceURI();
            for (Element arg = firstElement(call.getFirstChild()); arg != null; arg = firstElement(arg.getNextSibling()))
                args.put(arg.getLocalName(), arg.getTextContent());
        } catch (Exception e) {
            send(exchange, 400, "text/plain", "bad request");
            return;
        }
        String action = exchange.getRequestHeaders().getFirst("SOAPAction");
        if (action == null || !action.replace("\"", "").equals(namespace + "/" + method)) {
            send(exchange, 500, "text/xml; charset=utf-8", envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>SOAPAction</faultstring></soap:Fault>"));
            return;
        }
        if (method.equals("GetConfigForInstallation")) {
            String address = data.getProperty("key." + args.get("installationCode"));
            if (address == null) {
                result = "";
            } else {
                String[] hostPort = address.split(":");
                result = "<ServerIp>" + hostPort[0] + "</ServerIp><ServerPort>" + (dispatchPort > 0 ? dispatchPort : hostPort[1]) + "</ServerPort>";
            }
        } else if (method.equals("IsSoftwareUpdateAvailable")) {
            String version = updateVersion;
            // Any offered version other than the running one is reported; the app judges which is newer.
            boolean available = !version.equals(args.get("currentVersion"));
            result = "<UpdateAvailable>" + available + "</UpdateAvailable>";
            if (available)
                result += "<UpdateVersion>" + version + "</UpdateVersion><UpdateUrl>https://" + exchange.getRequestHeaders().getFirst("Host")
                        + "/files/PTS_" + version + ".apk</UpdateUrl><ReleaseNotes>" + escape(data.getProperty("update.notes")) + "</ReleaseNotes>";
        } else {
            send(exchange, 500, "text/xml; charset=utf-8", envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(method) + "</faultstring></soap:Fault>"));
            return;
        }
        if (!result.isEmpty())
            result = "<" + method + "Result>" + result + "</" + method + "Result>";
        send(exchange, 200, "text/xml; charset=utf-8", envelope("<" + method + "Response xmlns=\"" + escape(namespace) + "\">" + result + "</" + method + "Response>"));
    }

    private void file(HttpExchange exchange) throws IOException {
        send(exchange, 200, "application/vnd.android.package-archive", "Stand-in update file " + exchange.getRequestURI().getPath() + "\n");
    }

    private static Element firstElement(Node node) {
        while (node != null && !(node instanceof Element))
            node = node.getNextSibling();
        return (Element) node;
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>" + body + "</soap:Body></soap:Envelope>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
