/*
 * Receives notice when an operation starts, succeeds, or fails with an exception.
 */
package unnamed;

interface Callback {
	public void onStart();

	public void onSuccess();

	void onError(Exception e);
}
