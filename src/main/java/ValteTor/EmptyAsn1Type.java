package ValteTor;

/** 
 * A BaseFilter without behaviour of its own.
 * 
 */
class EmptyAsn1Type extends BaseFilter
{
}
