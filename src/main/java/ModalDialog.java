/*
 * Shows one centred message with a Close button in a modal Dialog. Close does not hide the dialog:
 * it only clears m_bActive, which the owner reads to know the message was dismissed, and m_bDirty
 * is simply held for the owner.
 */
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ModalDialog extends Dialog implements ActionListener {
	private static final long serialVersionUID = 1L;
	private Label     m_labelMessage = new Label("", Label.CENTER);
	private Button    m_buttonClose  = new Button("Close");
	/**
	 * Both start false; the dialog itself only ever clears m_bActive.
	 */
	private boolean   m_bActive      = false, m_bDirty = false;

	public ModalDialog(Frame frame) {
		// true makes the dialog modal, blocking input to the owner frame while it is shown.
		super(frame, true);
		setLayout(null);
		add(m_labelMessage);
		m_labelMessage.setBounds(10, 50, 350, 20);
		add(m_buttonClose);
		m_buttonClose.setBounds(135, 130, 100, 20);
		m_buttonClose.addActionListener(this);
	}
	public void setlabel(String cs) {
		m_labelMessage.setText(cs);
	}
	public boolean getMyActiveFlag() {
		return m_bActive;
	}
	public void setMyActiveFlag(boolean bFlag) {
		m_bActive = bFlag;
	}
	public boolean getDirty() {
		return m_bDirty;
	}
	public void setDirty(boolean bFlag) {
		m_bDirty = bFlag;
	}
	// The Close button ends the message; ClipboardColumns' run() waits for that.
	public void actionPerformed(ActionEvent evt) {
		m_bActive = false;
	}
}
