/*
 * Calls HorseClient.main in this process with the parameters as its one argument, then returns 1.
 */
import java.io.IOException;

public final class JavaProcess 
	{
	private JavaProcess() {}

	public static int exec(Class klass,String parameters) throws IOException,
		InterruptedException 
		{
	String [] pass=new String[1];
	pass[0]=parameters;
	HorseClient.main(pass);
	
	return 1;
	}
	}
