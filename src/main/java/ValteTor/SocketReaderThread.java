package ValteTor;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * One thread per client loops connect, processReads and waitForRetry until state 5. Socket data
 * goes into a ring buffer and is handed to the client as lines, delimited chunks or blocks. Fields
 * shared with the client are changed under client.lock.
 */
class SocketReaderThread extends Thread {
   /**
    * Thread state:
    *    4 - idle;
    *    1 - socket attached;
    *    2 - active;
    *    5 - finished.
    */
   private int state = 4;

   /**
    * Socket that is read, or null.
    */
   private volatile Socket socket;

   /**
    * Input stream of the socket, or null.
    */
   private volatile InputStream inputStream;

   /**
    * Cleared while a connection attempt is in progress.
    */
   private boolean connectAllowed = true;

   /**
    * End Of Stream reached.
    * Indicates if we were able to read to the end of the stream or not.
    */
   private boolean endOfStream = false;

   /**
    * Ring buffer holding the data read from the stream
    * until it is given to the client.
    */
   private byte[] buffer;

   /**
    * If the buffer has been dirty.
    * This is set to true if data has been read,
    * and set to false when the reader is done reading the data in the buffer.
    */
   private boolean bufferDirty;

   /**
    * Position of the first byte not yet given to the client.
    */
   private int readPos;

   /**
    * Position up to which the buffer has been parsed.
    */
   private int markPos;

   /**
    * Position for writing the next data read from the stream.
    */
   private int writePos;

   /**
    * Last line ending character. -1 means no ending. Other values are 13 or 10.
    * This is initialized to no-line-ending.
    * When a line ending is found, this is filled with the line ending character.
    * When that character is the first character of the next read,
    * then it will not be included in the return value.
    */
   private int pendingLineEnd = -1;

   /**
    * Set while the delivery of read data to the client is blocked.
    */
   boolean blocked = false;

   /**
    * Set by the reader after a read attempt; setBlocked waits for it.
    */
   boolean ready;

   /**
    * Set while the reader is reading from the stream.
    */
   boolean waiting = false;

   /**
    * Client owning this reader.
    */
   final SocketClient client;

   SocketReaderThread(SocketClient client) {
      this.client = client;
   }

   /** Checks if no connection attempt is running and the reader has not been terminated.
    * @return true when the reader is ready for connecting.
    */
   final boolean canRead() {
      return connectAllowed && state != 5;
   }

   /**
    * Takes the data socket of the client and opens its stream.
    */
   final void openStream() {
      // Any failure getting the stream leaves inputStream null instead of throwing.
      socket = client.dataSocket;

      try {
         if (socket != null) {
            inputStream = socket.getInputStream();
         }
         else {
            inputStream = null;
         }
      }
      catch (Exception e) {
         inputStream = null;
      }

      endOfStream = false;
   }

   void setBlocked(boolean isBlocked) {
      synchronized (client.lock) {
         blocked = isBlocked;

         // With no read in progress this returns at once. Otherwise it keeps pumping owner events
         // until processReads sets ready after its read attempt.
         if (!waiting) {
            return;
         }

         ready = false;

         while (!ready) {
            client.owner.processEvents();
         }
      }
   }

   /**
    * Puts the reader into the idle state, unless it has been terminated.
    */
   final void suspendReading() {
      if (state == 5) {
         return;
      }

      state = 4;
      // Wakes the threads waiting on the lock in waitForRetry and deliverData.
      ConnectionPool.wakeAll(client.lock);
   }

   /**
    * Hands an already connected socket to the reader.
    */
   private void attachSocket(Socket virtualSocket) {
      socket = virtualSocket;
      // waitForRetry sees state 1, initializes and sends the loop back to connect, which takes
      // this socket over.
      state = 1;
      ConnectionPool.wakeAll(client.lock);
   }

   /**
    * Initializes some variables for a new connection.
    */
   private void initialize() {
      state = 2; // active
      pendingLineEnd = -1;
      // The read limit is fetched again for every connection.
      client.readLimit = client.getReadLimit();
      hasUnread = false;

      // reserve space for waiting character.
      buffer = new byte[Math.max(client.bufferSize, 65536) + 1];
      bufferDirty = false;
      readable = true;
      writePos = 0;
      markPos = 0;
      readPos = 0;
   }

