package ValteTor;

/** 
 * Denotes an object that transforms data: a cipher or a hash algorithm.
 * 
 */
public interface CipherEngine
{
}
