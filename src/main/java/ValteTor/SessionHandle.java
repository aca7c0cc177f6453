package ValteTor;

/** 
 * Handle of a session whose callbacks a ListenerBase receives.
 * 
 */
interface SessionHandle {
}
