package tellevia.client.darumaviewer.dialogs;

/**
 * The work that a ThreadDialog runs on its own thread.
 */
public interface ThreadDialogRunnable {
	/**
	 * Does the work and returns its result code.
	 */
	int run() throws Exception;

	/**
	 * Asks the running work to end.
	 */
	void stop();
}
