package ValteTor;

import java.io.IOException;
import java.net.Socket;

/**
 * Component owning socket connections: the reader and the writer
 * of a SocketClient report to it and close their sockets through it.
 */
abstract class ConnectionPool {

   /**
    * Wakes all threads waiting on the lock.
    */
   static void wakeAll(Object lock) {
      synchronized (lock) {
         lock.notifyAll();
      }
   }

   /**
    * Lets the component handle its pending events.
    */
   abstract void processEvents();

   /**
    * Reports that a number of bytes have been transferred.
    */
   abstract void notifyProgress(int count);

   /**
    * Closes a socket of a connection.
    */
   abstract void closeSocket(boolean force, Socket socket) throws IOException;

   /**
    * Logs data that has been transferred.
    * @param direction 1 for data read
    */
   abstract void logData(int direction, byte[] buf, int offset, int length);

   /**
    * @return true when the end of the stream leaves the connection open.
    */
   abstract boolean readsUntilEof();

   /**
    * @return true when the component has been closed.
    */
   abstract boolean isClosed();

   /**
    * Handles an error of the connection.
    */
   abstract void handleError(Exception e);

   /**
    * Handles the end of the stream.
    */
   abstract void handleEndOfStream();

   /**
    * Pauses the writer while the throughput limit is exceeded.
    */
   abstract void pause();
}
