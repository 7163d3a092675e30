public class MyGetQueue implements Runnable
{

	double timeOut = 0;

	Connect parent;
	
	private final int maxQueue = 1;
	
	String queue[][] = new String[maxQueue][3];
	/**
	 * One answer per request slot; a slot stays null until an answer arrives and again after
	 * getItem() takes it.
	 */
	String returns[][] = new String[maxQueue][];
	
	
	public MyGetQueue(Connect connect)
	{
		parent = connect;
	}
	
	public boolean queueing()
	{
		for(int i = 0; i < maxQueue; i++)
		{
			if(queue[i][0] != null)
				return true;
		}
		return false;
	}
	
	// Hands out a finished answer once and clears its slot
	public String[] getItem()
	{
		for(int i = 0; i < maxQueue; i++)
		{
			if(returns[i] != null)
			{
				String res[] = returns[i];
				returns[i] = null;
				return res;
			}
		}
		return null;
	}
	
	@Override
	public void run()
	{
		while(true)
		{
			processQueueH();
			sleep(250);
		}
	}

	void sleep(final int milli)
	{
		try
		{
			Thread.sleep(milli);
		}catch(InterruptedException e){}
	}
	
	void processQueue()
	{
		
	}
	
	// A null or empty answer leaves the request queued so it is retried later
	void processQueueH()
	{
		for(int i = 0; i < maxQueue; i++)
		{
			if(queue[i][0] != null)
			{
				// Sends the current readPos with the stored request, read at the moment of each
				// attempt.
				String answer[] = parent.talkTo(queue[i][0], queue[i][1], queue[i][2], parent.readPos+"");
				if(answer == null)
				{
					sleep(750);
					return;
				}
				if(answer.length == 0)
				{
					sleep(550);
					return;
				}
				
				// The answer is stored before the slot is freed, so queueing() turns false only
				// once getItem() can return it.
				returns[i] = answer;
				queue[i][0] = null;
			}
		}
		// Counting the 250 ms in run(), a successful pass waits about 300 ms before polling again.
		sleep(50);
	}
	
	// The first field is set last, since a non-null first field marks the slot as taken
	public void addToQueue(final String serverString, final String perlName, final String id)
	{
		// Fills the first free slot; with one slot, a request added while another is pending is
		// dropped.
		for(int i = 0; i < maxQueue; i++)
		{
			if(queue[i][0] == null)
			{
				queue[i][1] = perlName;
				queue[i][2] = id;
				queue[i][0] = serverString;
				return;
			}
		}
	}
	
}
