package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ContinueGameTest {
	@Test
	public void aSavedGameComesBackInTheVillageWithItsGoldBagAndGear() throws Exception {
		MidletDriver.bootToMainMenu();
		MidletDriver.press(Canvas.KEY_NUM5);
		MidletDriver.awaitField();
		Hero hero = MidletDriver.hero();
		hero.stats[16] = 345;
		hero.hitTexts.setElementAt("1002", 1);
		Vector<?> bag = new Vector<Object>(hero.hitTexts);
		Vector<?> gear = new Vector<Object>(hero.floatQueue);
		Method save = Level.class.getDeclaredMethod("saveGame");
		save.setAccessible(true);
		save.invoke(MidletDriver.level());

		// Through the tutorial's opening dialog. A key held while the phone hides the game pauses
		// it, and once let go after the game is back and resumed, the hero stands still.
		MidletDriver.awaitFree();
		MidletDriver.canvas.keyPressed(Canvas.KEY_NUM6);
		MidletDriver.canvas.hideNotify();
		assertEquals(26, MidletDriver.levelInt("mode2"));
		MidletDriver.canvas.showNotify();
		MidletDriver.canvas.keyReleased(Canvas.KEY_NUM6);
		int x = hero.stats[0];
		MidletDriver.press(-7);
		Thread.sleep(500);
		assertEquals(x, hero.stats[0]);

		// To the pause menu, and 返回主菜单.
		MidletDriver.awaitFree();
		MidletDriver.press(-7);
		assertEquals(26, MidletDriver.levelInt("mode2"));
		for (int i = 0; i < 3; ++i)
			MidletDriver.press(Canvas.KEY_NUM8);
		MidletDriver.press(Canvas.KEY_NUM5);
		MidletDriver.awaitSceneState(4);
		// 继续游戏 is open now that record 2 holds a save.
		MidletDriver.press(Canvas.KEY_NUM8);
		MidletDriver.press(Canvas.KEY_NUM5);
		MidletDriver.awaitField();

		hero = MidletDriver.hero();
		assertEquals(0, MidletDriver.levelInt("mapId"));
		assertFalse(hero.inTutorial);
		assertEquals(345, hero.stats[16]);
		assertEquals(bag, hero.hitTexts);
		assertEquals(gear, hero.floatQueue);
		// By the wardrobe: tile (21, 19) of the village, centred on the hero's body.
		assertEquals(24 * 21 + hero.bodyBox[2] / 2, hero.stats[0]);
		assertEquals(24 * 19 + hero.bodyBox[3] / 2, hero.stats[1]);
	}
}
