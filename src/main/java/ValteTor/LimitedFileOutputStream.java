package ValteTor;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes to a file of at most a given size. When the path holds a run of
 * '?' characters, the run is replaced by a zero-padded counter starting at
 * 0 and the output goes on in the next numbered file when a file is full;
 * otherwise writing past the limit fails. A size of 0 sets no limit.
 */
class LimitedFileOutputStream extends OutputStream {
  private OutputStream currentStream = null;
  private String templatePath;
  private long maxFileSize;
  private boolean overwrite;
  private long written = 0;
  private int nFiles = 0;

  public LimitedFileOutputStream(String path, long maxFileSize, boolean overwrite) {
    this.templatePath = path;
    this.maxFileSize = maxFileSize;
    this.overwrite = overwrite;
    openNextFile();
  }

  private void openNextFile() {
    String path = templatePath;
    int index = path.indexOf('?');
    if (index != -1) {
      int n = 0;
      for (int i = index; (i < path.length()) && (path.charAt(i) == '?'); i++)
        n++;

      String name = "" + nFiles;
      while (n > name.length())
        name = "0" + name;

      path = path.substring(0, index) + name + path.substring(index + n);
      nFiles++;
    }

    File f = new File(path);
    if (!overwrite && f.exists())
      throw new ClientException(8,
          "File \"" + path + "\" exists and Overwrite is set to false.");

    try {
      if (currentStream != null)
        currentStream.close();
      currentStream = new BufferedOutputStream(new FileOutputStream(path));
    }
    catch (IOException e) {
      throw new ClientException(3, "Cannot create file \"" + path + "\".");
    }
    written = 0;
  }

  @Override
  public void write(int b) throws IOException {
    if (maxFileSize > 0 && written >= maxFileSize) {
      if (templatePath.indexOf('?') == -1)
        throw new IOException("Maximum file size exceeded.");
      openNextFile();
    }
    currentStream.write(b);
    written++;
  }

  @Override
  public void write(byte[] b, int off, int len) throws IOException {
    for (int i = 0; i < len; i++)
      write(b[off + i]);
  }

  @Override
  public void flush() throws IOException {
    currentStream.flush();
  }

  @Override
  public void close() throws IOException {
    currentStream.close();
  }

  /**
   * @return the number of numbered files opened so far
   */
  public int getSequenceIndex() {
    return nFiles;
  }
}
