package ValteTor;

/**
 * Stack of int states, one per open container.
 */
class NestingStack {
  private int[] items = new int[16];
  private int count = 0;

  public void push(int value) {
    if (count == items.length) {
      int[] larger = new int[items.length * 2];
      System.arraycopy(items, 0, larger, 0, count);
      items = larger;
    }
    items[count++] = value;
  }

  /**
   * Removes and returns the top value; 0 when the stack is empty.
   */
  public int pop() {
    return (count == 0) ? 0 : items[--count];
  }

  /**
   * Returns the top value; 0 when the stack is empty.
   */
  public int peek() {
    return (count == 0) ? 0 : items[count - 1];
  }

  public int depth() {
    return count;
  }

  public void clear() {
    count = 0;
  }
}
