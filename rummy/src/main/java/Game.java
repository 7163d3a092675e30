import java.util.Arrays;
import java.util.Random;

/**
 * The rummy game behind RummyClient: the deck, the discard pile and two hands of seven cards, hand
 * 0 this player's and hand 1 the opponent's. Card c is row c/arity, with the text
 * answers[c/arity][c%arity]. Against another player the deck order crosses once through a Connect
 * of two, then each move; alone, the computer plays hand 1.
 */
public class Game implements Sendable
{
	int handSize = 7;
	int numCards;
	/**
	 * The shuffled card order that both players deal from.
	 */
	int[] cards;
	/**
	 * The deck and the pile, each with its top card last.
	 */
	int[] deck;
	int numDeck = 0;
	int[] pile;
	int numPile = 0;
	int[][] hands;
	/**
	 * The card held this turn, drawn from the deck or taken from the pile.
	 */
	int held = -1;
	int[] winners = new int[]{-1, -1, -1};
	RummyClient rc;
	Connect gameConnection;
	/**
	 * The opponent's draw, kept until the client takes the card with draw or unDiscard.
	 */
	int offMove = -1;
	double waiting = 0;
	long lastTime = System.currentTimeMillis();

	public Game(int numCards, String number, RummyClient rc, boolean alone)
	{
		this.numCards = numCards;
		this.rc = rc;
		cards = new int[numCards];
		for (int i=0; i<numCards; i++) cards[i] = i;
		deck = new int[numCards];
		pile = new int[numCards];
		hands = new int[2][handSize];
		Random random = new Random();
		// Shuffled again while a dealt hand already holds three of a row, which would end the
		// game before its first move; with fewer than four rows every hand does, and the
		// thousandth shuffle stands.
		int tries = 0;
		do
		{
			shuffle(cards, numCards, random);
			deal(true);
		}
		while ((gameWon(0, rc.answers, rc.arityColumns) || gameWon(1, rc.answers, rc.arityColumns)) && ++tries<1000);
		if (!alone) gameConnection = new Connect(rc, number, this, 2);
	}
	void shuffle(int[] a, int n, Random random)
	{
		for (int i=n-1; i>0; i--)
		{
			int j = random.nextInt(i+1);
			int temp = a[i];
			a[i] = a[j];
			a[j] = temp;
		}
	}
	/**
	 * Deal seven cards to each hand from the top of the deck. The player going first gets the
	 * first seven, so both sides hold the same hands, each seeing its own as hand 0.
	 */
	public void deal(boolean goingFirst)
	{
		System.arraycopy(cards, 0, deck, 0, numCards);
		numDeck = numCards;
		numPile = 0;
		int first = 0;
		if (goingFirst==false) first = 1;
		for (int i=0; i<handSize; i++) hands[first][i] = deck[--numDeck];
		for (int i=0; i<handSize; i++) hands[1-first][i] = deck[--numDeck];
	}
	public int getCard(int hand, int i)
	{
		return hands[hand][i];
	}
	public int getHand()
	{
		return held;
	}
	public void draw()
	{
		held = deck[--numDeck];
		offMove = -1;
	}
	public void unDiscard()
	{
		held = pile[--numPile];
		offMove = -1;
	}
	/**
	 * The held card goes into the hand slot, and the card that was there is held instead.
	 */
	public void swap(int hand, int i)
	{
		int temp = hands[hand][i];
		hands[hand][i] = held;
		held = temp;
	}
	public void discard(int card)
	{
		pile[numPile++] = card;
	}
	public int deckLeft()
	{
		return numDeck;
	}
	public int numDiscards()
	{
		return numPile;
	}
	public int getDiscard(int i)
	{
		return pile[i];
	}
	public int getTop()
	{
		return pile[numPile-1];
	}
	/**
	 * The whole pile becomes the deck, shuffled with the pile itself as the seed, so both players
	 * get the same order without sending it.
	 */
	public void reshuffle()
	{
		shuffle(pile, numPile, new Random(Arrays.hashCode(Arrays.copyOf(pile, numPile))));
		System.arraycopy(pile, 0, deck, numDeck, numPile);
		numDeck += numPile;
		numPile = 0;
	}
	/**
	 * Send this player's move: 0 drew from the deck, 1 took the pile, then the hand slot swapped,
	 * or 99 for the drawn card discarded. The wait for the opponent starts again.
	 */
	public void sendMove(int move)
	{
		elapsed();
		waiting = 0;
		if (gameConnection==null) return;
		String[] buffer = new String[2];
		buffer[1] = ""+move;
		gameConnection.sendArray(buffer);
	}
	/**
	 * The opponent's draw: -1 nothing yet, 0 drew from the deck, else took the pile.
	 */
	public int opponentOff(int arity)
	{
		if (offMove>-1) return offMove;
		if (gameConnection==null)
		{
			offMove = 0;
			if (numPile>0 && collects(getTop(), arity)) offMove = 1;
			return offMove;
		}
		String move = getMove();
		if (move!=null) offMove = Integer.parseInt(move);
		return offMove;
	}
	/**
	 * The opponent's placing: -1 nothing yet, the hand slot swapped, or 99 for discarded.
	 */
	public int opponentOn(int arity)
	{
		if (gameConnection==null) return computerOn(arity);
		String move = getMove();
		if (move==null) return -1;
		return Integer.parseInt(move);
	}
	/**
	 * The next line from the opponent, or null while none has arrived.
	 */
	String getMove()
	{
		double time = elapsed();
		waiting += time;
		String[] got = gameConnection.getArrayAsync(time);
		if (got==null || got.length<1) return null;
		gameConnection.received(got, 1);
		waiting = 0;
		return got[0];
	}
	/**
	 * Seconds since the last call.
	 */
	double elapsed()
	{
		long now = System.currentTimeMillis();
		double time = (now-lastTime)/1000.0;
		lastTime = now;
		return time;
	}
	/**
	 * The computer keeps the held card when it adds to its largest row, giving up a blank card,
	 * else a card of the row it holds least of; otherwise the card is discarded (99).
	 */
	int computerOn(int arity)
	{
		if (collects(held, arity)==false) return 99;
		int[] counts = rowCounts(1, arity);
		int slot = 99;
		int least = handSize+1;
		for (int i=0; i<handSize; i++)
		{
			int card = hands[1][i];
			int count = counts[card/arity];
			if (blank(card, rc.answers, arity)) count = -1;
			if ((count<0 || card/arity!=held/arity) && count<least)
			{
				least = count;
				slot = i;
			}
		}
		return slot;
	}
	/**
	 * A card the computer wants: not blank, and of a row it holds most of.
	 */
	boolean collects(int card, int arity)
	{
		if (blank(card, rc.answers, arity)) return false;
		int[] counts = rowCounts(1, arity);
		int max = 0;
		for (int i=0; i<counts.length; i++) max = Math.max(max, counts[i]);
		return counts[card/arity]==max;
	}
	int[] rowCounts(int hand, int arity)
	{
		int[] counts = new int[numCards/arity];
		for (int i=0; i<handSize; i++)
			if (blank(hands[hand][i], rc.answers, arity)==false) counts[hands[hand][i]/arity]++;
		return counts;
	}
	boolean blank(int card, String[][] answers, int arity)
	{
		return answers[card/arity][card%arity].length()==0;
	}
	/**
	 * The hand holds three cards of one row, none blank; their slots are kept for getWinners.
	 */
	public boolean gameWon(int hand, String[][] answers, int arity)
	{
		for (int i=0; i<handSize; i++)
		{
			int[] found = new int[3];
			int n = 0;
			for (int j=i; j<handSize && n<3; j++)
				if (hands[hand][j]/arity==hands[hand][i]/arity && blank(hands[hand][j], answers, arity)==false)
					found[n++] = j;
			if (n==3)
			{
				winners = found;
				return true;
			}
		}
		return false;
	}
	public int[] getWinners()
	{
		return winners;
	}
	/**
	 * The first player sends the deck order to the second.
	 */
	public void sendInitial()
	{
		if (gameConnection==null) return;
		String[] buffer = new String[numCards+1];
		for (int i=0; i<numCards; i++) buffer[i+1] = ""+cards[i];
		gameConnection.sendArray(buffer);
	}
	/**
	 * The second player takes the first one's deck order; 1 once it has arrived, else 0.
	 */
	public int getInitial(double time)
	{
		if (gameConnection==null) return 0;
		String[] got = gameConnection.getArray(time);
		if (got==null || got.length<numCards) return 0;
		for (int i=0; i<numCards; i++) cards[i] = Integer.parseInt(got[i]);
		gameConnection.received(got, numCards);
		gameConnection.gotInitial();
		return 1;
	}
	public void processConnection(double timer)
	{
		if (gameConnection!=null) gameConnection.process(timer);
	}
	public double getWaiting()
	{
		if (gameConnection!=null) return waiting;
		return 0;
	}
	public void sendName(String name)
	{
		if (gameConnection!=null) gameConnection.sendName(name);
	}
	public String getOpponent(double time)
	{
		if (gameConnection==null) return " ";
		return gameConnection.getName(time);
	}
	public int connectStatus()
	{
		if (gameConnection==null) return 11;
		return gameConnection.getStatus();
	}
	public void disconnect()
	{
		gameConnection = null;
	}
	public boolean connected()
	{
		return gameConnection!=null;
	}
}