   /** Terminates the reader permanently.
    */
   final void terminate() {
      state = 5;
   }

   /**
    * Establishes the connection, or takes over an attached socket.
    */
   private void connect() {
      synchronized (client.lock) {
         // State is checked here, again before the socket is created and once more afterwards,
         // since suspendReading or terminate may run during the connect.
         if (state != 2) { // not active
            return;
         }
      }

      boolean secondary;

      // A socket already set by attachSocket is used as it stands. This reader never closes such a
      // secondary socket itself.
      if (socket != null) {
         secondary = true;
      }
      else {
         secondary = false;
      }

      try {
         if (!secondary) {
            if (client.remoteHost.length() == 0) {
               throw new ClientException(102, "The RemoteHost address is invalid.");
            }

            synchronized (client.lock) {
               if (state != 2) { // not active
                  return;
               }

               // Cleared for the duration of the attempt so that canRead reports false.
               connectAllowed = false;
            }

            // RemoteAddr = server address
            InetAddress remoteAddr = InetAddress.getByName(client.remoteHost);
            InetAddress localAddr;

            if (client.localHost.length() > 0 || client.localPort != 0 || client.useReservedPort) {
               String localHost = client.localHost;

               if (localHost == null || localHost.length() == 0) {
                  localHost = "localhost";
               }

               localAddr = null;

               // Use a local address of the same family as the remote address.
               InetAddress[] allLocal = InetAddress.getAllByName(localHost);

               for (int i1 = 0; i1 < allLocal.length; i1++) {
                  // Picks a local address of the same class (IPv4 or IPv6) as the remote one.
                  if (allLocal[i1].getClass() == remoteAddr.getClass()) {
                     localAddr = allLocal[i1];
                     localHost = localAddr.getHostAddress();

                     break;
                  }
               }

               if (localAddr == null) {
                  throw new ClientException(1118, "The LocalHost address is invalid.");
               }

               SecurityManager securityManager = System.getSecurityManager();

               if (client.localPort != 0) {
                  if (securityManager != null) {
                     securityManager.checkConnect(localHost, client.localPort);
                  }

                  socket = new Socket(remoteAddr, client.remotePort, localAddr, client.localPort);
               }
               else if (client.useReservedPort) {
                  // Try local ports below 1000, starting at a time-based offset.
                  boolean ok = false;

                  // The start port is 512 plus the clock mod 300 (512..811), and ports are tried
                  // upward to 999. Example: an offset of 100 tries 612..999.
                  for (int port = 512 + (int) (System.currentTimeMillis() % 300);
                       (port < 1000) && !ok; port++) {
                     try {
                        if (securityManager != null) {
                           securityManager.checkConnect(localHost, port);
                        }

                        // A refused connection aborts the whole attempt. A SocketException is
                        // taken as an unusable local port, and the next port is tried.
                        socket = new Socket(remoteAddr, client.remotePort, localAddr, port);
                        ok = true;
                     }
                     catch (ConnectException ex) {
                        // the server refused the connection actively; Exit.

                        ClientException error = new ClientException(ex, 10061,
                                                                  "System error: No connection could be made because the target machine actively refused it.");

                        throw error;
                     }
                     catch (SocketException ex) {
                        // local port not usable, try the next one.
                        client.owner.notifyProgress(0);
                     }
                  }

                  if (!ok) {
                     // There is no more port available left.

                     client.abortConnect();

                     ClientException error = new ClientException(5001, "All addresses are in use at this moment.");

                     client.reportConnectError(error);

                     return;
                  }
               }
               else {
                  socket = new Socket(remoteAddr, client.remotePort, localAddr, 0);
               }
            }
            else {
               socket = new Socket(remoteAddr, client.remotePort);
            }

            synchronized (client.lock) {
               // The reader was suspended or terminated while connecting, so the new socket is
               // dropped.
               if (state != 2) { // not active, close the socket again.
                  connectAllowed = true;
                  client.owner.closeSocket(false, socket);
                  socket = null;
                  return;
               }
            }
         } // if (!secondary)

         if (secondary) {
            // Linger is switched off for a taken-over socket.
            socket.setSoLinger(false, 0);
         }

         client.configureSocket(socket, false);

         synchronized (client.lock) {
            if (state == 2) { // active
               // The stream is taken and the socket attached only while the reader is still
               // active.
               inputStream = socket.getInputStream();
               client.attachDataSocket(socket);
            }

            if (state != 2) { // not active, close the socket again.
               if (!secondary) {
                  try {
                     client.owner.closeSocket(false, socket);
                  }
                  catch (IOException ignore) {
                     // Exception will be ignored
                  }
               } // if(!secondary)
            } // if (state != 2)
            else { // active
               client.onConnected();
            }

            connectAllowed = true;
         }
      }
      catch (Exception ex) {
         // Only a socket this reader created is closed on failure.
         if (!secondary && socket != null) {
            try {
               client.owner.closeSocket(false, socket);
            }
            catch (IOException ignore) {
               // Exception will be ignored
            }
         }

         synchronized (client.lock) {
            if (state == 2) { // active
               client.reportConnectError(new ClientException(ex));

               // Back to idle, so waitForRetry waits for a new socket.
               state = 4;
            }

            connectAllowed = true;
         }
      }

      socket = null;

      return;
   }

