import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class FrogEditorTest {

	@Test
	void theSavedGameComesBackIntoTheSameBoxesAtStart() throws Exception {
		// the default file lives in the file chooser's home
		File home = Files.createTempDirectory("frog").toFile();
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
		assertEquals("", m.getLog("1"));
	}

	@Test
	void theSyntaxAreaLaysOutItsBoldButton() {
		JSyntaxArea area = new JSyntaxArea();
		area.setSize(300, 200);
		area.doLayout();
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
