package ValteTor;

/**
 * Holder of a configuration document, given to its ConfigurationCore.
 */
public interface DocumentHolder {
}
