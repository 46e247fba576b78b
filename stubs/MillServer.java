/*
 * Stand-in server, not part of the applet: it replaces the web server and its millsys.dll and millctrl.dll
 * for ClipboardColumns. It answers what dllcall asks on loopback, runs the statements on an in-memory H2
 * database made from stubs/mill.sql, and serves the codebase /mill/java/ (the built jar and the JNLP)
 * from the folders it is given. It logs each request and each statement to stdout.
 * Start: java MillServer [folder...], with -Dport=N (default 8080).
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import static java.nio.charset.StandardCharsets.ISO_8859_1;

public class MillServer implements Runnable {
	final Connection   m_connection;
	final ServerSocket m_server;
	private String[]   m_csFolders;

	public MillServer(int nPort, String... csFolders) throws Exception {
		m_connection = DriverManager.getConnection("jdbc:h2:mem:;INIT=RUNSCRIPT FROM 'stubs/mill.sql'");
		m_server     = new ServerSocket(nPort, 50, InetAddress.getLoopbackAddress());
		m_csFolders  = csFolders;
		new Thread(this).start();
	}
	public static void main(String[] args) throws Exception {
		MillServer server = new MillServer(Integer.getInteger("port", 8080), args);
		System.out.println("Stand-in server: http://localhost:" + server.m_server.getLocalPort() + "/mill/java/ClipboardColumns.jnlp");
	}
	public void run() {
		while (!m_server.isClosed()) {
			try {
				Socket socket = m_server.accept();
				new Thread(() -> answer(socket)).start();
			}
			catch (Exception e) { ; }
		}
	}
	private void answer(Socket socket) {
		try (socket) {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), ISO_8859_1));
			String[] csRequest = in.readLine().split(" ");
			for (String cs = in.readLine(); cs != null && cs.length() > 0; cs = in.readLine());

			String csPath = csRequest[1], csQuery = "", csStatus = "200 OK", csType = "text/plain";
			int i = csPath.indexOf('?');
			if (i > -1) {
				csQuery = csPath.substring(i + 1);
				csPath  = csPath.substring(0, i);
			}
			csPath = URI.create(csPath).normalize().getPath();
			System.out.println(csRequest[0] + " " + csPath + (i > -1 ? "?" + csQuery : ""));

			byte[] body = new byte[0];
			if (csPath.endsWith("/millsys.dll") && csQuery.startsWith("CallExecuteStatementTab?"))
				body = execute(param(csQuery, "ParamString")).getBytes(ISO_8859_1);
			else if (csPath.endsWith("/millsys.dll") && csQuery.startsWith("UpdateUserSettings?"))
				System.out.println("UpdateUserSettings: the stand-in keeps no copy of the settings");
			else if (csPath.endsWith("/millctrl.dll")) {
				csType = "text/html";
				body   = ("<html><body><h3>Control</h3>User: " + param(csQuery, "User") + "</body></html>").getBytes(ISO_8859_1);
			}
			else {
				String csName = csPath.substring(csPath.lastIndexOf('/') + 1);
				csStatus = "404 Not Found";
				for (String csFolder : m_csFolders) {
					File file = new File(csFolder, csName);
					if (csPath.startsWith("/mill/java/") && file.isFile()) {
						csStatus = "200 OK";
						csType   = csName.endsWith(".jnlp") ? "application/x-java-jnlp-file" : "application/java-archive";
						body     = Files.readAllBytes(file.toPath());
						// the JNLP names the default port in its codebase
						if (csName.endsWith(".jnlp"))
							body = new String(body, ISO_8859_1).replace("localhost:8080", "localhost:" + m_server.getLocalPort()).getBytes(ISO_8859_1);
						break;
					}
				}
			}
			OutputStream out = socket.getOutputStream();
			out.write(("HTTP/1.1 " + csStatus + "\r\nContent-Type: " + csType + "\r\nContent-Length: " + body.length +
					"\r\nConnection: close\r\n\r\n").getBytes(ISO_8859_1));
			if (!csRequest[0].equals("HEAD")) out.write(body);
		}
		catch (Exception e) {
			System.out.println("Request error: " + e);
		}
	}
	// The value of one parameter, with dllcall's ReplaceBlanks undone; dllcall does no %-encoding.
	private static String param(String csQuery, String csName) {
		for (String cs : csQuery.substring(csQuery.indexOf('?') + 1).split("&"))
			if (cs.startsWith(csName + "="))
				return cs.substring(csName.length() + 1).replace('~', ' ').replace('|', '&').replace('^', '#');
		return "";
	}
	// One line a row, each value followed by a tab; "-" for no rows; "Error ..." when the database refuses.
	private synchronized String execute(String csStatement) {
		System.out.println("SQL: " + csStatement);
		String csResults = "";
		try (Statement st = m_connection.createStatement()) {
			if (!st.execute(csStatement)) return "";
			ResultSet rs = st.getResultSet();
			while (rs.next()) {
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
					csResults = csResults + (rs.getString(i) == null ? "" : rs.getString(i)) + "\t";
				csResults = csResults + "\r\n";
			}
			return csResults.length() > 0 ? csResults : "-\r\n";
		}
		catch (SQLException e) {
			System.out.println("Error: " + e.getMessage());
			return "Error: " + e.getMessage().replace('\n', ' ') + "\r\n";
		}
	}
}
