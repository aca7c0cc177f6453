/*
 * Holds one shared CryptoProvider in a static field, starting with a DefaultCryptoProvider, which
 * callers can replace by instance, by class name or by flag and read back through getProvider.
 */
package ValteTor;

abstract class CryptoProvider {
   static private CryptoProvider provider = new DefaultCryptoProvider();

   public static Object createInstance(Class clazz) throws IllegalAccessException, InstantiationException {
      return clazz.newInstance();
   }

   /**
    * A CryptoProvider is used as is. A non-empty String other than the default provider's name is
    * loaded as a ReflectiveInstance, and any failure is rethrown as ConfigException 202. An empty
    * or default name restores the default. Null and other types leave the provider unchanged.
    */
   public static void setProvider(Object obj) {
      if (obj instanceof CryptoProvider) {
         provider = (CryptoProvider)obj;
      }
      else if (obj instanceof String) {
         String name = (String)obj;
         if ((name != null) && (name.length() != 0) && !TextUtil.areEqual(name, "/n software Default Crypto Provider")) {
            try {
               provider = new ReflectiveInstance(name);
            }
            catch (Exception ex) {
               throw new ConfigException(ex, 202, "Could not set default crypto provider: " + ClientException.describe(ex));
            }
         }
         else {
            provider = new DefaultCryptoProvider();
         }
      }
   }

   public static CryptoProvider getProvider() { return provider; }

   public static void setProvider(boolean fips) {
      provider = createProvider(fips);
   }

   public static CryptoProvider createProvider(boolean fips) {
      return new DefaultCryptoProvider();
   }

   public abstract String getName();
}
