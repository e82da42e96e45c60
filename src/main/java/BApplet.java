import java.applet.Applet;
import java.awt.Component;

/**
 * Base of the applets. With a null layout, addObject is what places a component.
 */
public class BApplet extends Applet {
	private static final long serialVersionUID = 4402875528120356374L;

	// Hidden until its bounds are set, so it first appears at its final position.
	public void addObject(Component c, int x, int y, int width, int height) {
		c.setVisible(false);
		add(c);
		c.setBounds(x, y, width, height);
		c.setVisible(true);
	}
}