   private boolean hasUnread = false;

   /**
    * Checks whether the buffer still holds data not given to the client,
    * and remembers the result.
    * @return true when unread data is left in the buffer.
    */
   private boolean hasUnreadData() {
      // Also stores the result in hasUnread. The distance is taken mod buffer.length. Example:
      // length 100, writePos 10, readPos 90 gives 20.
      return hasUnread = wrapIndex(writePos, -readPos) != 0;
   }

   /**
    * Restarts parsing at the current read position.
    */
   private void resetMark() {
      // Parse progress is dropped, and parsing starts again from the first undelivered byte.
      markPos = readPos;

      bufferDirty = true;
      readable = true;
      hasUnread = false;
   }

   /**
    * Moves an index forward if enough bytes are available behind it.
    * @param index Index to start at
    * @param toShift Number of positions to move the index
    * @param digitCount Number of bytes that must be available from the new index
    * @return the new index, or -1 when not enough bytes are available.
    */
   private int advanceIfAvailable(int index, int toShift, int digitCount) {
      int newIndex = wrapIndex(index, toShift);

      // Returns -1 when fewer than digitCount bytes lie between newIndex and writePos. A
      // digitCount of 0 always succeeds.
      return (wrapIndex(writePos, -newIndex) >= digitCount) ?newIndex
                                                            : -1;
   }

   /**
    * Copies bytes starting at readPos from the ring buffer to target.
    * The length is not checked.
    * @param target Target array
    * @param toCopy Number of bytes to copy.
    */
   private void copyFromBuffer(byte[] target, int toCopy) {
      if (writePos > readPos) {
         System.arraycopy(buffer, readPos, target, 0, toCopy);
      }
      else if (readPos + toCopy <= buffer.length) {
         System.arraycopy(buffer, readPos, target, 0, toCopy);
      }
      else {
         // The data wraps around the end. Example: length 100, readPos 90, toCopy 20 copies
         // 90..99, then 0..9.
         System.arraycopy(buffer, readPos, target, 0, buffer.length - readPos);
         toCopy -= buffer.length - readPos;
         System.arraycopy(buffer, 0, target, buffer.length - readPos, toCopy);
      }
   }

   /**
    * Moves an index within the ring buffer, wrapping around its ends.
    * @param index    Index to move
    * @param toShift  Number of positions to move, may be negative
    * @return the moved index
    */
   private int wrapIndex(int index, int toShift) {

      index += toShift;

      // Wraps only once, so toShift must lie within -buffer.length..buffer.length.
      if (index < 0) { // wrapped below the start
         index += buffer.length;
      }
      else if (index >= buffer.length) { // wrapped past the end
         index -= buffer.length;
      }

      return index;
   }

