package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MonsterKillTest {
	@Test
	public void killingTheTutorialPigGivesExperienceAndADrop() throws Exception {
		MidletDriver.newGamePastTheOpeningDialog();
		Monster pig = ((Monster[]) MidletDriver.levelField("monsters"))[0];
		Hero hero = MidletDriver.hero();
		// It is worth the 20 experience that a field spawn takes from its monsterTypeTable row (a
		// script spawn leaves it 0), and its drop row always drops. kill brings it down in one blow.
		pig.props[11] = 20;
		((int[][]) MidletDriver.levelField("monsterTypeTable"))[0][9] = 0;
		int bagSize = hero.hitTexts.size();

		MidletDriver.kill(pig);
		assertEquals(0, pig.props[4]);
		// A monster of the hero's level gives its whole worth.
		assertEquals(20, hero.stats[19]);
		assertEquals(bagSize + 2, hero.hitTexts.size());
		assertTrue(Integer.parseInt((String) hero.hitTexts.elementAt(bagSize)) >= 100);
		assertTrue(((String) MidletDriver.levelField("message")).startsWith("\u83b7\u5f97"));
	}
}
