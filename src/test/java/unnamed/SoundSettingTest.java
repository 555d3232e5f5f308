/*
 * Turns sound off through the settings scene and checks that the switch is stored as a single byte
 * in record 1 of the MH_D_1_0_0 record store. It then loads stage 4 again to show the byte is read
 * back into Renderer.soundOn.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SoundSettingTest {
	@Test
	public void theSoundSwitchIsStoredInRecordOneAndReadOnTheNextStart() throws Exception {
		MidletDriver.bootToMainMenu();
		// Two presses down move to the third menu entry, which opens scene state 5.
		MidletDriver.press(Canvas.KEY_NUM8);
		MidletDriver.press(Canvas.KEY_NUM8);
		MidletDriver.press(Canvas.KEY_NUM5);
		MidletDriver.awaitSceneState(5);
		// KEY_NUM6 switches sound from on to off; KEY_NUM5 then returns to the menu at state 4.
		MidletDriver.press(Canvas.KEY_NUM6);
		assertFalse(Renderer.soundOn);
		MidletDriver.press(Canvas.KEY_NUM5);
		MidletDriver.awaitSceneState(4);

		RecordStore store = RecordStore.openRecordStore("MH_D_1_0_0", false);
		assertArrayEquals(new byte[] { 0 }, store.getRecord(1));
		assertEquals(1, store.getNumRecords());
		store.closeRecordStore();

		// The next start loads its stage the same way and reads the switch back.
		Renderer.soundOn = true;
		GameScreen.loadStage(new GameScreen(), 4);
		assertFalse(Renderer.soundOn);
	}
}
