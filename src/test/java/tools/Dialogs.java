package tools;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helper: runs one user action on the event thread while a helper thread answers, in order,
 * the modal dialogs that it opens, as a user would, and keeps what each message said.
 */
class Dialogs {

	/**
	 * Each answer is a File (set in the file chooser and approved), "OK", "Yes" or "No" (pressed in
	 * a message or confirm dialog), or a value picked in an input dialog. A dialog beyond the
	 * answers is closed, and its message kept too.
	 */
	static List<String> answer(Runnable action, Object... answers) throws Exception {
		final List<String> said = Collections.synchronizedList(new ArrayList<String>());
		final LinkedList<Object> left = new LinkedList<Object>(Arrays.asList(answers));
		// Identity set: each dialog is answered once only, because add fails on every later poll
		// while that dialog is still showing.
		final Set<Window> answered = Collections.newSetFromMap(new IdentityHashMap<Window, Boolean>());
		final AtomicBoolean done = new AtomicBoolean();
		Runnable look = () -> {
			for(Window window : Window.getWindows())
				if(window instanceof JDialog && window.isShowing() && answered.add(window))
					reply(find(window, JFileChooser.class), find(window, JOptionPane.class), left.poll(), said);
		};
		Thread helper = new Thread(() -> {
			try{
				while(!done.get()){
					// The action also runs inside invokeAndWait, but a modal dialog it opens runs
					// its own event loop, so look still gets its turn while the action waits in
					// it.
					SwingUtilities.invokeAndWait(look);
					Thread.sleep(20);
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		});
		helper.setDaemon(true);
		helper.start();
		try{
			SwingUtilities.invokeAndWait(action);
		}finally{
			// Set in finally so the helper stops even when the action throws, and joined so no
			// stray poll answers a later test's dialogs.
			done.set(true);
			helper.join();
		}
		return said;
	}

	static void reply(JFileChooser chooser, JOptionPane pane, Object answer, List<String> said){
		// A file chooser's text is not kept, and any answer other than a File cancels it.
		if(chooser != null){
			if(answer instanceof File){
				chooser.setSelectedFile((File) answer);
				chooser.approveSelection();
			}else
				chooser.cancelSelection();
			return;
		}
		said.add(String.valueOf(pane.getMessage()));
		if("Yes".equals(answer))
			pane.setValue(JOptionPane.YES_OPTION);
		else if("No".equals(answer))
			pane.setValue(JOptionPane.NO_OPTION);
		else if("OK".equals(answer))
			pane.setValue(JOptionPane.OK_OPTION);
		else if(answer != null){
			// The input value goes in before the value, so the dialog returns the picked input.
			pane.setInputValue(answer);
			pane.setValue(JOptionPane.OK_OPTION);
		}else
			pane.setValue(JOptionPane.CLOSED_OPTION);
	}

	static <T> T find(Component component, Class<T> type){
		// Depth-first, so the first match in component order wins.
		if(type.isInstance(component))
			return type.cast(component);
		if(component instanceof Container)
			for(Component child : ((Container) component).getComponents()){
				T found = find(child, type);
				if(found != null)
					return found;
			}
		return null;
	}
}
