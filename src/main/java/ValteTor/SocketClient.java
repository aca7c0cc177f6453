package ValteTor;

import java.io.IOException;
import java.net.Socket;

/**
 * State of a socket connection, read by its SocketReaderThread and SocketWriter,
 * and the events they raise. The fields are set by the component that owns the connection.
 */
abstract class SocketClient {
   /**
    * Monitor guarding the state shared with the reader and the writer.
    */
   final Object lock = new Object();

   /**
    * Component the reader reports to.
    */
   ConnectionPool owner;

   /**
    * Component the writer closes its socket through.
    */
   ConnectionPool transport;

   /**
    * Socket the reader reads from, or null.
    */
   Socket dataSocket;

   /**
    * Socket the writer writes to, or null.
    */
   Socket socket;

   /**
    * Address and port of the server.
    */
   String remoteHost = "";
   int remotePort;

   /**
    * Local address and port to bind, empty and 0 for any.
    */
   String localHost = "";
   int localPort;

   /**
    * Set to bind a local port below 1000.
    */
   boolean useReservedPort;

   /**
    * Size of the read and write buffers.
    */
   int bufferSize;

   /**
    * Largest piece of data given to the client at once, 0 for no limit.
    */
   int readLimit;

   /**
    * Delimiter of the data given to the client; empty for none.
    */
   byte[] endSequence = new byte[0];

   /**
    * Set when the data is given to the client line by line.
    */
   boolean lineMode;

   /**
    * Connection mode.
    */
   int mode;

   /**
    * Set while read data may be given to the client.
    */
   boolean deliveryEnabled;

   /**
    * Set when the socket stays open after the writer is done.
    */
   boolean keepConnection;

   /**
    * Milliseconds the reader waits for a new socket.
    */
   int reconnectTimeout;

   /**
    * Milliseconds the writer waits for a socket.
    */
   int connectTimeout;

   /**
    * Throughput of the writer: time of the last write, start of the measuring window,
    * bytes sent in it, and the limit in bytes per second (0 or less for no limit).
    */
   long lastWriteTime;
   long rateStartTime;
   long bytesSent;
   long maxBytesPerSecond;

   /**
    * @return the read limit for a new connection.
    */
   abstract int getReadLimit();

   /**
    * @return the size of the blocks given to the client.
    */
   abstract int getBlockSize();

   /**
    * Takes the socket the reader has connected.
    */
   void attachDataSocket(Socket socket) {
      this.dataSocket = socket;
   }

   /**
    * Sets the options of a connected socket.
    */
   abstract void configureSocket(Socket socket, boolean isServer) throws IOException;

   /**
    * Gives up the running connection attempt.
    */
   abstract void abortConnect();

   /**
    * Reports an error of the connection attempt.
    */
   abstract void reportConnectError(ClientException e);

   /**
    * Called when the connection is established.
    */
   abstract void onConnected();

   /**
    * Gives a piece of read data to the client.
    * @param data the data
    * @param isTerminated true when the data ended at a delimiter or line end.
    */
   abstract void onDataIn(byte[] data, boolean isTerminated);

   /**
    * Reports an error of the reader.
    */
   abstract void fireError(ClientException e);

   /**
    * Reports an error of the writer.
    */
   abstract void onError(ClientException e);

   /**
    * Called when the writer can take data again.
    */
   abstract void onWritable();

   /**
    * Called when the writer has closed its socket.
    * @param e the error raised closing it, or null.
    */
   abstract void writerClosed(ClientException e);

   /**
    * Closes the connection.
    */
   abstract void disconnect(boolean graceful, boolean notify);
}
