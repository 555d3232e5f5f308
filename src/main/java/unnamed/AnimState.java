/*
 * Animation cursor for a Sprite: state holds frame, sequence, step, tick, a wrapped flag and a
 * wrap count. setAnimation restarts only on a new sequence, so it can be called every frame.
 */
package unnamed;

public final class AnimState {
	public short[] state = new short[6];

	public final void setAnimation(int code, Sprite sprite) {
		if (state[1] == code)
			return;

		state[5] = 0;
		state[4] = 0;
		state[1] = (byte) code;
		state[2] = 0;
		state[3] = 0;
		state[0] = (short) sprite.getFrame(state[1], state[2]);
	}

	public final void advance(Sprite sprite) {
		++state[3];

		// Sequences store two entries per step, and the second is that step's length in ticks.
		if (state[3] < sprite.sequences[state[1]][(state[2] << 1) + 1])
			return;

		++state[2];

		if (state[2] > sprite.frameCounts[state[1]] - 1) {
			state[2] = 0;
			state[4] = 1;
			++state[5];
		}

		state[0] = (short) sprite.getFrame(state[1], state[2]);
		state[3] = 0;
	}
}
