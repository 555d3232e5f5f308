package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animation sheet: frames made of parts cut from one image, each frame with a body box and an
 * attack box, and sequences of (frame, ticks) steps. The .dat layout, big-endian: u16 frame
 * count; per frame u8 part count, per part s16 sx, sy, w, h, dx, dy, then s16 body box x, y, w,
 * h and s16 attack box x, y, w, h; u16 sequence count; per sequence u8 step count, per step s16
 * frame, s16 ticks. Boxes and part offsets are relative to the point the frame is drawn at.
 */
public final class Sprite {
	public short[][] sequences;
	public int[] frameCounts;
	private Image image;
	private short[][] parts;
	private short[][] bodyRects;
	private short[][] hitRects;

	public final void load(Image img, DataInputStream in) throws IOException {
		image = img;
		int n = in.readUnsignedShort();
		parts = new short[n][];
		bodyRects = new short[n][4];
		hitRects = new short[n][4];
		for (int i = 0; i < n; ++i) {
			parts[i] = new short[in.readUnsignedByte() * 6];
			for (int j = 0; j < parts[i].length; ++j)
				parts[i][j] = in.readShort();
			for (int j = 0; j < 4; ++j)
				bodyRects[i][j] = in.readShort();
			for (int j = 0; j < 4; ++j)
				hitRects[i][j] = in.readShort();
		}
		n = in.readUnsignedShort();
		sequences = new short[n][];
		frameCounts = new int[n];
		for (int i = 0; i < n; ++i) {
			frameCounts[i] = in.readUnsignedByte();
			sequences[i] = new short[frameCounts[i] << 1];
			for (int j = 0; j < sequences[i].length; ++j)
				sequences[i][j] = in.readShort();
		}
		in.close();
	}

	/**
	 * A mirrored frame is reflected about x, the way callers mirror the boxes themselves.
	 */
	public final void draw(Graphics g, int x, int y, boolean flipX, boolean flipY, int frame) {
		short[] p = parts[frame];
		int transform = flipX ? (flipY ? javax.microedition.lcdui.game.Sprite.TRANS_ROT180
				: javax.microedition.lcdui.game.Sprite.TRANS_MIRROR)
				: (flipY ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180 : 0);
		for (int i = 0; i < p.length; i += 6) {
			int px = flipX ? x - p[i + 4] - p[i + 2] : x + p[i + 4];
			int py = flipY ? y - p[i + 5] - p[i + 3] : y + p[i + 5];
			Renderer.drawRegion(g, image, p[i], p[i + 1], p[i + 2], p[i + 3], transform, px, py,
					Graphics.TOP | Graphics.LEFT);
		}
	}

	public final int getFrame(int seq, int step) {
		return sequences[seq][step << 1];
	}

	/**
	 * Returns a new array each time, since callers mirror the box in place.
	 */
	public final int[] getBodyRect(int frame) {
		return copy(bodyRects[frame]);
	}

	/**
	 * A width of 0 means the frame hits nothing.
	 */
	public final int[] getHitRect(int frame) {
		return copy(hitRects[frame]);
	}

	private static int[] copy(short[] rect) {
		return new int[] { rect[0], rect[1], rect[2], rect[3] };
	}
}
