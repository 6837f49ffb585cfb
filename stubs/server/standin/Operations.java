// Stand-in for the operator's server, written for the app's tests (not the operator's code).
// Holds the data from data.txt and the state kept in memory (locks, sent messages, saved
// customer records), and answers each operation the app calls.
package standin;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class Operations {
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("hh:mm a", java.util.Locale.ENGLISH);
	static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MMM-yyyy", java.util.Locale.ENGLISH);
	static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("dd-MMM-yyyy hh:mm a", java.util.Locale.ENGLISH);

	/** A request that can't be served; the server answers it with a SOAP fault. */
	static class Fault extends Exception {
		private static final long serialVersionUID = 1L;

		Fault(String why) {
			super(why);
		}
	}

	static class Account {
		String id, password, name, shop, officeTime, type;
		boolean locked;
		List<String[]> plan = new ArrayList<>(); // {shop code, contact number}
		List<String[]> sent = new ArrayList<>(); // {time, receiver, message}
	}

	static class Record {
		String msisdn, documentType, status, savedAt;
		Map<String, String> fields = new LinkedHashMap<>();
		Map<String, byte[]> photos = new LinkedHashMap<>();
	}

	final Map<String, Account> accounts = new LinkedHashMap<>();
	final Map<String, String[]> webUsers = new HashMap<>(); // name -> {password, Mobile_No}
	final Map<String, String> bosUsers = new HashMap<>(); // name -> password
	final Map<String, String> customers = new HashMap<>(); // MSISDN without 0 -> PREP/POST
	final Map<String, String> workCodes = new LinkedHashMap<>();
	final Map<Integer, String> districts = new LinkedHashMap<>();
	final Map<Integer, Map<String, String>> thanas = new HashMap<>();
	final Map<String, Record> records = new HashMap<>(); // customer MSISDN without 0 -> record
	final Supplier<LocalDateTime> clock;

	Operations(Supplier<LocalDateTime> clock) throws IOException {
		this.clock = clock;
		InputStream in = Operations.class.getResourceAsStream("/standin/data.txt");
		if (in == null)
			in = Files.newInputStream(Path.of("stubs/server/standin/data.txt"));
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			for (String line; (line = reader.readLine()) != null;) {
				line = line.trim();
				if (!line.isEmpty() && !line.startsWith("#"))
					load(line.split("\\|"));
			}
		}
	}

	private void load(String[] f) {
		switch (f[0]) {
		case "account":
			Account a = new Account();
			a.id = f[1]; a.password = f[2]; a.name = f[3]; a.shop = f[4]; a.officeTime = f[5]; a.type = f[6];
			accounts.put(a.id, a);
			break;
		case "shop": accounts.get(f[1]).plan.add(new String[] { f[2], f[3] }); break;
		case "webuser": webUsers.put(f[1], new String[] { f[2], f[3] }); break;
		case "bosuser": bosUsers.put(f[1], f[2]); break;
		case "customer": customers.put(number(f[1]), f[2]); break;
		case "workcode": workCodes.put(f[1], f[2]); break;
		case "district": districts.put(Integer.parseInt(f[1]), f[2]); break;
		case "thana":
			thanas.computeIfAbsent(Integer.parseInt(f[1]), k -> new LinkedHashMap<>()).put(f[2], f[3]);
			break;
		default: throw new IllegalArgumentException("unknown data line: " + String.join("|", f));
		}
	}

	/** A phone number as digits without a leading 0 or country code: 01711111111 -> 1711111111. */
	static String number(String s) {
		s = s.trim();
		if (s.startsWith("+"))
			s = s.substring(1);
		if (s.startsWith("880") && s.length() == 13)
			s = s.substring(2);
		while (s.startsWith("0"))
			s = s.substring(1);
		return s;
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String el(String name, String text) {
		return "<" + name + ">" + esc(text) + "</" + name + ">";
	}

	static String need(Map<String, String> p, String name) throws Fault {
		String v = p.get(name);
		if (v == null)
			throw new Fault("missing parameter " + name);
		return v;
	}

	/** The account whose UserName and Password the request carries. */
	private Account login(Map<String, String> p) throws Fault {
		Account a = accounts.get(need(p, "UserName").trim());
		if (a == null || !a.password.equals(need(p, "Password")))
			throw new Fault("invalid UserName or Password");
		return a;
	}

	static final java.util.Set<String> BOS_OPS = java.util.Set.of("GetSapInformationStatus1",
			"GetSapInformationDistricts", "GetSapInformationDistricts1", "GetSapInformationThanaByDistrict",
			"GetSapInformationThanaByDistrict1", "SaveSapInformationByString64", "SaveSapInformationByString64New");

	/** Answers one SOAP operation of the given service ("BService" or "BOSWebService"). */
	synchronized String call(String service, String op, Map<String, String> p) throws Fault {
		if (service.equals("BService")) {
			switch (op) {
			case "GetBPBSPShop": return getShop(p);
			case "LockBPBSPShop": return lock(p);
			case "ReceiveSMS": return receiveSms(p);
			case "OutSMSList": return outSmsList(p);
			case "MSISDNCategory": return category(p);
			case "WCList": return workCodes(p);
			case "GetVisitPlan": return visitPlan(p);
			}
		} else if (BOS_OPS.contains(op)) {
			String user = need(p, "userName");
			if (!need(p, "password").equals(bosUsers.get(user)))
				throw new Fault("invalid userName or password");
			need(p, "MSISDN");
			switch (op) {
			case "GetSapInformationStatus1": return status(p);
			case "GetSapInformationDistricts": need(p, "cPass"); return districts();
			case "GetSapInformationDistricts1": return districts();
			case "GetSapInformationThanaByDistrict": need(p, "cPass"); return thanas(p);
			case "GetSapInformationThanaByDistrict1": return thanas(p);
			case "SaveSapInformationByString64": need(p, "cPass"); return save(p, false);
			case "SaveSapInformationByString64New": return save(p, true);
			}
		}
		throw new Fault("unknown operation " + op + " on " + service);
	}

	// ---------------- BService ----------------

	private String getShop(Map<String, String> p) throws Fault {
		Account a = accounts.get(need(p, "UserName").trim());
		boolean valid = a != null && a.password.equals(need(p, "Password"));
		LocalDateTime now = clock.get();
		return "<BPBSPShopEntity>" + el("Validation", valid ? "Y" : "N")
				+ el("Lock", a != null && a.locked ? "Y" : "N")
				+ el("LoginTime", now.format(TIME)) + el("LoginDate", now.format(DATE))
				+ el("BSPName", valid ? a.name : "") + el("ShopCode", valid ? a.shop : "")
				+ el("OfficeTime", valid ? a.officeTime : "") + el("AgentType", valid ? a.type : "")
				+ "</BPBSPShopEntity>";
	}

	private String lock(Map<String, String> p) throws Fault {
		need(p, "Password"); // the app locks after wrong passwords, so only the account must exist
		Account a = accounts.get(need(p, "UserName").trim());
		if (a == null)
			throw new Fault("no account " + p.get("UserName"));
		a.locked = true;
		return "<string>LOCKED</string>";
	}

	private String receiveSms(Map<String, String> p) throws Fault {
		need(p, "SenderMSISDN");
		String receiver = need(p, "Receiver"), message = need(p, "Message");
		Account a = login(p);
		if (message.trim().isEmpty())
			throw new Fault("empty Message");
		a.sent.add(new String[] { clock.get().format(STAMP), receiver, message });
		return "<string>SUCCESS</string>";
	}

	private String outSmsList(Map<String, String> p) throws Fault {
		need(p, "MSISDN");
		StringBuilder out = new StringBuilder("<ArrayOfOutSMSEntity>");
		for (String[] m : login(p).sent)
			out.append("<OutSMSEntity>").append(el("ITRCVDATE", m[0])).append(el("SMSMSG", m[2])).append("</OutSMSEntity>");
		return out.append("</ArrayOfOutSMSEntity>").toString();
	}

	private String category(Map<String, String> p) throws Fault {
		String msisdn = number(need(p, "CustMSISDN"));
		login(p);
		String category = customers.get(msisdn);
		return el("string", category == null ? "NONE" : category);
	}

	private String workCodes(Map<String, String> p) throws Fault {
		login(p);
		StringBuilder out = new StringBuilder("<ArrayOfWCListEntity>");
		for (Map.Entry<String, String> w : workCodes.entrySet())
			out.append("<WCListEntity>").append(el("WCode", w.getKey())).append(el("WQuery", w.getValue())).append("</WCListEntity>");
		return out.append("</ArrayOfWCListEntity>").toString();
	}

	private String visitPlan(Map<String, String> p) throws Fault {
		StringBuilder out = new StringBuilder("<ArrayOfVisitPlanEntity>");
		for (String[] s : login(p).plan)
			out.append("<VisitPlanEntity>").append(el("ShopCode", s[0])).append(el("ContactNo", s[1])).append("</VisitPlanEntity>");
		return out.append("</ArrayOfVisitPlanEntity>").toString();
	}

	// ---------------- BOSWebService ----------------

	static String message(boolean ok, String message, String dataXml) {
		return "<BEMessageData>" + el("IsSuccess", ok ? "true" : "false") + el("Message", message)
				+ "<Data>" + dataXml + "</Data></BEMessageData>";
	}

	private String status(Map<String, String> p) throws Fault {
		String msisdn = number(need(p, "MSISDN")), type = need(p, "documentType").trim();
		if (msisdn.isEmpty())
			return message(false, "MSISDN is empty", "");
		Record r = records.get(msisdn);
		if (r == null)
			return message(true, "", esc("No " + (type.isEmpty() ? "customer information" : type)
					+ " record is saved for 0" + msisdn + "."));
		return message(true, r.status, esc("The " + r.documentType + " of 0" + msisdn + " was saved on "
				+ r.savedAt + " and is pending approval."));
	}

	private String districts() {
		StringBuilder data = new StringBuilder();
		for (Map.Entry<Integer, String> d : districts.entrySet())
			data.append("<BENewDistrict>").append(el("ID", "" + d.getKey())).append(el("Name", d.getValue())).append("</BENewDistrict>");
		return message(true, districts.size() + " districts", data.toString());
	}

	private String thanas(Map<String, String> p) throws Fault {
		String id = need(p, "districtID").trim();
		Map<String, String> list;
		try {
			list = thanas.get(Integer.parseInt(id));
		} catch (NumberFormatException e) {
			return message(false, "districtID " + id + " is not a number", "");
		}
		if (list == null)
			return message(false, "no district with ID " + id, "");
		StringBuilder data = new StringBuilder();
		for (Map.Entry<String, String> t : list.entrySet())
			data.append("<BENewThana>").append(el("ID", t.getKey())).append(el("Name", t.getValue())).append("</BENewThana>");
		return message(true, list.size() + " thanas", data.toString());
	}

	private String save(Map<String, String> p, boolean withDocument) throws Fault {
		String xml = need(p, "xmlData");
		String[] photoNames = withDocument
				? new String[] { "nationalIdPart1Photo", "nationalIdPart2Photo", "profilePhoto", "documentPhoto1" }
				: new String[] { "nationalIdPart1Photo", "nationalIdPart2Photo", "profilePhoto" };
		for (String name : photoNames)
			need(p, name);
		Document doc;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			javax.xml.parsers.DocumentBuilder builder = f.newDocumentBuilder();
			builder.setErrorHandler(new org.xml.sax.helpers.DefaultHandler()); // throws, prints nothing
			doc = builder.parse(new ByteArrayInputStream(xml.trim().getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			return message(false, "xmlData is not valid XML", "");
		}
		Element root = doc.getDocumentElement();
		if (!root.getTagName().equals("BEUtfDoc"))
			return message(false, "xmlData is not a BEUtfDoc document", "");
		Record r = new Record();
		NodeList children = root.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
			if (children.item(i) instanceof Element)
				r.fields.put(((Element) children.item(i)).getTagName(), children.item(i).getTextContent().trim());
		r.msisdn = number(r.fields.getOrDefault("MSISDN", ""));
		if (r.msisdn.isEmpty())
			return message(false, "the customer's MSISDN is missing in xmlData", "");
		if (!r.msisdn.matches("\\d{9,12}"))
			return message(false, "the customer's MSISDN " + r.fields.get("MSISDN") + " is not a valid number", "");
		for (String name : photoNames) {
			String text = p.get(name).replaceAll("\\s", "");
			if (text.isEmpty())
				continue;
			byte[] image = decodeImage(text);
			if (image == null)
				return message(false, name + " is not a base64 JPEG or PNG image", "");
			r.photos.put(name, image);
		}
		String type = r.fields.getOrDefault("DocumentType", "");
		r.documentType = type.isEmpty() ? "customer information" : type;
		r.status = "P";
		r.savedAt = clock.get().format(STAMP);
		records.put(r.msisdn, r);
		return message(true, "Information of 0" + r.msisdn + " has been saved and is pending approval.",
				esc("status P, " + r.photos.size() + " photo(s) received"));
	}

	/** The decoded bytes when text is base64 of a JPEG or PNG image, else null. */
	static byte[] decodeImage(String text) {
		byte[] b;
		try {
			b = Base64.getDecoder().decode(text);
		} catch (IllegalArgumentException e) {
			return null;
		}
		boolean jpeg = b.length > 3 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8 && (b[2] & 0xff) == 0xFF;
		boolean png = b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G'
				&& b[4] == 0x0D && b[5] == 0x0A && b[6] == 0x1A && b[7] == 0x0A;
		return jpeg || png ? b : null;
	}

	// ---------------- BOSWebService.aspx ----------------

	/** The IsValidUser document for a web user's name and password. */
	synchronized String isValidUser(String userName, String password) {
		String[] u = userName == null ? null : webUsers.get(userName);
		if (u == null || password == null || !u[0].equals(password))
			return "<IsValidUser></IsValidUser>";
		return "<IsValidUser>" + el("Mobile_No", number(u[1])) + "</IsValidUser>";
	}
}
