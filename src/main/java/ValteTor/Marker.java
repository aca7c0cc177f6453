package ValteTor;

/** 
 * Marker interface.
 * 
 */
public interface Marker
{
}
