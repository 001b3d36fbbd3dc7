// Stand-in for the company backend that the app talks to (the custsupport services at
// Conexion.DIRECCION_URL and the reverse geocoder at Conexion.URL_ADDRESS_LOCATION), which can't be
// had here. A small working replacement on loopback, JDK only (com.sun.net.httpserver), that serves
// what the app's code calls as shared/backend-contract.md sets it out: login with a session, the
// update list, the classifier tables, the user's work orders, the sales requests, the multipart form
// posts (kept in a folder of received forms) and the reverse geocoder. Its data are the plain files
// in the data folder beside it (data/README.txt describes them); what it accepted since is read back
// from the received forms, so a work order that a form closed is served closed from then on.
//
// Start: java stubs/backend/Backend.java PORT [DATA_DIR [RECEIVED_DIR]]
//   PORT 0 takes a free port; the first line printed names the address.
//   DATA_DIR defaults to stubs/backend/data (or ./data); RECEIVED_DIR to a new temporary folder.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

public class Backend {

	static final String SERVICES = "/custsupport/services/";
	static final String GEOCODER = "/geoservice/ReverseGeocoder";
	static final String SESSION_INVALID = "Sesi\u00f3n inv\u00e1lida";

	/** The classifier tables: update-list name -> path under json/ (and file under data/tables). */
	static final Map<String, String> CATALOGS = new LinkedHashMap<>();
	static {
		CATALOGS.put("Failures", "Failures");
		CATALOGS.put("NonSystemFailures", "NonSystemFailures");
		CATALOGS.put("Equipments", "Equipments");
		CATALOGS.put("Fasteners", "Fasteners");
		CATALOGS.put("ResolutionTypes", "ResolutionTypes");
		CATALOGS.put("SubNonServiceFailures", "SubNonServiceFailures");
		CATALOGS.put("SubResolutionTypes", "subResolutionTypes");
		CATALOGS.put("SubFailures", "SubFailures");
		CATALOGS.put("DiagnosticTypes", "DiagnosticTypes");
		CATALOGS.put("SubDiagnosticTypes", "SubDiagnosticTypes");
	}

	/**
	 * What each form path answers: the form id key, the keys the image array goes under, the id key
	 * of each image, the key of the item array and the id key of each item (null: not answered).
	 */
	static final class FormReply {
		final String formKey;
		final String[] imageArrays;
		final String imageKey;
		final String itemArray;
		final String itemKey;

		FormReply(String formKey, String[] imageArrays, String imageKey, String itemArray, String itemKey) {
			this.formKey = formKey;
			this.imageArrays = imageArrays;
			this.imageKey = imageKey;
			this.itemArray = itemArray;
			this.itemKey = itemKey;
		}
	}

	static final Map<String, FormReply> FORMS = new LinkedHashMap<>();
	static {
		String[] images = {"images"};
		FORMS.put("mobile/install_form_tp", new FormReply("idTacInstalledTpForm", images, "idTacInstalledTpImage",
				"items", "idTacInstalledTpItem"));
		FORMS.put("mobile/complaint_form_tp", new FormReply("idTacComplaintForm", images, "idTacComplaintFormImage",
				"items", "idTacComplaintFormItem"));
		// SendInstalacionWimax reads its images under "idTacInstalledWxImage", SendDesinstalacionWimax
		// under "images": the same array goes under both.
		FORMS.put("mobile/install_form_wx", new FormReply("idTacInstalledWxForm",
				new String[] {"images", "idTacInstalledWxImage"}, "idTacInstalledWxImage", "items", "idTacInstalledWxItem"));
		FORMS.put("mobile/complaint_form_wx", new FormReply("idTacComplaintForm", images, "idTacComplaintFormImage",
				"cpeItems", "idTacComplaintFormItem"));
		FORMS.put("mobile/complaint_form_vsat", new FormReply("idTacComplaintForm", images, "idTacComplaintFormImage",
				null, null));
		FORMS.put("mobile/complaint_form_ldgsm", new FormReply("idTacComplaintForm", images, "idTacComplaintFormImage",
				"items", "idTacComplaintFormItem"));
		FORMS.put("mobile/complaint_form_mobile", new FormReply("idTacComplaintForm", images, "idTacComplaintFormImage",
				null, null));
		FORMS.put("mobile/complaint_form", new FormReply("idTacComplaintForm", images, "idTacComplaintFormImage",
				"items", "idTacComplaintFormItem"));
		FORMS.put("mobile/install_form_lte", new FormReply("idTacInstalledLteForm", images, "idTacInstalledLteImage",
				null, null));
		FORMS.put("mobile/complaint_form_lte", new FormReply("idTacComplaintForm", images, "idTacComplaintFormImage",
				"cpeItems", "idTacComplaintFormItem"));
		FORMS.put("mobile/verify_form_lte", new FormReply("idTacVerifiedLteForm", new String[0], null, null, null));
		// answers a new tac instead of a form id
		FORMS.put("mobile/verify_sale_form_lte", null);
	}

