package ValteTor;

/**
 * A node of the configuration: name, value and type.
 */
class ConfigNode {
   String name;
   String value;
   String type;

   public String getName() {
      return name;
   }

   public String getValue() {
      return value;
   }

   public String getType() {
      return type;
   }
}
