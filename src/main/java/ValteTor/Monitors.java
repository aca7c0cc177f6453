package ValteTor;

/**
 * Helpers for the monitors the connection threads wait on.
 */
class Monitors {
  /**
   * Wakes all threads waiting on the lock.
   */
  static void notifyAllOn(Object lock) {
    synchronized (lock) {
      lock.notifyAll();
    }
  }
}