   /**
    * Reads everything from readPos up to the delimiter, without the delimiter.
    * When the read limit is reached first, that many bytes are returned.
    * found[0] is set to true when the delimiter has been found.
    * @return the bytes read, or null when more data is needed.
    */
   private byte[] readUntilDelimiter(byte[] delimiter, boolean[] found) {
      int step = 0;
      int nextIndex;
      int delimiterLength = delimiter.length;

      byte[] result = null;

      int dataMaximum = client.bufferSize;

      // When the scanned data reaches this maximum, that many bytes are returned without a
      // delimiter, and found[0] stays false.
      if (client.readLimit > 0) {
         dataMaximum = Math.min(client.readLimit, dataMaximum);
      }

      // A step of 0 on the first pass rechecks markPos itself. markPos keeps the scan position
      // between calls, so nothing is scanned twice.
      while ((nextIndex = advanceIfAvailable(markPos, step,
                                   delimiterLength)) != -1) {
         markPos = nextIndex;

         if (dataMaximum > 0 && wrapIndex(markPos, -readPos) == dataMaximum) {
            result = new byte[dataMaximum];
            copyFromBuffer(result, dataMaximum);
            break;
         }

         int checkPos = markPos;
         int k;

         // compare byte for byte with the delimiter.
         for (k = 0; (k < delimiterLength) && buffer[checkPos] == delimiter[k];
              k++, checkPos = wrapIndex(checkPos, 1));

         if (k != delimiterLength) { // no match here.
            step = 1;
            continue; // search next position
         }

         // delimiter found.

         // Copy data without the delimiter.
         int toCopy = wrapIndex(checkPos, -readPos);
         // The count ends after the delimiter, so its length is subtracted. Example: readPos 0 and
         // "ab\r\n" with delimiter "\r\n" give 4 - 2 = 2.
         toCopy = toCopy - delimiter.length;
         result = new byte[toCopy];
         copyFromBuffer(result, toCopy);

         // markPos points past the delimiter, so deliverData also releases the delimiter bytes.
         markPos = checkPos;

         found[0] = true; // delimiter found!
         break;
      }

      return result;
   }

//--------------------------------------------------------------------------------------------------------------------
// finds the next newline character.
// Supports \n, \r and \r\n as a newline character.
//--------------------------------------------------------------------------------------------------------------------
   private byte[] readLine() {
      int nextIndex;
      int step = 0;
      int numberOfBytes = 1;
      byte[] line = null;

      while ((nextIndex = advanceIfAvailable(markPos,
                                   step, numberOfBytes)) != -1) {
         markPos = nextIndex;

         byte b = buffer[markPos];

         // 13 is CR and 10 is LF. Either one ends a line.
         if ((b == 13) || (b == 10)) {
            markPos = wrapIndex(markPos, 1);

            // copy the line without its line end.
            int toCopy = wrapIndex(markPos, -readPos) - 1;
            // Example: "ab\n" at readPos 0 moves markPos to 3 and copies 2 bytes.
            line = new byte[toCopy];
            copyFromBuffer(line, toCopy);

            // Remembered so that processReads can skip the LF of a CR LF pair that arrives later.
            pendingLineEnd = b;

            break;
         }

         step = 1; // check the next byte.
      }

      return line;
   }

   /**
    * Returns the next block of buffered data, or null when more data is needed.
    */
   private byte[] readBlock() {
      int blockSize = client.getBlockSize();

      if (client.readLimit != 0) {
         blockSize = Math.min(client.readLimit, blockSize);
      }

      if (wrapIndex(writePos, -readPos) >= blockSize) {
         byte[] block = new byte[blockSize];
         copyFromBuffer(block, blockSize);

         markPos = wrapIndex(readPos, blockSize);

         return block;
      }

      // Without a delimiter everything buffered is returned;
      // with one we wait for more data.
      if (client.endSequence.length == 0) {
         // No delimiter is set, so all buffered bytes are returned as a short block.
         int buffered = wrapIndex(writePos, -readPos);
         byte[] block = new byte[buffered];

         copyFromBuffer(block, buffered);
         markPos = writePos;

         return block;
      }

      return null;
   }

