package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the music track /res/bgm<track>.mid. Nothing plays while Renderer.soundOn is false, and a
 * missing file or sound device leaves the game silent.
 */
public final class AudioPlayer {
	public int currentId = -1;
	private Player player;

	public final void play(int track, int loops) {
		if (!Renderer.soundOn || (track == currentId && player != null))
			return;
		stop();
		currentId = track;
		try {
			InputStream in = getClass().getResourceAsStream("/res/bgm" + track + ".mid");
			if (in == null)
				return;
			player = Manager.createPlayer(in, "audio/midi");
			player.setLoopCount(loops);
			player.start();
		} catch (Throwable t) {
			stop();
		}
	}

	public final void stop() {
		if (player != null) {
			try {
				player.close();
			} catch (Throwable t) {
			}
			player = null;
		}
	}
}
