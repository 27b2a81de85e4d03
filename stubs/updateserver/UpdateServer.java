package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the update server, which can't be had here: it serves the files of a folder over
 * HTTP on this machine, for the GET requests Updates makes ({baseURL}updates/sampler/status.dat,
 * .../UpdateN.dat and the same under reader/). A missing file, or a path outside the folder,
 * answers 404. The paths asked for are kept in requests. Built on the JDK's own HTTP server.
 */
public class UpdateServer implements HttpHandler {
	private final HttpServer server;
	private final File root;
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	/** Starts serving root on a free port of the loopback interface. */
	public UpdateServer(File root) throws IOException {
		this.root = root.getCanonicalFile();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		server.start();
	}

	/** The address to give as the baseURL setting. */
	public String baseURL() {
		return "http://localhost:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		requests.add(exchange.getRequestMethod() + " " + path);
		File file = new File(root, path).getCanonicalFile();
		if (exchange.getRequestMethod().equals("GET") && file.isFile()
				&& file.getPath().startsWith(root.getPath() + File.separator)) {
			byte[] data = Files.readAllBytes(file.toPath());
			exchange.sendResponseHeaders(200, data.length);
			OutputStream out = exchange.getResponseBody();
			out.write(data);
			out.close();
		} else {
			exchange.sendResponseHeaders(404, -1);
		}
		exchange.close();
	}
}
