package unnamed;

import java.io.IOException;

/**
 * Loads a stage off the paint thread, for either the title screens or the game. The owner shows
 * its loading progress meanwhile.
 */
public final class StageLoader extends Thread {
	private GameScreen screen;
	private Level level;
	private int stage;

	public StageLoader(GameScreen screen, int stage) {
		this.screen = screen;
		this.stage = stage;
	}

	public StageLoader(Level level, int stage) {
		this.level = level;
		this.stage = stage;
	}

	/**
	 * GameScreen.loadStage passes its own failures on unchecked. A failed game load is printed,
	 * and the loading screen stays.
	 */
	public void run() {
		if (screen != null) {
			GameScreen.loadStage(screen, stage);
		} else {
			try {
				Level.loadStage(level, stage);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
