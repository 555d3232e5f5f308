package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * One map file. The layout, big-endian: u16 cols, rows, tile width and tile height in pixels; u8
 * image count and that many UTF tileset names (files under /res/); u8 layer count, and per layer
 * u8 tileset index, a boolean that hides the layer, then rows * cols s16 cells row by row. Layer 0
 * holds the collision codes. In a drawn layer a cell is the tile number plus one in its low 14
 * bits (0 is empty) and the flip in bits 0x4000 and 0x8000.
 */
public final class MapLoader {
	public int rows, cols;
	public int tileWidth, tileHeight;
	public boolean[] hiddenLayers;
	public short[][][] mapLayers;
	public String[] imageNames;
	private int[] layerTilesets;

	public final void load(String path) throws IOException {
		InputStream in = MapLoader.class.getResourceAsStream(path);
		if (in == null)
			throw new IOException(path);
		DataInputStream dis = new DataInputStream(in);
		cols = dis.readUnsignedShort();
		rows = dis.readUnsignedShort();
		tileWidth = dis.readUnsignedShort();
		tileHeight = dis.readUnsignedShort();

		imageNames = new String[dis.readUnsignedByte()];
		for (int i = 0; i < imageNames.length; ++i)
			imageNames[i] = dis.readUTF();

		int n = dis.readUnsignedByte();
		layerTilesets = new int[n];
		hiddenLayers = new boolean[n];
		mapLayers = new short[n][rows][cols];
		for (int i = 0; i < n; ++i) {
			layerTilesets[i] = dis.readUnsignedByte();
			hiddenLayers[i] = dis.readBoolean();
			for (int row = 0; row < rows; ++row)
				for (int col = 0; col < cols; ++col)
					mapLayers[i][row][col] = dis.readShort();
		}
		dis.close();
	}

	/**
	 * Per layer, the index into imageNames of its tileset.
	 */
	public final int[] getLayerTilesets() {
		return layerTilesets;
	}
}
