/*
 * Stand-in for the camera maker's firmware update service that EditDeviceSettings asks
 * (interface.php, Function=19, Command=2). A small HTTP server on this machine: it holds the
 * firmware offered per product id (the Kpid parameter, the top byte of the camera's version),
 * read from firmware-server.properties, answers the check with the newest one as JSON and serves
 * the image itself at its file_url. start() points the app at it through the system property
 * HOST_PROPERTY.
 */
package firmware;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

public class FirmwareServer {

	public static final String HOST_PROPERTY = "capturecam.firmware.host";

	/** One firmware image offered for a product. */
	static class Firmware {
		String version;
		String desc;
		int fileType;
		byte[] image;
	}

	private final Map<Integer, Firmware> offered = new HashMap<Integer, Firmware>();
	private HttpServer server;

	/** Starts a server on a free local port with the offers of firmware-server.properties. */
	public static FirmwareServer start() throws IOException {
		FirmwareServer fs = new FirmwareServer();
		Properties p = new Properties();
		InputStream in = FirmwareServer.class.getResourceAsStream("/firmware-server.properties");
		if (in != null) {
			p.load(in);
			in.close();
		}
		for (String key : p.stringPropertyNames()) {
			if (key.endsWith(".lastversion")) {
				String id = key.substring(0, key.indexOf('.'));
				fs.offer(Integer.parseInt(id), p.getProperty(key), p.getProperty(id + ".desc", ""),
						Integer.parseInt(p.getProperty(id + ".file_type", "0")));
			}
		}
		fs.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		fs.server.createContext("/", fs::handle);
		fs.server.start();
		System.setProperty(HOST_PROPERTY, "localhost:" + fs.server.getAddress().getPort());
		return fs;
	}

	/** Offers version ("a.b.c.d") to cameras of product kpid; the image is built from it. */
	public synchronized void offer(int kpid, String version, String desc, int fileType) {
		Firmware f = new Firmware();
		f.version = version;
		f.desc = desc;
		f.fileType = fileType;
		f.image = ("firmware " + kpid + " " + version + "\n" + desc + "\n").getBytes(StandardCharsets.UTF_8);
		offered.put(kpid, f);
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		Firmware f = null;
		byte[] body;
		String type = "application/json";
		synchronized (this) {
			if (path.startsWith("/firmware/") && path.endsWith(".bin")) {
				f = offered.get(Integer.parseInt(path.substring(10, path.length() - 4)));
				body = f == null ? null : f.image;
				type = "application/octet-stream";
			} else if (path.equals("/interface.php") && "19".equals(q.get("Function"))
					&& "2".equals(q.get("Command")) && q.containsKey("Kpid")) {
				int kpid = Integer.parseInt(decode(q.get("Kpid")));
				f = offered.get(kpid);
				body = f == null ? null : answer(kpid, f, ex).getBytes(StandardCharsets.UTF_8);
			} else {
				body = null;
			}
		}
		if (body == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private String answer(int kpid, Firmware f, HttpExchange ex) {
		try {
			JSONObject json = new JSONObject();
			json.put("lastversion", f.version);
			json.put("file_url", "http://" + System.getProperty(HOST_PROPERTY) + "/firmware/" + kpid + ".bin");
			json.put("desc", f.desc);
			json.put("file_type", f.fileType);
			json.put("file_size", f.image.length);
			StringBuilder md5 = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(f.image))
				md5.append(String.format("%02x", b));
			json.put("md5sum", md5.toString());
			return json.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Undoes the app's parameter coding: Base64 with '-', '_', ',' for '+', '/', '='. */
	static String decode(String param) {
		String b64 = param.replace('-', '+').replace('_', '/').replace(',', '=');
		return new String(Base64.getMimeDecoder().decode(b64), StandardCharsets.UTF_8);
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw == null)
			return q;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return q;
	}
}
