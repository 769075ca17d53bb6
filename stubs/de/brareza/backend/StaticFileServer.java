/*
 * Stand-in for the operator's web shop / REST server (not available here): a small local HTTP
 * server that answers every request with the file of a folder given to it.
 *
 * The request path (path parameters such as ";jsessionid=..." left out) names the file under the
 * folder: "/webshop/infoservice/drawinfo/LOTTO/nextdraw" -> <folder>/webshop/infoservice/drawinfo/
 * LOTTO/nextdraw. A path with a query string first tries the file named "<path>?<query>". A path
 * that is a folder answers with its "index.xml" or "index.json". A file "<file>.headers" next to
 * the answer adds its lines ("Name: value") as response headers. Anything else is a 404.
 *
 * Start it with: java de.brareza.backend.StaticFileServer <folder> [port]
 */
package de.brareza.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public class StaticFileServer {
	private final File root;
	private final HttpServer server;

	public StaticFileServer(File root, int port) throws IOException {
		this.root = root.getCanonicalFile();
		this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		this.server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8624;
		StaticFileServer server = new StaticFileServer(new File(args[0]), port);
		server.start();
		System.out.println("Serving " + server.root + " on http://localhost:" + server.getPort());
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	private void answer(HttpExchange exchange) throws IOException {
		try (InputStream body = exchange.getRequestBody()) {
			while (body.read() != -1) {
				// the request body is read and dropped
			}
		}
		File file = findFile(exchange.getRequestURI());
		if (file == null) {
			byte[] notFound = "Not found".getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
			exchange.sendResponseHeaders(404, notFound.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(notFound);
			}
			return;
		}
		byte[] content = Files.readAllBytes(file.toPath());
		exchange.getResponseHeaders().set("Content-Type", contentType(file, content) + "; charset=UTF-8");
		File headers = new File(file.getPath() + ".headers");
		if (headers.isFile()) {
			List<String> lines = Files.readAllLines(headers.toPath(), StandardCharsets.UTF_8);
			for (String line : lines) {
				int colon = line.indexOf(':');
				if (colon > 0) {
					exchange.getResponseHeaders().add(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
				}
			}
		}
		exchange.sendResponseHeaders(200, content.length == 0 ? -1 : content.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(content);
		}
	}

	private File findFile(URI uri) throws IOException {
		String path = uri.getRawPath();
		int parameters = path.indexOf(';');
		if (parameters >= 0) {
			path = path.substring(0, parameters);
		}
		path = URI.create(path).getPath();
		if (uri.getRawQuery() != null) {
			File withQuery = inRoot(path + "?" + uri.getQuery());
			if (withQuery != null && withQuery.isFile()) {
				return withQuery;
			}
		}
		File file = inRoot(path);
		if (file != null && file.isDirectory()) {
			File xml = new File(file, "index.xml");
			file = xml.isFile() ? xml : new File(file, "index.json");
		}
		return file != null && file.isFile() ? file : null;
	}

	/**
	 * The file for a request path, or null for a path that leads out of the folder.
	 */
	private File inRoot(String path) throws IOException {
		File file = new File(root, path).getCanonicalFile();
		return file.toPath().startsWith(root.toPath()) ? file : null;
	}

	private static String contentType(File file, byte[] content) {
		String name = file.getName();
		if (name.endsWith(".json")) {
			return "application/json";
		} else if (name.endsWith(".html") || name.endsWith(".htm")) {
			return "text/html";
		} else if (name.endsWith(".xml") || (content.length > 0 && content[0] == '<')) {
			return "application/xml";
		}
		return "text/plain";
	}
}
