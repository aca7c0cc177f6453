/*
 * Exposes a ConfigurationCore through a bean-style API. Getters read straight from the core, and
 * the entry and node getters index into the core's collections. Setters rethrow the core's checked
 * ConfigException as ConfigRuntimeException. The facade also passes itself to the core as its
 * DocumentHolder, so results the core reports come back through the add, set and clear methods and
 * go on to the optional ResultSink.
 */
package ValteTor;

import java.beans.Beans;

public class ConfigurationFacade implements DocumentHolder {
   private ConfigurationCore core = null;
   /**
    * Receiver of forwarded results; may be null, and then every forwarding method below does
    * nothing.
    */
   private ResultSink sink = null;

   public ConfigurationFacade() {
      this(null);
   }

   /**
    * The core's initializing flag is set while the defaults are applied and cleared afterwards; a
    * ConfigException during setup is swallowed, which keeps whatever settings were applied before
    * it.
    */
   public ConfigurationFacade(ResultSink listener) {
      sink = listener;

      try {
         core = new ConfigurationCore(this, this);

         core.initializing = true;
         core.setGuiAvailable(Beans.isGuiAvailable());
         core.setEnabled(true);
         core.setValidating(true);
         core.setNotifying(true);
         core.setTitle("");
      }
      catch (ConfigException ce) {
         // ignored
      }

      core.initializing = false;
   }

   public void setEnabled(boolean flag) {

      try {
         core.setEnabled(flag);
      }
      catch (ConfigException ce) {
         throw new ConfigRuntimeException(ce);
      }
   }

   /**
    * Entry indices for the getters below run from 0 to getEntryCount() - 1; each getter reads the
    * core's collection again, so an index holds only while that collection is unchanged.
    */
   public int getEntryCount() {
      return core.getEntries().size();
   }

   public String getEntryName(final int index) {
      // The element is cast to ConfigEntry, so the collection must hold ConfigEntry objects at the
      // indices asked for.
      ConfigEntry entry = (ConfigEntry) core.getEntries().elementAt(index);

      return entry.getName();
   }

   public String getEntryValue(final int index) {
      ConfigEntry entry = (ConfigEntry) core.getEntries().elementAt(index);

      return entry.getValue();
   }

   public String getEntryType(final int index) {
      ConfigEntry entry = (ConfigEntry) core.getEntries().elementAt(index);

      return entry.getType();
   }

   /**
    * Node indices are separate from entry indices and run from 0 to getNodeCount() - 1.
    */
   public int getNodeCount() {
      return core.getNodes().size();
   }

   public String getNodeName(final int index) {
      ConfigNode node = (ConfigNode) core.getNodes().elementAt(index);

      return node.getName();
   }

   public String getNodeValue(final int index) {
      ConfigNode node = (ConfigNode) core.getNodes().elementAt(index);

      return node.getValue();
   }

   public String getNodeType(final int index) {
      ConfigNode node = (ConfigNode) core.getNodes().elementAt(index);

      return node.getType();
   }

   public String getTitle() {
      return core.getTitle();
   }

   public String getSubject() {
      return core.getSubject();
   }

   public void setTitle(String name) {
      try {
         core.setTitle(name);
      }
      catch (ConfigException ce) {
         throw new ConfigRuntimeException(ce);
      }
   }

   public String getLocation() {
      return core.getLocation();
   }

   public String getOwner() {
      return core.getOwner();
   }

   public String getValue(String entry) {

      try {
         return core.getValue(entry);
      }
      catch (ConfigException ce) {
         throw new ConfigRuntimeException(ce);
      }
   }

   public void setFormat(String fmt) {

      try {
         core.setFormat(fmt);
      }
      catch (ConfigException ce) {
         throw new ConfigRuntimeException(ce);
      }
   }

   /**
    * Each method from here on passes its arguments unchanged to the sink when one is set.
    */
   public void setPayload(byte[] result) {
      if (sink != null) sink.setPayload(result);
   }

   public void setMessage(String msg) {
      if (sink != null) sink.setMessage(msg);
   }

   public void addEntry(String name, String type, String size, boolean value) {
      if (sink != null) sink.addEntry(name, type, size, value);
   }

   public void clearItem(String Action) {
      if (sink != null) sink.clearItem(Action);
   }

   public void setItem(final int index, final String Action) {
      if (sink != null) sink.setItem(index, Action);
   }

   public void setItems(String Action, String[] items) {
      if (sink != null) sink.setItems(Action, items);
   }

   public void addItem(String itemName) {
      if (sink != null) sink.addItem(itemName);
   }

   public void addNote(String note) {
      if (sink != null) sink.addNote(note);
   }

   public void addWarning(String warning) {
      if (sink != null) sink.addWarning(warning);
   }

   public void addPair(String key, String value) {
      if (sink != null) sink.addPair(key, value);
   }

   public void addFlagged(String name, String type, String size, boolean isVolume) {
      if (sink != null) sink.addFlagged(name, type, size, isVolume);
   }

   public void addLink(String Name, String URL) {
      if (sink != null) sink.addLink(Name, URL);
   }
}
