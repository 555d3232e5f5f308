/*
 * MIDlet entry point: the GameCanvas is built during field initialisation, before the constructor
 * body runs, and startApp makes it current; the pause and destroy hooks are empty.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {
	private GameCanvas canvas = new GameCanvas(this);

	public GameMIDlet() {
		String version;

		if ((version = getAppProperty("MIDlet-Version")) != null) {
			new StringBuffer().append("Ver ").append(version).toString();
		}
	}

	public void startApp() {
		Display.getDisplay(this).setCurrent(canvas);
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}
}
