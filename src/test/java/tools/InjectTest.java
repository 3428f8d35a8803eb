/*
 * Tests Inject end to end. Each case writes a fresh TestMap, hands Display an OBJ file through the
 * chooser, answers the dialogs that follow, and compares the whole map file with bytes built by
 * written. The expected image starts from the original bytes, overwrites vertex floats and, if
 * asked, the count, then recomputes the XOR signature, so a write anywhere else fails. Because
 * inject rewrites the map each time, a second call in the same test starts from the original
 * again.
 */
package tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Inject through Display's button, each branch checked on the bytes of the map file. */
public class InjectTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	Display display;
	File map;
	byte[] original;

	@Before
	public void open() throws Exception {
		map = folder.newFile("test.map");
		Dialogs.answer(() -> display = new Display());
	}

	@After
	public void dispose() throws Exception {
		display.dispose();
		// Every test loads a map through inject before teardown, so a reader is present to close.
		display.readWriter.close();
	}

	/** n vertex lines, vertex i being (100 + i, -i - 0.5, 2.25 i). */
	static String obj(int n){
		StringBuilder obj = new StringBuilder("# test\n");
		for(int i = 0; i < n; i++)
			obj.append("v " + (100 + i) + " " + (-i - 0.5) + " " + (2.25 * i) + "\n");
		return obj.toString();
	}

	/** Opens a new test map, selects the chunk, clicks Inject and answers with the OBJ file, then answers. */
	List<String> inject(int bsp, String obj, Object... answers) throws Exception {
		// Rewriting the map resets any earlier injection and keeps its bytes as the baseline.
		original = Files.readAllBytes(TestMap.write(map).toPath());
		File objfile = folder.newFile();
		Files.write(objfile.toPath(), obj.getBytes());
		// The OBJ file is the first answer because Inject's chooser opens before any message.
		Object[] all = new Object[answers.length + 1];
		all[0] = objfile;
		System.arraycopy(answers, 0, all, 1, answers.length);
		return Dialogs.answer(() -> {
			display.loadInMap(map);
			display.reflexiveChunk.setSelectedIndex(bsp);
			display.inject.doClick();
		}, all);
	}

	/** The original map with the first n vertices of obj(n) written, the count if given, and re-signed. */
	byte[] written(int bsp, int n, int count){
		// The clone keeps original intact for later comparisons in the same test.
		ByteBuffer expected = ByteBuffer.wrap(original.clone()).order(ByteOrder.LITTLE_ENDIAN);
		for(int i = 0; i < n; i++)
			expected.putFloat(TestMap.vertexat(bsp, i), 100 + i).putFloat(TestMap.vertexat(bsp, i) + 4, -i - 0.5f)
			.putFloat(TestMap.vertexat(bsp, i) + 8, 2.25f * i);
		// A count of 0 leaves the stored count alone; only option B passes a new one.
		if(count > 0)
			expected.putInt(TestMap.countat(bsp), count);
		int signature = 0;
		// The map is 3160 bytes, a multiple of 4, so the last getInt stays in bounds.
		for(int at = 0x800; at < expected.capacity(); at += 4)
			signature ^= expected.getInt(at);
		expected.putInt(720, signature);
		return expected.array();
	}

	byte[] mapbytes() throws Exception {
		return Files.readAllBytes(map.toPath());
	}

	@Test
	public void equalCountsWriteEveryVertexAndResignTheMap() throws Exception {
		// obj(5) into BSP 1, which holds 5 vertices: the counts match, so the count message is
		// answered OK and then "Complete" follows.
		List<String> said = inject(1, obj(5), "OK", "OK");
		assertTrue(said.get(0).contains("Amount of Verts contained in \".obj\" file = 5"));
		assertEquals("Complete", said.get(1));
		assertArrayEquals(written(1, 5, 0), mapbytes());
	}

	@Test
	public void moreInTheFileYesWritesTheFirstNAndNoTouchesNothing() throws Exception {
		// Four vertices against BSP 0's three: "Yes" writes the first three, and "No" leaves the
		// map as it was.
		inject(0, obj(4), "Yes", "OK");
		assertArrayEquals(written(0, 3, 0), mapbytes());
		inject(0, obj(4), "No");
		assertArrayEquals(original, mapbytes());
	}

	@Test
	public void fewerInTheFileAKeepsTheRestBStoresTheCountCTouchesNothing() throws Exception {
		// Three vertices against BSP 1's five: A writes three and keeps the count 5, B also stores
		// 3, and C changes nothing.
		inject(1, obj(3), "A", "OK");
		assertArrayEquals(written(1, 3, 0), mapbytes());
		inject(1, obj(3), "B", "OK");
		assertArrayEquals(written(1, 3, 3), mapbytes());
		inject(1, obj(3), "C");
		assertArrayEquals(original, mapbytes());
	}

	@Test
	public void onlyVertexLinesAreCountedAndWritten() throws Exception {
		// The vn and vt lines are skipped, and the three v lines equal obj(3), so the result
		// matches written(0, 3, 0).
		List<String> said = inject(0, "v 100 -0.5 0\nvn 0 0 1\nvt 0.5 0.5\nv 101 -1.5 2.25\nv 102 -2.5 4.5\n", "OK", "OK");
		assertTrue(said.get(0).contains("file = 3"));
		assertArrayEquals(written(0, 3, 0), mapbytes());
	}

	@Test
	public void aCoordinateThatDoesNotParseIsReportedWithItsVertexAndAxis() throws Exception {
		// Vertices and axes are numbered from 1 in the message; after OK, the one-vertex file is
		// shorter than BSP 0, so the A/B/C choice follows.
		List<String> said = inject(0, "v 1 x 3\n", "OK", "A", "OK");
		assertTrue(said.get(0), said.get(0).startsWith("Had Trouble converting vert 1 Cord Y"));
		said = inject(0, "v 1 2\n", "OK", "C");
		assertTrue(said.get(0), said.get(0).startsWith("Had Trouble converting vert 1 Cord Z"));
	}
}
