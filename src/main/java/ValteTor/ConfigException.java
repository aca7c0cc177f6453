package ValteTor;

/**
 * Error raised setting up the configuration: an error code with its message,
 * wrapping the exception that caused it.
 */
public class ConfigException extends ClientException {

   /**
    * The cause, code and message all go to ClientException unchanged.
    */
   public ConfigException(Throwable cause, int code, String message) {
      super(cause, code, message);
   }
}
