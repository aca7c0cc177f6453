package ValteTor;

/**
 * Receives the events of a {@link JsonStreamParser}.
 */
public interface ParseHandler {

  /**
   * A field name (or "" for an array element) opens.
   */
  void startElement(String name);

  /**
   * The value text, as UTF-8 bytes.
   */
  void characters(byte[] text);

  /**
   * The field or array element closes.
   */
  void endElement(String name);

  /**
   * Whitespace and punctuation between tokens.
   */
  void whitespace(String text);

  void error(int code, String description);
}