   /**
    * Reads from the input stream into the free part of the ring buffer.
    * An InterruptedIOException is treated as if nothing had gone wrong.
    * @return true when more data may follow, false at the end of the stream.
    */
   private boolean fillBuffer()
      throws IOException {

      int toRead;

      if (writePos >= readPos) {
         toRead = buffer.length - writePos;

         // keep one byte free so a full buffer differs from an empty one
         if (readPos == 0) {
            // With readPos at 0, writePos must not wrap to 0, or a full buffer would look empty.
            --toRead;
         }

         int readCount = 0;

         try {
            // A read that times out raises InterruptedIOException; it counts as no data and more
            // to come.
            readCount = inputStream.read(buffer, writePos, toRead);
            client.owner.logData(1,
                                buffer, writePos, readCount);
         }
         catch (InterruptedIOException ignore) {
            return true;
         }

         // readCount = bytes read
         if (readCount == -1) { // EOF
            // End of stream. The caller decides whether it ends the connection.
            return false;
         }

         // Filling up to the end wraps writePos to 0, and the block below then fills the space in
         // front of readPos.
         writePos = wrapIndex(writePos, readCount);

         bufferDirty = true;
      }

      // Fill the space in front of readPos, leaving one byte free.
      if (writePos < readPos) {
         // The minus 1 keeps the empty slot between writePos and readPos.
         toRead = readPos - writePos - 1;

         // read at most 2048 bytes at a time here
         if (toRead > 2048) {
            toRead = 2048;
         }

         int readCount = 0;

         try {
            readCount = inputStream.read(buffer, writePos, toRead);
            client.owner.logData(1,
                                buffer, writePos, readCount);
         }
         catch (InterruptedIOException ignore) {
            return true;
         }

         // readCount = bytes read
         if (readCount == -1) { // EOF
            return false;
         }

         writePos = wrapIndex(writePos, readCount);
         bufferDirty = true;
      }

      return true; // all has run ok, we are expecting more.
   }

   /**
    * Cleared when buffered data should no longer be delivered.
    */
   boolean readable = true;

   private void processReads() {
      boolean moreData = true; // more data may arrive

      ClientException e = null;

      // Data read into the buffer is parsed and given to the client.
      while (true) {
         synchronized (client.lock) {
            if (state != 2) { // not active
               return;
            }

            // Data that is no longer readable, or unread data left from before, is parsed again
            // from readPos.
            if (!readable || hasUnread) {
               resetMark();
            }
         }

         // Parsing runs only after new data has come in and while bytes remain unparsed.
         if ((bufferDirty) && (markPos != writePos)) {
            // Line end left over from the previous line?
            if (pendingLineEnd != -1) {
               // The LF of a CR LF pair is skipped, and readPos moves with it so the LF is never
               // delivered.
               if ((pendingLineEnd == 13) && (buffer[markPos] == 10)) {
                  // skip the \n of a \r\n pair.
                  markPos = advanceIfAvailable(markPos, 1, 0);

                  readPos = markPos;
               }

               pendingLineEnd = -1;

               continue;
            }

            byte[] data = null;

            // when the data should be read in lines
            if (client.lineMode) {
               // Line mode is tried first, then the delimiter, then block delivery.
               data = readLine();

               if (data != null) {
                  deliverData(data, true);

                  continue;
               }
            }

            byte[] delimiter = client.endSequence;

            // is there a delimiter?
            if (delimiter.length != 0) {
               boolean[] found = { false };
               data = readUntilDelimiter(delimiter, found);

               if (data != null) {
                  deliverData(data, found[0]);

                  continue;
               }
            }

            // length-based delivery.
            data = readBlock();

            if (data != null) {
               deliverData(data, false);

               continue;
            }

            // more data is needed.
            bufferDirty = false;
         }

         synchronized (client.lock) {
            // While delivery is blocked the socket is not read, and the lock is polled every 100
            // ms.
            if (blocked) {
               try {
                  client.lock.wait(100);
               }
               catch (InterruptedException ignore) {
               }

               continue; // for (; ; )
            }
            else {
               // Tells setBlocked that a read from the socket is in progress.
               waiting = true;
            }
         }

         if (moreData && !endOfStream) {
            try {
               moreData = fillBuffer();

               if (!moreData) {
                  // If the owner reads until EOF, the end is kept in endOfStream and moreData
                  // stays true, so the connection is not closed below.
                  if (client.owner.readsUntilEof()) {
                     endOfStream = true;
                     moreData = true;
                  }
               }
            }
            catch (IOException ex) {
               moreData = false;

               e = new ClientException(ex);
            }
         }

         synchronized (client.lock) {
            // Releases a setBlocked call waiting for this read attempt to finish.
            if (!ready) {
               ready = true;
               ConnectionPool.wakeAll(client.lock);
            }

            waiting = false;
         }

         // In mode 2, handleEndOfStream is called on every pass once the stream has ended.
         if (endOfStream && (client.mode == 2)) {
            client.owner.handleEndOfStream();

            continue;
         }

         // Before closing, unread buffered data is parsed and delivered; hasUnreadData also sets
         // hasUnread, which resets the mark on the next pass.
         if (!moreData) {
            synchronized (client.lock) {
               if (!readable) {
                  continue;
               }

               if (hasUnreadData() && bufferDirty) {
                  continue;
               }
            }

            // Errors are reported first, and the disconnect follows only while the reader is still
            // active.
            if (e != null) {
               reportError(e);
            }

            // no more data is available; close the connection.
            synchronized (client.lock) {
               if (state == 2) { // active
                  try {
                     if ((client.mode == 2) && !client.owner.isClosed()) {
                        client.owner.handleError(e);
                     }

                     client.disconnect(false, false);
                  }
                  catch (ClientException ignore) {
                  }
               }
            }
         }
      }
   }

