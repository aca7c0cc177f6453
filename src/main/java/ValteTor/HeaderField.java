package ValteTor;

/**
 * One RFC-822-style header: a name and its value.
 */
class HeaderField {
  private String name;
  private String value;

  public HeaderField(String name, String value) {
    this.name = name;
    this.value = value;
  }

  /**
   * Appends a continuation to the value.
   */
  public void appendValue(String more) {
    value += more;
  }

  /**
   * Whether the header has the given name (case-insensitive).
   */
  public boolean matchesName(String namePattern) {
    return name.equalsIgnoreCase(namePattern);
  }
}
