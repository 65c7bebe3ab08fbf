// Stand-in for the game's online hi-scores server, which can't be had: a plain HTTP server on
// loopback. GET ...?userid=<id>[&scores=<n>&name=<name>] records the score when one is given and
// answers the best ten as lines "<place>)<name>=<scores>\n", best first; no scores, an empty reply.
// Start: java -cp target/classes HiScoresServer [port], port 8765 by default.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HiScoresServer implements HttpHandler {
	private final List<String[]> scores = new ArrayList<String[]>();

	public static HttpServer start(int port) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HiScoresServer());
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
	}

	public synchronized void handle(HttpExchange ex) throws java.io.IOException {
		String name = null, score = null;
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : (query == null ? "" : query).split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0) continue;
			String key = pair.substring(0, eq), value = java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			if (key.equals("name")) name = value;
			if (key.equals("scores")) score = value;
		}
		if (name != null && score != null)
			scores.add(new String[] {name, String.valueOf(Integer.parseInt(score))});
		Collections.sort(scores, new Comparator<String[]>() {
			public int compare(String[] a, String[] b) {
				return Integer.parseInt(b[1]) - Integer.parseInt(a[1]);
			}
		});
		StringBuilder reply = new StringBuilder();
		for (int i = 0; i < scores.size() && i < 10; i++)
			reply.append(i + 1).append(')').append(scores.get(i)[0]).append('=').append(scores.get(i)[1]).append('\n');
		byte[] body = reply.toString().getBytes("UTF-8");
		ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
