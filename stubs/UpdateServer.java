/*
 * STAND-IN for the vendor's update server, which can't be had. It is not part of the product.
 *
 * A small HTTP server that answers as the HTTP proxy of the JVM's standard http.proxyHost /
 * http.proxyPort settings. Whatever host a request names (the code's update URLs stay as they are),
 * it serves the file of the same name as the URL's last path segment from one folder: MJVersion.xml
 * (the format VersionManagerAdapter reads) and the files that it lists (VelroniaCommon.jar,
 * webfront.zip, MailJunction.jar, Patcher.jar). A missing file gives 404.
 *
 * Run (Java 17, no build needed):  java stubs/UpdateServer.java <folder> [port]
 * then start the server with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
 * Port 0 (the default) takes a free port; the first line printed names it.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class UpdateServer {

	public static void main(String[] args) throws Exception {
		final File folder = new File(args[0]);
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", (HttpExchange ex) -> {
			String path = ex.getRequestURI().getPath();
			File file = new File(folder, path.substring(path.lastIndexOf('/') + 1));
			System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + (file.isFile() ? file : "404"));
			if (!ex.getRequestMethod().equals("GET") || !file.isFile()) {
				ex.sendResponseHeaders(404, -1);
			} else {
				byte[] data = Files.readAllBytes(file.toPath());
				ex.sendResponseHeaders(200, data.length);
				try (OutputStream os = ex.getResponseBody()) {
					os.write(data);
				}
			}
			ex.close();
		});
		server.start();
		System.out.println("Update server stand-in on port " + server.getAddress().getPort() + ", serving " + folder.getAbsolutePath());
	}
}
