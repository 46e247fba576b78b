/*
 * Lists the user names from userlist and, on Copy, writes the twenty copy_col columns and
 * copy_match of the admin row in user_settings into each chosen user's row, inserting the row when
 * the user has none. The host sets the codebase and flags first, then SetLogin, which runs init to
 * build the controls once and reload the list. Every statement goes out through dllcall as an HTTP
 * GET to millsys.dll below the codebase, and its text reply is read back line by line. Close hides
 * the components and clears the visible flag for the caller to read.
 */
import java.awt.Button;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

// Lets an admin copy the Clipboard Columns that ClipboardColumns has just saved to the users chosen from userlist.
public class CopyToUsers extends BApplet implements ActionListener {
	private static final long serialVersionUID = 1L;
	/**
	 * Both go into every dllcall URL, so the codebase must be set before SetLogin, whose init
	 * queries at once.
	 */
	private String    m_csCodebase  = "", m_csLogin = "";

	private Label     m_labelChoose = new Label(""), m_labelMessage = new Label("");
	/**
	 * Twenty visible rows; true allows several selected users, so one Copy can write many rows.
	 */
	private List      m_listUsers   = new List(20, true);
	private Button    m_buttonCopy  = new Button("Copy"),
					  m_buttonClose = new Button("Close");

	/**
	 * m_bClipboard picks the label text and m_bShiftRight the x offset in init; m_bDirty and
	 * m_bVisible are only stored here for the caller.
	 */
	private boolean   m_bClipboard  = false, m_bShiftRight = false, m_bDirty = false, m_bVisible = false;
	private Frame     topFrame;

	public void setClipboardFlag(boolean bFlag)  { m_bClipboard = bFlag; }
	public void setShiftRight(boolean bFlag)     { m_bShiftRight = bFlag; }
	public void SetCodebase(String cs)           { m_csCodebase = cs; }
	public void setParentFrame(Frame frame)      { topFrame = frame; }
	public void setBackColor(String cs)          { setBackground(stringToColor(cs)); }
	public void setDirty(boolean bFlag)          { m_bDirty = bFlag; }
	public boolean getDirty()                    { return m_bDirty; }
	public void setMyVisibleFlag(boolean bFlag)  { m_bVisible = bFlag; }
	public boolean getMyVisibleFlag()            { return m_bVisible; }

