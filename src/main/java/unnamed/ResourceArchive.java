package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * A resource that packs several entries: u16 entry count, a u32 byte length per entry, then the
 * entries one after another. An image entry holds u8 n and n times (u32 length, PNG bytes), one
 * per colour variant; a sprite entry holds a Sprite .dat; a string entry u16 n and n UTF
 * strings; a table entry u16 rows and per row u8 n and n s32 values.
 */
public final class ResourceArchive {
	private byte[] data;
	private int[] offsets;

	public static ResourceArchive open(String path) throws IOException {
		InputStream in = ResourceArchive.class.getResourceAsStream(path);
		if (in == null)
			throw new IOException(path);
		DataInputStream dis = new DataInputStream(in);
		ResourceArchive archive = new ResourceArchive();
		int n = dis.readUnsignedShort();
		archive.offsets = new int[n + 1];
		for (int i = 0; i < n; ++i)
			archive.offsets[i + 1] = archive.offsets[i] + dis.readInt();
		archive.data = new byte[archive.offsets[n]];
		dis.readFully(archive.data);
		dis.close();
		return archive;
	}

	private DataInputStream entry(int i) {
		return new DataInputStream(new ByteArrayInputStream(data, offsets[i], offsets[i + 1] - offsets[i]));
	}

	/**
	 * Variant -1 is the image as stored, the same as variant 0.
	 */
	public final Image getImage(int entry, int variant) throws IOException {
		DataInputStream in = entry(entry);
		int count = in.readUnsignedByte();
		int pos = offsets[entry] + 1;
		for (int i = 0; i < count; ++i) {
			int len = in.readInt();
			pos += 4;
			if (i == (variant < 0 ? 0 : variant))
				return Image.createImage(data, pos, len);
			in.skip(len);
			pos += len;
		}
		throw new IOException("variant " + variant);
	}

	public final void loadSprite(Image img, Sprite sprite, int entry) throws IOException {
		sprite.load(img, entry(entry));
	}

	public final String[] readStrings(int entry) throws IOException {
		DataInputStream in = entry(entry);
		String[] strings = new String[in.readUnsignedShort()];
		for (int i = 0; i < strings.length; ++i)
			strings[i] = in.readUTF();
		return strings;
	}

	public final int[][] readTable(int entry) throws IOException {
		DataInputStream in = entry(entry);
		int[][] table = new int[in.readUnsignedShort()][];
		for (int i = 0; i < table.length; ++i) {
			table[i] = new int[in.readUnsignedByte()];
			for (int j = 0; j < table[i].length; ++j)
				table[i][j] = in.readInt();
		}
		return table;
	}

	public final void close() {
		data = null;
		offsets = null;
	}
}
