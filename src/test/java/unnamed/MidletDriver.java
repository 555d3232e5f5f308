package unnamed;

import static org.junit.Assert.assertEquals;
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
	static final int SOFT_LEFT = -6;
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
		return (Level) field(GameCanvas.class, "level").get(null);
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

	/**
	 * Plays the tutorial to the village, where the chief rewards the first visit and the quest
	 * giver (NPC 1) opens the board: the game waits in the choice of the first chapter's quests.
	 */
	static void toTheQuestChoice() throws Exception {
		newGamePastTheOpeningDialog();
		kill(((Monster[]) levelField("monsters"))[0]);
		// The tutorial's end brings the hero to the village.
		awaitLevel("mapId", 0);
		long end = System.currentTimeMillis() + 30000;
		while (hero().inTutorial && System.currentTimeMillis() < end)
			press(Canvas.KEY_NUM5);
		stand(16, 5, 0);
		press(Canvas.KEY_NUM5);
		confirmUntil("action", 0);
		press(SOFT_LEFT);
		assertEquals(1, hero().state);
		stand(8, 21, 0);
		press(Canvas.KEY_NUM5);
		confirmUntil("mode2", 8);
		press(Canvas.KEY_NUM5);
		awaitLevel("mode2", 13);
	}

	/** Goes out through the village's bottom exit to map 1, the first quest's field. */
	static void outToTheQuestField() throws Exception {
		awaitFree();
		bump(14, 22, 1, 1);
		press(SOFT_LEFT);
		awaitLevel("mapId", 1);
		awaitLevel("mode2", 1);
	}

	/** Waits for open messages, notices and dialogs to close, confirming dialog pages. */
	static void awaitFree() throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (((Boolean) levelField("dialogOpen") || levelInt("messageType") != -1 || (Boolean) levelField("hasMessage")
				|| (Boolean) levelField("fieldReady")) && System.currentTimeMillis() < end)
			if ((Boolean) levelField("dialogOpen"))
				press(Canvas.KEY_NUM5);
			else
				Thread.sleep(50);
		assertTrue("a message stays open", levelInt("messageType") == -1 && !(Boolean) levelField("hasMessage"));
	}

	/** Puts the hero at the centre of a tile and turns it: 0 up, 1 down, 2 left, 3 right. */
	static void stand(int tx, int ty, int dir) throws Exception {
		Hero hero = hero();
		hero.stats[0] = tx * 24 + 12;
		hero.stats[1] = ty * 24 + 12;
		int key = new int[] { Canvas.KEY_NUM2, Canvas.KEY_NUM8, Canvas.KEY_NUM4, Canvas.KEY_NUM6 }[dir];
		// A tap shorter than a frame turns the hero without a step.
		canvas.keyPressed(key);
		Thread.sleep(20);
		canvas.keyReleased(key);
		Thread.sleep(200);
	}

	/** Walks into the exit beside the tile until the game asks about it (action = prompt). */
	static void bump(int tx, int ty, int dir, int prompt) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (levelInt("action") == -1 && System.currentTimeMillis() < end)
			stand(tx, ty, dir);
		assertEquals(prompt, levelInt("action"));
	}

	/** Strikes the monster from below until it dies, one blow being enough. */
	static void kill(Monster monster) throws Exception {
		monster.props[4] = 1;
		long end = System.currentTimeMillis() + 30000;
		while (monster.props[4] > 0 && System.currentTimeMillis() < end) {
			stand(monster.props[2] / 24, monster.props[3] / 24 + 1, 0);
			press(Canvas.KEY_NUM5);
		}
		assertTrue("the monster did not die", monster.props[4] == 0);
	}

	static void awaitLevel(String name, int value) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (levelInt(name) != value && System.currentTimeMillis() < end)
			Thread.sleep(50);
		assertTrue(name + " is " + levelInt(name) + ", wanted " + value, levelInt(name) == value);
	}

	/** Confirms dialog pages until the level field reaches the value. */
	static void confirmUntil(String name, int value) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (levelInt(name) != value && System.currentTimeMillis() < end)
			press(Canvas.KEY_NUM5);
		assertTrue(name + " is " + levelInt(name) + ", wanted " + value, levelInt(name) == value);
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
