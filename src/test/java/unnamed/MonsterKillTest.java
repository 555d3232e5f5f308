package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MonsterKillTest {
	private static final int[] TOWARD = { Canvas.KEY_NUM2, Canvas.KEY_NUM8, Canvas.KEY_NUM4, Canvas.KEY_NUM6 };

	@Test
	public void killingTheTutorialPigGivesExperienceAndADrop() throws Exception {
		MidletDriver.newGamePastTheOpeningDialog();
		Monster pig = ((Monster[]) MidletDriver.levelField("monsters"))[0];
		Hero hero = MidletDriver.hero();
		// One blow kills it, it is worth the 20 experience that a field spawn takes from its
		// itemDropTable row (a script spawn leaves it 0), and its drop row always drops.
		pig.props[4] = 1;
		pig.props[11] = 20;
		((int[][]) MidletDriver.levelField("itemDropTable"))[0][9] = 0;
		int bagSize = hero.hitTexts.size();

		long end = System.currentTimeMillis() + 60000;
		while (pig.props[4] > 0 && System.currentTimeMillis() < end) {
			int dx = pig.props[2] - hero.stats[0], dy = pig.props[3] - hero.stats[1];
			int dir = Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? 3 : 2) : (dy > 0 ? 1 : 0);
			if (Math.abs(dx) + Math.abs(dy) > 36) {
				MidletDriver.canvas.keyPressed(TOWARD[dir]);
				Thread.sleep(150);
				MidletDriver.canvas.keyReleased(TOWARD[dir]);
			} else {
				if (hero.stats[13] != dir) {
					MidletDriver.canvas.keyPressed(TOWARD[dir]);
					Thread.sleep(20);
					MidletDriver.canvas.keyReleased(TOWARD[dir]);
				}
				MidletDriver.press(Canvas.KEY_NUM5);
			}
			Thread.sleep(100);
		}
		assertEquals(0, pig.props[4]);
		// A monster of the hero's level gives its whole worth.
		assertEquals(20, hero.stats[19]);
		assertEquals(bagSize + 2, hero.hitTexts.size());
		assertTrue(Integer.parseInt((String) hero.hitTexts.elementAt(bagSize)) >= 100);
		assertTrue(((String) MidletDriver.levelField("message")).startsWith("\u83b7\u5f97"));
	}
}
