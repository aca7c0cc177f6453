package ValteTor;

/** 
 * Base of the 64-bit access onto a byte array.
 * 
 */
abstract class AbstractLongAccess
{
}
