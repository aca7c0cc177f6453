package ValteTor;

import java.util.Vector;

/**
 * State of a configuration document behind ConfigurationFacade:
 * its settings, entries and nodes.
 */
class ConfigurationCore {
   /**
    * Set while the facade sets the initial values.
    */
   boolean initializing = false;

   private final Object parent;
   private final DocumentHolder holder;

   private boolean guiAvailable;
   private boolean enabled;
   private boolean validating;
   private boolean notifying;
   private String title = "";
   private String subject = "";
   private String location = "";
   private String owner = "";
   private String format = "";

   private final Vector entries = new Vector();
   private final Vector nodes = new Vector();

   ConfigurationCore(Object parent, DocumentHolder holder) {
      this.parent = parent;
      this.holder = holder;
   }

   void setGuiAvailable(boolean flag) {
      guiAvailable = flag;
   }

   void setEnabled(boolean flag) {
      enabled = flag;
   }

   void setValidating(boolean flag) {
      validating = flag;
   }

   void setNotifying(boolean flag) {
      notifying = flag;
   }

   /**
    * @return the entries, ConfigEntry objects.
    */
   Vector getEntries() {
      return entries;
   }

   /**
    * @return the nodes, ConfigNode objects.
    */
   Vector getNodes() {
      return nodes;
   }

   String getTitle() {
      return title;
   }

   void setTitle(String name) {
      title = name;
   }

   String getSubject() {
      return subject;
   }

   String getLocation() {
      return location;
   }

   String getOwner() {
      return owner;
   }

   /**
    * @return the value of the entry with the given name, or null when there is none.
    */
   String getValue(String entry) {
      for (int i = 0; i < entries.size(); i++) {
         ConfigEntry e = (ConfigEntry) entries.elementAt(i);

         if (entry.equals(e.getName())) {
            return e.getValue();
         }
      }

      return null;
   }

   void setFormat(String fmt) {
      format = fmt;
   }
}
