/*
 * Drives the Display window through Start, Open, Extract, Close and About This, with Dialogs
 * answering each modal dialog that these actions open, and checks the window's fields and the
 * files afterwards. Setup writes a fresh TestMap into a temporary folder and builds a Display on
 * the event thread. Teardown disposes every frame and closes the map reader if it still holds an
 * open file. TestMap's two BSPs should appear in the chunk list as "1" and "2".
 */
package tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Start, File > Open, Extract, File > Close and About This, through Display as the program joins them. */
public class DisplayTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	Display display;
	File map;

	@Before
	public void open() throws Exception {
		map = TestMap.write(folder.newFile("test.map"));
		// Building Display inside Dialogs.answer puts it on the event thread, and any dialog the
		// constructor opens is closed instead of blocking setup.
		Dialogs.answer(() -> display = new Display());
	}

	@After
	public void dispose() throws Exception {
		// Frame.getFrames also covers the window opened by main in the start test, not just the
		// one built in setup.
		for(Frame frame : Frame.getFrames())
			frame.dispose();
		// Both checks guard the close: a test that already closed the map leaves readWrite null,
		// so teardown does not close it again.
		if(display.readWriter != null && display.readWriter.readWrite != null)
			display.readWriter.close();
	}

	/**
	 * Copies the entries into a list so they can be compared with Arrays.asList by assertEquals.
	 */
	static List<Object> items(JComboBox box){
		Object[] items = new Object[box.getItemCount()];
		for(int i = 0; i < items.length; i++)
			items[i] = box.getItemAt(i);
		return Arrays.asList(items);
	}

	@Test
	public void startOpensTheMainWindowWithExtractAndInjectDisabled() throws Exception {
		Dialogs.answer(() -> Display.main(new String[0]));
		Display started = null;
		for(Frame frame : Frame.getFrames())
			if(frame instanceof Display && frame.isShowing())
				started = (Display) frame;
		assertEquals("SBSP Collision Tools", started.getTitle());
		assertFalse(started.extract.isEnabled());
		assertFalse(started.inject.isEnabled());
	}

	@Test
	public void openListsTheBspsAndEnablesExtractAndInject() throws Exception {
		// The map File is the only answer, and it goes to Open's file chooser; an empty said list
		// shows that no message dialog appeared.
		List<String> said = Dialogs.answer(() -> display.open.doClick(), map);
		assertEquals(Arrays.asList(), said);
		assertEquals("testmap", display.mapName.getText());
		assertEquals(Arrays.asList("1", "2"), items(display.reflexiveChunk));
		assertTrue(display.extract.isEnabled());
		assertTrue(display.inject.isEnabled());
	}

	@Test
	public void openOfAFileThatIsNotAMapShowsAnErrorAndLeavesTheButtons() throws Exception {
		File notamap = folder.newFile("notamap");
		// Sixteen zero bytes is far shorter than the map TestMap writes, so loading should fail
		// with a single message dialog answered OK.
		Files.write(notamap.toPath(), new byte[16]);
		List<String> said = Dialogs.answer(() -> display.loadInMap(notamap), "OK");
		assertEquals(1, said.size());
		assertFalse(display.extract.isEnabled());
		assertFalse(display.inject.isEnabled());
	}

	@Test
	public void extractWritesTheSelectedBspsVerticesOverAnObjFile() throws Exception {
		byte[] before = Files.readAllBytes(map.toPath());
		// The chooser gets "out" without an extension, yet the file checked is out.obj, so Display
		// must add the extension.
		File out = new File(folder.getRoot(), "out");
		// Pre-filling out.obj with 2000 bytes checks that Extract replaces the file: the expected
		// text is shorter, so any leftover bytes would fail the comparison.
		Files.write(new File(folder.getRoot(), "out.obj").toPath(), new byte[2000]);
		List<String> said = Dialogs.answer(() -> {
			display.loadInMap(map);
			// Index 1 selects the second BSP, which has five vertices; vertex 0 there is
			// coordinate(1,0,axis) = (8.0, 8.25, 8.5).
			display.reflexiveChunk.setSelectedIndex(1);
			display.extract.doClick();
		}, out, "OK");
		assertEquals(Arrays.asList("Completed Extract"), said);
		StringBuilder expected = new StringBuilder("#Extracted By SBSP Collision Tools\r\n#By Sample Group\r\n#Programmed by ToolAuthor\r\n");
		for(int i = 0; i < 5; i++)
			expected.append("v " + TestMap.coordinate(1, i, 0) + " " + TestMap.coordinate(1, i, 1) + " " + TestMap.coordinate(1, i, 2) + "\r\n");
		assertEquals(expected.toString(), new String(Files.readAllBytes(new File(folder.getRoot(), "out.obj").toPath()), "US-ASCII"));
		// Extract must leave the map file unchanged byte for byte.
		assertArrayEquals(before, Files.readAllBytes(map.toPath()));
	}

	@Test
	public void closeReturnsTheWindowToItsStartStateAndClosesTheMap() throws Exception {
		Dialogs.answer(() -> {
			display.loadInMap(map);
			display.close.doClick();
		});
		assertEquals("", display.mapName.getText());
		assertEquals(0, display.reflexiveChunk.getItemCount());
		assertFalse(display.extract.isEnabled());
		assertFalse(display.inject.isEnabled());
		assertFalse(display.close.isEnabled());
		assertNull(display.readWriter.readWrite);
		// Loading again after Close must list both BSPs and enable Close again.
		Dialogs.answer(() -> display.loadInMap(map));
		assertEquals(Arrays.asList("1", "2"), items(display.reflexiveChunk));
		assertTrue(display.close.isEnabled());
	}

	@Test
	public void aboutThisNamesTheTool() throws Exception {
		List<String> said = Dialogs.answer(() -> display.aboutThis.doClick(), "OK");
		assertEquals(1, said.size());
		assertTrue(said.get(0).contains("SBSP Collision Tools"));
	}
}
