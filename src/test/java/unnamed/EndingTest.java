/*
 * Starts a new game past the opening dialog, calls Level.start(34) directly, and waits up to 20
 * seconds for mode2 to reach 34. It then expects the level to come back to mode 1 on map 0 with
 * its saved flag set.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EndingTest {
	@Test
	public void theEndingSceneRunsAndReturnsToTheVillage() throws Exception {
		MidletDriver.newGamePastTheOpeningDialog();
		// Handing in the last quest starts stage 34, the ending.
		MidletDriver.level().start(34);
		long end = System.currentTimeMillis() + 20000;
		while (MidletDriver.levelInt("mode2") != 34 && System.currentTimeMillis() < end)
			Thread.sleep(50);
		assertEquals(34, MidletDriver.levelInt("mode2"));
		// The minute for the scene counts from when mode2 first reads 34.
		end = System.currentTimeMillis() + 60000;
		while (MidletDriver.levelInt("mode2") != 1 && System.currentTimeMillis() < end)
			Thread.sleep(100);
		assertEquals(1, MidletDriver.levelInt("mode2"));
		assertEquals(0, MidletDriver.levelInt("mapId"));
		assertTrue("the ending saves the game", (Boolean) MidletDriver.levelField("saved"));
	}
}
