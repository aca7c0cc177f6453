package ValteTor;

import java.io.File;

/**
 * Base of the codec and parser components: property access through
 * {@link Attributes}, the text encoding, the last error and the error
 * notification.
 */
public class CodecBase {

  protected static final byte[] EMPTY_BYTES = ByteUtils.EMPTY_BYTES;
  protected static final byte CR = 13;
  protected static final byte LF = 10;
  protected static final byte[] LINE_END = new byte[] { CR, LF };
  protected static final String PATH_SEPARATOR = File.separator;

  /**
   * Guards the start of an operation.
   */
  protected final Object lock = new Object();

  private Object attributes = null;
  private String encoding = "";
  private Exception error = null;

  /**
   * @param attributes Attributes object used to access the properties
   *  of this component.
   */
  public CodecBase(Object attributes) {
    this.attributes = attributes;
  }

  /**
   * Returns or sets the value for a specified property. The base knows
   * no property and returns "".
   */
  protected String getProperty(Attributes attributes) {
    return "";
  }

  /**
   * Sets the name of the text encoding.
   */
  public void setEncoding(String encoding) {
    this.encoding = encoding;
  }

  /**
   * Sets the last error; null clears it.
   */
  public void setError(Exception error) {
    this.error = error;
  }

  /**
   * Reports an error through {@link #onError}.
   */
  protected void fireError(int code, String description) {
    onError(code, description);
  }

  /**
   * Called on each reported error. Does nothing by default.
   */
  public void onError(int code, String description) {
  }
}
