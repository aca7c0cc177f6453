package ValteTor;

/**
 * Receives the progress of an operation.
 */
public interface ProgressListener {

  /**
   * @param percentDone percentage of the operation done, 0 to 100.
   */
  void progressChanged(int percentDone);
}
