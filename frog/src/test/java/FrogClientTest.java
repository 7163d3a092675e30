/*
 * Tests FrogClient's round logic without a window or server: round builds one round from a
 * sentence after loading the images, and drop releases a held frog over the visible part of a pad.
 * They cover fixed words, mistakes, the way home, equal words and typed entry.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class FrogClientTest {

	static FrogClient round(String sentence) {
		FrogClient c = new FrogClient();
		c.loadImages();
		c.sentences.add(sentence);
		c.makeRound();
		return c;
	}

	static int frog(FrogClient c, String word) {
		for (int i = 0; i < c.frogs.length; i++)
			if (c.frogWords[i].equals(word) && !c.frogs[i].onPad()) return i;
		return -1;
	}

	// drops the frog on the middle of the pad that the screen shows: its pixels that are not transparent
	static void drop(FrogClient c, int frog, int pad) {
		BufferedImage image = c.pads[pad].getImage();
		int left = image.getWidth(), top = image.getHeight(), right = 0, bottom = 0;
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++)
				if (image.getRGB(x, y) >>> 24 != 0) {
					left = Math.min(left, x);
					right = Math.max(right, x);
					top = Math.min(top, y);
					bottom = Math.max(bottom, y);
				}
		c.held = frog;
		// The centre of the visible box, in screen coordinates.
		c.drop(c.pads[pad].getX() + (left + right) / 2, c.pads[pad].getY() + (top + bottom) / 2);
	}

	@Test
	void aFrogOnTheWrongPadGoesHomeAndOneOnItsPadStays() {
		// ":cat" is fixed, so frog 1 starts on pad 1.
		FrogClient c = round("the :cat sat on the mat @dog");
		assertEquals("[the, cat, sat, on, the, mat]", java.util.Arrays.toString(c.padWords));
		assertEquals(7, c.frogs.length);
		assertTrue(c.frogs[1].onPad() && c.filled[1]);

		int sat = frog(c, "sat");
		int homeX = c.frogs[sat].getX(), homeY = c.frogs[sat].getY();
		drop(c, sat, 0);
		// 100 updates give the frog time to jump all the way home.
		for (int i = 0; i < 100; i++) c.frogs[sat].updateFrog(false);
		assertFalse(c.frogs[sat].onPad() || c.filled[0]);
		assertEquals(homeX, c.frogs[sat].getX());
		assertEquals(homeY, c.frogs[sat].getY());
		assertEquals(1, c.mistakes);

		drop(c, sat, 2);
		for (int i = 0; i < 20; i++) c.frogs[sat].updateFrog(false);
		assertTrue(c.frogs[sat].onPad() && c.filled[2]);
		// A landed frog is centred on its pad horizontally.
		assertEquals(c.pads[2].getXm(), c.frogs[sat].getX() + c.frogs[sat].getImage().getWidth() / 2);
		// a placed frog can no longer be picked up
		assertFalse(c.frogs[sat].isClicked(c.frogs[sat].getX() + 70, c.frogs[sat].getY() + 40));
	}

	@Test
	void aPadTakesOneFrogAndEitherOfTwoEqualWords() {
		FrogClient c = round("the big the @dog");
		int first = frog(c, "the");
		drop(c, first, 2);
		assertTrue(c.filled[2]);
		int second = frog(c, "the");
		drop(c, second, 2);
		assertFalse(c.frogs[second].onPad());
		assertEquals(1, c.mistakes);
		// the extra word belongs to no pad
		drop(c, frog(c, "dog"), 1);
		assertFalse(c.filled[1]);
	}

	@Test
	void thePlayerTypesANameThenANumber() {
		FrogClient c = new FrogClient();
		// Traced: A and n give "An", 1 is ignored, n gives "Ann", backspace gives "An", n gives
		// "Ann", and Enter moves on to the number.
		for (char k : "An1n\bn\n".toCharArray()) c.enterNum(k);
		assertEquals("Ann", c.nameEntry);
		assertFalse(c.enterName);
		// x is ignored, so the number is "408".
		for (char k : "4x08\n".toCharArray()) c.enterNum(k);
		assertEquals("408", c.textPin);
		assertTrue(c.pinEntered);
	}
}