	// ClipboardColumns calls no init() on the first open: the login comes last, so it starts the panel.
	public void SetLogin(String cs) {
		m_csLogin = cs;
		init();
	}
	public void ShowUserComponents(boolean bFlag) {
		// Shows or hides every child instead of removing it, so the panel can be shown again with
		// its controls and listeners intact.
		Component[] c = this.getComponents();
		for (int i=0; i < c.length; i++) c[i].setVisible(bFlag);
	}
	public void init() {
		int nXOffset = 0;

		// The 95-pixel shift moves the label, list and buttons; the message label stays at x = 10.
		if (m_bShiftRight) nXOffset = 95;
		// Controls and listeners are added only on the first init; a later SetLogin reuses them,
		// so the panel keeps five components.
		if (getComponentCount() == 0) {
			this.setLayout(null);
			addObject(m_labelChoose,      2+nXOffset,  25, 400,  16);
			addObject(m_listUsers,        2+nXOffset,  42, 250, 270);
			addObject(m_buttonCopy,     266+nXOffset,  47, 100,  20);
			addObject(m_buttonClose,    266+nXOffset,  72, 100,  20);
			addObject(m_labelMessage,             10, 328, 600,  16);
			m_labelMessage.setAlignment(Label.CENTER);
			m_buttonCopy.addActionListener(this);
			m_buttonClose.addActionListener(this);
		}
		// With the flag false the label keeps its earlier text, which is empty at first.
		if (m_bClipboard) m_labelChoose.setText("Choose the users who get your Clipboard Columns:");
		m_labelMessage.setText("");
		// Emptied before refilling so a second init does not list each user twice.
		m_listUsers.removeAll();
		// The reply has one row a line, each value followed by a tab: "admin\t" adds "admin". The
		// tab test skips the "-" line sent for no rows, the "error" result and empty names.
		String[] csRows = dllcall("select user_name from userlist order by user_name").split("\r\n");
		for (int i=0; i < csRows.length; i++)
			if (csRows[i].indexOf('\t') > 0) m_listUsers.add(csRows[i].substring(0, csRows[i].indexOf('\t')));
	}
	public void actionPerformed(ActionEvent evt) {
		String csAction = evt.getActionCommand();

		// compareTo equal to 0 means the command is exactly the button label.
		if (csAction.compareTo("Copy") == 0) CopyColumns();
		if (csAction.compareTo("Close") == 0) {
			ShowUserComponents(false);
			m_bVisible = false;
		}
	}
	private void CopyColumns() {
		String[] csUsers   = m_listUsers.getSelectedItems();
		String   csColumns = "", csUser = "", cs = "";
		// Only admins see Copy To Users, and SaveChanges keeps an admin's Clipboard Columns in this template row.
		String   csFrom    = " from user_settings where upper(user_name) = upper('millennium_admin')";

		// With nothing selected, no statement is sent and only the message changes.
		if (csUsers.length == 0) {
			m_labelMessage.setText("Choose at least one user to copy the Clipboard Columns to.");
			return;
		}
		// Builds "copy_col1, copy_col2, … copy_col20, copy_match", 21 names used in the same order
		// by the insert, the update and the subquery, so values land in matching columns.
		for (int i=0; i < 20; i++) csColumns = csColumns + "copy_col" + Integer.toString(i+1) + ", ";
		csColumns = csColumns + "copy_match";

		for (int i=0; i < csUsers.length; i++) {
			// Doubling single quotes keeps a name that contains an apostrophe inside one SQL
			// string literal.
			csUser = csUsers[i].replace("'", "''");
			cs = dllcall("select user_name from user_settings where upper(user_name) = upper('" + csUser + "')");
			// A reply of "-" means the user has no settings row, so one is inserted from the admin
			// row; any other reply except "error" means it exists and is updated from the same
			// row.
			if (cs.startsWith("-"))
				cs = dllcall("insert into user_settings(user_name, " + csColumns + ") select '" + csUser + "', " + csColumns + csFrom);
			else if (cs.compareTo("error") != 0)
				cs = dllcall("update user_settings set (" + csColumns + ") = (select " + csColumns + csFrom + ") where upper(user_name) = upper('" + csUser + "')");
			// Stops at the first failure with dllcall's message already shown; users earlier in
			// the loop keep their new columns.
			if (cs.compareTo("error") == 0) return;
		}
		// Reached only when every selected user was written, so the count equals the selection
		// size.
		m_labelMessage.setText("The Clipboard Columns were copied to " + csUsers.length + " users.");
	}
	// Asks the server to run a statement, as ClipboardColumns' dllcall does.
	private String dllcall(String csStatement) {
		String csResults = "", csLine = "";

		try {
			// The query string is not %-encoded, so spaces, & and # are swapped for ~, | and ^: a
			// raw & would split the parameters and a # would start a fragment.
			URL targeturl = new URL(m_csCodebase + "../../scripts/mill/millsys.dll?CallExecuteStatementTab?User=" + m_csLogin + '&' + "Mode=0" +
					'&' + "ParamString" + "=" + csStatement.replace(' ', '~').replace('&', '|').replace('#', '^'));
			BufferedReader br = new BufferedReader(new InputStreamReader(targeturl.openStream()));
			while ((csLine = br.readLine()) != null) {
				// The first line starting with "Error" ends the read; lines read before it are
				// dropped.
				if (csLine.startsWith("Error")) {
					m_labelMessage.setText(csLine);
					br.close();
					return "error";
				}
				csResults = csResults + csLine + "\r\n";
			}
			br.close();
		}
		catch (IOException e) {
			m_labelMessage.setText("Error: " + e);
			return "error";
		}
		return csResults;
	}
}
