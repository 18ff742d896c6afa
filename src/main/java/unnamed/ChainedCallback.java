/*
 * Wraps another callback so the canvas shows progress on start and hides it on success or error,
 * passing each event on to the wrapped callback when one is set.
 */
package unnamed;

final class ChainedCallback implements Callback {
	private final MainCanvas canvas;
	private final Callback next;

	public ChainedCallback(MainCanvas canvas, Callback next) {
		this.canvas = canvas;
		this.next = next;
	}

	public final void onSuccess() {
		this.canvas.hideProgress();
		if (this.next != null) {
			this.next.onSuccess();
		}

	}

	public final void onError(Exception e) {
		this.canvas.hideProgress();
		if (this.next != null) {
			this.next.onError(e);
		} else {
			// With no callback to pass it to, the error is reported on the canvas instead.
			this.canvas.reportError(e);
		}

	}

	public final void onStart() {
		this.canvas.showProgress();
		if (this.next != null) {
			this.next.onStart();
		}

	}
}
