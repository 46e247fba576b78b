/*
 * An applet for choosing the clipboard columns of a user, drawn from the name, address, phone,
 * jobs and internet-address fields, and for saving them to that user's settings row. Every
 * database read and write goes through dllcall, which encodes the SQL into an HTTP request to a
 * server script and gathers the reply lines, each ending in CRLF, with fields separated by tabs.
 * LoadAvailableList fills two paired sets of AWT lists: display labels in m_listIn and m_listOut,
 * and fixed-width field codes in m_listInFields and m_listOutFields, kept at matching indexes by
 * every add, remove and move. SaveChanges turns the right-hand list into an insert or an update. A
 * background thread polls the copy-to-users panel and the message dialog so the main controls come
 * back when those close.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.List;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class ClipboardColumns extends BApplet implements  ActionListener, MouseListener, FocusListener, KeyListener, Runnable {
	private static final long serialVersionUID = -1648627438475012486L;
	/**
	 * m_csClipboardColumns holds the raw reply for the saved settings row, m_csDuplicates holds
	 * the encoded repeats found in it, m_csTarget names the browser window used by showDocument,
	 * and m_csSavedFields keeps the last SQL built by SaveChanges.
	 */
	private String m_csTarget = new String("control"), m_csClipboardColumns = "",  m_csDuplicates = "",
					m_csBackColor        = "", m_csURL = "", m_csLogin = "", m_csDefaultFields = "",
					m_csSelectRow        = "", m_csSavedFields = "";

	private Label     m_labelHelpAdd        = new Label(""),  m_labelHelpOk  = new Label(""),                m_labelMessage    = new Label(""),
			          m_labelAvailable      = new Label("Available Columns"), m_labelSaved  = new Label("Saved Columns"),  m_labelAliasHelp  = new Label(""),
			          m_labelAliasMessage   = new Label(""),  m_labelNote    = new Label(""),                m_labelMatch      = new Label("");

	private Button    m_buttonIn            = new Button("Add >>"),
					  m_buttonOut           = new Button("<< Remove"),
					  m_buttonAlias         = new Button("Change Alias"),
					  m_buttonReset         = new Button("Default Fields"),
					  m_buttonClearAll      = new Button("<< Clear All"),
					  m_buttonMoveUp        = new Button("Move Up >>"),
					  m_buttonMoveDown      = new Button("Move Down >>"),
					  m_buttonOk            = new Button("Ok"),
					  m_buttonSave          = new Button("Save"),
					  m_buttonCancel        = new Button("Cancel"),
					  m_buttonCancelAlias   = new Button("Cancel"),
					  m_buttonCopy          = new Button("Copy To Users");

	private CheckboxGroup m_groupMail       = new CheckboxGroup();
	private Checkbox      m_radioMailCode   = new Checkbox("Utilization", true, m_groupMail),
			              m_radioMailType    = new Checkbox("Type", false, m_groupMail);

	/**
	 * Each label list has a code list at the same index. The Save pair is a staging area that
	 * LoadAvailableList fills before it copies into the left pair. m_listFocus records which list
	 * the alias editor was last opened on.
	 */
	private List      m_listIn              = new List(20, false),  m_listInFields       = new List(20, false),  m_listInSave = new List(20, false),  m_listInFieldsSave = new List(20, false),
			          m_listOut             = new List(20, false),  m_listOutFields      = new List(20, false),  m_listFocus  = new List(20, false);

	private TextField m_textAlias           = new TextField("");

	/**
	 * m_nColumnCount is written only by GetColumn in counting mode. m_nSavedColumnsCount is the
	 * number of columns currently stored, which SaveChanges needs so it can null out slots left
	 * over when the list shrinks.
	 */
	private int       m_nColumnCount        = 0, m_nSavedColumnsCount = 0, m_nCopyCount = 0;
	private Component m_componentFocus = null;

	/**
	 * m_bGetUser false makes LoadAvailableList reuse m_csClipboardColumns instead of querying.
	 * m_bInsert makes the next save an insert. m_bUsersOn and m_bMessageOn tell run() which
	 * overlay to watch. m_bWindows makes function 3 of dllcall report through the status bar
	 * instead of navigating.
	 */
	private boolean   m_bChangeFieldAlias             = false, m_bGetUser = true, m_bInsert = false, m_bRun = false,
					  m_bUsersOn = false, m_bMessageOn = false, m_bWindows = false;


	/**
	 * Parallel 80-slot tables filled by InitArrays; slots 68 to 79 keep a null name and the reset
	 * values 0 and 1.
	 */
	private String[]  m_sTN       = new String[80];
	private int[]     m_nNI       = new int[80];
	private int[]     m_nDD       = new int[80];

	private Thread              t;
	private Frame               topFrame;
	private CopyToUsers         copyUsers   = new CopyToUsers();

	private ModalDialog       myMessage;

	/**
	 * Returns c itself when it is a Frame, otherwise the first Frame found walking up getParent(),
	 * or null when the chain ends without one.
	 */
	public Frame getParentFrame(Component c)
	{
		Component parent = c;

		if (parent instanceof Frame) {
	
			return (Frame)parent;
		}

		while ((parent = parent.getParent()) != null) {
		 
			if (parent instanceof Frame) {
				return (Frame)parent;
			}
		}

		return null;
	}
	private boolean isAdmin() {
		// Any '1' anywhere in the reply counts as admin, so an "error" reply or an empty result
		// reads as not admin. Single quotes in the login are doubled before being placed in the
		// literal.
		if ((dllcall(0, "select user_mill_admin from userlist where upper(user_name) = upper('" + m_csLogin.replace("'", "''") + "')")).indexOf("1") > -1 ) return true;
		return false;
	}
	
	/**
	 * Every child is set to bFlag, then the alias editor controls are hidden again and the copy
	 * button is hidden for non-admins whatever the flag. Each call makes one server round trip
	 * through isAdmin.
	 */
	private void ShowMyComponents(boolean bFlag) {
		Component[] c = this.getComponents();
		for (int i=0; i < c.length; i++) c[i].setVisible(bFlag);

		m_textAlias.setVisible(false);
		m_buttonSave.setVisible(false);
		m_buttonCancelAlias.setVisible(false);

		if (m_csLogin.compareTo("sa") != 0 && m_csLogin.toLowerCase().compareTo("millora") != 0 && !isAdmin()) m_buttonCopy.setVisible(false);

	}
	public void start()
	{
		// A new thread is made on every start, and m_bRun is set before start so run() enters its
		// loop.
		t = new Thread(this);
		m_bRun = true;
		t.start();
    }

    public void stop()
	{
		// m_bRun is left true, so the loop in run() ends only through this stop call.
		t.stop();
	}

    public void run()
    {
	 	// The first branch fires once the copy panel reports itself hidden while m_bUsersOn is
	 	// set. It hides the panel and, if the panel was dirty, restores and re-enables the
	 	// applet's own controls. The second branch watches the message dialog until it becomes
	 	// inactive, then hides it, disables it and clears its dirty mark. Otherwise the loop
	 	// sleeps 200 ms.
	 	while (m_bRun) {
			try {
				if (!copyUsers.getMyVisibleFlag() && m_bUsersOn) {
					copyUsers.setVisible(false);
					if (copyUsers.getDirty()) {
						copyUsers.setDirty(false);
						ShowMyComponents(true);
						setEnabled(true);
					}
					m_bUsersOn = false;
					repaint();
	    			Thread.sleep(100);
				}
				else if (m_bMessageOn) {
					if (!myMessage.getMyActiveFlag()) {
						myMessage.setVisible(false);
						myMessage.setEnabled(false);
						if (myMessage.getDirty()) {
							myMessage.setDirty(false);							
							}
						m_bMessageOn = false;
						}
					}
				else  {
	    			Thread.sleep(200);
				}
			}
            catch (InterruptedException e) {; }
		}
    }
	private void CallMyMessage(String csType, String cs) {

		m_bMessageOn = true;
		myMessage.setDirty(true);
		myMessage.setMyActiveFlag(true);
		myMessage.setEnabled(true);
		myMessage.setTitle(csType);


		// The dialog is centred on the screen: on a 1920x1080 screen the centre is (960, 540), so
		// the 370x184 box starts at (785, 448).
		int iScreenHeightCenter  = Toolkit.getDefaultToolkit().getScreenSize().height / 2;
		int iScreenWidthCenter   = Toolkit.getDefaultToolkit().getScreenSize().width  / 2;

		int iTextYPosition       = iScreenHeightCenter - 92;
		int iTextXPosition        = iScreenWidthCenter  - 175;

		myMessage.pack();
		myMessage.setBounds(iTextXPosition, iTextYPosition, 370, 184);
		myMessage.setEnabled(true);
		myMessage.setlabel(cs);

	}
	private void CallCopyToUsers() {
		ShowMyComponents(false);
		Rectangle rectInit = getBounds();

		// The post-increment means only the first call sees 0. That call adds the panel over the
		// applet's full bounds and hands it the code base and login. Later calls re-show the
		// panel's components and re-run its init instead.
		if (m_nCopyCount++ == 0) {
			copyUsers.setClipboardFlag(true);
			copyUsers.setShiftRight(true);
			addPosition(copyUsers, 0, 0, rectInit.width, rectInit.height);
			copyUsers.SetCodebase(this.getCodeBase().toString());
			copyUsers.SetLogin(m_csLogin);
		}
		else {
			copyUsers.ShowUserComponents(true);
			copyUsers.init();
		}
		copyUsers.setParentFrame(topFrame);
		copyUsers.setDirty(true);
		copyUsers.setVisible(true);
		copyUsers.setEnabled(true);
		copyUsers.setMyVisibleFlag(true);
		copyUsers.setBackColor(m_csBackColor);
		// Setting m_bUsersOn makes run() restore the applet once the panel reports it is no longer
		// visible.
		m_bUsersOn = true;
	}
	public void init()
	{	int     nXOffset = 80, nYOffset = 20;
      	String  cs       = "";

		// The "user" and "Win" parameters must be present, because both are used without a null
		// check. "background" is optional, with white as the default.
		m_csBackColor = this.getParameter("background");
		m_csLogin     = this.getParameter("user");
		// Relative path that dllcall function 3 appends to "../../" under the code base to leave
		// the page.
		m_csURL       = "/scripts/mill/millctrl.dll?Control?User=" + m_csLogin + '&' + "Open=" + "RESTORE";

        super.init();

		if (m_csBackColor != null) super.setBackground(stringToColor(m_csBackColor));
		else                       super.setBackground(stringToColor("FFFFFF"));


		cs = this.getParameter("Win");
		if ((cs.length() > 0) && (cs.charAt(0) == '1')) {
			m_bWindows = true;
		}
		else {
			m_bWindows = false;
		}
	    this.setLayout(null);

		m_labelHelpAdd.setAlignment(Label.CENTER);
		m_labelHelpOk.setAlignment(Label.CENTER);
		m_labelMessage.setAlignment(Label.CENTER);
		m_labelAliasHelp.setAlignment(Label.CENTER);
		m_labelAliasMessage.setAlignment(Label.CENTER);
		m_labelNote.setAlignment(Label.CENTER);
		// The offsets become 95 and 40. For example, the right list sits at x = 266 + 95 = 361 and
		// y = 42, and the button column at x = 256.
		nXOffset += 15;
		nYOffset += 20;
		addObject(m_labelAvailable,    2,               25, 200,  16);
		addObject(m_listIn,            2,  2 + nYOffset,     250, 270);
		addObject(m_labelSaved, 266+nXOffset,               25, 200,  16);
		addObject(m_listOut,  266+nXOffset, 2 + nYOffset,     250, 270);
		addObject(m_buttonIn,         161+nXOffset,  7 + nYOffset,  100,  20);
		addObject(m_buttonOut,        161+nXOffset, 32 + nYOffset,  100,  20);
		addObject(m_buttonMoveUp,     161+nXOffset, 57 + nYOffset,  100,  20);
		addObject(m_buttonMoveDown,   161+nXOffset, 82 + nYOffset,  100,  20);
		addObject(m_buttonClearAll,   161+nXOffset, 107 + nYOffset,  100,  20);
		addObject(m_buttonCopy,       161+nXOffset, 132 + nYOffset,  100,  20);
		addObject(m_buttonOk,         161+nXOffset, 225 + nYOffset, 100,  20);
		addObject(m_buttonCancel,     161+nXOffset, 250 + nYOffset, 100,  20);
		addObject(m_labelMatch,          35,               281 + nYOffset,      315, 16);
		addObject(m_radioMailCode,    270+nXOffset, 280 + nYOffset,  70, 20);
		addObject(m_radioMailType,    370+nXOffset, 280 + nYOffset,  70, 20);
		addObject(m_labelMessage,        10,               308 + nYOffset,     600,  16);
		addObject(m_labelHelpAdd,        10,               327 + nYOffset,     600,  16);
		addObject(m_labelHelpOk,         10,               346 + nYOffset,     600,  16);
		addObject(m_labelNote,           10,               365 + nYOffset,     600,  16);

		// Only the two fixed logins and users whose admin flag query returns a '1' see the Copy To
		// Users button.
		if (m_csLogin.compareTo("sa") != 0 && m_csLogin.toLowerCase().compareTo("millora") != 0 && !isAdmin()) m_buttonCopy.setVisible(false);
		m_labelAliasHelp.setVisible(false);
		m_labelAliasMessage.setVisible(false);

		m_labelHelpAdd.setText("Use the buttons, or double-click to add and remove Clipboard Columns.");
		m_labelHelpOk.setText("Click Ok to save the Clipboard Columns.");
		m_labelNote.setText("NOTE: Jobs and Phone columns are only for those rows linked to the Clipboard Address.");
		m_labelMatch.setText("Internet Address Matches on Utilization or Type. Match on: ");

		addListListeners(  m_listIn );
		addListListeners(  m_listOut );
		addButtonListeners(m_buttonIn );
		addButtonListeners(m_buttonOut );
		addButtonListeners(m_buttonMoveUp );
		addButtonListeners(m_buttonMoveDown );
		addButtonListeners(m_buttonClearAll );
		addButtonListeners(m_buttonCopy );
		addButtonListeners(m_buttonOk );
		addButtonListeners(m_buttonSave );
		addButtonListeners(m_buttonCancel );
		m_radioMailCode.addMouseListener(this);
		m_radioMailType.addMouseListener(this);

		// Builds "select user_name, copy_col1, ..., copy_col20" with commas only between columns,
		// because i < 19 skips the one after copy_col20.
		m_csSelectRow = "select user_name, ";
		for (int i=0; i < 20; i++) {
			m_csSelectRow = m_csSelectRow + "copy_col" + Integer.toString(i+1);
			if (i < 19) m_csSelectRow = m_csSelectRow + ", ";
		}
		
		// Admin users read and write one shared settings row under a fixed admin user name instead
		// of their own login.
		String csLogin = (m_csLogin.equalsIgnoreCase("sa") || m_csLogin.equalsIgnoreCase("millora") || isAdmin()) ? "millennium_admin" : m_csLogin;
		
		m_csSelectRow = m_csSelectRow + " , copy_match from user_settings where upper(user_name) = upper('" + csLogin.replace("'", "''") + "')";
		// If LoadAvailableList throws, the dialog is never created and myMessage stays null; the
		// error only goes to the status bar and the console.
		try {
			LoadAvailableList();
			myMessage = new ModalDialog( getParentFrame(this));
			myMessage.setBackground( stringToColor(m_csBackColor));
		}
		catch (Exception e) {
			getAppletContext().showStatus("Init and Load error: " + e);
			System.out.println("Init and Load error: " + e.toString());
		}
		m_listIn.requestFocus();

		// Each default code is 11 characters wide, as in the saved row: "nameformn" plus 2 spaces,
		// "addrcity" plus 3. The "Default Fields" action loads this string as the saved row.
		m_csDefaultFields = "nameformn  addrline1  addrline2  addrcity   ";
		topFrame = getParentFrame(this);
    }
	private void addListListeners(List m_list ) {
		// The focus listener is what keeps m_componentFocus pointing at the last list touched,
		// which Enter handling and Change Alias rely on.
		m_list.addKeyListener(this);
		m_list.addMouseListener(this);
		m_list.addActionListener(this);
		m_list.addFocusListener(this);
	}
	private void addButtonListeners(Button m_button ) {
		// The key listener lets Enter on a focused button act through keyPressed, as well as
		// through the action event.
		m_button.addKeyListener(this);
		m_button.addMouseListener(this);
		m_button.addActionListener(this);
	}
	
	public void paint(Graphics g)
    {
        super.paint(g);
		g.setColor(Color.black);
		Rectangle r = getBounds();
        // Draws a black one-pixel frame inset one pixel from the applet's bounds.
        g.drawRect(r.x + 1, r.y + 1, r.width - 2, r.height - 2);
    }
	private String GetTable(String cs) {
		String  csTableName = "";

		// Maps a column name's prefix to a display table prefix: "addr" and "jobs" match four
		// characters, "phn" and "int" three, and anything else is "Name.". For example,
		// "phnnumber" gives "Phone.". Names shorter than four characters give "".
		if (cs.length() < 4)
			return ("");

		String       cs4 = cs.substring(0, 4);

		if (cs4.compareTo(new String("addr")) == 0)
			 csTableName = new String("Address.");
		else if (cs4.compareTo(new String("jobs")) == 0)
			 csTableName = new String("Jobs.");
		else if (cs4.substring(0, 3).compareTo(new String("phn")) == 0)
			 csTableName = new String("Phone.");
		else if (cs4.substring(0, 3).compareTo(new String("int")) == 0)
			 csTableName = new String("InternetAddress.");
		else csTableName = new String("Name.");
	
		return (csTableName);
	}
	// Records column names that occur more than once in the saved columns, with their offsets.
	private void CreateDuplicateFields()	{
		int      i = 0, iNext = 0;
		String   csTemp = "", csToString = "";
	
		
		// Steps through the saved row in fixed 41-character strides, stopping at the end or at a
		// control or blank character. A 10-character slice is only taken when at least one
		// character follows it, and it is recorded only if the same slice occurs again later.
		while (i < m_csClipboardColumns.length() && m_csClipboardColumns.charAt(i) > ' ') {
			csToString = "";
			if (i + 10 < m_csClipboardColumns.length()) 
				csToString = m_csClipboardColumns.substring(i, i+10);
	
			if (csToString.length() > 0 && (iNext = m_csClipboardColumns.indexOf(csToString, i+10)) > -1) {
				// Each repeat adds two 14-character entries: the 10-character slice, a '0' flag,
				// and the offset padded to three digits. The offset 5 becomes "005" and 41 becomes
				// "041". LoadAvailableList later flips the flag to '1' when it uses an entry, and
				// an offset of 1000 or more would widen the entry.
				m_csDuplicates = m_csDuplicates + csToString;
				m_csDuplicates = m_csDuplicates + "0";
				if (i < 10)  m_csDuplicates = m_csDuplicates + "0";
				if (i < 100)  m_csDuplicates = m_csDuplicates + "0";
				m_csDuplicates = m_csDuplicates + Integer.toString(i);
	
				csTemp = m_csClipboardColumns.substring(iNext, iNext+10);
				m_csDuplicates = m_csDuplicates + csTemp;
				m_csDuplicates = m_csDuplicates + "0";
				if (iNext < 10)  m_csDuplicates = m_csDuplicates + "0";
				if (iNext < 100)  m_csDuplicates = m_csDuplicates + "0";
				m_csDuplicates = m_csDuplicates + Integer.toString(iNext);
			}
			i += 41;
		}
	}
	/**
	 * With a negative nThisColumn, counts the tab-separated fields into m_nColumnCount; "a\tb\tc"
	 * gives 3. Otherwise returns the 1-based field that ends at a tab, so column 2 of "a\tb\tc" is
	 * "b". A request past the tab count returns "".
	 */
	private String GetColumn(String cs, int nThisColumn)
	{
		int     i_Column = 1, nBeginning = 0, i_Tab = 0;
		String  csReturn = "";
		boolean bCount = false;

		if (cs.length() == 0) return csReturn;

		if (nThisColumn < 0)
			bCount = true;
		i_Tab = cs.indexOf("\t" , nBeginning);
		while (bCount || i_Column < nThisColumn) {
			if (i_Tab <= -1)
				break;

			if (i_Tab > -1) {
				i_Column++;
				nBeginning = i_Tab + 1;
				i_Tab = cs.indexOf("\t" , nBeginning);
			}
		}

		if (!bCount) {
			if (i_Column == nThisColumn) {
				csReturn = cs.substring(nBeginning, nBeginning + (i_Tab - nBeginning));
			}
		}
		else {
			m_nColumnCount = i_Column;
		}

		return (csReturn);
	}
	private void LoadAvailableList() {
		String csColumn_name = "", csColumn_alias = "", cs = "",
				csFirst = "",  csSpaces = "", csSecond = "",
				sList = "", csTemp = "", csToString = "";
		int     i = 0, iOffset = 0, iOffset2 = 0, iTab = 0, iTab2 = 0, i_Column = 0, iTotal = 0;
	
		// All six lists are cleared so that a reload, including the one done by Default Fields,
		// rebuilds both sides from scratch.
		m_listIn.removeAll();
		m_listInFields.removeAll();
		m_listInSave.removeAll();
		m_listInFieldsSave.removeAll();
		m_listOut.removeAll();
		m_listOutFields.removeAll();
	
		// When m_bGetUser is false, the string already placed in m_csClipboardColumns is used as
		// the saved row.
		if (m_bGetUser) m_csClipboardColumns = dllcall(1, m_csSelectRow);
	
		if (m_csClipboardColumns.length() > 0) {
			// A reply whose first character is '-' makes the next SaveChanges build an insert
			// rather than an update.
			if (m_csClipboardColumns.charAt(0) == '-') m_bInsert = true;
		}
	
		CreateDuplicateFields();
		// Reply lines are column_name, column_alias and reference, separated by tabs and ordered
		// by table then alias, so the left list starts out grouped by table.
		sList =  dllcall(0, "select column_name, column_alias, reference from fieldlst where " +
			"table_name = 'phone' or table_name = 'address' or table_name = 'name'  or table_name = 'jobs' or table_name = 'internetaddress' order by table_name, column_alias");
	
		i = sList.indexOf("\r\n", iOffset);
		while (i > -1) {
			csSpaces    = "";
	 		csColumn_name  = "";
	 		csColumn_alias = "";
			csSecond    = "";
			// The line is cut one character before its CRLF, and the reference field after the
			// second tab is split into csSecond, leaving csFirst as "name\talias".
			csFirst     = sList.substring(iOffset, i - 1);
			iTab = csFirst.indexOf('\t');
			if (iTab > -1) {
				iTab2 = csFirst.indexOf('\t', iTab + 1);
				if (iTab2 > -1) {
					csSecond = csFirst.substring(iTab2 + 1);
					csFirst  = csFirst.substring(0, iTab2);
				}
	 			csColumn_name  = csFirst.substring(0, iTab).trim();
				csTemp         = GetTable(csColumn_name);
				i_Column       = m_csDuplicates.indexOf(csColumn_name);
	
				// A column saved twice appears once through the normal path below. Here the second
				// entry for the name in m_csDuplicates, if its flag is still '0', adds one more
				// copy. The character 10 places after the recorded offset in the saved row chooses
				// value ('v') or code.
				if (i_Column > -1) {
					csToString = csColumn_name + "0";
					i_Column = m_csDuplicates.indexOf(csToString);
	
					if (i_Column + 10 < m_csDuplicates.length())
						i_Column = m_csDuplicates.indexOf(csColumn_name, i_Column + 10);
	
					if (i_Column > -1 && i_Column + 13 < m_csDuplicates.length()) {
						if (m_csDuplicates.charAt(i_Column + 10) == '0') {
							try {
								// For an entry "addrline1 0082", the flag at +10 is '0', "082"
								// parses to 82, the flag is set to '1' so the pair is used only
								// once, and the character at offset 92 of the saved row is tested
								// for 'v'.
								String numberString = m_csDuplicates.substring(i_Column + 11, i_Column + 14);
								m_csDuplicates      = m_csDuplicates.substring(0, i_Column + 10) + '1' + m_csDuplicates.substring(i_Column + 11);
								int iPosition       = Integer.parseInt(numberString);
								if (iPosition + 10 < m_csClipboardColumns.length() && m_csClipboardColumns.charAt(iPosition + 10) == 'v')
									{
									m_listOut.add(csTemp + csFirst.substring(iTab + 1) + "(value)", -1);
									m_listOutFields.add(csColumn_name + "v", -1);
								}
								else {
									m_listOut.add(csTemp + csFirst.substring(iTab + 1) + "(code)", -1);
									m_listOutFields.add(csColumn_name + "c", -1);
								}
							}
							catch (Exception e) {
								System.out.println("dup error: " + e);
								;  // keep going if problems
								}
						}
					}
				}
	
				// i_Column is the first place the name occurs in the saved row, or -1 if the
				// column is not saved.
				i_Column  = m_csClipboardColumns.indexOf(csColumn_name);
				csSpaces  = csColumn_name;
				iOffset2 = csColumn_name.length();
				// Pads the name to 10 characters: "addrcity" (8) gains 2 spaces, and the code
				// suffix makes 11.
				while (iOffset2++ < 10) {
					csSpaces = csSpaces + " ";
				}
				// Fields with a non-blank reference, except nametitle, are offered twice, as a
				// code row and a value row, with codes ending in 'c' and 'v'. The saved row's
				// character after the 10-character name decides which of the two goes on the
				// right.
				if (csSecond.trim().length() > 0 && csColumn_name.indexOf("nametitle") == -1) {
					m_listInSave.add(csTemp + csFirst.substring(iTab + 1) + "(code)", -1);
					m_listInFieldsSave.add(csSpaces + "c", -1);
					m_listInSave.add(csTemp + csFirst.substring(iTab + 1) + "(value)", -1);
					m_listInFieldsSave.add(csSpaces + "v", -1);
					iTotal++;
					if (i_Column > -1) {
						if (i_Column + 10 < m_csClipboardColumns.length() && m_csClipboardColumns.charAt(i_Column + 10) == 'v') {
							m_listOut.add(csTemp + csFirst.substring(iTab + 1) + "(value)", -1);
							m_listOutFields.add(csSpaces + "v", -1);
						}
						else {
							m_listOut.add(csTemp + csFirst.substring(iTab + 1) + "(code)", -1);
							m_listOutFields.add(csSpaces + "c", -1);
						}
					}
				}
				else {
					boolean     bFirm = false;
					// "obs." matches the "Jobs." prefix; a jobs alias containing "Firm" gets the
					// fixed label "Jobs.Firm(Id)". Plain fields get a space as their eleventh code
					// character.
					if (csTemp.indexOf("obs.") > -1 && csFirst.indexOf("Firm") > -1) bFirm = true;
					if (bFirm)
							m_listInSave.add("Jobs.Firm(Id)");
					else
						m_listInSave.add(csTemp + csFirst.substring(iTab + 1), -1);
					m_listInFieldsSave.add(csSpaces + " ", -1);
					if (i_Column > -1) {
						if (bFirm)
							m_listOut.add("Jobs.Firm(Id)");
						else
							m_listOut.add(csTemp + csFirst.substring(iTab + 1), -1);
						m_listOutFields.add(csSpaces + " ", -1);
					}
				}
	
				// After the addrcity field, a synthetic "Address.City Line" entry is added, with
				// the 11-character code "zipline    ".
				if (csColumn_name.indexOf("addrcity") > -1) {
					m_listInSave.add("Address.City Line");
					m_listInFieldsSave.add("zipline    ");
					iTotal++;
				}
			}
			iOffset = i + 2;
			i = sList.indexOf("\r\n", iOffset);
			iTotal++;
		}
		// City Line goes on the right whenever "zipline" appears anywhere in the saved row.
		if (m_csClipboardColumns.indexOf("zipline") > -1) {
			m_listOut.add("Address.City Line");
			m_listOutFields.add("zipline    ");
		}
	
		GetColumn(m_csClipboardColumns, -1);
	
		// Reorders the right-hand list to follow the saved row. The field numbered k, from 2 up to
		// one before the last, is matched by its trimmed code and moved with its label to index k.
		// The moved code is stored trimmed.
		for (int k = 2; k < m_nColumnCount; k++) {
			boolean bFoundInOut = false;
			cs = GetColumn(m_csClipboardColumns, k).trim();
			if (cs.length() > 0) {
				for (int j = 0; j < m_listOutFields.getItemCount() && !bFoundInOut; j++) {
					if (cs.compareTo(m_listOutFields.getItem(j).trim()) == 0) {
						bFoundInOut = true;
						if (j != k) {
							m_listOutFields.remove(j);
							m_listOutFields.add(cs, k);
							cs = m_listOut.getItem(j);
							m_listOut.remove(j);
							m_listOut.add(cs, k);
						}
					}
				}
			}
		}
	
		// Drops from the staging lists the first label equal to each chosen label, so an item does
		// not sit on both sides.
		for (int j = 0; j < m_listOut.getItemCount(); j++) {
			boolean bInFound = false;
			for (int kk = 0; !bInFound && kk < m_listInSave.getItemCount(); kk++) {
				if (m_listOut.getItem(j).compareTo(m_listInSave.getItem(kk)) == 0) {
					m_listInSave.remove(kk);
					m_listInFieldsSave.remove(kk);
					bInFound = true;
				}
			}
		}
		for (i=0; i < m_listInSave.getItemCount(); i++) {
			m_listIn.add(m_listInSave.getItem(i), -1);
			m_listInFields.add(m_listInFieldsSave.getItem(i), -1);
		}
	
		InitArrays();
		// A tab or '0' four characters from the end of the reply selects Utilization matching;
		// anything else selects Type.
		if ((i = m_csClipboardColumns.length()) > 4) {
			if (m_csClipboardColumns.charAt(i-4) == '\t' || m_csClipboardColumns.charAt(i-4) == '0') {
				m_radioMailCode.setState(true);
				HighlightMessage("Choose the Utilization option to use Mail Codes to match Address with Internet Address");
			}
			else {
				m_radioMailType.setState(true);
				HighlightMessage("Choose the Type option to use Address Type to match Address with Internet Address");
			}
		}
		// Records the loaded count so SaveChanges can null the columns beyond a shorter list.
		m_nSavedColumnsCount = m_listOutFields.getItemCount();
	}
	
	public void InitArrays() {

		// Resets all 80 slots of the two int tables first, so a reload starts from the same
		// values. The names are only overwritten in slots 0 to 67.
		for (int i = 0; i < 80; i++) {
			m_nNI[i] = 0;
			m_nDD[i] = 1;
		}
		m_sTN[0] = new String("Actions");
		m_nNI[0] = 11;
		m_sTN[1] = new String("Activity");
		m_nNI[1] = 52;
		m_nDD[1] = -1;
		m_sTN[2] = new String("Address");
		m_nNI[2] = 2;
		m_sTN[3] = new String("Attachments");
		m_nNI[3] = 41;
		m_nDD[3] = 0;
		m_sTN[4] = new String("Atseletendance");
		m_nNI[4] = 53;
		m_nDD[4] = -1;
		m_sTN[5] = new String("Attribute");
		m_nNI[5] = 3;
		m_sTN[6] = new String("Basic Data");
		m_nNI[6] = 0;
		m_sTN[7] = new String("Benefits");
		m_nNI[7] = 40;
		m_nDD[7] = 0;
		m_sTN[8] = new String("Benefit Level");
		m_nNI[8] = 63;
		m_nDD[8] = 0;
		m_sTN[9] = new String("Comment");
		m_nNI[9] = 9;
		m_sTN[10] = new String("Correspond");
		m_nNI[10] = 22;
		m_sTN[11] = new String("Credit Card");
		m_nNI[11] = 37;
		m_nDD[11] = 0;
		m_sTN[12] = new String("Custom Bio");
		m_nNI[12] = 69;
		m_sTN[13] = new String("Custom Prospect");
		m_nNI[13] = 70;
		m_sTN[14] = new String("Death");
		m_nNI[14] = 17;
		m_sTN[15] = new String("Demographic");
		m_nNI[15] = 20;
		m_sTN[16] = new String("Dues Allocations");
		m_nNI[16] = 36;
		m_nDD[16] = 0;
		m_sTN[17] = new String("Dues Detail");
		m_nNI[17] = 8;
		m_sTN[18] = new String("Dues Trends");
		m_nNI[18] = 44;
		m_nDD[18] = 0;
		m_sTN[19] = new String("Education");
		m_nNI[19] = 7;
		m_sTN[20] = new String("Employment");
		m_nNI[20] = 6;
		m_sTN[21] = new String("Event Actions");
		m_nNI[21] = 66;
		m_nDD[21] = 0;
		m_sTN[22] = new String("Event Log");
		m_nNI[22] = 58;
		m_sTN[23] = new String("Events");
		m_nNI[23] = 21;
		m_nDD[23] = 0;
		m_sTN[24] = new String("Event Solicitors");
		m_nNI[24] = 59;
		m_nDD[24] = 0;
		m_sTN[25] = new String("Expenses");
		m_nNI[25] = 51;
		m_nDD[25] = 0;
		m_sTN[26] = new String("Fee");
		m_nNI[26] = 60;
		m_nDD[26] = 0;
		m_sTN[27] = new String("Financial");
		m_nNI[27] = 19;
		m_sTN[28] = new String("Gift in Kind");
		m_nNI[28] = 32;
		m_nDD[28] = 0;
		m_sTN[29] = new String("Giving Allocations");
		m_nNI[29] = 35;
		m_nDD[29] = 0;
		m_sTN[30] = new String("Giving Detail");
		m_nNI[30] = 5;
		m_sTN[31] = new String("Giving Trends");
		m_nNI[31] = 43;
		m_nDD[31] = 0;
		m_sTN[32] = new String("Guests");
		m_nNI[32] = 54;
		m_nDD[32] = -1;
		m_sTN[33] = new String("Guest Items");
		m_nNI[33] = 57;
		m_nDD[33] = -1;
		m_sTN[34] = new String("Honoree");
		m_nNI[34] = 34;
		m_nDD[34] = 0;
		m_sTN[35] = new String("Items");
		m_nNI[35] = 55;
		m_nDD[35] = -1;
		m_sTN[36] = new String("Media");
		m_nNI[36] = 13;
		m_sTN[37] = new String("Membership");
		m_nNI[37] = 28;
		m_sTN[38] = new String("Membership Cards");
		m_nNI[38] = 65;
		m_nDD[38] = 0;
		m_sTN[39] = new String("Name");
		m_nNI[39] = 1;
		m_sTN[40] = new String("National");
		m_nNI[40] = 25;
		m_nDD[40] = 0;
		m_sTN[41] = new String("Organizers");
		m_nNI[41] = 58;
		m_nDD[41] = -1;
		m_sTN[42] = new String("Other Info");
		m_nNI[42] = 62;
		m_nDD[42] = -1;
		m_sTN[43] = new String("Payments");
		m_nNI[43] = 38;
		m_nDD[43] = 0;
		m_sTN[44] = new String("PGRating");
		m_nNI[44] = 30;
		m_nDD[44] = 0;
		m_sTN[45] = new String("Phone");
		m_nNI[45] = 26;
		m_nDD[45] = 0;
		m_sTN[46] = new String("Planned Gifts");
		m_nNI[46] = 16;
		m_sTN[47] = new String("Proposals");
		m_nNI[47] = 42;
		m_sTN[48] = new String("Prospect Tree");
		m_nNI[48] = 50;
		m_nDD[48] = -1;
		m_sTN[49] = new String("QuidQuoPro");
		m_nNI[49] = 29;
		m_nDD[49] = 0;
		m_sTN[50] = new String("Rating");
		m_nNI[50] = 15;
		m_nDD[50] = 0;
		m_sTN[51] = new String("Receipts");
		m_nNI[51] = 24;
		m_sTN[52] = new String("Registration");
		m_nNI[52] = 56;
		m_nDD[52] = 0;
		m_sTN[53] = new String("Registration Level");
		m_nNI[53] = 61;
		m_nDD[53] = -1;
		m_sTN[54] = new String("Relation Tree");
		m_nNI[54] = 45;
		m_nDD[54] = 0;
		m_sTN[55] = new String("Relation");
		m_nNI[55] = 4;
		m_sTN[56] = new String("Research Source");
		m_nNI[56] = 27;
		m_nDD[56] = 0;
		m_sTN[57] = new String("Screening");
		m_nNI[57] = 14;
		m_sTN[58] = new String("Seating Layout");
		m_nNI[58] = 68;
		m_nDD[58] = 0;
		m_sTN[59] = new String("Securities");
		m_nNI[59] = 31;
		m_nDD[59] = 0;
		m_sTN[60] = new String("Solicitor");
		m_nNI[60] = 33;
		m_nDD[60] = 0;
		m_sTN[61] = new String("Speakers");
		m_nNI[61] = 67;
		m_nDD[61] = 0;
		m_sTN[62] = new String("Subscription");
		m_nNI[62] = 39;
		m_nDD[62] = -1;
		m_sTN[63] = new String("Subscription Level");
		m_nNI[63] = 64;
		m_nDD[63] = -1;
		m_sTN[64] = new String("Summaries");
		m_nNI[64] = 18;
		m_sTN[65] = new String("Sustainer Payments");
		m_nNI[65] = 71;
		m_nDD[65] = 0;
		m_sTN[66] = new String("Tasks");
		m_nNI[66] = 12;
		m_sTN[67] = new String("Tracking");
		m_nNI[67] = 10;
	}
	public void show_message(String csMessage) {
	  	// Shows the text in the browser status bar.
	  	getAppletContext().showStatus(csMessage);
	}
	public void keyPressed(KeyEvent evt) {
		int       iSelect = 0, iCode = 0;
	 	String    sListItem = "";
	 	boolean    bLastItem = false, bFirstItem = false, bRange = false, bHasItem = false, bDone = false;
		// Both selections are read before the key check, so they reflect the state before any
		// change. Only Enter does anything here.
		iSelect   = m_listIn.getSelectedIndex();
		iCode     = m_listOut.getSelectedIndex();

		bRange    = (iCode >= 0);
		bLastItem = (iCode < m_listOut.getItemCount() - 1);
		bHasItem  = (m_listOut.getItemCount() > 0);
		bFirstItem = (iCode > 0);
		if (evt.getKeyCode() != KeyEvent.VK_ENTER) return;

		if (evt.getComponent() == m_buttonIn && iSelect > -1) {
			AddToList();
			bDone = true;
		}
		if (evt.getComponent() == m_buttonOut & m_listOut.getSelectedIndex() > -1) {
			RemoveFromList();
			bDone = true;
		}
		// Moving up swaps the row with the one above in both the label and code lists, then
		// reselects it. The first row stays put.
		if (evt.getComponent() == m_buttonMoveUp) {
			if (bFirstItem && bHasItem) {
				sListItem = m_listOut.getItem (iCode);
				m_listOut.remove(iCode);
				m_listOut .add  (sListItem, iCode - 1);
				sListItem = m_listOutFields.getItem (iCode);
				m_listOutFields.remove(iCode);
				m_listOutFields .add  (sListItem, iCode - 1);
				m_listOut.select(iCode - 1);
			}
			bDone = true;
		}
		if (evt.getComponent() == m_buttonMoveDown) {
			if (bRange && bLastItem && bHasItem) {
				sListItem = m_listOut.getItem (iCode);
				m_listOut.remove(iCode);
				m_listOut .add  (sListItem, iCode + 1);
				sListItem = m_listOutFields.getItem (iCode);
				m_listOutFields.remove(iCode);
				m_listOutFields .add  (sListItem, iCode + 1);
				m_listOut.select(iCode + 1);
			}
			bDone = true;
		}
		if (evt.getComponent() == m_buttonClearAll) {
			RemoveAllFromList();
			bDone = true;
		}
		// Copy To Users needs at least one chosen column; the current list is saved before the
		// panel opens.
		if (evt.getComponent() == m_buttonCopy) {
			if (m_listOut.getItemCount() > 0) {
				SaveChanges();
				CallCopyToUsers();
			}
			else HighlightMessage("Saved Column list should have at least one Clipboard Column");
			bDone = true;
		}
		if (evt.getComponent() == m_buttonOk) {
			SaveChanges();
		}
		// Ok saves first. Both Ok and Cancel then leave through dllcall function 3, which
		// navigates to the restore URL or, in Windows mode, posts a status line.
		if (evt.getComponent() == m_buttonCancel || evt.getComponent() == m_buttonOk) {
			bDone = true;
			dllcall(3, "");
		}
		// Enter with no button action moves the selected row from whichever list last had focus:
		// adding from the left, removing from the right. Nothing moves while the alias editor is
		// open.
		if (evt.getKeyCode() == KeyEvent.VK_ENTER && !bDone && !m_bChangeFieldAlias) {
			if (m_componentFocus.equals(m_listIn) && iSelect > -1) AddToList();
			if (m_componentFocus.equals(m_listOut) && m_listOut.getItemCount() > 0) RemoveFromList();

		}
	}
	public void keyReleased(KeyEvent e) {;}
	public void keyTyped(KeyEvent evt) {;}
	public void focusGained(FocusEvent evt) {
		// Only lists are tracked, so focus on a button does not replace the last list the user
		// worked in.
		Component c = evt.getComponent();
		if (c instanceof List)
			m_componentFocus = c;
	}
	public void focusLost(FocusEvent evt) {;}
	public void mousePressed(MouseEvent evt)
	{
	}
	public void mouseReleased(MouseEvent evt)
	{
	}
	public void mouseEntered(MouseEvent evt) {
	}
	public void mouseExited(MouseEvent evt) {
	}
	public void mouseClicked(MouseEvent evt) {
		Component c = evt.getComponent();
		String    cs = "";

		// A double-click moves an item just as Enter does; single clicks on the radio buttons show
		// a hint for that option.
		if (evt.getClickCount() >= 2) {
			cs = c.toString();
			if (c.equals(m_listIn))     AddToList();
			if (c.equals(m_listOut) && m_listOut.getItemCount() > 0) RemoveFromList();
		}
		if (c.equals(m_radioMailCode))
			HighlightMessage("Choose the Utilization option to use Mail Codes to match Address with Internet Address");
		else if (c.equals(m_radioMailType))
			HighlightMessage("Choose the Type option to use Address Type to match Address with Internet Address");

	}
	private void HighlightMessage(String csMessage) {
		// Wraps the text in arrows with wide padding so it stands out in the centred message
		// label.
		m_labelMessage.setText("<<<            " + csMessage + "            >>>");
	}
	private void HighlightMessage2(String csMessage) {
		// Same wrapping as HighlightMessage, but for the label shown while the alias editor is
		// open.
		m_labelAliasMessage.setText("<<<            " + csMessage + "            >>>");
	}
	private void AddToList() {
 		m_labelMessage.setText("");
	 	String    sListItem = "", cs = "", csDupFields = "";
	 	boolean   bFound = false;
	 	int       iSelect = 0;
		iSelect = m_listIn.getSelectedIndex();
	
		// Requires a selected row in the left list. Labels containing '-' are refused silently.
		if (m_listIn.getItem(iSelect).indexOf("-") > -1) return;

		// The right side is capped at 20 items, matching the 20 copy_col slots written by
		// SaveChanges.
		if (m_listOut.getItemCount() > 19) {
			HighlightMessage("Cannot have more than 20 Clipboard Columns.");
			return;
		}
		sListItem = m_listInFields.getItem (iSelect).trim();

		int j = 0;
		// Code and value forms of one column may not both be chosen. Codes longer than 10
		// characters after trimming are cut at the first blank within 10. For example, "addrline1
		// v" becomes "addrline1", while "addrcity" (8 characters, from a plain field) is kept as
		// is, so both sides compare base names.
		while (j < m_listOutFields.getItemCount() && bFound == false) {
			cs = m_listOutFields.getItem(j).trim();
			if (cs.length() > 10) {
				csDupFields = "";
				for (int jj = 0; jj < 10; jj++) {
					if (cs.charAt(jj) <= ' ') break;
					csDupFields = csDupFields + cs.charAt(jj);
				}
				cs = "";
				cs = csDupFields.trim();	
			}
			if (sListItem.length() > 10) {
				csDupFields = "";
				for (int jj = 0; jj < 10; jj++) {
					if (sListItem.charAt(jj) <= ' ') break;
					csDupFields = csDupFields + sListItem.charAt(jj);
				}
				sListItem = "";
				sListItem = csDupFields.trim();	
			}
			if (sListItem.compareTo(cs) == 0) {
				bFound = true;
			}
			else {
				j++;
			}
		}
		if (bFound) {
			if (m_listOut.getItem(j).indexOf("value") > -1)
				HighlightMessage("The value for this column is already in the list. The code cannot be added.");
			else
				HighlightMessage("The code for this column is already in the list. The value cannot be added.");
			return;
		}

		// The item is appended on the right and selected there, then removed from the left.
		// Reselecting the same index on the left highlights the row that moved up into its place.
		m_listOut.add(m_listIn.getItem(iSelect));
		m_listOutFields.add(m_listInFields.getItem(iSelect));
		m_listOut.select(m_listOut.getItemCount() - 1);
	
		m_listIn.remove(iSelect);
		m_listInFields.remove(iSelect);
		m_listIn.select(iSelect);
	}
	private void RemoveFromList() {
 		m_labelMessage.setText("");
		int       iSelect = 0, iSelect2 = 0;
		boolean   bFound = false;
	 	String		csItem = "", csItemFields = "";
		iSelect = m_listOut.getSelectedIndex();
		// If the last row is removed, the selection moves to the row above; otherwise it stays on
		// the index, which now holds the next row.
		if (iSelect == m_listOut.getItemCount() - 1) iSelect2 = iSelect - 1;
		else iSelect2 = iSelect;
	
		csItem       = m_listOut.getItem(iSelect);
		csItemFields = m_listOutFields.getItem(iSelect);
		m_listOut.remove(iSelect);
		m_listOutFields.remove(iSelect);
	
		if (m_listOut.getItemCount() > 0)
			m_listOut.select(iSelect2);
		else
			m_buttonIn.requestFocus();

		for (int j = 0; !bFound && j < m_listIn.getItemCount(); j++) {
			if (csItem.compareTo(m_listIn.getItem(j)) < 0) {
				bFound = true;
				m_listIn.add       (csItem, j);
				m_listInFields.add (csItemFields, j);
				m_listIn.select    (j);
				m_listIn.makeVisible(j);
			}
		}
		if (!bFound) {
			m_listIn.add(csItem);
			m_listInFields.add(csItemFields);
		}
	}
	public  void RemoveAllFromList() {
		m_labelMessage.setText("");
		int       iIndex = 0;
		boolean   bFound = false;
	 	String		csItem = "", csItemFields = "";
	
		iIndex = 0;
	
		// Always takes row 0 until the right list is empty. An item whose label already exists on
		// the left is dropped instead of inserted; the rest go back in sorted position.
		while (m_listOut.getItemCount() > 0) {
			csItem       = m_listOut.getItem(0);
			csItemFields = m_listOutFields.getItem(0);
			m_listOut.remove(iIndex);
			m_listOutFields.remove(iIndex);
			bFound       = false;

			for (int j = 0; !bFound && j < m_listIn.getItemCount(); j++) {
				if (csItem.compareTo(m_listIn.getItem(j)) == 0) {
					bFound = true;
				}
				else if (csItem.compareTo(m_listIn.getItem(j)) < 0) {
					bFound = true;
					m_listIn.add       (csItem, j);
					m_listInFields.add (csItemFields, j);
				}
			}
			if (!bFound) {
				m_listIn.add(csItem);
				m_listInFields.add(csItemFields);
			}
		}
	}
	public void actionPerformed(ActionEvent evt)	{
		String    csAction  = evt.getActionCommand(), sList = "", cs = "";
		int       iCode = 0, iSelect = 0;
	 	int	      i = 0, j = 0;
		List      listAlias;

		// While the alias editor is open, the "Save" and "Cancel" captions are ignored here,
		// including the alias Cancel button, which shares its caption with the main one.
		if (m_bChangeFieldAlias && (csAction.compareTo("Save") == 0 || csAction.compareTo("Cancel") == 0))
			return;

		// Actions are dispatched by button caption, so a caption change must be matched in these
		// comparisons.
		iSelect = m_listIn.getSelectedIndex();

		if (csAction.compareTo("Add >>") == 0 && iSelect > - 1) 
			AddToList();

		if (csAction.compareTo("<< Remove") == 0 && (iCode = m_listOut.getSelectedIndex()) > -1) 
			RemoveFromList();

		if (csAction.compareTo("Move Up >>") == 0 && (iCode = m_listOut.getSelectedIndex()) > -1) {
			if (iCode > 0) {
				sList = m_listOut.getItem (iCode);
	
				m_listOut.remove(iCode);
				m_listOut .add  (sList, iCode - 1);
				sList = m_listOutFields.getItem (iCode);
				m_listOutFields.remove(iCode);
				m_listOutFields .add  (sList, iCode - 1);
	
				m_listOut.select(iCode - 1);
			}
		}
	
		if (csAction.compareTo("Move Down >>") == 0 && (iCode = m_listOut.getSelectedIndex()) > -1) {
			if (iCode < m_listOut.getItemCount() - 1) {
				sList = m_listOut.getItem (iCode);
	
				m_listOut.remove(iCode);
				m_listOut .add  (sList, iCode + 1);
	 			sList = m_listOutFields.getItem (iCode);
				m_listOutFields.remove(iCode);
				m_listOutFields .add  (sList, iCode + 1);
	
				m_listOut.select(iCode + 1);
			}
		}
	
		if (csAction.compareTo("<< Clear All") == 0) {
			RemoveAllFromList();
		}
		if (csAction.compareTo("Default Fields") == 0) {
			m_bGetUser = false;
			m_csClipboardColumns = m_csDefaultFields;
			LoadAvailableList();
			m_listIn.requestFocus();
		}
		// Change Alias needs the last focused list, or a list with a selection that was also the
		// last one edited, to pick from. The chosen list is remembered in m_listFocus.
		if (csAction.compareTo("Change Alias") == 0 &&
		   (m_componentFocus.equals(m_listIn) || m_componentFocus.equals(m_listOut) ||
			(m_listIn.getSelectedIndex() > -1 && m_listFocus.equals(m_listIn)) ||
		    (m_listOut.getSelectedIndex() > -1 && m_listFocus.equals(m_listOut))) ) {

			if (m_componentFocus.equals(m_listIn))
				listAlias = m_listIn;
			else if (m_componentFocus.equals(m_listOut))
				listAlias = m_listOut;
			else if (m_listIn.getSelectedIndex() > -1)
				listAlias = m_listIn;
			else if (m_listOut.getSelectedIndex() > -1)
				listAlias = m_listOut;
			else
				listAlias = new List();

			m_listFocus = listAlias;

			if ((iCode = listAlias.getSelectedIndex()) == -1) {
				HighlightMessage("To Change a Field Alias, choose a Field from one of the lists.");
				return;
			}
			cs = listAlias.getItem(iCode);
			j = cs.indexOf(".");
			// The text after the first '.' is checked, so "Address.City Line" is refused.
			if (cs.substring(j+1).compareTo("City Line") == 0) {
				HighlightMessage("City Line is a reserved column, and has no Alias.");
				return;
			}
			// Entering alias mode shows the editor, swaps the help labels, and detaches the
			// applet's listeners from the lists and main buttons while disabling those buttons.
			m_bChangeFieldAlias = true;
			m_buttonSave.setVisible(true);
			m_buttonCancelAlias.setVisible(true);
			m_textAlias.setVisible(true);
			m_labelHelpAdd.setVisible(false);
			m_labelHelpOk.setVisible(false);
			m_labelMessage.setVisible(false);
			m_labelAliasHelp.setVisible(true);
			m_labelAliasMessage.setVisible(true);
			m_listIn.removeActionListener(this);
			m_listIn.removeMouseListener( this);
			m_listIn.removeKeyListener( this);
			m_listIn.removeFocusListener( this);
			m_listOut.removeMouseListener( this);
			m_listOut.removeActionListener(this);
			m_listOut.removeKeyListener( this);
			m_listOut.removeFocusListener( this);
			m_buttonIn.removeActionListener(this);
			m_buttonOut.removeActionListener(this);
			m_buttonMoveUp.removeActionListener(this);
			m_buttonMoveDown.removeActionListener(this);
			m_buttonClearAll.removeActionListener(this);
			m_buttonOk.removeActionListener(this);
			m_buttonCancel.removeActionListener(this);
			m_buttonAlias.removeActionListener(this);
			m_buttonReset.removeActionListener(this);
			m_buttonIn.setEnabled(false);
			m_buttonOut.setEnabled(false);
			m_buttonMoveUp.setEnabled(false);
			m_buttonMoveDown.setEnabled(false);
			m_buttonClearAll.setEnabled(false);
			m_buttonOk.setEnabled(false);
			m_buttonAlias.setEnabled(false);
			m_buttonReset.setEnabled(false);
			m_buttonCancel.setEnabled(false);
	
			if ((i = cs.indexOf("(")) > -1) 
				m_textAlias.setText(cs.substring(j+1, i));
			else
				m_textAlias.setText(cs.substring(j+1));
			m_textAlias.selectAll();
			m_textAlias.requestFocus();
			m_labelAliasHelp.setText("This function updates the Alias column in the Field List.");
			m_labelAliasMessage.setText("Change the Alias Value and click Save, or click Cancel.");
			this.repaint();
		}
		if (csAction.compareTo("Ok") == 0)       SaveChanges();
		if (csAction.compareTo("Cancel") == 0 || csAction.compareTo("Ok") == 0)     {
			 	dllcall(3, "");
		}
		if (csAction.compareTo("Copy To Users") == 0) {
			if (m_listOut.getItemCount() > 0) {
				SaveChanges();
				CallCopyToUsers();
			}
			else HighlightMessage("Saved Column list should have at least one Clipboard Column");
		}
	}
	private void SaveChanges() {
		int i = 0;
		String csValues = "", csItem = "";
		m_csSavedFields = "";
	
		int     j = 0, jj = 0;

		csValues = "";
	
		String csLogin = (m_csLogin.equalsIgnoreCase("sa") || m_csLogin.equalsIgnoreCase("millora") || isAdmin()) ? "millennium_admin" : m_csLogin;
		
		// For an insert, i starts at 1 because user_name is already the first column and value.
		// For an update, i starts at 0 so the first "copy_colN = ..." gets no leading comma.
		if (m_bInsert) {
			m_csSavedFields = "insert into user_settings(user_name";
			csValues = "'" + csLogin.replace("'", "''") + "'";
			i = 1;
		}
		else
			m_csSavedFields = "update user_settings set ";

		for (j = 0; j < m_listOut.getItemCount(); j++) {
			csItem       = m_listOutFields.getItem(j);
			jj           = 0;

			// Codes are padded to 11 characters, the width LoadAvailableList and
			// CreateDuplicateFields expect in the saved row.
			while (csItem.length() < 11) {
				csItem = csItem + " ";
				jj++;
			}
			if (i > 0) m_csSavedFields = m_csSavedFields + ", ";

			m_csSavedFields = m_csSavedFields + "copy_col" + Integer.toString(j+1);

			if (m_bInsert) {
				if (i++ > 0) csValues = csValues + ", ";
				csValues = csValues + " '" + csItem + "' ";
			}
			else {
				if (i++ > 1) csValues = csValues + ", ";
				m_csSavedFields = m_csSavedFields + " = " + "'" + csItem + "' ";
			}
		}
		// If the list shrank since the last load or save, the leftover slots are cleared. With 5
		// saved and 3 now, copy_col4 and copy_col5 are set to null.
		if (!m_bInsert && m_listOut.getItemCount() < m_nSavedColumnsCount) {
			for (j = m_listOut.getItemCount(); j < m_nSavedColumnsCount; j++) {
				if (j > 0) m_csSavedFields = m_csSavedFields + ", ";
				m_csSavedFields = m_csSavedFields + "copy_col" + Integer.toString(j+1);
				m_csSavedFields = m_csSavedFields + " = " + "null";
			}
		}

		// copy_match is written only when at least one column is chosen: '0' for Utilization, '1'
		// for Type.
		if (m_listOut.getItemCount() > 0) {
			if (m_bInsert) {
				m_csSavedFields = m_csSavedFields + ", copy_match";
				if (m_radioMailCode.getState())
					csValues = csValues + ", " + "'0'";
				else
					csValues = csValues + ", " + "'1'";
			}
			else {
				m_csSavedFields = m_csSavedFields + ", copy_match = ";
				if (m_radioMailCode.getState())
					m_csSavedFields = m_csSavedFields + "'0'";
				else
					m_csSavedFields = m_csSavedFields + "'1'";
			}
		}

		if (m_bInsert)
			m_csSavedFields = m_csSavedFields + ") values (" + csValues + ")";
		else
			m_csSavedFields = m_csSavedFields + " where upper(user_name) = upper('" + csLogin.replace("'", "''") + "')";

		// The statement is run through function 0, and the same text is then sent to function 2,
		// the settings update script. Afterwards every save is an update and the saved count
		// matches the list.
		dllcall(0,             m_csSavedFields);
		dllcall(2, m_csSavedFields);
		m_bInsert = false;
		m_nSavedColumnsCount = m_listOut.getItemCount();
	}
	public String ReplaceBlanks(String cs, boolean bQuotes) {
	  	int i = cs.length(), j = 0;
	  	char c = ' ';
	  	String csNew = "";
	
	  	// Rewrites characters for the URL query string: space becomes '~', '&' becomes '|', '#'
	  	// becomes '^', and with bQuotes a single quote is doubled. For example, "a b&c" becomes
	  	// "a~b|c".
	  	while (j < i) {
	  	  	if (cs.charAt(j) == ' ') {
		  	  	csNew = csNew + "~";
		  	}
	  	  	else if (cs.charAt(j) == '&') {
		  	  	csNew = csNew + "|";
		  	}
	  	  	else if (cs.charAt(j) == '#') {
		  	  	csNew = csNew + "^";
		  	}
	  	  	else if (bQuotes && cs.charAt(j) == '\'') {
		  	  	csNew = csNew + "''";
		  	  	
		  	}
	  	  	else {
		  	  	c = cs.charAt(j);
		  	  	csNew = csNew + c;
		  	}
		j++;
	  	}
	  	return csNew;
	}
	public String dllcall(int nfunction, String param_list)
	{
		URL         targeturl = null;
		URLConnection uc = null;
		String      paramlist = new String(getCodeBase().toString()), urlstring = "", cs = "",
		            results = "";

		int         i          = 0;
		String      strLine = "";
	
	    // Functions 0 and 1 run a statement, 2 posts user settings, and 3 leaves the page. Any
	    // other number leaves urlstring empty, so URL construction fails and "error" is returned.
	    param_list = ReplaceBlanks(param_list, false);
		if      (nfunction == 0 || nfunction == 1)
			urlstring = paramlist + "../../scripts/mill/millsys.dll?CallExecuteStatementTab?User=" + m_csLogin + '&' + "Mode=0" +
					'&' + "ParamString" + "=" + param_list;
		else if (nfunction == 2)
			urlstring = paramlist + "../../scripts/mill/millsys.dll?UpdateUserSettings?User=" + m_csLogin + '&' + "Mode=0" +
					'&' + "List1" + "=" + param_list;
		else if (nfunction == 3) {
			urlstring = paramlist + "../../" + m_csURL;
		}

		// In Windows mode, function 3 only posts "CC|" plus the login to the status bar and does
		// no network call.
		if (m_bWindows && nfunction == 3) {
			getAppletContext().showStatus("CC|" + m_csLogin);
			return "";
		}

		cs = urlstring;
	
		try {
	    	targeturl = new URL(urlstring);
		} catch (MalformedURLException m) {
			    show_message("URL Error: " + cs + m);
				System.out.println("Error -- URL: " + cs + m);
				return "error";
			}

		try {
	    	    uc = targeturl.openConnection();
			} catch (IOException e) { show_message("Connection Error: " + cs + e);
                                  System.out.println("Error -- openconnection: " + cs + e);
                                  return "error";
                            }
	
			uc.setUseCaches(false);
	
			if (nfunction == 3) {
				// Function 3 opens the restore URL in the window named by m_csTarget and returns
				// "" without reading a reply.
				getAppletContext().showDocument(targeturl, m_csTarget);
				return "";
			}

			DataInputStream dis = null;

			try {
				dis = new DataInputStream( uc.getInputStream());
			} catch (IOException e) {  show_message("Stream Error: " + cs + e);
			                           System.out.println("Error -- datainputstream: " + cs + e);
			                           return "error";
			    					}
			i = 0;

		try {
		    do {
               try { strLine = dis.readLine();
               } catch (IOException e) {  show_message("readline Error: " + cs + e);
                                          System.out.println("Error -- readline: " + cs + e);
                                          dis.close();
                                          return "error";
                                         }
		       if (strLine != null) {
                   // The first five characters are kept so that a reply line beginning "Error", or
                   // any line beginning '*', ends the call with "error".
                   if (strLine.length() > 4) 
					   paramlist = strLine.substring(0,5);
				   else 
					   paramlist = "";
                   if ((strLine.charAt(0) == '*' && nfunction != 19 && nfunction != 17 && nfunction != 23) ||
						  (paramlist.length() > 4 && paramlist.compareTo("Error") == 0)) {
							if (nfunction == 10 && param_list.indexOf("drop table") > -1) {                                            
								;
							}
							else {
							     show_message(strLine);
							     System.out.println("Error running: " + nfunction + "==" + urlstring);
							     System.out.println("Error -- ODBC error: " + cs + strLine);
							     dis.close();
							     return "error";
	                        }
	                  }
                  // Only functions 0 and 1 keep the line text; every line, for any function, adds
                  // a CRLF. An empty line makes charAt(0) throw, and the outer catch logs it and
                  // returns what was read so far.
                  switch (nfunction) {
	                    case 0:
	                    case 1:                     results = results + strLine;
                                                    break;
				  }
				  results.trim();
				  results = results + "\r\n";

				  i++;
				}
               } while (strLine != null);
               dis.close();
		} catch (Exception e) {
			System.out.println("dllcall do while exception: " + e);
		}
			return results;
	}
}
