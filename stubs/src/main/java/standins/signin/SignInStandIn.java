// Stand-in for the account sign-in service: answers the program's sign-in and request-access posts (f=properties)
// from a properties file of users (email=password), on 127.0.0.1 only.
package standins.signin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves /auth2/signin and /auth2/requestaccess. A user signs in to an application (appid) once access to it was
 * requested; until then the sign-in answers result=noapp. Errors are answered as result=usernotfound or
 * result=password. User IDs are the place of the email in the sorted user list, from 1.
 */
public class SignInStandIn {
	private final HttpServer server;
	private final Properties users;
	private final List<String> emails;
	private final Set<String> access = ConcurrentHashMap.newKeySet();

	public SignInStandIn(int port, Properties users) throws IOException {
		this.users = users;
		this.emails = new ArrayList<>(users.stringPropertyNames());
		Collections.sort(emails);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/auth2/signin", e -> answer(e, false));
		server.createContext("/auth2/requestaccess", e -> answer(e, true));
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange e, boolean requestAccess) throws IOException {
		Map<String, String> form = new HashMap<>();
		try (InputStream in = e.getRequestBody()) {
			for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		String email = form.get("_username"), appID = form.get("appid");
		String password = email != null ? users.getProperty(email) : null;
		StringBuilder out = new StringBuilder();
		if (password == null) {
			out.append("result=usernotfound\n");
		} else if (!password.equals(form.get("_password"))) {
			out.append("result=password\n");
		} else if (requestAccess) {
			access.add(email + " " + appID);
			out.append("result=ok\n");
		} else if (appID != null && !access.contains(email + " " + appID)) {
			out.append("result=noapp\n");
		} else {
			out.append("result=ok\n");
			out.append("userid=").append(emails.indexOf(email) + 1).append('\n');
			out.append("orgid=1\n");
			out.append("firstname=").append(email.substring(0, Math.max(0, email.indexOf('@')))).append('\n');
			out.append("lastname=\n");
			out.append("code=").append(UUID.randomUUID()).append('\n');
			if (appID != null) {
				out.append("app.").append(appID).append("=user\n");
			}
		}
		byte[] body = out.toString().getBytes(StandardCharsets.UTF_8);
		e.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		e.sendResponseHeaders(200, body.length);
		try (OutputStream os = e.getResponseBody()) {
			os.write(body);
		}
	}

	/**
	 * @param args the port (0 for any free one) and the users file (email=password lines)
	 */
	public static void main(String[] args) throws Exception {
		Properties users = new Properties();
		try (InputStream in = Files.newInputStream(new File(args[1]).toPath())) {
			users.load(in);
		}
		SignInStandIn s = new SignInStandIn(Integer.parseInt(args[0]), users);
		System.out.println("Sign-in stand-in at http://127.0.0.1:" + s.getPort() + " for " + users.size() + " users");
	}
}
