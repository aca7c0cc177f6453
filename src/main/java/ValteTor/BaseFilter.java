package ValteTor;

/** 
 * Base of the filters.
 * 
 */
class BaseFilter
{
}