	static final String SALE_FORM = "mobile/verify_sale_form_lte";
	/** The states a form closes its tac with; any other (an on-hold visit's "ESPERA") leaves it open. */
	static final List<String> CLOSED = Arrays.asList("FINALIZADO", "RECHAZADO");

	final Path data;
	final Path received;
	/** JSESSIONID -> username */
	final Map<String, String> sessions = new ConcurrentHashMap<>();
	/** one counter per id key of the replies */
	final Map<String, AtomicLong> ids = new ConcurrentHashMap<>();
	final AtomicInteger formSeq = new AtomicInteger();
	final AtomicLong saleTac = new AtomicLong();
	final SecureRandom random = new SecureRandom();

	Backend(Path data, Path received) throws IOException {
		this.data = data;
		this.received = received;
		Files.createDirectories(received);
		int max = 0;
		try (DirectoryStream<Path> dirs = Files.newDirectoryStream(received)) {
			for (Path d : dirs) {
				Matcher m = Pattern.compile("^(\\d+)-").matcher(d.getFileName().toString());
				if (m.find())
					max = Math.max(max, Integer.parseInt(m.group(1)));
			}
		}
		formSeq.set(max);
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: java Backend.java PORT [DATA_DIR [RECEIVED_DIR]]");
			System.exit(2);
		}
		int port = Integer.parseInt(args[0]);
		Path data = args.length > 1 ? Paths.get(args[1])
				: Files.isDirectory(Paths.get("stubs/backend/data")) ? Paths.get("stubs/backend/data") : Paths.get("data");
		Path received = args.length > 2 ? Paths.get(args[2]) : Files.createTempDirectory("received-forms");
		if (!Files.isRegularFile(data.resolve("users.json"))) {
			System.err.println("no users.json in data folder " + data.toAbsolutePath());
			System.exit(2);
		}
		final Backend backend = new Backend(data.toAbsolutePath(), received.toAbsolutePath());
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(SERVICES, new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				backend.services(ex);
			}
		});
		server.createContext(GEOCODER, new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				backend.geocoder(ex);
			}
		});
		server.setExecutor(Executors.newFixedThreadPool(8));
		server.start();
		System.out.println("Backend stand-in listening on http://127.0.0.1:" + server.getAddress().getPort()
				+ " (data " + backend.data + ", received forms " + backend.received + ")");
	}

	// ------------------------------------------------------------------------------------ services

	void services(HttpExchange ex) throws IOException {
		String status = "";
		try {
			String path = ex.getRequestURI().getRawPath().substring(SERVICES.length());
			// SendLteCheckSale posts to "services//mobile/verify_form_lte"
			while (path.startsWith("/"))
				path = path.substring(1);
			Map<String, String> query = query(ex.getRequestURI().getRawQuery());
			String method = ex.getRequestMethod();
			if (FORMS.containsKey(path)) {
				if (!method.equals("POST")) {
					status = text(ex, 405, "Use POST");
					return;
				}
				status = form(ex, path);
				return;
			}
			if (!method.equals("GET")) {
				status = text(ex, 405, "Use GET");
				return;
			}
			if (path.equals("mobile/login")) {
				status = login(ex, query);
			} else if (path.equals("mobile/updates")) {
				status = updates(ex, query);
			} else if (path.startsWith("json/") && CATALOGS.containsValue(path.substring(5))) {
				status = catalog(ex, path.substring(5));
			} else if (path.equals("mobile/complaint_list") || path.equals("mobile/install_list")) {
				status = workOrders(ex, path.substring(7));
			} else if (path.equals("mobile/verify_sale_list")) {
				status = salesRequests(ex);
			} else {
				status = text(ex, 404, "No existe el servicio " + path);
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = text(ex, 500, "Error interno: " + e);
		} finally {
			log(ex, status);
		}
	}

	/** mobile/login?username=U&password=P[&last_update=D]&imei=I[&version=V]&mobile_date=D */
	String login(HttpExchange ex, Map<String, String> q) throws IOException {
		String username = q.get("username");
		String password = q.get("password");
		if (username == null || username.isEmpty() || password == null || password.isEmpty())
			return json(ex, 200, failure("Debe indicar el usuario y la contrase\u00f1a"));
		Map<String, Object> user = user(username);
		if (user == null || !password.equals(user.get("password")))
			return json(ex, 200, failure("Usuario o contrase\u00f1a incorrectos"));
		List<Object> updates = changedTables(roleTables((String) user.get("rol")), username, q.get("last_update"));
		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put("success", Boolean.TRUE);
		for (Map.Entry<String, Object> e : user.entrySet())
			if (!e.getKey().equals("password"))
				reply.put(e.getKey(), e.getValue());
		String session = newSession();
		sessions.put(session, username);
		reply.put("sessionId", session);
		reply.put("updates", updates);
		ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/custsupport; HttpOnly");
		return json(ex, 200, reply) + " user " + username;
	}

	/**
	 * mobile/updates[?last_update=D]: the user's role tables whose data changed since D (all of them
	 * without D). An unknown session is answered 401.
	 */
	String updates(HttpExchange ex, Map<String, String> q) throws IOException {
		String username = sessionUser(ex);
		if (username == null)
			return text(ex, 401, SESSION_INVALID);
		Map<String, Object> user = user(username);
		List<Object> tables = roleTables(user == null ? null : (String) user.get("rol"));
		return json(ex, 200, changedTables(tables, username, q.get("last_update"))) + " user " + username;
	}

	/** The tables whose data changed since the date (dd-MM-yyyy HH:mm); all of them without one. */
	List<Object> changedTables(List<Object> tables, String username, String lastUpdate) throws IOException {
		Long since = parseDate(lastUpdate);
		if (since == null)
			return tables;
		List<Object> changed = new ArrayList<>();
		for (Object name : tables)
			// last_update has minute precision: a change within that minute counts as newer
			if (changedAt((String) name, username) >= since)
				changed.add(name);
		return changed;
	}

	String catalog(HttpExchange ex, String name) throws IOException {
		String username = sessionUser(ex);
		if (username == null)
			return json(ex, 200, failure(SESSION_INVALID));
		return json(ex, 200, read(data.resolve("tables").resolve(name + ".json")));
	}

	/** mobile/complaint_list and mobile/install_list: the logged-in user's work orders. */
	String workOrders(HttpExchange ex, String list) throws IOException {
		String username = sessionUser(ex);
		if (username == null)
			return json(ex, 200, failure(SESSION_INVALID));
		Path file = data.resolve("work-orders").resolve(username).resolve(list + ".json");
		List<Object> orders = Files.isRegularFile(file) ? list(read(file)) : new ArrayList<Object>();
		Map<String, String> closed = closedTacs();
		for (Object o : orders)
			if (closed.containsKey(map(o).get("tac")))
				map(o).put("tacState", closed.get(map(o).get("tac")));
		return json(ex, 200, orders) + " user " + username;
	}

	/**
	 * mobile/verify_sale_list: a "vendedor" gets the sales requests he created; anyone else the ones
	 * assigned to him for coverage verification that are still open (ASIGNADO).
	 */
	String salesRequests(HttpExchange ex) throws IOException {
		String username = sessionUser(ex);
		if (username == null)
			return json(ex, 200, failure(SESSION_INVALID));
		Map<String, Object> user = user(username);
		boolean seller = user != null && "vendedor".equals(user.get("rol"));
		List<Object> mine = new ArrayList<>();
		for (Object o : sales()) {
			Map<String, Object> sale = map(o);
			if (seller ? username.equals(sale.get("audCreateUser"))
					: username.equals(sale.get("idUserAssigned")) && "ASIGNADO".equals(sale.get("tacState")))
				mine.add(sale);
		}
		return json(ex, 200, mine) + " user " + username;
	}

	/**
	 * A multipart form post: keeps the json part and the file parts in RECEIVED_DIR/NNN-name/ and
	 * answers the form id and, per image and item of the json, its mobileCode with a server id.
	 */
	String form(HttpExchange ex, String path) throws IOException {
		String username = sessionUser(ex);
		if (username == null) {
			// The app recognises an expired session by this text sent as ISO-8859-1 and read as UTF-8.
			byte[] body = SESSION_INVALID.getBytes(StandardCharsets.ISO_8859_1);
			ex.getResponseHeaders().set("Content-Type", "text/plain;charset=UTF-8");
			ex.sendResponseHeaders(401, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
			return "401 session";
		}
		String contentType = ex.getRequestHeaders().getFirst("Content-Type");
		String boundary = param(contentType, "boundary");
		if (contentType == null || !contentType.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")
				|| boundary == null)
			return json(ex, 200, failure("Solicitud inv\u00e1lida: se esperaba multipart/form-data"));
		byte[] body;
		try (InputStream in = ex.getRequestBody()) {
			body = in.readAllBytes();
		}
		List<Part> parts = Multipart.parse(body, boundary);
		Part jsonPart = null;
		for (Part p : parts)
			if (p.filename == null && "json".equals(p.name))
				jsonPart = p;
		if (jsonPart == null)
			return json(ex, 200, failure("Formulario sin datos: falta la parte json"));
		Object form;
		try {
			form = Json.parse(new String(jsonPart.content, StandardCharsets.UTF_8));
		} catch (IllegalArgumentException e) {
			return json(ex, 200, failure("Formulario con datos inv\u00e1lidos: " + e.getMessage()));
		}
		if (!(form instanceof Map))
			return json(ex, 200, failure("Formulario con datos inv\u00e1lidos: se esperaba un objeto"));

		String name = path.substring(path.lastIndexOf('/') + 1);
		Path dir = received.resolve(String.format("%03d-%s", formSeq.incrementAndGet(), name));
		Files.createDirectories(dir);
		StringBuilder index = new StringBuilder();
		int files = 0;
		for (Part p : parts) {
			if (p.filename == null)
				continue;
			String file = safeName(p.filename, p.name);
			String unique = file;
			for (int n = 2; Files.exists(dir.resolve(unique)) || unique.equals("form.json") || unique.equals("parts.txt"); n++)
				unique = n + "_" + file;
			Files.write(dir.resolve(unique), p.content);
			index.append(p.name).append('\t').append(unique).append('\t').append(p.content.length).append('\n');
			files++;
		}
		Files.write(dir.resolve("parts.txt"), index.toString().getBytes(StandardCharsets.UTF_8));
		Files.write(dir.resolve("form.json"), jsonPart.content);

		Map<String, Object> reply = reply(path, map(form));
		// written last: a folder counts as accepted (remembered) once this file is there
		Map<String, Object> accepted = new LinkedHashMap<>();
		accepted.put("user", username);
		accepted.put("path", path);
		accepted.put("reply", reply);
		Files.write(dir.resolve("accepted.tmp"), Json.write(accepted).getBytes(StandardCharsets.UTF_8));
		Files.move(dir.resolve("accepted.tmp"), dir.resolve("accepted.json"), StandardCopyOption.ATOMIC_MOVE);
		return json(ex, 200, reply) + " user " + username + " -> " + received.relativize(dir) + " (" + files + " files)";
	}

	Map<String, Object> reply(String path, Map<String, Object> form) {
		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put("success", Boolean.TRUE);
		reply.put("message", "Formulario recibido");
		FormReply r = FORMS.get(path);
		if (r == null) {
			// verify_sale_form_lte: a request sent before keeps its tac, a new one gets the next tac
			Object tac = form.get("tac");
			reply.put("tac", tac instanceof String && !((String) tac).isEmpty() ? tac : newSaleTac());
			return reply;
		}
		// a resend carries the id given before
		Long formId = known(form.get(r.formKey));
		reply.put(r.formKey, formId != null ? seen(r.formKey, formId) : next(r.formKey));
		List<Map<String, Object>> images = new ArrayList<>();
		List<Map<String, Object>> items = new ArrayList<>();
		collect(form, images, items);
		if (r.imageKey != null) {
			List<Object> answer = echo(images, r.imageKey);
			for (String key : r.imageArrays)
				reply.put(key, answer);
		}
		if (r.itemArray != null)
			reply.put(r.itemArray, echo(items, r.itemKey));
		return reply;
	}

	/** Each object with a mobileCode: an image when it has a pathPhoto, else an item. */
	static void collect(Object node, List<Map<String, Object>> images, List<Map<String, Object>> items) {
		if (node instanceof Map) {
			Map<String, Object> m = map(node);
			if (m.containsKey("mobileCode")) {
				(m.containsKey("pathPhoto") ? images : items).add(m);
				return;
			}
			for (Object v : m.values())
				collect(v, images, items);
		} else if (node instanceof List) {
			for (Object v : list(node))
				collect(v, images, items);
		}
	}

	List<Object> echo(List<Map<String, Object>> entries, String idKey) {
		List<Object> answer = new ArrayList<>();
		for (Map<String, Object> e : entries) {
			Map<String, Object> a = new LinkedHashMap<>();
			a.put("mobileCode", e.get("mobileCode"));
			Long id = known(e.get(idKey));
			a.put(idKey, id != null ? seen(idKey, id) : next(idKey));
			answer.add(a);
		}
		return answer;
	}

	static Long known(Object id) {
		if (id instanceof Number)
			return ((Number) id).longValue() > 0 ? ((Number) id).longValue() : null;
		if (id instanceof String && ((String) id).matches("\\d+") && Long.parseLong((String) id) > 0)
			return Long.parseLong((String) id);
		return null;
	}

	long next(String key) {
		return ids.computeIfAbsent(key, k -> new AtomicLong()).incrementAndGet();
	}

	/** An id given before and sent again: later new ids of that key come after it. */
	long seen(String key, long id) {
		ids.computeIfAbsent(key, k -> new AtomicLong()).accumulateAndGet(id, Math::max);
		return id;
	}

	/** The tac after the highest of the sales requests (the data's and those accepted) and of those given. */
	synchronized String newSaleTac() {
		try {
			for (Object o : sales()) {
				Object tac = map(o).get("tac");
				if (tac instanceof String && ((String) tac).matches("\\d{1,18}"))
					saleTac.accumulateAndGet(Long.parseLong((String) tac), Math::max);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return String.valueOf(saleTac.incrementAndGet());
	}

	// ------------------------------------------------------------------------------------ memory

	/**
	 * The forms accepted so far, oldest first: RECEIVED_DIR/NNN-name/accepted.json (user, path, reply)
	 * with "form" (its form.json) and "time" (when it was accepted) added. A folder moved away or
	 * deleted is forgotten.
	 */
	List<Map<String, Object>> accepted() throws IOException {
		List<Path> dirs = new ArrayList<>();
		try (DirectoryStream<Path> all = Files.newDirectoryStream(received)) {
			for (Path d : all)
				if (d.getFileName().toString().matches("\\d+-.*") && Files.isRegularFile(d.resolve("accepted.json")))
					dirs.add(d);
		}
		dirs.sort((a, b) -> Long.compare(seq(a), seq(b)));
		List<Map<String, Object>> forms = new ArrayList<>();
		for (Path d : dirs) {
			Map<String, Object> a = map(read(d.resolve("accepted.json")));
			a.put("form", read(d.resolve("form.json")));
			a.put("time", Files.getLastModifiedTime(d.resolve("accepted.json")).toMillis());
			forms.add(a);
		}
		return forms;
	}

	static long seq(Path dir) {
		String name = dir.getFileName().toString();
		return Long.parseLong(name.substring(0, name.indexOf('-')));
	}

	/** The tac a form is about: the one it sent, or the one a new sales request was given. */
	static Object tacOf(Map<String, Object> accepted) {
		Object tac = map(accepted.get("form")).get("tac");
		return tac instanceof String && !((String) tac).isEmpty() ? tac : map(accepted.get("reply")).get("tac");
	}

	/** Whether the accepted form changes what is served of its tac: a sales request or a closing form. */
	static boolean changes(Map<String, Object> accepted) {
		return SALE_FORM.equals(accepted.get("path")) || CLOSED.contains(map(accepted.get("form")).get("tacState"));
	}

	/** tac -> the state the last accepted form closed it with. */
	Map<String, String> closedTacs() throws IOException {
		Map<String, String> closed = new LinkedHashMap<>();
		for (Map<String, Object> a : accepted())
			if (changes(a) && !SALE_FORM.equals(a.get("path")))
				closed.put(String.valueOf(tacOf(a)), (String) map(a.get("form")).get("tacState"));
		return closed;
	}

	/**
	 * The sales requests: the data's, with the requests accepted at verify_sale_form_lte (PENDIENTE,
	 * with the form's values and the tac given) and the outcome of each verification (verify_form_lte:
	 * its state, RESUELTO, and the coverage it found). A data entry whose audUpdateDate falls in a
	 * later minute than a form's acceptance stands as written: that form only fills the keys it lacks.
	 */
	List<Object> sales() throws IOException {
		List<Object> sales = list(read(data.resolve("sales-requests.json")));
		Map<Object, Map<String, Object>> byTac = new LinkedHashMap<>();
		Map<Object, Map<String, Object>> written = new LinkedHashMap<>();
		for (Object o : sales) {
			byTac.put(map(o).get("tac"), map(o));
			written.put(map(o).get("tac"), new LinkedHashMap<>(map(o)));
		}
		for (Map<String, Object> a : accepted()) {
			Map<String, Object> form = map(a.get("form"));
			Map<String, Object> sale = byTac.get(tacOf(a));
			Map<String, Object> over = new LinkedHashMap<>();
			if (SALE_FORM.equals(a.get("path"))) {
				if (sale == null) {
					sale = new LinkedHashMap<>();
					sales.add(sale);
					byTac.put(tacOf(a), sale);
				}
				if (!sale.containsKey("audCreateUser"))
					over.put("audCreateUser", a.get("user"));
				over.putAll(form);
				over.remove("images");
				over.put("tac", tacOf(a));
				over.put("tacState", "PENDIENTE");
				over.put("tacStateVerify", "PENDIENTE");
			} else if (sale != null && changes(a)) {
				over.put("tacState", form.get("tacState"));
				over.put("tacStateVerify", "RESUELTO");
				for (String key : new String[] {"hasCoverage", "typeCoverage"})
					if (form.containsKey(key))
						over.put(key, form.get(key));
			}
			Map<String, Object> entry = written.get(tacOf(a));
			Long entryDate = entry == null ? null : parseDate(String.valueOf(entry.get("audUpdateDate")), "dd/MM/yyyy HH:mm");
			boolean stands = entryDate != null && entryDate / 60000 > (Long) a.get("time") / 60000;
			for (Map.Entry<String, Object> e : over.entrySet())
				if (!stands || !entry.containsKey(e.getKey()))
					sale.put(e.getKey(), e.getValue());
		}
		return sales;
	}

	/**
	 * When an update-list table last changed: its data file, or a form accepted later that changes
	 * a tac of it (work orders: the user's own; sales requests: any).
	 */
	long changedAt(String table, String username) throws IOException {
		Path file = tableFile(table, username);
		long time = file != null && Files.isRegularFile(file) ? Files.getLastModifiedTime(file).toMillis() : Long.MIN_VALUE;
		if (!table.equals("complaint_list") && !table.equals("install_list") && !table.equals("verify_sale_list"))
			return time;
		List<Object> tacs = new ArrayList<>();
		for (Object o : table.equals("verify_sale_list") ? sales()
				: Files.isRegularFile(file) ? list(read(file)) : new ArrayList<Object>())
			tacs.add(map(o).get("tac"));
		for (Map<String, Object> a : accepted())
			if (changes(a) && tacs.contains(tacOf(a)))
				time = Math.max(time, (Long) a.get("time"));
		return time;
	}

	// ------------------------------------------------------------------------------------ geocoder

	/** ReverseGeocoder?action=point&latitude=LAT&longitude=LON&f=json: the nearest known place. */
	void geocoder(HttpExchange ex) throws IOException {
		String status = "";
		try {
			if (!ex.getRequestURI().getRawPath().equals(GEOCODER)) {
				status = text(ex, 404, "No existe el servicio");
				return;
			}
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			if (!"point".equals(q.get("action"))) {
				status = json(ex, 200, failure("Acci\u00f3n no soportada: " + q.get("action")));
				return;
			}
			double lat, lon;
			try {
				lat = Double.parseDouble(q.get("latitude"));
				lon = Double.parseDouble(q.get("longitude"));
			} catch (RuntimeException e) {
				status = json(ex, 200, failure("Coordenadas inv\u00e1lidas"));
				return;
			}
			if (Double.isNaN(lat) || Double.isNaN(lon) || Math.abs(lat) > 90 || Math.abs(lon) > 180) {
				status = json(ex, 200, failure("Coordenadas inv\u00e1lidas"));
				return;
			}
			Map<String, Object> nearest = null;
			double best = Double.MAX_VALUE;
			for (Object o : list(read(data.resolve("places.json")))) {
				Map<String, Object> place = map(o);
				double d = haversine(lat, lon, ((Number) place.get("latitude")).doubleValue(),
						((Number) place.get("longitude")).doubleValue());
				if (d < best) {
					best = d;
					nearest = place;
				}
			}
			if (nearest == null) {
				status = json(ex, 200, failure("Sin direcci\u00f3n para el punto"));
				return;
			}
			Map<String, Object> address = new LinkedHashMap<>(nearest);
			address.remove("latitude");
			address.remove("longitude");
			Map<String, Object> reply = new LinkedHashMap<>();
			reply.put("success", Boolean.TRUE);
			reply.put("message", new ArrayList<Object>(Arrays.asList(address)));
			status = json(ex, 200, reply) + String.format(Locale.ROOT, " %s at %.0f m", address.get("direccion"), best);
		} catch (Exception e) {
			e.printStackTrace();
			status = text(ex, 500, "Error interno: " + e);
		} finally {
			log(ex, status);
		}
	}

	/** Great-circle distance in metres. */
	static double haversine(double lat1, double lon1, double lat2, double lon2) {
		double r = 6371000;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	// ------------------------------------------------------------------------------------ data

	Map<String, Object> user(String username) throws IOException {
		for (Object o : list(read(data.resolve("users.json")))) {
			Map<String, Object> u = map(o);
			if (username.equals(u.get("username")))
				return u;
		}
		return null;
	}

	List<Object> roleTables(String role) throws IOException {
		Object tables = role == null ? null : map(read(data.resolve("roles.json"))).get(role);
		return tables == null ? new ArrayList<Object>() : new ArrayList<Object>(list(tables));
	}

	/** The file whose modification time tells when an update-list table last changed. */
	Path tableFile(String table, String username) {
		if (CATALOGS.containsKey(table))
			return data.resolve("tables").resolve(CATALOGS.get(table) + ".json");
		if (table.equals("complaint_list") || table.equals("install_list"))
			return data.resolve("work-orders").resolve(username).resolve(table + ".json");
		if (table.equals("verify_sale_list"))
			return data.resolve("sales-requests.json");
		return null;
	}

	static Object read(Path file) throws IOException {
		return Json.parse(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
	}

	String sessionUser(HttpExchange ex) {
		List<String> cookies = ex.getRequestHeaders().get("Cookie");
		if (cookies == null)
			return null;
		for (String header : cookies)
			for (String cookie : header.split(";")) {
				String c = cookie.trim();
				if (c.startsWith("JSESSIONID=")) {
					String user = sessions.get(c.substring("JSESSIONID=".length()));
					if (user != null)
						return user;
				}
			}
		return null;
	}

	String newSession() {
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02X", x));
		return sb.toString();
	}

	/** last_update / mobile_date: dd-MM-yyyy HH:mm (UtilFecha.fechaActual_ws), local time. */
	static Long parseDate(String text) {
		return parseDate(text, "dd-MM-yyyy HH:mm");
	}

	/** A date in the pattern, local time; null when there is none. */
	static Long parseDate(String text, String pattern) {
		if (text == null || text.isEmpty())
			return null;
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		f.setLenient(false);
		try {
			return f.parse(text).getTime();
		} catch (ParseException e) {
			return null;
		}
	}

	static Map<String, Object> failure(String message) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("success", Boolean.FALSE);
		m.put("message", message);
		return m;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> map(Object o) {
		if (!(o instanceof Map))
			throw new IllegalArgumentException("se esperaba un objeto JSON");
		return (Map<String, Object>) o;
	}

	@SuppressWarnings("unchecked")
	static List<Object> list(Object o) {
		if (!(o instanceof List))
			throw new IllegalArgumentException("se esperaba un arreglo JSON");
		return (List<Object>) o;
	}

	// ------------------------------------------------------------------------------------ HTTP

	/**
	 * The app builds its query strings by hand: only spaces become %20, nothing else is escaped. So
	 * only %XX is decoded (as UTF-8) and a '+' stays a '+'.
	 */
	static Map<String, String> query(String raw) {
		Map<String, String> q = new LinkedHashMap<>();
		if (raw == null)
			return q;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			q.put(percentDecode(k), percentDecode(v));
		}
		return q;
	}

	static String percentDecode(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0
					&& Character.digit(s.charAt(i + 2), 16) >= 0) {
				out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
				out.write(b, 0, b.length);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/** A parameter of a header value such as multipart/form-data; boundary=XYZ */
	static String param(String header, String name) {
		if (header == null)
			return null;
		for (String p : header.split(";")) {
			String t = p.trim();
			int eq = t.indexOf('=');
			if (eq > 0 && t.substring(0, eq).trim().equalsIgnoreCase(name)) {
				String v = t.substring(eq + 1).trim();
				if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\""))
					v = v.substring(1, v.length() - 1);
				return v;
			}
		}
		return null;
	}

	static String safeName(String filename, String partName) {
		String f = filename.replace('\\', '/');
		f = f.substring(f.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
		if (f.isEmpty() || f.equals(".") || f.equals(".."))
			f = partName.replaceAll("[^A-Za-z0-9._-]", "_");
		return f.isEmpty() ? "file" : f;
	}

	/** JSON answer, non-ASCII escaped; gzip when the client accepts it and the body is large. */
	static String json(HttpExchange ex, int code, Object value) throws IOException {
		byte[] body = Json.write(value).getBytes(StandardCharsets.US_ASCII);
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
		if (accept != null && accept.toLowerCase(Locale.ROOT).contains("gzip") && body.length >= 1024) {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
				gz.write(body);
			}
			body = zipped.toByteArray();
			ex.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
		return code + (value instanceof List ? " [" + ((List<?>) value).size() + "]"
				: value instanceof Map && Boolean.FALSE.equals(((Map<?, ?>) value).get("success"))
						? " " + ((Map<?, ?>) value).get("message") : "");
	}

	static String text(HttpExchange ex, int code, String message) throws IOException {
		byte[] body = message.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain;charset=UTF-8");
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
		return code + " " + message;
	}

	static void log(HttpExchange ex, String status) {
		System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath() + " -> " + status);
	}

	// ------------------------------------------------------------------------------------ multipart

	static final class Part {
		String name;
		String filename;
		byte[] content;
	}

	/** multipart/form-data as httpmime writes it (BROWSER_COMPATIBLE); binary-safe. */
	static final class Multipart {

		static List<Part> parse(byte[] body, String boundary) {
			List<Part> parts = new ArrayList<>();
			byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(body, delimiter, 0);
			if (pos < 0)
				return parts;
			pos += delimiter.length;
			while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
				// skip the line end after the delimiter
				while (pos < body.length && body[pos] != '\n')
					pos++;
				pos++;
				int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
				if (headersEnd < 0)
					break;
				String headers = new String(body, pos, headersEnd - pos, StandardCharsets.UTF_8);
				int start = headersEnd + 4;
				int end = indexOf(body, next, start);
				if (end < 0)
					break;
				Part part = new Part();
				for (String line : headers.split("\r\n")) {
					int colon = line.indexOf(':');
					if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Content-Disposition")) {
						String value = line.substring(colon + 1);
						part.name = param(value, "name");
						part.filename = param(value, "filename");
					}
				}
				part.content = Arrays.copyOfRange(body, start, end);
				parts.add(part);
				pos = end + next.length;
			}
			return parts;
		}

		static int indexOf(byte[] data, byte[] pattern, int from) {
			outer:
			for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
				for (int j = 0; j < pattern.length; j++)
					if (data[i + j] != pattern[j])
						continue outer;
				return i;
			}
			return -1;
		}
	}

	// ------------------------------------------------------------------------------------ JSON

	/** A small JSON reader (objects as LinkedHashMap, arrays as ArrayList, Long/Double) and writer. */
	static final class Json {
		private final String s;
		private int i;

		private Json(String s) {
			this.s = s;
		}

		static Object parse(String text) {
			Json p = new Json(text);
			p.space();
			Object v = p.value();
			p.space();
			if (p.i != p.s.length())
				throw p.error("texto sobrante");
			return v;
		}

		private IllegalArgumentException error(String what) {
			return new IllegalArgumentException("JSON inv\u00e1lido en " + i + ": " + what);
		}

		private void space() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i)))
				i++;
		}

		private Object value() {
			if (i >= s.length())
				throw error("fin inesperado");
			char c = s.charAt(i);
			switch (c) {
			case '{': {
				Map<String, Object> m = new LinkedHashMap<>();
				i++;
				space();
				if (i < s.length() && s.charAt(i) == '}') {
					i++;
					return m;
				}
				while (true) {
					space();
					if (i >= s.length() || s.charAt(i) != '"')
						throw error("se esperaba una clave");
					String k = string();
					space();
					expect(':');
					space();
					m.put(k, value());
					space();
					if (i < s.length() && s.charAt(i) == ',') {
						i++;
						continue;
					}
					expect('}');
					return m;
				}
			}
			case '[': {
				List<Object> l = new ArrayList<>();
				i++;
				space();
				if (i < s.length() && s.charAt(i) == ']') {
					i++;
					return l;
				}
				while (true) {
					space();
					l.add(value());
					space();
					if (i < s.length() && s.charAt(i) == ',') {
						i++;
						continue;
					}
					expect(']');
					return l;
				}
			}
			case '"':
				return string();
			case 't':
				return literal("true", Boolean.TRUE);
			case 'f':
				return literal("false", Boolean.FALSE);
			case 'n':
				return literal("null", null);
			default:
				return number();
			}
		}

		private void expect(char c) {
			if (i >= s.length() || s.charAt(i) != c)
				throw error("se esperaba '" + c + "'");
			i++;
		}

		private Object literal(String word, Object v) {
			if (!s.startsWith(word, i))
				throw error("valor desconocido");
			i += word.length();
			return v;
		}

		private Object number() {
			int start = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0)
				i++;
			String t = s.substring(start, i);
			if (t.isEmpty())
				throw error("valor desconocido");
			try {
				if (t.indexOf('.') < 0 && t.indexOf('e') < 0 && t.indexOf('E') < 0) {
					try {
						return Long.parseLong(t);
					} catch (NumberFormatException big) {
						return Double.parseDouble(t);
					}
				}
				return Double.parseDouble(t);
			} catch (NumberFormatException e) {
				throw error("n\u00famero inv\u00e1lido " + t);
			}
		}

		private String string() {
			expect('"');
			StringBuilder sb = new StringBuilder();
			while (true) {
				if (i >= s.length())
					throw error("cadena sin cerrar");
				char c = s.charAt(i++);
				if (c == '"')
					return sb.toString();
				if (c != '\\') {
					sb.append(c);
					continue;
				}
				if (i >= s.length())
					throw error("cadena sin cerrar");
				char e = s.charAt(i++);
				switch (e) {
				case 'b':
					sb.append('\b');
					break;
				case 'f':
					sb.append('\f');
					break;
				case 'n':
					sb.append('\n');
					break;
				case 'r':
					sb.append('\r');
					break;
				case 't':
					sb.append('\t');
					break;
				case 'u':
					if (i + 4 > s.length())
						throw error("escape inv\u00e1lido");
					try {
						sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
					} catch (NumberFormatException ex) {
						throw error("escape inv\u00e1lido");
					}
					i += 4;
					break;
				default:
					sb.append(e);
				}
			}
		}

		static String write(Object v) {
			StringBuilder sb = new StringBuilder();
			write(sb, v);
			return sb.toString();
		}

		private static void write(StringBuilder sb, Object v) {
			if (v == null) {
				sb.append("null");
			} else if (v instanceof String) {
				quote(sb, (String) v);
			} else if (v instanceof Double || v instanceof Float) {
				double d = ((Number) v).doubleValue();
				sb.append(Double.isNaN(d) || Double.isInfinite(d) ? "null" : String.valueOf(d));
			} else if (v instanceof Number || v instanceof Boolean) {
				sb.append(v);
			} else if (v instanceof Map) {
				sb.append('{');
				boolean first = true;
				for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
					if (!first)
						sb.append(',');
					first = false;
					quote(sb, String.valueOf(e.getKey()));
					sb.append(':');
					write(sb, e.getValue());
				}
				sb.append('}');
			} else if (v instanceof List) {
				sb.append('[');
				boolean first = true;
				for (Object o : (List<?>) v) {
					if (!first)
						sb.append(',');
					first = false;
					write(sb, o);
				}
				sb.append(']');
			} else {
				quote(sb, v.toString());
			}
		}

		/** Non-ASCII goes out as \\uXXXX, so the body reads the same in any device charset. */
		private static void quote(StringBuilder sb, String t) {
			sb.append('"');
			for (int k = 0; k < t.length(); k++) {
				char c = t.charAt(k);
				if (c == '"' || c == '\\')
					sb.append('\\').append(c);
				else if (c == '\n')
					sb.append("\\n");
				else if (c == '\r')
					sb.append("\\r");
				else if (c == '\t')
					sb.append("\\t");
				else if (c < 0x20 || c > 0x7e)
					sb.append(String.format("\\u%04x", (int) c));
				else
					sb.append(c);
			}
			sb.append('"');
		}
	}
}
