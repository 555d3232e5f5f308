package unnamed;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The drawing, text and random helpers that every screen shares, and the settings that live for
 * the whole run: the music switch, the music player and whether the game starts from the save.
 */
public final class Renderer {
	public static boolean soundOn = true;
	public static AudioPlayer audio;
	public static boolean continueSave;
	/**
	 * The controls guide, shown after the instructions and on the in-game help page.
	 */
	public static String controlsGuide = "\u65b9\u5411\u952e/2468\uff1a\u79fb\u52a8\n5\uff1a\u653b\u51fb/\u786e\u5b9a\n0\uff1a\u80cc\u5305  7\uff1a\u5feb\u6377\u9053\u5177\n9\uff1a\u6280\u80fd  3/#\uff1a\u7ffb\u9605\u8bf4\u660e\n\u5de6\u8f6f\u952e\uff1a\u83dc\u5355  \u53f3\u8f6f\u952e\uff1a\u8fd4\u56de";
	private static Random rand = new Random();
	private static int wrapOffset;

	/**
	 * A missing image gives null instead of an exception.
	 */
	public static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (IOException e) {
			return null;
		}
	}

	public static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int transform, int x,
			int y, int anchor) {
		g.drawRegion(img, sx, sy, w, h, transform, x, y, anchor);
	}

	public static void drawText(Graphics g, String s, int x, int y, int anchor, int rgb) {
		g.setColor(rgb);
		g.drawString(s, x, y, anchor);
	}

	/**
	 * Draws s with glyphs cut from a strip that holds the characters of charset side by side, all
	 * of one width. align places x at the left (0), centre (1) or right (2) of the text, valign
	 * places y at its top (0), middle (1) or bottom (2). Characters not in charset are skipped.
	 */
	public static void drawText(Graphics g, Image glyphs, String charset, String s, int x, int y, int align,
			int valign) {
		int w = glyphs.getWidth() / charset.length();
		int h = glyphs.getHeight();
		x -= s.length() * w * align / 2;
		y -= h * valign / 2;
		for (int i = 0; i < s.length(); ++i) {
			int index = charset.indexOf(s.charAt(i));
			if (index >= 0)
				g.drawRegion(glyphs, index * w, 0, w, h, 0, x + i * w, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * A null label is not drawn. left stands at x and right at x + dx, with y as their bottom line.
	 */
	public static void drawSoftKeys(Graphics g, String left, String right, int x, int y, int dx, int rgb) {
		if (left != null)
			drawText(g, left, x, y, Graphics.BOTTOM | Graphics.LEFT, rgb);
		if (right != null)
			drawText(g, right, x + dx, y, Graphics.BOTTOM | Graphics.LEFT, rgb);
	}

	/**
	 * Splits s into lines no wider than maxWidth pixels in font f. '\n' ends a line and is not
	 * kept. A null text gives no lines.
	 */
	public static Vector wrapText(String s, int maxWidth, Font f) {
		Vector lines = new Vector();
		if (s == null)
			return lines;
		int start = 0;
		for (int i = 0; i < s.length(); ++i) {
			if (s.charAt(i) == '\n') {
				lines.addElement(s.substring(start, i));
				start = i + 1;
			} else if (i > start && f.substringWidth(s, start, i - start + 1) > maxWidth) {
				lines.addElement(s.substring(start, i));
				start = i;
			}
		}
		if (start < s.length())
			lines.addElement(s.substring(start));
		return lines;
	}

	/**
	 * Covers the rectangle with rgb at opacity alpha out of 255.
	 */
	public static void drawFade(Graphics g, int x, int y, int w, int h, int alpha, int rgb) {
		int[] argb = new int[w * h];
		int pixel = (alpha & 0xff) << 24 | (rgb & 0xffffff);
		for (int i = 0; i < argb.length; ++i)
			argb[i] = pixel;
		g.drawRGB(argb, 0, w, x, y, w, h, true);
	}

	/**
	 * Draws one line inside the clip rectangle. A line wider than the box scrolls left one pixel
	 * per call and starts again once it has passed; resetWrap starts it again at once.
	 */
	public static void drawTextBox(Graphics g, int cx, int cy, int cw, int ch, String s, int x, int y,
			int anchor, int rgb) {
		int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
		g.setClip(cx, cy, cw, ch);
		int width = g.getFont().stringWidth(s);
		if (width <= cw) {
			drawText(g, s, x, y, anchor, rgb);
		} else {
			drawText(g, s, x - wrapOffset, y, anchor, rgb);
			if (++wrapOffset > width)
				wrapOffset = -cw;
		}
		g.setClip(clipX, clipY, clipW, clipH);
	}

	/**
	 * The notice shown under a paid pack: its price.
	 */
	public static String getText(int v) {
		return "\u8d44\u8d39" + v + "\u5143";
	}

	public static void resetWrap() {
		wrapOffset = 0;
	}

	/**
	 * Both ends are included.
	 */
	public static int random(int lo, int hi) {
		return lo + rand.nextInt(hi - lo + 1);
	}
}
