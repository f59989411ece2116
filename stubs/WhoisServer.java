/*
 * STAND-IN for a registry's whois server (port 43), which can't be reached from here. It is not
 * part of the product; it lets WhoisFrame and WhoisClient be tried on this machine.
 *
 * A small whois server on the loopback address: it reads one query line per connection (RFC 3912),
 * looks it up in a registry file and answers with the matching record, or "No match", then closes
 * the connection. The registry file holds records separated by blank lines; a record's key is the
 * value of its first line ("Domain Name: example.com"), matched without regard to case.
 *
 * Run (Java 17, no build needed):  java stubs/WhoisServer.java stubs/whois.txt [port]
 * The port defaults to 43, the one WhoisFrame connects to (binding it needs root). Then open
 * WhoisFrame, type localhost as the whois server and example.com as the domain.
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

public class WhoisServer {

	public static void main(String[] args) throws Exception {
		Map<String, String> registry = new LinkedHashMap<>();
		String text = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);
		for (String record : text.replace("\r", "").split("\n\\s*\n")) {
			record = record.trim();
			int colon = record.indexOf(':');
			int eol = record.indexOf('\n') < 0 ? record.length() : record.indexOf('\n');
			if (colon > 0 && colon < eol) {
				registry.put(record.substring(colon + 1, eol).trim().toLowerCase(), record);
			}
		}
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 43;
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		System.out.println("Whois stand-in on " + server.getLocalSocketAddress() + " with " + registry.size() + " records");
		while (true) {
			Socket socket = server.accept();
			new Thread(() -> answer(socket, registry)).start();
		}
	}

	private static void answer(Socket socket, Map<String, String> registry) {
		try (Socket s = socket) {
			s.setSoTimeout(10000);
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
			String query = in.readLine();
			query = query == null ? "" : query.trim();
			String record = registry.get(query.toLowerCase());
			String reply = record != null ? record : "No match for \"" + query + "\".";
			System.out.println(query + " -> " + (record != null ? "found" : "no match"));
			OutputStream out = s.getOutputStream();
			out.write((reply.replace("\n", "\r\n") + "\r\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
		} catch (Exception e) {
			System.out.println("Connection failed: " + e);
		}
	}
}
