/*
 * Builds a little-endian map image that ends right after the last BSP. Pointers in the header and
 * index are stored as a file offset plus PRIMARYMAGIC or SECONDARYMAGIC, and pointers inside a BSP
 * as its own base plus the offset from the BSP's start. The layout constants chain from
 * INDEXOFFSET, and bspoffset, countat and vertexat give writers and tests the same offsets. Vertex
 * values come from coordinate, so tests can recompute them without reading the file.
 */
package tools;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/**
 * Test helper: writes a small map file that holds just the offsets the program reads (see
 * ../shared/map-layout.md): one scnr tag whose two BSPs hold 3 and 5 collision vertices.
 */
class TestMap {
	static final int[] VERTEXCOUNTS = {3, 5};
	static final int INDEXOFFSET = 2048;
	static final int INDEXSIZE = 64;
	static final int SCNR = INDEXOFFSET + INDEXSIZE;
	static final int BSPENTRIES = SCNR + 536;
	/**
	 * Two 68-byte entries give FILETABLE = 2648 + 136 = 2784, so BSPSTART is 2800.
	 */
	static final int FILETABLE = BSPENTRIES + 68 * VERTEXCOUNTS.length;
	static final int BSPSTART = FILETABLE + 16;
	static final long PRIMARYMAGIC = 0x40440000L;
	static final long SECONDARYMAGIC = 0x40000000L;

	/** A BSP: 44 header bytes, its one 68-byte collision block at +48, then 16 bytes a vertex at +116. */
	static int bspoffset(int bsp){
		// For example, bspoffset(1) = 2800 + 116 + 16*3 = 2964, and bspoffset(2) = 3160 is the
		// file end used as the buffer size.
		int offset = BSPSTART;
		for(int b = 0; b < bsp; b++)
			offset += 116 + 16 * VERTEXCOUNTS[b];
		return offset;
	}

	static int countat(int bsp){
		// The count sits at +56 of the collision block, with its vertex pointer after it at +4.
		return bspoffset(bsp) + 48 + 56;
	}

	static int vertexat(int bsp, int i){
		return bspoffset(bsp) + 116 + 16 * i;
	}

	static float coordinate(int bsp, int i, int axis){
		// Every BSP, vertex and axis gets a distinct value, e.g. coordinate(0,2,1) = 0 + 2 + 0.25
		// - 2 = 0.25.
		return bsp * 10 + i + axis * 0.25f - 2;
	}

	static File write(File file) throws IOException {
		ByteBuffer map = ByteBuffer.allocate(bspoffset(VERTEXCOUNTS.length)).order(ByteOrder.LITTLE_ENDIAN);
		put(map, 0, "deah");
		map.putInt(4, 7).putInt(8, map.capacity()).putInt(16, INDEXOFFSET).putInt(20, INDEXSIZE);
		put(map, 408, "testmap");
		map.putInt(704, 1).putInt(708, FILETABLE).putInt(712, 16);
		put(map, 2044, "toof");
		// index: one tag type, then one tag record, reversed "scnr"
		map.putInt(INDEXOFFSET, (int) (INDEXOFFSET + 32 + PRIMARYMAGIC)).putInt(INDEXOFFSET + 4, 1);
		map.putInt(INDEXOFFSET + 8, (int) (INDEXOFFSET + 44 + PRIMARYMAGIC)).putInt(INDEXOFFSET + 24, 1);
		put(map, INDEXOFFSET + 44, "rncs");
		// The record points to SCNR through SECONDARYMAGIC and stores BSPSTART - SCNR, which is
		// 688.
		map.putInt(INDEXOFFSET + 52, (int) (SCNR + SECONDARYMAGIC)).putInt(INDEXOFFSET + 56, BSPSTART - SCNR);
		put(map, FILETABLE, "levels\\test");
		map.putInt(SCNR + 528, VERTEXCOUNTS.length).putInt(SCNR + 532, (int) (BSPENTRIES + SECONDARYMAGIC));
		for(int b = 0; b < VERTEXCOUNTS.length; b++){
			// The bases are 0x81000000 and 0x81010000, so a pointer inside a BSP is its base plus
			// the offset from bspoffset(b).
			int bspmagic = 0x81000000 + b * 0x10000;
			// Each entry holds the file offset, the length (164 for BSP 0) and the base.
			map.putInt(BSPENTRIES + 68 * b, bspoffset(b)).putInt(BSPENTRIES + 68 * b + 4, bspoffset(b + 1) - bspoffset(b));
			map.putInt(BSPENTRIES + 68 * b + 8, bspmagic);
			map.putInt(bspoffset(b) + 36, 1).putInt(bspoffset(b) + 40, bspmagic + 48);
			map.putInt(countat(b), VERTEXCOUNTS[b]).putInt(countat(b) + 4, bspmagic + 116);
			for(int i = 0; i < VERTEXCOUNTS[b]; i++){
				for(int axis = 0; axis < 3; axis++)
					map.putFloat(vertexat(b, i) + 4 * axis, coordinate(b, i, axis));
				// A fixed filler word that an injection must leave as it is.
				map.putInt(vertexat(b, i) + 12, 0x0BADF00D);
			}
		}
		Files.write(file.toPath(), map.array());
		return file;
	}

	static void put(ByteBuffer map, int at, String text){
		// Moving the position here is harmless, because every other write uses an absolute index.
		map.position(at);
		map.put(text.getBytes());
	}
}
