package ValteTor;

/** 
 * A BaseFilter without behaviour of its own.
 * 
 */
class EmptyX extends BaseFilter
{
}
