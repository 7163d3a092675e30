/*
 * Runs FrogClient.main in-process, ignores klass, and returns 0.
 */
import java.io.IOException;

public final class JavaProcess {
	private JavaProcess() {
		
	}

	public static int exec(Class klass) throws IOException,
			InterruptedException {
		FrogClient.main(new String[0]);

		return 0;
	}
}
