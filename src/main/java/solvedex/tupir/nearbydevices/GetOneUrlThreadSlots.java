/*
 * Holds a fixed number of slots, each with at most one running worker thread. start and release
 * synchronize on this object, so the search loop and finishing workers see the same slots.
 */
package solvedex.tupir.nearbydevices;

/**
 * Keep list of all threads executing
 * 
 *
 */
public class GetOneUrlThreadSlots {
	final Thread[] slots;

	public GetOneUrlThreadSlots(int count) {
		slots = new Thread[count];
	}

	public synchronized boolean start(GetOneUrl getter) {
		for (int nextSlot = 0; nextSlot < slots.length; nextSlot++) {
			if (slots[nextSlot] == null) {
				getter.threadSlot = nextSlot;
				// The slot index is stored in the getter so that release clears the right slot.
				slots[getter.threadSlot] = new Thread(getter, getter.toString());
				slots[getter.threadSlot].start();
				return true;
			}
		}

		// All slots are busy; the caller retries the same address.
		return false;
	}

	public synchronized void release(GetOneUrl getter) {
		slots[getter.threadSlot] = null;
	}
}
