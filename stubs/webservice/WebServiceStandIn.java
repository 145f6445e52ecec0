/*
 * Stand-in for the association's web server (subscriptions and catalogue), which cannot be reached
 * here. A small HTTP server on loopback, written from the app's own calls, serving the data in
 * stubs/webservice/data.json. Users, memberships, sessions and devices are kept in memory.
 * The app finds it through the system property face.base.url.
 */
package webservice;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class WebServiceStandIn implements HttpHandler {

	private static WebServiceStandIn running;

	/** The served data; a run or test may change it while the server is up. */
	public final JsonObject data;
	private final Map<String, String> sessions = new HashMap<String, String>();
	private int nextId = 1000;

	private WebServiceStandIn(File dataFile) throws IOException {
		InputStreamReader reader = new InputStreamReader(new FileInputStream(dataFile), "UTF-8");
		try {
			data = new JsonParser().parse(reader).getAsJsonObject();
		} finally {
			reader.close();
		}
	}

	/**
	 * Starts the server once, on the port of face.base.url (any free port when it has none), and
	 * points face.base.url at it.
	 */
	public static synchronized WebServiceStandIn start() throws IOException {
		if (running == null) {
			URI base = URI.create(System.getProperty("face.base.url", "http://127.0.0.1:0"));
			HttpServer server = HttpServer.create(
					new InetSocketAddress(InetAddress.getLoopbackAddress(), Math.max(base.getPort(), 0)), 0);
			running = new WebServiceStandIn(new File("stubs/webservice/data.json"));
			server.createContext("/", running);
			server.start();
			System.setProperty("face.base.url", "http://127.0.0.1:" + server.getAddress().getPort());
		}
		return running;
	}

	public synchronized void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		JsonObject body = "GET".equals(method) ? null : new JsonParser().parse(
				new InputStreamReader(exchange.getRequestBody(), "UTF-8")).getAsJsonObject();
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		String sessionUid = cookie == null ? null : sessions.get(cookie.substring(cookie.indexOf('=') + 1));

		int status = 200;
		JsonElement answer;
		try {
			if (path.equals("/listado_asociaciones/views/listado_asociaciones_sin_face/")) {
				answer = data.get("groups");
			} else if (path.equals("/subscripciones/user") && "POST".equals(method)) {
				String mail = body.get("mail").getAsString();
				if (find("users", "mail", mail) != null) {
					status = 406;
					answer = array("Email " + mail + " is already taken");
				} else {
					JsonObject user = new JsonObject();
					user.addProperty("uid", String.valueOf(nextId++));
					user.addProperty("mail", mail);
					user.addProperty("pass", body.get("pass").getAsString());
					user.addProperty("nombre", undValue(body, "field_nombre"));
					user.addProperty("force_password_change", "0");
					user.add("groups", new JsonArray());
					data.getAsJsonArray("users").add(user);
					answer = new JsonObject();
					((JsonObject) answer).add("uid", user.get("uid"));
				}
			} else if (path.equals("/subscripciones/user/login") && "POST".equals(method)) {
				JsonObject user = find("users", "mail", body.get("username").getAsString());
				if (user == null || !user.get("pass").getAsString().equals(body.get("password").getAsString())) {
					status = 401;
					answer = array("Wrong username or password.");
				} else {
					answer = login(user);
				}
			} else if (path.equals("/subscripciones/og/join") && "POST".equals(method)) {
				JsonObject user = find("users", "uid", body.get("uid").getAsString());
				if (sessionUid == null || user == null || !sessionUid.equals(user.get("uid").getAsString())) {
					status = 403;
					answer = array("Access denied");
				} else {
					JsonObject membership = new JsonObject();
					membership.add("gid", body.get("gid"));
					membership.addProperty("state", 1);
					user.getAsJsonArray("groups").add(membership);
					answer = array(true);
				}
			} else if (path.equals("/subscripciones/views/dispositivos_permitidos")) {
				JsonArray devices = new JsonArray();
				for (JsonElement element : data.getAsJsonArray("devices")) {
					JsonObject device = element.getAsJsonObject();
					if (device.get("title").getAsString().equals(query.get("title"))) {
						JsonObject row = new JsonObject();
						row.add("id_telefono", device.get("id_telefono"));
						row.add("activo", device.get("activo"));
						row.add("nid", device.get("nid"));
						devices.add(row);
					}
				}
				answer = devices;
			} else if (path.startsWith("/subscripciones/node") && sessionUid == null) {
				status = 403;
				answer = array("Access denied");
			} else if (path.equals("/subscripciones/node") && "POST".equals(method)) {
				JsonObject device = body;
				device.addProperty("nid", String.valueOf(nextId++));
				device.addProperty("id_telefono", undValue(body, "field_identificador_tel_fono"));
				device.addProperty("activo", undValue(body, "field_dispositivo_permitido"));
				data.getAsJsonArray("devices").add(device);
				answer = new JsonObject();
				((JsonObject) answer).add("nid", device.get("nid"));
			} else if (path.startsWith("/subscripciones/node/") && "PUT".equals(method)) {
				JsonObject device = find("devices", "nid", path.substring("/subscripciones/node/".length()));
				if (device == null) {
					status = 404;
					answer = array("Node not found");
				} else {
					for (Map.Entry<String, JsonElement> field : body.entrySet()) {
						device.add(field.getKey(), field.getValue());
					}
					answer = device;
				}
			} else if (path.equals("/productos/versiones_listado_activas")) {
				answer = data.get("versions");
			} else if (path.equals("/productos/productos_celiacos.json")) {
				answer = changedSince("products", query, epochSeconds(query.get("fecha")));
			} else if (path.equals("/productos/codigos_ean.json")) {
				answer = changedSince("eans", query, epochSeconds(query.get("fecha")));
			} else if (path.equals("/establecimientos/views/datos_modificados") && data.has(String.valueOf(query.get("type")))) {
				answer = changedSince(query.get("type"), query, query.get("changed"));
			} else if (path.equals("/productos/fecha_actualizacion")) {
				answer = array(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			} else {
				status = 404;
				answer = array("Not found");
			}
		} catch (RuntimeException e) {
			status = 400;
			answer = array(String.valueOf(e.getMessage()));
		}

		// Answers are pretty-printed, spread over several lines.
		byte[] bytes = new GsonBuilder().setPrettyPrinting().create().toJson(answer).getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private JsonObject login(JsonObject user) {
		String sessid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sessid, user.get("uid").getAsString());

		JsonObject name = new JsonObject();
		name.addProperty("value", user.get("nombre").getAsString());
		JsonObject fieldNombre = new JsonObject();
		fieldNombre.add("und", array(name));
		JsonArray groups = user.getAsJsonArray("groups");
		JsonObject userAnswer = new JsonObject();
		userAnswer.add("uid", user.get("uid"));
		userAnswer.add("field_nombre", fieldNombre);
		if (groups.size() == 0) {
			userAnswer.add("group_audience", groups);
		} else {
			JsonObject audience = new JsonObject();
			audience.add("und", groups);
			userAnswer.add("group_audience", audience);
		}
		userAnswer.add("force_password_change", user.get("force_password_change"));

		JsonObject answer = new JsonObject();
		answer.addProperty("session_name", "SESSFACE");
		answer.addProperty("sessid", sessid);
		answer.add("user", userAnswer);
		return answer;
	}

	/**
	 * The items of a list changed after a time, paged by offset and limit. The time is either
	 * seconds since the epoch (a Long) or the text "yyyy-MM-dd HH:mm:ss".
	 */
	private JsonArray changedSince(String list, Map<String, String> query, Object since) {
		int offset = query.containsKey("offset") ? Integer.parseInt(query.get("offset")) : 0;
		int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : Integer.MAX_VALUE;
		JsonArray page = new JsonArray();
		int matched = 0;
		for (JsonElement element : data.getAsJsonArray(list)) {
			String changed = element.getAsJsonObject().get("changed").getAsString();
			boolean newer = since == null
					|| (since instanceof Long ? seconds(changed) > (Long) since
							: changed.compareTo((String) since) > 0);
			if (newer && matched++ >= offset && page.size() < limit) {
				page.add(element);
			}
		}
		return page;
	}

	/** Seconds since the epoch of a "yyyy-MM-dd HH:mm:ss" time. */
	private static long seconds(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime() / 1000;
		} catch (ParseException e) {
			throw new IllegalArgumentException("Bad time " + time);
		}
	}

	private static Long epochSeconds(String value) {
		return value == null ? null : Long.valueOf(value);
	}

	private JsonObject find(String list, String key, String value) {
		for (JsonElement element : data.getAsJsonArray(list)) {
			if (element.getAsJsonObject().get(key).getAsString().equals(value)) {
				return element.getAsJsonObject();
			}
		}
		return null;
	}

	private static String undValue(JsonObject body, String field) {
		return body.getAsJsonObject(field).getAsJsonArray("und").get(0).getAsJsonObject().get("value").getAsString();
	}

	private static JsonArray array(Object value) {
		JsonArray array = new JsonArray();
		array.add(value instanceof JsonElement ? (JsonElement) value
				: value instanceof Boolean ? new JsonPrimitive((Boolean) value) : new JsonPrimitive(value.toString()));
		return array;
	}

	private static Map<String, String> query(String rawQuery) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0) {
					query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
				}
			}
		}
		return query;
	}
}
