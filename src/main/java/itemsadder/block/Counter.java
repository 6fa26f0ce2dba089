/*
 * Stopwatch that also holds an int count, raised by one per increment call.
 */
package itemsadder.block;

public class Counter extends Stopwatch {
	
	int count;
	
	public int incrementAndGet() {
		this.count++;
		return this.count;
	}
	
	public void increment() {
		this.count++;
	}
	
	public int getCount() {
		return this.count;
	}
}
