/*
 * Stand-in for the op server and the offer server: a small local HTTP server on this machine.
 * GET serves the files of one folder; POST takes a form (the ad plugin's stats) and keeps it.
 * Run alone: java stubs.server.FileServer <folder> <port>
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileServer {
	private final HttpServer server;
	private final File root;
	/** Bodies of the POSTs received, as "path?body". */
	public final List<String> posts = Collections.synchronizedList(new ArrayList<String>());

	public FileServer(File root, int port) throws IOException {
		this.root = root;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body;
		int code = 200;
		if ("POST".equals(ex.getRequestMethod())) {
			try (InputStream in = ex.getRequestBody()) {
				posts.add(path + "?" + new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
			body = "ok".getBytes(StandardCharsets.UTF_8);
		} else {
			File f = new File(root, path).getCanonicalFile();
			if (f.getPath().startsWith(root.getCanonicalPath()) && f.isFile()) {
				body = Files.readAllBytes(f.toPath());
			} else {
				code = 404;
				body = "not found".getBytes(StandardCharsets.UTF_8);
			}
		}
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		FileServer s = new FileServer(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("serving " + args[0] + " on 127.0.0.1:" + s.getPort());
	}
}
