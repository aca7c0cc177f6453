package ValteTor;

/** 
 * Marker interface of key handlers (NullKeyHandler, StubHandler).
 * 
 */
public interface KeyHandlerApi
{
}
