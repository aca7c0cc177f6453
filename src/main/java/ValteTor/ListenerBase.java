package ValteTor;

/** 
 * Base of the listeners attached to a SessionHandle.
 * 
 */
abstract class ListenerBase {
	
	// Fields
	final SessionHandle handle;
	final Object other;

	// Initializer
	/** 
	 * Constructor for class ListenerBase
	 * 
	 * @param handle	session handle                   
	 * @param other		other object                   
	 */
	ListenerBase(SessionHandle handle, Object other) {
		this.handle = handle;
		this.other = other;
	}
}
