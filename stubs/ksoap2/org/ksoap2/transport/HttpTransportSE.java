// Stand-in for the ksoap2-android library: posts a SOAP 1.1 envelope over HTTP and reads the
// answer's result, or its fault, into the envelope.
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class HttpTransportSE {
	static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

	public final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException {
		SoapSerializationEnvelope soap = (SoapSerializationEnvelope) envelope;
		soap.bodyIn = null;
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(20000);
		connection.setReadTimeout(30000);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
		connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		try {
			OutputStream out = connection.getOutputStream();
			out.write(soap.toXml().getBytes("UTF-8"));
			out.close();
			int status = connection.getResponseCode();
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			if (in == null)
				throw new IOException("HTTP " + status);
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;)
				body.write(buffer, 0, n);
			in.close();
			soap.bodyIn = parse(body.toString("UTF-8"), status);
		} finally {
			connection.disconnect();
		}
		if (soap.bodyIn instanceof SoapFault)
			throw (SoapFault) soap.bodyIn;
	}

	/** The text of the first element inside the response element, or a SoapFault. */
	static Object parse(String xml, int status) throws IOException {
		Document doc;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			throw new IOException("HTTP " + status + ": not a SOAP answer", e);
		}
		NodeList bodies = doc.getElementsByTagNameNS(SOAP_NS, "Body");
		if (bodies.getLength() == 0)
			throw new IOException("HTTP " + status + ": no SOAP body");
		Element response = firstChild((Element) bodies.item(0));
		if (response == null)
			throw new IOException("empty SOAP body");
		if ("Fault".equals(response.getLocalName())) {
			return new SoapFault(text(response, "faultcode"), text(response, "faultstring"));
		}
		Element result = firstChild(response);
		// This stub keeps only the text of the response's first child element, so bodyIn is a
		// String and nested elements merge into their joined text. ksoap2 itself fills bodyIn with
		// the parsed response as a SoapObject, and a simple result inside it is a SoapPrimitive
		// rather than a String.
		return result == null ? null : result.getTextContent();
	}

	static Element firstChild(Element parent) {
		for (org.w3c.dom.Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				return (Element) n;
		return null;
	}

	static String text(Element parent, String localName) {
		NodeList nodes = parent.getElementsByTagNameNS("*", localName);
		if (nodes.getLength() == 0)
			nodes = parent.getElementsByTagName(localName);
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
	}
}
