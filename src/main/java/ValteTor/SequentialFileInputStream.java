/*
 * Presents a numbered series of files as one input stream. When the current file reports no bytes
 * available, the next file in the series is opened in its place. A path without '?' is read as a
 * single file. A missing or unopenable first file throws ClientException code 4, but failing to
 * open a later file just ends the stream.
 */
package ValteTor;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a series of files whose names are built by replacing the run of
 * '?' characters in a path with a zero-padded counter, starting at 0.
 */
class SequentialFileInputStream extends InputStream {
   private InputStream currentStream;
   private String templatePath = "";
   private boolean moreFiles = false;
   /**
    * Counter put into the next file name; it is stepped back when a later file cannot be opened.
    */
   private int nFiles = 0;

   public SequentialFileInputStream(String path) {
      templatePath = path;
      openNextFile(path);
   }

   private void openNextFile(String path) {
      try {
         if ((currentStream != null)) currentStream.close();
      }
      catch (IOException e) {
         throw new ClientException(304, "Error closing file \"" + path + "\".");
      }

      // Replace the '?' placeholders with the file counter.
      if (path.indexOf("?") >= 0) {
         moreFiles = true;

         // Only the first run of '?' is replaced, with the counter zero-padded to the run's width:
         // "part??.dat" with counter 3 gives "part03.dat", and 123 gives "part123.dat" because
         // longer numbers are not cut.
         int index = path.indexOf("?");
         int n = 0;

         for (int i = index; (i < path.length()) && (path.charAt(i) == '?'); i++) {
            n++;
         }

         String name = "" + nFiles;
         while (n > name.length()) {
            name = "0" + name;
         }

         path = path.substring(0, index) + name + path.substring(index + n);
         nFiles++;
      }

      boolean fileExists = (new File(path)).exists();

      // This check applies only to the first file, or to a path without '?' where nFiles stays 0;
      // for later files, a failed open below ends the series instead.
      if ((nFiles <= 1) && !fileExists) {
         throw new ClientException(4, "File \"" + path + "\" does not exist.");
      }

      try {
         currentStream = new BufferedInputStream(new FileInputStream(path));
      }
      catch (IOException e) {
         if (nFiles <= 1) {
            throw new ClientException(4, "Cannot open file \"" + path + "\" for reading.");
         }
         else { // no further file in the sequence.
            currentStream = null;
            moreFiles = false;
            --nFiles;
         }
      }
   }

   @Override
   public int read()
      throws IOException {
      // available() can itself open the next file; if it still reports 0, another file is opened
      // before reading. Once no file is open, -1 is returned.
      if (moreFiles && (available() == 0)) {
         openNextFile(templatePath);
      }

      return (currentStream == null) ? -1
                                     : currentStream.read();
   }

   @Override
   public int read(byte[] b)
      throws IOException {
      return read(b, 0, b.length);
   }

   @Override
   public int read(byte[] buf, int n, int max)
      throws IOException {
      if (buf == null) {
         throw new NullPointerException();
      }
      else if ((n < 0) || (n > buf.length) || (max < 0) ||
               ((n + max) > buf.length) || ((n + max) < 0)) {
         throw new IndexOutOfBoundsException();
      }
      else if (max == 0) {
         return 0;
      }

      // Bytes are fetched one at a time through read(), so a request can span two files; -1 is
      // returned only when not even the first byte is available.
      int c = this.read();

      if (c == -1) {
         return -1;
      }

      if (buf != null) {
         buf[n] = (byte) c;
      }

      int i = 1;

      try {
         for (; i < max; i++) {
            c = this.read();

            if (c == -1) {
               break;
            }

            if (buf != null) {
               buf[n + i] = (byte) c;
            }
         }
      }
      catch (IOException ee) {

         /*
                 * We return the elements already read
                 * Before the error.
                 */

         return i;
      }

      return i;
   }

   @Override
   public long skip(long n)
      throws IOException {
      // Skipping, like mark and reset below, acts only within the file that is currently open.
      return (currentStream == null) ? 0
                                     : currentStream.skip(n);
   }

   @Override
   public int available()
      throws IOException {
      if (moreFiles && (currentStream.available() == 0)) {
         openNextFile(templatePath);
      }

      return (currentStream == null) ? 0
                                     : currentStream.available();
   }

   @Override
   public void close()
      throws IOException {
      if (currentStream != null) {
         currentStream.close();
      }
   }

   @Override
   public void mark(int readlimit) {
      if (currentStream != null) {
         currentStream.mark(readlimit);
      }
   }

   @Override
   public void reset()
      throws IOException {
      if (currentStream == null) {
         throw new IOException("Resetting to invalid mark");
      }
      currentStream.reset();
   }

   @Override
   public boolean markSupported() {
      return (currentStream != null) && currentStream.markSupported();
   }

   /**
    * @return the number of numbered files opened so far
    */
   public int getSequenceIndex() {
      return nFiles;
   }
}
