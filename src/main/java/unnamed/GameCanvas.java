/*
 * Full-screen canvas that runs the game loop and key input, switching between a GameScreen scene
 * and a Level. Each paint takes the key bits gathered by keyPressed and keyReleased, hands them to
 * whichever of scene or level is active, updates and draws it, then sleeps to keep a frame near 70
 * ms and calls repaint, so the loop runs as a chain of repaints. switchScene swaps the active
 * object and releases the old one. hideNotify and showNotify clear the keys and stop or resume
 * audio, or pause the level.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas {
	public static GameMIDlet midlet;
	private static GameScreen scene;
	private static Level level;

	public static final Font font = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);

	private int tappedKeys, pressedKeys, releasedKeys;

	public GameCanvas(GameMIDlet midlet) {
		this.setFullScreenMode(true);

		// Stored statically because PurchaseScreen reads GameCanvas.midlet for its Display.
		GameCanvas.midlet = midlet;

		try {
			// Starts on a new GameScreen showing logos; any exception is dropped.
			switchScene(0);
		} catch (Exception e) {
		}
	}

	protected final void paint(Graphics g) {
		try {
			long startTime = System.currentTimeMillis();
			int keysPressed = pressedKeys;

			// Only the released bits are removed. keyPressed clears a key's release bit when it is
			// pressed again, so a key pressed anew stays held.
			pressedKeys &= ~releasedKeys;
			releasedKeys = 0;

			// Tapped bits last one frame: each press sets them and this frame clears them, so a
			// held key reports a tap only once.
			int keysTapped = tappedKeys;

			tappedKeys = 0;

			// Only one of scene or level is active at a time, and scene takes priority if both are
			// set.
			if (scene != null)
				scene.keyPressed(keysTapped, keysPressed);
			else if (level != null)
				level.keyPressed(keysTapped, keysPressed);

			if (scene != null)
				scene.update();
			else if (level != null)
				level.update();

			if (scene != null)
				scene.paint(g);
			else if (level != null)
				level.paint(g);

			// Example: a frame that took 30 ms sleeps 40 ms, and one that took over 70 ms does not
			// sleep.
			long sleepTime = 70 - (System.currentTimeMillis() - startTime);

			if (sleepTime > 0L) {
				Thread.sleep(sleepTime);
			}

			repaint();
		} catch (Exception e) {
		}
	}

	protected final void keyPressed(int keyCode) {
		int mask = keyToMask(keyCode);

		if (mask == 0) {
			return;
		} else {
			pressedKeys |= mask;
			releasedKeys &= ~mask;
			tappedKeys |= mask;
			return;
		}
	}

	protected final void keyReleased(int keyCode) {
		int mask = keyToMask(keyCode);

		if (mask == 0) {
			return;
		} else {
			// Release only flags the key; the next paint removes it from pressedKeys after reading
			// them, so a press and release inside one frame still shows as held for that frame.
			releasedKeys |= mask;
			return;
		}
	}

	protected final void pointerPressed(int x, int y) {
	}

	protected final void pointerReleased(int x, int y) {
	}

	// maps a key code to its own bit in the key masks
	private int keyToMask(int keyCode) {
		// soft keys
		if (keyCode == -6) {
			return 131072;
		}
		if (keyCode == -7) {
			return 262144;
		}
		if (keyCode == -10) {
			return 524288;
		}
		if (keyCode == -11) {
			return 1048576;
		}

		// num 0-9
		if (keyCode == KEY_NUM0) {
			return 1;
		}
		if (keyCode == KEY_NUM1) {
			return 2;
		}
		if (keyCode == KEY_NUM2) {
			return 4;
		}
		if (keyCode == KEY_NUM3) {
			return 8;
		}
		if (keyCode == KEY_NUM4) {
			return 16;
		}
		if (keyCode == KEY_NUM5) {
			return 32;
		}
		if (keyCode == KEY_NUM6) {
			return 64;
		}
		if (keyCode == KEY_NUM7) {
			return 128;
		}
		if (keyCode == KEY_NUM8) {
			return 256;
		}
		if (keyCode == KEY_NUM9) {
			return 512;
		}

		if (keyCode == KEY_POUND) {
			return 2048;
		}
		if (keyCode == KEY_STAR) {
			return 1024;
		}

		// Only codes not matched above reach the game actions, so a number key that maps to a game
		// action reports its number bit.
		if (getGameAction(keyCode) == LEFT) {
			return 4096;
		}
		if (getGameAction(keyCode) == RIGHT) {
			return 8192;
		}
		if (getGameAction(keyCode) == UP) {
			return 16384;
		}
		if (getGameAction(keyCode) == DOWN) {
			return 32768;
		}

		if (getGameAction(keyCode) == FIRE) {
			return 65536;
		} else {
			// Unknown keys give 0, which both key handlers ignore.
			return 0;
		}
	}

	private final void clearKeys() {
		tappedKeys = 0;
		pressedKeys = 0;
		releasedKeys = 0;
	}

	/**
	 * Transition 1 releases the level and opens a GameScreen loading with 4; transition 2 releases
	 * the scene and starts a level with 1. Each expects the object it releases to be set.
	 */
	public static void switchScene(int transition) {
		switch (transition) {
		case 0:
			scene = new GameScreen();

			scene.loadLogos();

			break;

		case 1:
			level.release();
			level = null;
			scene = new GameScreen();

			scene.startLoading(4);

			break;

		case 2:
			scene.release();
			scene = null;
			level = new Level();
			level.start(1);
			break;
		}
	}

	public final void hideNotify() {
		clearKeys();

		// While a scene is active only the audio stops; a level pauses instead.
		if (scene != null)
			Renderer.audio.stop();
		else if (level != null)
			level.pause();
	}

	public final void showNotify() {
		clearKeys();

		// Audio resumes only for a scene, and repaint restarts the self-repeating paint loop.
		if (scene != null && Renderer.audio != null)
			Renderer.audio.play(0, -1);

		repaint();
	}

	public static void quitGame() {
		// The MIDlet's own destroyApp is empty, so this ends the application through
		// notifyDestroyed.
		midlet.destroyApp(true);
		midlet.notifyDestroyed();
	}
}
