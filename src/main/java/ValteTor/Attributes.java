package ValteTor;

/**
 * A property request to a component: the property name and, for a set,
 * the new value. A request without a value is a get.
 */
public class Attributes {
  private String name;
  private String value;

  /**
   * Whether the request is for the given property (case-insensitive).
   */
  public boolean hasName(String propertyName) {
    return name != null && name.equalsIgnoreCase(propertyName);
  }

  /**
   * Whether the request gets the property (true) or sets it (false).
   */
  public boolean isGet() {
    return value == null;
  }

  public String stringValue() {
    return value;
  }

  public int intValue() {
    return Integer.parseInt(value.trim());
  }

  public long longValue() {
    return Long.parseLong(value.trim());
  }

  public boolean booleanValue() {
    return Boolean.valueOf(value.trim()).booleanValue();
  }

  /**
   * Returns the UTF-8 bytes of a string.
   */
  public static byte[] toBytes(String text) {
    return CertUtils.toBytes(text);
  }

  /**
   * Returns the string of UTF-8 bytes.
   */
  public static String fromBytes(byte[] data) {
    return CertUtils.toText(data);
  }
}
