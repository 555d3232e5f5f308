package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The start path: logos, the opening scene, the title and the main menu. */
public class TitleScreenTest {
	@Test
	public void bootReachesTheTitleAndContinueWaitsForASave() throws Exception {
		MidletDriver.bootToMainMenu();
		// Without a save, 继续游戏 stays in the menu.
		MidletDriver.press(Canvas.KEY_NUM8);
		MidletDriver.press(Canvas.KEY_NUM5);
		assertEquals(4, MidletDriver.sceneState());
		assertEquals(1, MidletDriver.sceneInt("menuIdx"));
	}
}
