package ValteTor;

/**
 * Base of the objects that can be copied with {@code clone()}.
 */
public class BaseCookie implements Cloneable {
}
