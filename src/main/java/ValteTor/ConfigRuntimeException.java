package ValteTor;

/**
 * Unchecked error thrown by ConfigurationFacade for a ConfigException; keeps its code and message.
 */
public class ConfigRuntimeException extends ClientException {

   public ConfigRuntimeException(ConfigException cause) {
      super(cause);
   }
}
