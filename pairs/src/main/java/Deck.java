/**
 * Keeps a shuffled deck for a pairs game: the size-only constructor lays out card ids 0..size-1
 * and mixes them with 2000 random swaps. Two slots pair when their ids share a quotient by arity.
 * Winning a pair records the player per slot until all slots are won.
 */
class Deck {
	// the deck
	int size;
	int[] deck;
	int[] won;
	int draw;
	int numwon=0;
	public Deck(int[] getdeck, int decksize) {
		deck = getdeck;
		size = decksize;
		numwon = 0;
	}
	public boolean finished() {
		if (numwon==size) {
			return true;
		}
		return false;
	}
	public void won(int first, int second, int player) {
		won[first]=player;
		won[second]=player;
		numwon+=2;
	}
	public boolean isPair(int first, int second, int arity) {
		// With arity 2, ids 6 and 7 both give 3, so they pair.
		int card1=deck[first]/arity;
		int card2=deck[second]/arity;
		if (card1==card2) {
			return true;
		}
		return false;
	}
	public void setCards(int[] cards) {
		deck=cards;
	}
	public int cardWon(int card) {
		return won[card];
	}
	public Deck(int decksize) {
		deck = new int[decksize];
		won= new int[decksize];
		size = decksize;
		for (int i=0; i<decksize; i++) {
			deck[i]=i;
		}
		for (int i=0; i<(2000); i++) {
			// random() is below 1, so the index stays within 0..decksize-1.
			int fromIndex = (int)(java.lang.Math.random()*decksize);
			int toIndex=(int)(java.lang.Math.random()*decksize);
			int temp=deck[fromIndex];
			deck[fromIndex]=deck[toIndex];
			deck[toIndex]=temp;
			
		}
		draw=0;
	}
	public int deckLeft() {
		return size-numwon;
	}
	public int getSize() {
		return size;
	}
	public int nextCard() {
		// Returns the current slot's id, then advances draw.
		return deck[draw++];
	}
	public int getCard(int c) {
		return deck[c];
	}
	
}
