/**
 * Runs forever as a background worker that sends queued entries to the server through the parent's
 * talkToP and removes each one once it is acknowledged. Eight slots hold three strings each, and a
 * non-null first field marks a slot as taken. processQueueH walks the slots in order. A null or
 * empty answer pauses and ends the pass, so the same slot is resent on the next one.
 */
public class MyQueue implements Runnable
{

	double timeOut = 0;

	Connect parent;
	
	private final int maxQueue = 8;
	
	String queue[][] = new String[maxQueue][3];
	String returns[][] = new String[maxQueue][];
	
	
	public MyQueue(Connect connect)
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
	
	@Override
	public void run()
	{
		while(true)
		{
			processQueueH();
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
	
	// An entry is only removed once the server answers "OK"
	void processQueueH()
	{
		for(int i = 0; i < maxQueue; i++)
		{
			
			if(queue[i][0] != null)
			{
				String answer[] = parent.talkToP(queue[i][0], queue[i][1], queue[i][2]);
				if(answer == null)
				{
					sleep(750);
					return;
				}
				if(answer.length == 0)
				{
					sleep(500);
					return;
				}
				
				// Any answer other than "OK" leaves the entry in place to be resent on the next
				// pass.
				if(answer[0].equals("OK"))
				{
					
					queue[i][0] = null;
				}
			}
		}
		sleep(250);
	}
	
	// Appends after the last consecutive used slot; when full, the last slot is overwritten
	public void addToQueue(final String serverString, final String perlName, final String sendline)
	{
		// Starting at -1 makes an empty first slot give place 0.
		int max = -1;
		int i;
		for(i = 0; i < maxQueue; i++)
		{
			if(queue[i][0] != null)
			{
				max = i;
			}else{
				break;
			}
		}

		int place = max+1;
		// With all eight slots used, max is 7 and place becomes 8, which is capped back to 7.
		if(place > 7)
			place = 7;
		queue[place][1] = perlName;
		queue[place][2] = sendline;
		queue[place][0] = serverString;

	}
	
}
