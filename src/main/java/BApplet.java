import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;

public class BApplet extends Applet {
	private static final long serialVersionUID = 1L;

	// cs is a hex RRGGBB such as the background parameter's FFFFFF.
	public Color stringToColor(String cs) {
		return new Color(Integer.parseInt(cs, 16));
	}
	public void addObject(Component c, int x, int y, int w, int h) {
		add(c);
		c.setBounds(x, y, w, h);
	}
	public void addPosition(Component c, int x, int y, int w, int h) {
		addObject(c, x, y, w, h);
	}
}
