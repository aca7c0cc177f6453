package ValteTor;

/** 
 * Base of the factories used to create files.
 * 
 */
public abstract class BaseFileFactory
{
}
