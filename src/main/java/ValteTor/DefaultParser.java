package ValteTor;

/**
 * Adds nothing to BaseFilter; all behaviour comes from the base class.
 */
class DefaultParser
    extends BaseFilter
{
}
