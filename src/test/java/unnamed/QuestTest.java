/*
 * Drives one quest from acceptance to reward, with the gold in hero.stats[16] checked at both
 * ends. Accepting at the quest choice costs quest[5] and puts hero.state at 2. The hero then kills
 * target-type monsters until defeatCount reaches target[1] and leaves through map 1's upper exit
 * to map 0. There, talking at a fixed spot pays quest[4] and sets hero.state to -1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class QuestTest {
	@Test
	public void aQuestIsAcceptedCompletedAndRewarded() throws Exception {
		MidletDriver.toTheQuestChoice();
		Hero hero = MidletDriver.hero();
		int gold = hero.stats[16];
		MidletDriver.press(MidletDriver.SOFT_LEFT);
		// Two left soft presses accept the offer; the test then waits for mode2 to return to 1
		// before reading the result.
		MidletDriver.press(MidletDriver.SOFT_LEFT);
		MidletDriver.awaitLevel("mode2", 1);
		assertEquals(2, hero.state);
		short[] quest = (short[]) MidletDriver.levelField("questData");
		assertEquals(gold - quest[5], hero.stats[16]);

		MidletDriver.outToTheQuestField();
		short[] target = (short[]) MidletDriver.levelField("questTarget");
		for (Monster monster : (Monster[]) MidletDriver.levelField("monsters"))
			if (monster.props[0] == 7 + target[0] && MidletDriver.levelInt("defeatCount") < target[1])
				MidletDriver.kill(monster);
		assertEquals(target[1], MidletDriver.levelInt("defeatCount"));

		// Back through map 1's upper exit: the quest is complete, and the hero goes home.
		MidletDriver.awaitFree();
		MidletDriver.bump(4, 1, 0, 2);
		// Leaving takes two left soft presses, with action 6 reached between them, before mapId
		// turns to 0.
		MidletDriver.press(MidletDriver.SOFT_LEFT);
		MidletDriver.awaitLevel("action", 6);
		MidletDriver.press(MidletDriver.SOFT_LEFT);
		MidletDriver.awaitLevel("mapId", 0);
		MidletDriver.awaitLevel("mode2", 1);

		gold = hero.stats[16];
		// Gold is read again here so that only the reward counts; the hero is placed at (8, 21)
		// facing 0, where KEY_NUM5 opens the dialogue.
		MidletDriver.stand(8, 21, 0);
		MidletDriver.press(Canvas.KEY_NUM5);
		MidletDriver.confirmUntil("action", 0);
		MidletDriver.press(MidletDriver.SOFT_LEFT);
		assertEquals(-1, hero.state);
		assertEquals(gold + quest[4], hero.stats[16]);
		// The quest's pair in its chapter row is marked done.
		assertEquals(1, ((byte[][]) MidletDriver.levelField("choiceTable"))[0][2]);
	}
}
