// Stand-in for the web browser with a Java plug-in that hosted the applet, which is not here.
// It does the browser's part only: a window, the page's parameters, the code base and document
// base, the status line (printed) and showDocument (printed, then the page is left).
// Start: java AppletHost AppletClass http://host:port/codebase/ name=value ...
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

@SuppressWarnings("removal")
public class AppletHost extends Frame implements AppletStub, AppletContext {
	private static final long serialVersionUID = 1L;
	Applet applet;
	// Code base, and document base: the page lies in the code base
	URL base;
	Hashtable<String, String> params = new Hashtable<String, String>();
	// The status line, and the page left for as "url target"
	String status = "";
	String left;

	AppletHost(Applet applet, URL base, String args[]) {
		super(applet.getClass().getName());
		this.applet = applet;
		this.base = base;
		// Later name=value arguments win
		for (String arg : args)
			params.put(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
		applet.setStub(this);
		add(applet);
		addNotify();
		// The page gives the applet 500x240
		Insets in = getInsets();
		setSize(500 + in.left + in.right, 240 + in.top + in.bottom);
	}

	// The page opens
	void open() {
		applet.init();
		applet.start();
		setVisible(true);
	}

	// The page is left
	synchronized void leave() {
		if (!isDisplayable())
			return;
		applet.stop();
		applet.destroy();
		dispose();
		notifyAll();
	}

	public boolean handleEvent(Event e) {
		if (e.id == Event.WINDOW_DESTROY) {
			leave();
			return true;
		}
		return super.handleEvent(e);
	}

	public static void main(String args[]) throws Exception {
		Applet applet = (Applet)Class.forName(args[0]).getDeclaredConstructor().newInstance();
		AppletHost host = new AppletHost(applet, new URL(args[1]), Arrays.copyOfRange(args, 2, args.length));
		host.open();
		synchronized (host) {
			while (host.isDisplayable())
				host.wait();
		}
		System.exit(0);
	}

	// AppletStub
	public boolean isActive() {
		return isDisplayable();
	}
	public URL getDocumentBase() {
		return base;
	}
	public URL getCodeBase() {
		return base;
	}
	public String getParameter(String name) {
		return params.get(name);
	}
	public AppletContext getAppletContext() {
		return this;
	}
	public void appletResize(int width, int height) {
	}

	// AppletContext
	public void showStatus(String message) {
		status = message;
		System.out.println("Status: " + message);
	}
	public void showDocument(URL url) {
		showDocument(url, "_self");
	}
	public void showDocument(URL url, String target) {
		left = url + " " + target;
		System.out.println("showDocument: " + left);
		leave();
	}
	public AudioClip getAudioClip(URL url) {
		return null;
	}
	public Image getImage(URL url) {
		return null;
	}
	public Applet getApplet(String name) {
		return null;
	}
	public Enumeration<Applet> getApplets() {
		return null;
	}
	public void setStream(String key, InputStream stream) {
	}
	public InputStream getStream(String key) {
		return null;
	}
	public Iterator<String> getStreamKeys() {
		return null;
	}
}
