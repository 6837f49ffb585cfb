// Stand-in for the operator's server, written for the app's tests (not the operator's code).
// Serves the SOAP services BService.asmx and BOSWebService.asmx and the plain GET
// BOSWebService.aspx?method=IsValidUser on 127.0.0.1, over the JDK's HTTP server.
package standin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class OperatorServer {
	public static final String BSERVICE_PATH = "/BSPMobileServices/BService.asmx";
	public static final String BOS_PATH = "/WebService/BOSWebService.asmx";
	public static final String FORWARD_PATH = "/WebService/BOSWebService.aspx";
	static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

	private final HttpServer http;
	private final ExecutorService pool;
	private final Operations ops;
	private volatile LocalDateTime clock;

	private OperatorServer(int port) throws IOException {
		ops = new Operations(this::now);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		pool = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "operator-stand-in");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext(BSERVICE_PATH, ex -> handle(ex, "BService"));
		http.createContext(BOS_PATH, ex -> handle(ex, "BOSWebService"));
		http.createContext(FORWARD_PATH, ex -> handle(ex, "forward"));
	}

	/** Binds 127.0.0.1:port (0 = any free port) and starts serving. */
	public static OperatorServer start(int port) throws IOException {
		OperatorServer server = new OperatorServer(port);
		server.http.start();
		return server;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + port() + path;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Fixes the server's "now"; null goes back to the system clock. */
	public void setClock(LocalDateTime now) {
		clock = now;
	}

	LocalDateTime now() {
		LocalDateTime fixed = clock;
		return fixed != null ? fixed : LocalDateTime.now();
	}

	private void handle(HttpExchange ex, String service) throws IOException {
		try {
			if (!ex.getRequestURI().getPath().equals(ex.getHttpContext().getPath())) {
				send(ex, 404, "text/plain", "not found");
			} else if (service.equals("forward")) {
				forward(ex);
			} else if (!ex.getRequestMethod().equals("POST")) {
				send(ex, 405, "text/plain", "POST a SOAP 1.1 envelope");
			} else {
				soap(ex, service);
			}
		} catch (RuntimeException e) {
			send(ex, 500, "text/xml; charset=utf-8", fault("server error: " + e));
		} finally {
			ex.close();
		}
	}

	private void soap(HttpExchange ex, String service) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		String op;
		Map<String, String> params = new LinkedHashMap<>();
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			javax.xml.parsers.DocumentBuilder builder = f.newDocumentBuilder();
			builder.setErrorHandler(new org.xml.sax.helpers.DefaultHandler()); // throws, prints nothing
			Document doc = builder.parse(new ByteArrayInputStream(body));
			Element envelope = doc.getDocumentElement();
			Element soapBody = firstChild(envelope, "Body");
			Element request = soapBody == null ? null : firstChild(soapBody, null);
			if (!"Envelope".equals(envelope.getLocalName()) || !SOAP_NS.equals(envelope.getNamespaceURI()) || request == null) {
				send(ex, 500, "text/xml; charset=utf-8", fault("not a SOAP 1.1 request"));
				return;
			}
			op = request.getLocalName();
			for (Node n = request.getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element)
					params.put(n.getLocalName(), n.getTextContent());
		} catch (Exception e) {
			send(ex, 500, "text/xml; charset=utf-8", fault("bad XML: " + e.getMessage()));
			return;
		}
		String action = ex.getRequestHeaders().getFirst("SOAPAction");
		if (action != null) {
			action = action.replace("\"", "").trim();
			if (!action.isEmpty() && !action.equals("http://tempuri.org/" + op)) {
				send(ex, 500, "text/xml; charset=utf-8", fault("SOAPAction " + action + " does not match " + op));
				return;
			}
		}
		try {
			String answer = ops.call(service, op, params);
			send(ex, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
					+ "<soap:Envelope xmlns:soap=\"" + SOAP_NS + "\"><soap:Body>"
					+ "<" + op + "Response xmlns=\"http://tempuri.org/\"><" + op + "Result>" + Operations.esc(answer)
					+ "</" + op + "Result></" + op + "Response></soap:Body></soap:Envelope>");
		} catch (Operations.Fault e) {
			send(ex, 500, "text/xml; charset=utf-8", fault(e.getMessage()));
		}
	}

	private void forward(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<>();
		String query = ex.getRequestURI().getRawQuery();
		if (query != null)
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
				q.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		if (!ex.getRequestMethod().equals("GET") || !"IsValidUser".equals(q.get("method"))) {
			send(ex, 500, "text/plain", "only GET ?method=IsValidUser&userName=..&password=.. is served");
			return;
		}
		send(ex, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ ops.isValidUser(q.get("userName"), q.get("password")));
	}

	static Element firstChild(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName())))
				return (Element) n;
		return null;
	}

	static String fault(String why) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_NS + "\"><soap:Body>"
				+ "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + Operations.esc(why)
				+ "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
	}

	static void send(HttpExchange ex, int status, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		OperatorServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("SOAP_URL    = " + server.url(BSERVICE_PATH));
		System.out.println("SOAP_URL12  = " + server.url(BOS_PATH));
		System.out.println("URL_FORWARD = " + server.url(FORWARD_PATH + "?method=IsValidUser&userName=demo_user&password=YOUR_PASSWORD"));
	}
}