   /**
    * Waits up to the client's timeout for a new socket.
    * Ends the reader when none was attached in time.
    */
   private void waitForRetry() {
      synchronized (client.lock) {
         // The deadline is fixed once, so early wakeups only shorten the remaining wait.
         long end = System.currentTimeMillis() +
                    client.reconnectTimeout;

         while (true) {
            long currentTime = System.currentTimeMillis();
            long wait = end - currentTime;

            if (state == 1) { // socket attached
               initialize();

               return;
            }

            // With no socket attached before the deadline, state 5 ends run().
            if (wait <= 0) {
               state = 5; // finished
               return;
            }
            else {
               // wait some time.
               state = 4; // idle

               try {
                  client.lock.wait(wait);
               }
               catch (InterruptedException ignore) {
               }
            }
         }
      }
   }

   /**
    * MainLoop.
    * Connects, reads all data, then waits for a new socket.
    */
   @Override
   public void run() {
      this.setName(client.owner.getClass() + " reader");

      // Each pass handles one connection; connect returns at once when the state is not active.
      while (state != 5) {
         connect();

         processReads();

         waitForRetry();
      }
   }

   /**
    * Gives a piece of data to the client, waiting while delivery is not possible.
    */
   private void deliverData(byte[] data,
                            boolean isTerminated) {
      synchronized (client.lock) {
         while (true) {
            // The reader stopped or the data became unreadable. The parse position goes back to
            // readPos so the data is parsed again, and pendingLineEnd is cleared.
            if ((state != 2) || !readable) {
               markPos = readPos;

               pendingLineEnd = -1;

               return;
            }

            boolean delivered = false;

            // While delivery is disabled, this waits on the lock until wakeAll is called.
            if (client.deliveryEnabled) {
               client.owner.notifyProgress(data.length);
               client.onDataIn(data, isTerminated);

               // Moving readPos up to markPos frees the buffer space for fillBuffer.
               readPos = markPos; // delivered data is released.

               ConnectionPool.wakeAll(client.lock);
               delivered = true;
            }

            if (delivered) {
               break;
            }

            try {
               client.lock.wait();
            }
            catch (InterruptedException ignore) {
            }
         }
      }
   }

   /**
    * Reports an error to the client while the reader is active.
    */
   private void reportError(ClientException e) {
      synchronized (client.lock) {
         // Errors are dropped once the reader is no longer active.
         if (state == 2) { // active
            client.fireError(e);
         }
      }
   }
}
