import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * The rules of the rummy Game: four rows of five cards (card c is row c/5), card 19 blank.
 */
class GameTest
{
	/**
	 * Card i has answer "w"+i at row i/5, column i%5; card 19's answer is set empty below, which
	 * makes it the blank card.
	 */
	RummyClient rc = new RummyClient();
	{
		rc.answers = new String[4][5];
		for (int i=0; i<20; i++) rc.answers[i/5][i%5] = "w"+i;
		rc.answers[3][4] = "";
		rc.arityColumns = 5;
	}
	Game game()
	{
		Game g = new Game(20, "1", rc, true);
		g.deal(true);
		return g;
	}
	@Test
	void dealANewHandDrawSwapDiscardAndTakeThePile()
	{
		Game g = game();
		// The 7+7 dealt cards plus the 6 left in the deck must be the 20 cards, each exactly once.
		int[] all = new int[20];
		for (int i=0; i<7; i++)
		{
			all[i] = g.getCard(0,i);
			all[7+i] = g.getCard(1,i);
		}
		assertEquals(6, g.deckLeft());
		System.arraycopy(g.deck, 0, all, 14, 6);
		Arrays.sort(all);
		for (int i=0; i<20; i++) assertEquals(i, all[i]);
		assertFalse(g.gameWon(0, rc.answers, 5) || g.gameWon(1, rc.answers, 5));

		// With 6 cards left, the next draw comes from deck[5], the end of the live part.
		int top = g.deck[5];
		g.draw();
		assertEquals(top, g.getHand());
		assertEquals(5, g.deckLeft());
		int old = g.getCard(0,2);
		g.swap(0, 2);
		assertEquals(top, g.getCard(0,2));
		assertEquals(old, g.getHand());
		g.discard(g.getHand());
		assertEquals(old, g.getTop());
		assertEquals(1, g.numDiscards());
		g.unDiscard();
		assertEquals(old, g.getHand());
		assertEquals(0, g.numDiscards());
	}
	@Test
	void reshuffleTurnsThePileIntoTheSameDeckOnBothSides()
	{
		Game g = game();
		// h starts from g's card order, so both sides deal and reshuffle alike.
		Game h = new Game(20, "1", rc, true);
		h.cards = g.cards.clone();
		h.deal(true);
		for (Game x : new Game[]{g, h})
		{
			while (x.deckLeft()>0)
			{
				x.draw();
				x.discard(x.getHand());
			}
			x.reshuffle();
		}
		assertEquals(0, g.numDiscards());
		assertEquals(6, g.deckLeft());
		assertArrayEquals(Arrays.copyOf(h.deck, 6), Arrays.copyOf(g.deck, 6));
		int[] dealt = Arrays.copyOf(g.cards, 6);
		int[] deck = Arrays.copyOf(g.deck, 6);
		Arrays.sort(dealt);
		Arrays.sort(deck);
		assertArrayEquals(dealt, deck);
	}
	@Test
	void threeCardsOfOneRowWinButABlankCardDoesNotCount()
	{
		Game g = game();
		// Cards 0, 1 and 2 are all row 0 (c/5), at hand positions 0, 2 and 4. The second hand has
		// 15, 16 and 19 of row 3, but 19 is blank.
		g.hands[0] = new int[]{0, 6, 1, 12, 2, 18, 7};
		assertTrue(g.gameWon(0, rc.answers, 5));
		assertArrayEquals(new int[]{0, 2, 4}, g.getWinners());
		g.hands[0] = new int[]{15, 0, 16, 5, 19, 10, 1};
		assertFalse(g.gameWon(0, rc.answers, 5));
	}
	@Test
	void theComputerCollectsItsLargestRow()
	{
		Game g = game();
		// Rows held: row 1 {5, 6}, row 2 {10, 11}, row 0 {0}, and row 3 {15} with blank 19 at slot
		// 5. Card 7 makes row 1 a three.
		g.hands[1] = new int[]{5, 6, 0, 10, 15, 19, 11};
		// the pile's top adds to a largest row: take it, and give up the blank card for it
		g.discard(7);
		assertEquals(1, g.opponentOff(5));
		g.unDiscard();
		assertEquals(5, g.opponentOn(5));
		g.swap(1, 5);
		assertTrue(g.gameWon(1, rc.answers, 5));
		// a card of a smaller row: draw rather than take it, and discard it
		g.discard(1);
		assertEquals(0, g.opponentOff(5));
		g.held = 16;
		assertEquals(99, g.opponentOn(5));
		// kept with no blank held: the card of the row held least of goes
		g.hands[1] = new int[]{5, 6, 0, 10, 11, 15, 16};
		// Held 13 joins row 2. Row 0 has only card 0, at slot 2, so slot 2 is given up.
		g.held = 13;
		assertEquals(2, g.opponentOn(5));
	}
}
