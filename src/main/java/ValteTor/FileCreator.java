package ValteTor;

/** 
 * Creates the files written to.
 * 
 */
public interface FileCreator
{
}
