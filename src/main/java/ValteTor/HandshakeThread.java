package ValteTor;

import java.io.IOException;

// Runs the SSL handshake of a connection on a separate thread.
class HandshakeThread extends Thread
{
	/**
	 * outcome is shared with the caller and records the result of a failed handshake.
	 */
	final boolean[] outcome;
	final SslSocketWrapper connection;
	
	// Initializer
	/** 
	 * Constructor for class HandshakeThread
	 * 
	 * @param connection SSL socket connection wrapper                   
	 * @param outcome outcome array                   
	 */
	HandshakeThread(SslSocketWrapper connection, boolean[] outcome)
	{
		super();
		this.connection = connection;
		this.outcome = outcome;
	}
	
	/** 
	 * Runs a thread to handshake the tls connection.
	 * 
	 */
	public void run()
	{
		try
		{
			// Conclude the handshaking
			this.connection.sslSocket.startHandshake();
		}
		catch (IOException ex)
		{
			// The failure is reported under the connection's stateLock. Only IOException is
			// handled, so other exceptions end the thread.
			synchronized (this.connection.stateLock)
			{
				String message = "Cannot conclude ssl handshake. Cause: " + 
					ex.getMessage() + ".";
				ClientException error = new ClientException(13003, message);
				SslSocketWrapper.handleHandshakeFailure(this.connection, null, error, outcome);
			}
		}
	}

}
