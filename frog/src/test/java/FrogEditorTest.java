/*
 * Tests the frog editor Main: default files saved and read back, the fix button toggling the word
 * at the caret, a log poll before the reader exists, the message for a save that cannot be
 * written, the layout of JSyntaxArea and the .txt file filter. One test plays the user on a second
 * thread while a modal dialog blocks the test thread.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class FrogEditorTest {

	@Test
	void theSavedGameComesBackIntoTheSameBoxesAtStart() throws Exception {
		// the default file lives in the file chooser's home
		File home = Files.createTempDirectory("frog").toFile();
		// The temp folder keeps the default file out of the real home.
		System.setProperty("user.home", home.getPath());
		Main m = new Main();
		m.init();
		m.wonText.setText("Well done!");
		m.enterText.setText("the :cat sat\nno extras here\nthree word example");
		m.enterTextR2.setText("dog\n\nfour five");
		m.saveDefaults();

		Main back = new Main();
		back.init();
		assertEquals("Well done!", back.wonText.getText());
		// Each line comes back ending in a newline, so the last line gains one.
		assertEquals("the :cat sat\nno extras here\nthree word example\n", back.enterText.getText());
		assertEquals("dog\n\nfour five\n", back.enterTextR2.getText());
	}

	@Test
	void fixWordInPlaceMarksAndUnmarksTheWordAtTheCaret() {
		Main m = new Main();
		m.init();
		m.enterText.setText("the cat sat");
		m.enterText.setCaretPosition(6);
		m.fixButton.doClick();
		assertEquals("the :cat sat", m.enterText.getText());
		m.fixButton.doClick();
		assertEquals("the cat sat", m.enterText.getText());
		// a caret after the last space has no word to mark
		m.enterText.setText("the cat ");
		m.enterText.setCaretPosition(8);
		m.fixButton.doClick();
		assertEquals("the cat ", m.enterText.getText());
	}

	@Test
	void aPollBeforeTheReaderIsStoredLeavesTheLogViewAsItIs() throws Exception {
		// NewLogReader polls from its constructor, before sendGame stores it
		Main m = new Main();
		m.init();
		// getLog gives "" before the reader is stored.
		assertEquals("", m.getLog("1"));
	}

	// the first showing component of that kind in an open window, once its dialog has settled, or
	// null after 5 s
	static <T> T waitFor(Class<T> kind) throws InterruptedException {
		// Checks up to 50 times, 100 ms apart, across all open windows.
		for (int i = 0; i < 50; i++, Thread.sleep(100))
			for (Window w : Window.getWindows()) {
				T found = w.isShowing() ? find(w, kind) : null;
				if (found != null) {
					// The pause lets a new dialog finish showing before it is used.
					Thread.sleep(500);
					return found;
				}
			}
		return null;
	}

	/**
	 * Searches depth first and returns the first match.
	 */
	static <T> T find(Component c, Class<T> kind) {
		if (kind.isInstance(c)) return kind.cast(c);
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				T found = find(child, kind);
				if (found != null) return found;
			}
		return null;
	}

	@Test
	@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void aSaveThatCannotBeWrittenTellsTheUser() throws Exception {
		Main m = new Main();
		m.init();
		// The folder "no folder" does not exist, so writing the file fails.
		File missing = new File(Files.createTempDirectory("frog").toFile(), "no folder/game.txt");
		String[] shown = new String[1];
		Thread user = new Thread(() -> {
			try {
				JFileChooser chooser = waitFor(JFileChooser.class);
				// The chooser is changed on the event thread; approving it lets the save go on.
				SwingUtilities.invokeAndWait(() -> {
					chooser.setSelectedFile(missing);
					chooser.approveSelection();
				});
				JOptionPane message = waitFor(JOptionPane.class);
				shown[0] = "" + message.getMessage();
				// Closing the message lets doClick return so join can finish.
				SwingUtilities.getWindowAncestor(message).dispose();
			} catch (Exception e) {
			}
		});
		user.start();
		m.saveButton.doClick();
		user.join();
		// The shown text doubles as the failure message.
		assertTrue(shown[0] != null && shown[0].startsWith("The game was not saved"), shown[0]);
	}

	@Test
	void theSyntaxAreaLaysOutItsBoldButton() {
		JSyntaxArea area = new JSyntaxArea();
		area.setSize(300, 200);
		area.doLayout();
		// The test takes component 0 as the bold button.
		Component bold = area.getComponent(0);
		assertTrue(bold.getWidth() > 0 && bold.getHeight() > 0);
	}

	@Test
	void theFileChooserShowsTextFilesAndFolders() {
		TXTFileFilter filter = new TXTFileFilter();
		assertTrue(filter.accept(new File("game.txt")));
		assertTrue(filter.accept(new File(System.getProperty("java.io.tmpdir"))));
		assertTrue(!filter.accept(new File("game.rm1")));
	}
}
