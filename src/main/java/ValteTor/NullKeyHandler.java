package ValteTor;

/**
 * Adds no members of its own.
 */
class NullKeyHandler implements KeyHandlerApi
{
}
