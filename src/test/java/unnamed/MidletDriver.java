package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet the way MicroEmulator's headless launcher does (one MIDlet per test JVM), and
 * drives it by pressing keys on its GameCanvas while the emulator runs its paint loop.
 */
final class MidletDriver {
	static GameMIDlet midlet;
	static GameCanvas canvas;

	static void boot() throws Exception {
		Headless.main(new String[] { "--device", "org/microemu/device/large/device.xml", "--appclassloader",
				"system", "unnamed.GameMIDlet" });
		midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
		canvas = (GameCanvas) field(GameMIDlet.class, "canvas").get(midlet);
	}

	static Field field(Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	static GameScreen scene() throws Exception {
		return (GameScreen) field(GameCanvas.class, "scene").get(null);
	}

	static Level level() throws Exception {
		return (Level) field(GameCanvas.class, "menu").get(null);
	}

	static int sceneState() throws Exception {
		GameScreen scene = scene();
		return scene == null ? -1 : field(GameScreen.class, "state").getInt(scene);
	}

	static int sceneInt(String name) throws Exception {
		return ((Number) field(GameScreen.class, name).get(scene())).intValue();
	}

	static Object levelField(String name) throws Exception {
		return field(Level.class, name).get(level());
	}

	static int levelInt(String name) throws Exception {
		return ((Number) levelField(name)).intValue();
	}

	static Hero hero() throws Exception {
		return (Hero) levelField("player");
	}

	/** Waits until the Level has finished loading and runs the field (mode 1). */
	static void awaitField() throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while ((level() == null || levelInt("mode2") != 1) && System.currentTimeMillis() < end)
			Thread.sleep(50);
		assertTrue("the field did not open", level() != null && levelInt("mode2") == 1);
	}

	/** Starts a new game and confirms the tutorial's opening dialog until its script is done. */
	static void newGamePastTheOpeningDialog() throws Exception {
		bootToMainMenu();
		press(Canvas.KEY_NUM5);
		awaitField();
		long end = System.currentTimeMillis() + 30000;
		while (levelField("scriptCode") != null && System.currentTimeMillis() < end)
			press(Canvas.KEY_NUM5);
		assertTrue("the opening dialog did not end", levelField("scriptCode") == null);
	}

	/** Holds the key for a few frames, so that the game loop sees it tapped once. */
	static void press(int keyCode) throws Exception {
		canvas.keyPressed(keyCode);
		Thread.sleep(160);
		canvas.keyReleased(keyCode);
		Thread.sleep(160);
	}

	static void awaitSceneState(int state) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (sceneState() != state && System.currentTimeMillis() < end)
			Thread.sleep(50);
		assertTrue("scene state " + sceneState() + ", wanted " + state, sceneState() == state);
	}

	/** Boots and presses a key on the title, which leaves the game in the main menu. */
	static void bootToMainMenu() throws Exception {
		boot();
		awaitSceneState(3);
		press(Canvas.KEY_NUM5);
		awaitSceneState(4);
	}
}
