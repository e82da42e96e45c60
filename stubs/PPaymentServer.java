// Stand-in for the server script PPayment.dll, which ran on the web server and is not here.
// It keeps pledges and payments in memory, seeded from a data file (pledges.txt), and answers
// the five commands the applet sends: GET .../scripts/mill/PPayment.dll?Command?name=value&...
// Start: java PPaymentServer port seedfile
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

public class PPaymentServer {
	HttpServer server;
	// Pledged amount by KeyFile and PledgeTime
	Hashtable<String, String> pledges = new Hashtable<String, String>();
	// Each payment: TimeID, KeyFile, PledgeTime, Due, Date, Balance, Billable
	Vector<String[]> payments = new Vector<String[]>();
	long last_time = 0;

	PPaymentServer(int port, String seedfile) throws IOException {
		for (String line : Files.readAllLines(Paths.get(seedfile))) {
			String f[] = line.trim().split("\\s+");
			if (f[0].equals("pledge"))
				pledges.put(f[1] + " " + f[2], f[3]);
			else if (f[0].equals("payment"))
				payments.addElement(new String[] { f[1], f[2], f[3], f[4], f[5].equals("-") ? "" : f[5], f[6], f[7] });
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::serve);
		server.start();
	}

	int getPort() {
		return server.getAddress().getPort();
	}

	void stop() {
		server.stop(0);
	}

	private void serve(HttpExchange ex) throws IOException {
		int code = 200;
		String answer;
		// The applet asks for codebase/../../scripts/mill/PPayment.dll
		if (!ex.getRequestURI().normalize().getPath().endsWith("/scripts/mill/PPayment.dll")) {
			code = 404;
			answer = "Not found\n";
		} else {
			String query = ex.getRequestURI().getRawQuery();
			answer = command(query == null ? "" : query);
		}
		byte body[] = answer.getBytes(StandardCharsets.ISO_8859_1);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	// Command?name=value&name=value
	synchronized String command(String query) {
		int q = query.indexOf('?');
		String name = q == -1 ? query : query.substring(0, q);
		Hashtable<String, String> args = new Hashtable<String, String>();
		if (q != -1) {
			for (String pair : query.substring(q + 1).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					args.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		if (name.equals("GetPledgeAmount")) {
			String amount = pledges.get(arg(args, "KeyFile") + " " + arg(args, "TimeID"));
			if (amount == null)
				return no_pledge(arg(args, "KeyFile"), arg(args, "TimeID"));
			return amount + "\n";
		} else if (name.equals("GetPayments")) {
			String keyfile = arg(args, "KeyFile"), pledgetime = arg(args, "TimeID");
			if (pledges.get(keyfile + " " + pledgetime) == null)
				return no_pledge(keyfile, pledgetime);
			Vector<String[]> found = new Vector<String[]>();
			for (String p[] : payments)
				if (p[1].equals(keyfile) && p[2].equals(pledgetime))
					found.addElement(p);
			// Due-date order, those without a date first
			found.sort((a, b) -> a[4].compareTo(b[4]));
			StringBuilder lines = new StringBuilder();
			for (String p[] : found)
				lines.append(String.format("%-13s%50s%30s%8s%30s%s\n", p[0], "", money(p[3]), p[4], money(p[5]), p[6]));
			return lines.toString();
		} else if (name.equals("InsertPayment")) {
			String keyfile = arg(args, "LinkFile"), pledgetime = arg(args, "PledgeTime");
			if (pledges.get(keyfile + " " + pledgetime) == null)
				return no_pledge(keyfile, pledgetime);
			// A new unique 13-digit TimeID, from the clock in milliseconds
			last_time = Math.max(last_time + 1, System.currentTimeMillis());
			String timeid = String.valueOf(last_time);
			payments.addElement(new String[] { timeid, keyfile, pledgetime, arg(args, "Due"), arg(args, "Date"), arg(args, "Balance"), arg(args, "Billable") });
			return "OK " + timeid + "\n";
		} else if (name.equals("UpdatePayment") || name.equals("DeletePayment")) {
			String timeid = arg(args, "TimeID");
			for (String p[] : payments) {
				if (p[0].equals(timeid)) {
					if (name.equals("DeletePayment")) {
						payments.removeElement(p);
					} else {
						p[3] = arg(args, "Due");
						p[4] = arg(args, "Date");
						p[5] = arg(args, "Balance");
						p[6] = arg(args, "Billable");
					}
					return "OK\n";
				}
			}
			return "Error: payment " + timeid + " not found\n";
		}
		return "Error: unknown command " + name + "\n";
	}

	private String arg(Hashtable<String, String> args, String name) {
		String value = args.get(name);
		return value == null ? "" : value;
	}

	private String no_pledge(String keyfile, String pledgetime) {
		return "Error: pledge " + pledgetime + " not found in " + keyfile + "\n";
	}

	private String money(String amount) {
		return String.format(Locale.ROOT, "%.2f", Double.valueOf(amount));
	}

	public static void main(String args[]) throws IOException {
		PPaymentServer server = new PPaymentServer(Integer.parseInt(args[0]), args[1]);
		System.out.println("PPayment.dll stand-in on http://127.0.0.1:" + server.getPort() + "/scripts/mill/PPayment.dll");
	}
}
