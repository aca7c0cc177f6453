package ValteTor;

import javax.net.ssl.SSLSocket;

// An SSL socket connection and the state of its handshake.
class SslSocketWrapper
{
	// The SSL socket of the connection.
	SSLSocket sslSocket;
	
	// Guards the handshake state.
	final Object stateLock = new Object();
	
	// Error that ended the handshake, or null.
	ClientException error;
	
	/** 
	 * Records a failed handshake: keeps the error, sets the outcome to false
	 * and wakes the threads waiting on the state lock.
	 * 
	 * @param connection SSL socket connection wrapper                   
	 * @param source object reporting the failure, or null                   
	 * @param error error that ended the handshake                   
	 * @param outcome outcome array                   
	 */
	static void handleHandshakeFailure(SslSocketWrapper connection, Object source,
		ClientException error, boolean[] outcome)
	{
		synchronized (connection.stateLock)
		{
			connection.error = error;
			outcome[0] = false;
			connection.stateLock.notifyAll();
		}
	}
}
