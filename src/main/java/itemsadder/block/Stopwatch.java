/*
 * Measures elapsed whole milliseconds with System.nanoTime from a start mark and a lap mark, both
 * set at construction and by init. Every elapsed read, save included, moves the lap mark to now,
 * so getElapsedSinceLap counts from the most recent read.
 */
package itemsadder.block;

public class Stopwatch {
	
	long startTime = System.nanoTime();
	long lastTime = System.nanoTime();
	
	public void init() {
		startTime = System.nanoTime();
		lastTime = System.nanoTime();
	}
	
	public long getElapsedTotal() {
		long result = this.millisSince(this.startTime);
		lastTime = System.nanoTime();
		return result;
	}
	
	public long getElapsedSinceLap() {
		long result = this.millisSince(this.lastTime);
		lastTime = System.nanoTime();
		return result;
	}

	long millisSince(long startTime) {
		return (System.nanoTime() - startTime) / 1000000L;
	}
	
	public static long nowNanos() {
		return System.nanoTime();
	}

	long savedElapsed;
	
	public void save() {
		savedElapsed = getElapsedTotal();
	}
	
	public long getSavedElapsed() {
		return savedElapsed;
	}
}
