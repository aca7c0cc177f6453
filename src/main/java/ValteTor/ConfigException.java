package ValteTor;

/**
 * Error raised setting up the configuration: an error code with its message,
 * wrapping the exception that caused it.
 */
public class ConfigException extends ClientException {

   public ConfigException(Throwable cause, int code, String message) {
      super(cause, code, message);
   }

   /**
    * Returns the text of an exception: its message, or its class name when it has none.
    */
   static String a(Throwable e) {
      return describe(e);
   }
}
