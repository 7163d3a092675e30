/**
 * The game behind a Connect: the first player sends the initial data, the others read it, then the
 * names are exchanged. A two-player game that only has getInitial() is served by the defaults.
 */
public interface Sendable
{
	void sendInitial();

	default void getInitial() {}

	/**
	 * The default ignores time, calls getInitial() and always returns 0.
	 */
	default int getInitial(double time)
		{
		getInitial();
		return 0;
		}

	default boolean setNames(double time) {return true;}
}
