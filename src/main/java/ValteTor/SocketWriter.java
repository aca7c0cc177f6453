package ValteTor;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

class SocketWriter extends Thread {
  final SocketClient owner;

  private volatile Socket socket;
  private volatile OutputStream output;
  private int lastWritten;
  private byte[][] buffers;
  private byte[] activeBuffer;
  private int bufferedCount;
  private byte bufferIndex;
  private boolean resetPending;
  private boolean blocked;
  private boolean running;
  private static final int CONNECTING = 1;
  private static final int CONNECTED = 2;
  private static final int TERMINATED = 3;
  private static final int CLOSED = 4;
  private static final int ALLDONE = 5;
  private int state;

  SocketWriter(SocketClient owner) {
    this.state = CLOSED;
    this.running = true;
    this.owner = owner; 
  }

  /**
   * True while the writer is idle in CLOSED, either initially or while it waits for a connection.
   */
  final boolean isActive() {
    return this.state == CLOSED;
  }

  final void stopRequest() {
    this.running = false;
  }

  final void closeAll() {
    if (this.state == ALLDONE) return;
    this.state = TERMINATED;
    // The notify wakes the writer thread from its wait so it sees TERMINATED and leaves its loop.
    if (!this.owner.keepConnection && this.socket != null) closeSocket();
    Monitors.notifyAllOn(this.owner.lock);
  }

  final void openOutput() {
    this.socket = this.owner.socket;
    try {
      if (this.socket != null)
        this.output = this.socket.getOutputStream();
      else
        this.output = null;
    } catch(Exception e) { this.output = null; }
  }

  private void closeSocket() {
    ClientException error = null;
    try {
      this.owner.transport.closeSocket(false, this.socket);
    } catch(IOException e) { error = new ClientException(e); }
    this.socket = null;
    this.output = null;
    synchronized (this.owner.lock) {
      // Once stopRequest has cleared running, the owner gets no close callback.
      if (this.running)  this.owner.writerClosed(error);
    }
  }

  final void start(Socket socket) {
    this.socket = socket;
    this.state = CONNECTING;
    this.lastWritten = 0;
    this.buffers = new byte[2][this.owner.bufferSize];
    this.activeBuffer = this.buffers[this.bufferIndex];
    this.bufferedCount = 0;
    this.bufferIndex = 0;
    this.resetPending = false;
    this.blocked = false;
    this.running = true;
    try {
      this.output = socket.getOutputStream();
    } catch(IOException e) {
      this.output = null;
      this.owner.onError(new ClientException(e));
    }
  }

  final void terminate() {
    this.state = ALLDONE;
    this.running = false;
  }

  final void requestReset() {
    this.resetPending = true;
  }

  final void write(byte[] buf, int off, int size) {
    // Copies only what fits. With 8192-byte buffers and 8000 bytes buffered, writing 500 copies
    // 192 and throws code 135. The caller reads lastWrittenCount and retries the rest once
    // onWritable fires.
    this.lastWritten = Math.min(this.activeBuffer.length - this.bufferedCount, size);
    System.arraycopy(buf, off, this.activeBuffer, this.bufferedCount, this.lastWritten);
    this.bufferedCount += this.lastWritten;
    if (this.lastWritten < size) {
      this.blocked = true;
      throw new ClientException(135, "Operation would block.");
    }
  }

  final int lastWrittenCount() { return this.lastWritten; }

  private void notifyWritten() {
    synchronized (this.owner.lock) {
      if (this.running)
        if (this.blocked) {
          this.blocked = false;
          this.owner.onWritable();
        }
    }
  }

  private void writeLoop() {
    while (true) {
      synchronized (this.owner.lock) {
        // Buffered data is always flushed before the loop ends, even after the state leaves
        // CONNECTED.
        if (this.bufferedCount == 0) {
          if (this.state != CONNECTED)
            return;
          try {
            this.owner.lock.wait();
          } catch (InterruptedException e) {
          }
        }
        if (this.resetPending) {
          this.resetPending = false;
          this.buffers = new byte[2][this.owner.bufferSize];
        }
      }

      if (this.bufferedCount > 0) {
        try {
          byte[] buf;
          int size;
          // The buffers swap under the lock, so other threads keep filling the other buffer while
          // the socket write runs outside the lock.
          synchronized (this.owner.lock) {
            buf = this.activeBuffer;
            size = this.bufferedCount;
            this.bufferIndex = (byte)(1 - this.bufferIndex);
            this.activeBuffer = this.buffers[this.bufferIndex];
            this.bufferedCount = 0;
          }
          throttle();
          if (this.output != null) {
            this.output.write(buf, 0, size);
            synchronized (this.owner.lock) {
              this.owner.lastWriteTime = System.currentTimeMillis();
              this.owner.bytesSent += size;
            }
            notifyWritten();
          }
        } catch (IOException e) {
          synchronized (this.owner.lock) {
            if (this.running) {
              this.owner.onError(new ClientException(e));
            }
          }
        }
      }

    }
  }

  private void waitForConnection() {
    synchronized (this.owner.lock) {
      long start = System.currentTimeMillis();
      long residual;
      do {
        residual = start + this.owner.connectTimeout - System.currentTimeMillis();
        // CONNECTING ends the wait. Without an output stream the state becomes ALLDONE and run
        // stops.
        if (this.state == CONNECTING) {
          this.state = this.output == null ? ALLDONE : CONNECTED;
          return;
        }
        // The timeout counts from entry to this method. When it runs out, the state becomes
        // ALLDONE and run stops.
        if (residual <= 0L) {
          this.state = ALLDONE;
          return;
        }
        this.state = CLOSED;
        try {
          this.owner.lock.wait(residual);
        } catch (InterruptedException ex) {
        }
      } while(true);
    }
  }

  // Bytes per second sent in the current measuring window; -1 when no limit is set.
  private long currentThroughput() {
    synchronized (this.owner.lock) {
      long t = System.currentTimeMillis();
      // After more than 60 seconds without a write, the measuring window and byte count restart.
      if (t - this.owner.lastWriteTime > 60000L) {
        this.owner.lastWriteTime = this.owner.rateStartTime = t;
        this.owner.bytesSent = 0L;
      }
      if (this.owner.maxBytesPerSecond <= 0L) return -1L;
      // Zero elapsed time returns 0 rather than dividing by zero.
      if (t - this.owner.rateStartTime <= 0L)  return 0L;
      if (this.owner.bytesSent < 0L)  this.owner.bytesSent = 0L;
      // 50000 bytes sent over 2500 ms gives 20000 bytes per second.
      return (long) (this.owner.bytesSent / ((t - this.owner.rateStartTime) / 1000.0D));
    }
  }

  private void throttle() {
    long rate = currentThroughput();
    if (rate < 0L)
      return;
    // The rate is checked before each buffer is written, so one write can carry it above the
    // limit; later writes wait until it drops.
    for (; rate > this.owner.maxBytesPerSecond; rate = currentThroughput()) {
      this.owner.transport.pause();
    }
  }

  @Override
  public void run() {
    Thread.currentThread().setName(this.owner.transport.getClass() + " writer");
    while (this.state != ALLDONE) {
      waitForConnection();
      writeLoop();
      synchronized (this.owner.lock) {
        if (this.socket != null) closeSocket();
      }
    }
  }
}
