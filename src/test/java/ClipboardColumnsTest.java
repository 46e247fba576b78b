/*
 * Tests ClipboardColumns and CopyToUsers end to end through MillServer: each test opens the applet
 * the way a browser host would, presses buttons, keys and list items by calling the listeners
 * directly, and then checks the lists, labels and what the applet asked the host to show. Results
 * in the database are read straight through the server's JDBC connection with row(). Private
 * controls are reached by reflection under their field names, so renaming a field breaks these
 * tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// Drives the applet through its own listeners, against the stand-in server in stubs/.
public class ClipboardColumnsTest {
	private MillServer server;
	/**
	 * Filled by the proxy's showStatus and showDocument calls, so tests can check the page or
	 * status the applet asked for.
	 */
	private final java.util.List<String> host = new ArrayList<>();   // what the applet asked its host to show

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port; the constructor loads the database and starts
		// accepting at once.
		server = new MillServer(0);
	}
	@After
	public void stopServer() throws Exception {
		// Closing the socket ends MillServer's accept loop; closing the connection drops the
		// unnamed in-memory database, so each test starts from the same data.
		server.m_server.close();
		server.m_connection.close();
	}

	// As the host does: a stub with the codebase and parameters, the applet inside a Frame, then init() and start().
	private ClipboardColumns open(String user, String win) throws Exception {
		// dllcall appends "../../scripts/mill/millsys.dll" to this codebase; the server normalizes
		// the path and matches on its ending.
		URL codebase = new URL("http://localhost:" + server.m_server.getLocalPort() + "/mill/java/");
		// With Win "1", Ok reports through showStatus instead of opening the control page, as the
		// last check of the Ok test shows.
		Map<String, String> parameters = Map.of("user", user, "background", "FFFFFF", "Win", win);
		// One proxy serves as both stub and context: getAppletContext returns the proxy itself, so
		// status and document requests reach host.
		Object stub = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { AppletStub.class, AppletContext.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
						case "getCodeBase":      return codebase;
						case "getParameter":     return parameters.get(args[0]);
						case "getAppletContext": return proxy;
						case "isActive":         return true;
						case "showStatus":       host.add("status " + args[0]); return null;
						case "showDocument":     host.add(args[0] + " in " + args[1]); return null;
						default:                 return null;
					}
				});
		ClipboardColumns applet = new ClipboardColumns();
		applet.setStub((AppletStub) stub);
		// The frame is never shown; it only gives the applet a parent container before init.
		Frame frame = new Frame();
		frame.add(applet);
		applet.setBounds(0, 0, 640, 440);
		applet.init();
		applet.start();
		return applet;
	}
	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, so fields declared in a
		// superclass are not found this way.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
	private static List list(Object o, String name) throws Exception {
		return (List) field(o, name);
	}
	private static java.util.List<String> items(List list) {
		return Arrays.asList(list.getItems());
	}
	private static java.util.List<String> sorted(List list) {
		java.util.List<String> items = new ArrayList<>(items(list));
		// A null comparator sorts by the strings' natural, case-sensitive order, so comparing with
		// items() checks the list is already sorted.
		items.sort(null);
		return items;
	}
	private static String message(ClipboardColumns applet) throws Exception {
		return ((Label) field(applet, "m_labelMessage")).getText();
	}
	private static void click(ActionListener listener, String command) {
		// The listener runs on the calling thread, so its effects are visible as soon as click
		// returns, except where the applet starts its own work.
		listener.actionPerformed(new ActionEvent(listener, ActionEvent.ACTION_PERFORMED, command));
	}
	private static void select(List list, String item) {
		// The item must be in the list; indexOf returns -1 otherwise.
		list.select(items(list).indexOf(item));
	}
	private static void add(ClipboardColumns applet, String item) throws Exception {
		select(list(applet, "m_listIn"), item);
		click(applet, "Add >>");
	}
	// A user's clipboard columns and copy_match, nulls left out; null when the user has no row.
	private String row(String user) throws Exception {
		String columns = "";
		for (int i = 1; i <= 20; i++) columns += "copy_col" + i + ", ";
		PreparedStatement ps = server.m_connection.prepareStatement(
				"select concat_ws('|', " + columns + "copy_match) from user_settings where user_name = ?");
		ps.setString(1, user);
		ResultSet rs = ps.executeQuery();
		return rs.next() ? rs.getString(1) : null;
	}

	@Test
	public void openListsAvailableAndSavedColumnsAndShowsCopyToAdminsOnly() throws Exception {
		ClipboardColumns applet = open("bob", "0");
		List in = list(applet, "m_listIn");
		// 25 available plus the 3 saved columns make the 28 that Clear All later puts back.
		assertEquals(25, in.getItemCount());
		assertEquals(sorted(in), items(in));
		assertTrue(items(in).containsAll(Arrays.asList("Address.State(code)", "Address.Type(code)", "Address.Type(value)",
				"Address.City Line", "Jobs.Firm(Id)", "Name.Title", "InternetAddress.Address")));
		assertEquals(Arrays.asList("Phone.Number", "Address.State(value)", "Name.Last Name"), items(list(applet, "m_listOut")));

		// The Copy To Users button is hidden for an ordinary login and shown for both admin
		// logins.
		assertFalse(((Component) field(applet, "m_buttonCopy")).isVisible());
		assertTrue(((Component) field(open("chief", "0"), "m_buttonCopy")).isVisible());
		assertTrue(((Component) field(open("sa", "0"), "m_buttonCopy")).isVisible());
	}

	@Test
	public void addMovesColumnsByButtonDoubleClickAndEnterWithinTheRules() throws Exception {
		ClipboardColumns applet = open("bob", "0");
		List in = list(applet, "m_listIn"), out = list(applet, "m_listOut");

		add(applet, "Address.Type(code)");
		select(in, "Address.City");
		// A click count of 2 is the double click that adds the selected column.
		applet.mouseClicked(new MouseEvent(in, MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, 2, false));
		select(in, "Jobs.Firm(Id)");
		// Focus is given to the available list before Enter, as a real key press would follow
		// focus.
		applet.focusGained(new FocusEvent(in, FocusEvent.FOCUS_GAINED));
		applet.keyPressed(new KeyEvent(in, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
		assertEquals(Arrays.asList("Phone.Number", "Address.State(value)", "Name.Last Name", "Address.Type(code)", "Address.City",
				"Jobs.Firm(Id)"), items(out));
		assertFalse(items(in).contains("Address.City"));

		// A column's code and value are mutually exclusive in the saved list; both refusals leave
		// the count at 6.
		add(applet, "Address.State(code)");
		assertEquals("<<<            The value for this column is already in the list. The code cannot be added.            >>>", message(applet));
		add(applet, "Address.Type(value)");
		assertEquals("<<<            The code for this column is already in the list. The value cannot be added.            >>>", message(applet));
		assertEquals(6, out.getItemCount());

		// Adding everything left stops at the limit: 6 saved plus 14 more make 20, then the limit
		// message shows.
		for (String item : in.getItems()) add(applet, item);
		assertEquals(20, out.getItemCount());
		assertEquals("<<<            Cannot have more than 20 Clipboard Columns.            >>>", message(applet));
	}

	@Test
	public void removeAndClearAllPutColumnsBackInTheirSortedPlace() throws Exception {
		ClipboardColumns applet = open("bob", "0");
		List in = list(applet, "m_listIn"), out = list(applet, "m_listOut");

		select(out, "Phone.Number");
		click(applet, "<< Remove");
		assertEquals(Arrays.asList("Address.State(value)", "Name.Last Name"), items(out));
		assertEquals(sorted(in), items(in));
		assertTrue(items(in).contains("Phone.Number"));

		click(applet, "<< Clear All");
		assertEquals(0, out.getItemCount());
		// Clear All returns all 3 saved columns, giving 25 + 3 = 28, each in its sorted place.
		assertEquals(28, in.getItemCount());
		assertEquals(sorted(in), items(in));
	}

	@Test
	public void moveUpAndDownReorderSavedColumns() throws Exception {
		ClipboardColumns applet = open("bob", "0");
		List out = list(applet, "m_listOut");

		select(out, "Name.Last Name");
		// From index 2, two moves reach the top; the third leaves it there.
		click(applet, "Move Up >>");
		click(applet, "Move Up >>");
		click(applet, "Move Up >>");
		assertEquals(Arrays.asList("Name.Last Name", "Phone.Number", "Address.State(value)"), items(out));
		click(applet, "Move Down >>");
		assertEquals(Arrays.asList("Phone.Number", "Name.Last Name", "Address.State(value)"), items(out));
		// The selection follows the moved item to index 1.
		assertEquals(1, out.getSelectedIndex());
	}

	@Test
	public void matchOptionIsSavedAndShownAgain() throws Exception {
		ClipboardColumns applet = open("bob", "0");
		((Checkbox) field(applet, "m_radioMailCode")).setState(true);
		click(applet, "Ok");
		// The mail-code option saves copy_match 0 and the mail-type option saves 1; reopening
		// reads the option back.
		assertEquals("phnnumber  |addrstate v|namelast   |0", row("bob"));
		assertTrue(((Checkbox) field(open("bob", "0"), "m_radioMailCode")).getState());

		applet = open("bob", "0");
		((Checkbox) field(applet, "m_radioMailType")).setState(true);
		click(applet, "Ok");
		assertEquals("phnnumber  |addrstate v|namelast   |1", row("bob"));
		assertTrue(((Checkbox) field(open("bob", "0"), "m_radioMailType")).getState());
	}

	@Test
	public void okInsertsOrUpdatesTheRowAndAsksForTheControlPage() throws Exception {
		ClipboardColumns applet = open("carol", "0");
		add(applet, "Address.City Line");
		add(applet, "Address.State(value)");
		click(applet, "Ok");
		// A user with no row gets one inserted, and Ok then asks for the control page in the
		// "control" target.
		assertEquals("zipline    |addrstate v|0", row("carol"));
		String control = "/mill/java/../..//scripts/mill/millctrl.dll?Control?User=carol&Open=RESTORE in control";
		assertTrue(host.get(host.size() - 1).endsWith(control));

		applet = open("bob", "0");
		select(list(applet, "m_listOut"), "Address.State(value)");
		click(applet, "<< Remove");
		click(applet, "Ok");
		// Removing a column updates the existing row and keeps its copy_match of 1.
		assertEquals("phnnumber  |namelast   |1", row("bob"));

		applet = open("chief", "0");
		add(applet, "Jobs.Firm(Id)");
		click(applet, "Ok");
		// An admin's Ok writes the admin template row, not a row for the admin's own login.
		assertEquals("jobsfirm   |0", row("millennium_admin"));
		assertNull(row("chief"));

		host.clear();
		click(open("bob", "1"), "Ok");
		// With Win "1", the only host call is the status "CC|" followed by the user name.
		assertEquals(Arrays.asList("status CC|bob"), host);
	}

	@Test
	public void cancelWritesNothingAndAsksForTheControlPage() throws Exception {
		ClipboardColumns applet = open("bob", "0");
		click(applet, "<< Clear All");
		// a key other than Enter, such as the Shift of Shift+Tab, does not press the button that has the focus
		applet.keyPressed(new KeyEvent((Component) field(applet, "m_buttonOk"), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED));
		assertEquals("phnnumber  |addrstate v|namelast   |1", row("bob"));
		assertTrue(host.isEmpty());
		click(applet, "Cancel");
		assertEquals("phnnumber  |addrstate v|namelast   |1", row("bob"));
		assertTrue(host.get(host.size() - 1).endsWith("millctrl.dll?Control?User=bob&Open=RESTORE in control"));
	}

	@Test
	public void aStatementTheDatabaseRefusesReturnsErrorAndShowsTheMessage() throws Exception {
		ClipboardColumns applet = open("bob", "0");
		// The two-argument dllcall returns "error" and passes the database's message to the host's
		// status line.
		assertEquals("error", applet.dllcall(0, "select no_such_column from userlist"));
		assertTrue(host.get(host.size() - 1).startsWith("status Error: Column \"NO_SUCH_COLUMN\" not found"));
	}

	@Test
	public void copyToUsersCopiesTheAdminsColumnsToTheChosenUsers() throws Exception {
		ClipboardColumns applet = open("chief", "0");
		add(applet, "Address.City");
		add(applet, "Phone.Number");
		((Checkbox) field(applet, "m_radioMailType")).setState(true);
		// a mouse click on the button brings both its mouse event and its action; the panel opens once
		applet.mouseClicked(new MouseEvent((Component) field(applet, "m_buttonCopy"), MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, 1, false));
		click(applet, "Copy To Users");
		assertEquals(1, field(applet, "m_nCopyCount"));
		CopyToUsers copyUsers = (CopyToUsers) field(applet, "copyUsers");
		List users = list(copyUsers, "m_listUsers");
		// The panel lists every userlist name in sorted order.
		assertEquals(Arrays.asList("bob", "carol", "chief"), items(users));

		// Copy with nothing selected changes no row: one user stays without a row, another keeps
		// its old columns.
		click(copyUsers, "Copy");
		assertNull(row("carol"));
		assertEquals("phnnumber  |addrstate v|namelast   |1", row("bob"));

		select(users, "bob");
		select(users, "carol");
		click(copyUsers, "Copy");
		// Opening the panel saved the admin's new choice to the template row first, and Copy then
		// gave both chosen users the same row.
		assertEquals("addrcity   |phnnumber  |1", row("millennium_admin"));
		assertEquals(row("millennium_admin"), row("bob"));
		assertEquals(row("millennium_admin"), row("carol"));
		assertEquals("The Clipboard Columns were copied to 2 users.", ((Label) field(copyUsers, "m_labelMessage")).getText());

		click(copyUsers, "Close");
		// The applet shows its own controls again asynchronously, so the test polls up to 50 × 100
		// ms = 5 s.
		for (int i = 0; i < 50 && !list(applet, "m_listIn").isVisible(); i++) Thread.sleep(100);
		assertTrue(list(applet, "m_listIn").isVisible());
		assertFalse(users.isVisible());

		// a second open saves again and reloads the panel without adding its controls twice
		add(applet, "Address.Zip");
		click(applet, "Copy To Users");
		assertEquals("addrcity   |phnnumber  |addrzip    |1", row("millennium_admin"));
		// Label, list, two buttons and message: five components, so init added them only once; the
		// list is refilled to 3, not 6.
		assertEquals(5, copyUsers.getComponentCount());
		assertEquals(3, users.getItemCount());
		assertTrue(users.isVisible());
	}
}
