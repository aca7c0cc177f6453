package ValteTor;

/**
 * Receives the results ConfigurationFacade passes on.
 */
public interface ResultSink {
   /**
    * addEntry and addFlagged take the same four arguments and differ only in the name of the
    * boolean, so a caller has to choose by method, not by parameter name.
    */
   void setPayload(byte[] result);

   void setMessage(String msg);

   void addEntry(String name, String type, String size, boolean value);

   void clearItem(String Action);

   void setItem(int index, String Action);

   void setItems(String Action, String[] items);

   void addItem(String itemName);

   void addNote(String note);

   void addWarning(String warning);

   void addPair(String key, String value);

   void addFlagged(String name, String type, String size, boolean isVolume);

   void addLink(String Name, String URL);
}
