/**
 * The pairs game: a shuffled Deck, and for two players a Connect of group size 2 that passes the
 * layout and each flipped position to the other side. Alone, or after disconnect(), the computer
 * plays the other side from the cards it has seen.
 */
public class Game implements Sendable
{
	Deck deck;
	Connect gameConnection=null;
	PairsClient pc;
	boolean seen[];     // cards the computer has been shown
	double waiting=0;   // time since the opponent last sent anything

	public Game(int deckSize,PairsClient pcp,String number,boolean alone)
	{
		pc=pcp;
		deck=new Deck(deckSize);
		seen=new boolean[deckSize];
		if (!alone)
			gameConnection=new Connect(pc,number,this,2);
	}

	// the first player sends the layout, card by card
	public void sendInitial()
	{
		if (gameConnection==null)
			return;
		String send[]=new String[deck.getSize()+1];
		for (int i=0;i<deck.getSize();i++)
			send[i+1]=""+deck.getCard(i);
		gameConnection.sendArray(send);
	}

	// the second player lays out the first player's cards
	public int getInitial(double time)
	{
		if (gameConnection==null)
			return 0;
		String getDeck[]=gameConnection.getArray(time);
		if (getDeck==null || getDeck.length<deck.getSize())
			return 0;
		int cards[]=new int[deck.getSize()];
		for (int i=0;i<cards.length;i++)
			cards[i]=Integer.parseInt(getDeck[i]);
		deck.setCards(cards);
		gameConnection.gotInitial();
		gameConnection.received(getDeck,cards.length);
		return 1;
	}

	// the position flipped on this side; -1 keeps the connection alive
	public void sendMove(int pos)
	{
		if (gameConnection==null)
			return;
		String send[]=new String[2];
		send[1]=""+pos;
		gameConnection.sendArray(send);
	}

	// the other side's next flipped position, <0 while there is none yet
	public int getMove(int first,int numChosen,double time)
	{
		if (gameConnection==null)
			return computerMove(first,numChosen);
		waiting+=time;
		String moves[]=gameConnection.getArray(time);
		if (moves==null)
			return -1;
		for (int i=0;i<moves.length;i++)
		{
			waiting=0;
			int move=Integer.parseInt(moves[i]);
			if (move>=0)
			{
				gameConnection.received(moves,i+1);
				return move;
			}
		}
		gameConnection.received(moves,moves.length);
		return -1;
	}

	// a pair the computer remembers, else a card still on the table
	int computerMove(int first,int numChosen)
	{
		int size=deck.getSize();
		for (int i=0;i<size;i++)
		{
			// the card to match: one the computer has seen, or the one it has just turned
			boolean known=numChosen>0?i==first:seen[i] && cardWon(i)==0;
			for (int j=0;j<size;j++)
				if (known && j!=i && seen[j] && cardWon(j)==0 && isPair(i,j,pc.arityColumns))
					return numChosen>0?j:i;
		}
		int pick=(int)(Math.random()*size);
		while (cardWon(pick)!=0 || (numChosen>0 && pick==first))
			pick=(int)(Math.random()*size);
		return pick;
	}

	public void remember(int first,int second)
	{
		seen[first]=true;
		seen[second]=true;
	}

	public boolean isPair(int first,int second,int arity)
	{
		return deck.isPair(first,second,arity);
	}

	public void pairWon(int first,int second,int player)
	{
		deck.won(first,second,player);
	}

	public int cardWon(int card)
	{
		return deck.cardWon(card);
	}

	public int getCard(int card)
	{
		return deck.getCard(card);
	}

	public int deckLeft()
	{
		return deck.deckLeft();
	}

	public boolean gameWon()
	{
		return deck.finished();
	}

	// the deck is never dealt again in a game of pairs
	public void reshuffle()
	{
	}

	public void processConnection(double timer)
	{
		if (gameConnection!=null)
			gameConnection.process(timer);
	}

	public double getWaiting()
	{
		if (gameConnection!=null)
			return waiting;
		return 0;
	}

	public void sendName(String name)
	{
		if (gameConnection!=null)
			gameConnection.sendName(name);
	}

	// the other side's end line, null until it arrives
	public String getOpponent(String myName,double time)
	{
		if (gameConnection==null)
			return " ";
		String name=gameConnection.getName(time);
		if ("-1".equals(name))
			return null;   // a late keep-alive
		return name;
	}

	public String getGameID()
	{
		if (gameConnection==null)
			return "own game";
		return "game id "+gameConnection.getPartnerName();
	}

	public int connectStatus()
	{
		if (gameConnection==null)
			return 11;
		return gameConnection.getStatus();
	}

	public void disconnect()
	{
		gameConnection=null;
	}

	public boolean connected()
	{
		if (gameConnection!=null)
			return true;
		return false;
	}
}
