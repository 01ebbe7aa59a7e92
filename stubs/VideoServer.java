// Stand-in for the app's video server: serves FOLDER on 127.0.0.1 by the protocol in shared/NOTES.md.
// Run: java stubs/VideoServer.java FOLDER PORT PASSWORD
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

public class VideoServer {
	public static HttpServer start(final File folder, int port, final String pass) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				File f = new File(folder, ex.getRequestURI().getPath());
				int code = 200;
				byte[] body = new byte[0];
				if (f.isDirectory() && ("pass=" + pass).equals(ex.getRequestURI().getQuery())) {
					File[] files = f.listFiles();
					Arrays.sort(files);
					String list = "";
					for (File file : files)
						if (file.isFile()) list += file.getName() + "\n";
					body = list.getBytes("UTF-8");
				} else if (f.isDirectory()) code = 403;
				else if (f.isFile()) body = Files.readAllBytes(f.toPath());
				else code = 404;
				ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(new File(args[0]), Integer.parseInt(args[1]), args[2]);
	}
}
