package ValteTor;

import java.util.Vector;

/**
 * Class for parsing RFC-822-style headers
 */
class HeaderParser {
  private String name      = "";
  private Vector headers = new Vector();

  private static boolean isWhitespace(char ch) {
    return (ch == ' ' || ch == '\t');
  }

  /** 
   * Return the name of the header in the passed string, or "" if no header exists.
   */
  static String getHeaderName(String header) {
    // Lines starting with space or tab are continuations and have no name.
    if (header == null || header.length() == 0 || isWhitespace(header.charAt(0))) 
      return "";
    int pos = header.indexOf(':');
    if (pos == -1)
      pos = header.length();
    return header.substring(0, pos);
  }

  /**
   * Return the value portion of the header in the passed string. A string that starts
   * with whitespace is returned unchanged; a header without ':' yields the empty string.
   */
  static String getHeaderValue(String header) {
    if (header == null || header.length() == 0 || isWhitespace(header.charAt(0))) 
      return header == null ? "" : header;
    
    // Prefer ": " so one space after the colon is dropped: "To: a" gives "a", "To:a" also gives
    // "a".
    int pos = header.indexOf(": ");
    if (pos != -1) 
      return header.substring(pos+2);
    
    pos = header.indexOf(':');
    if (pos == -1)
      return "";
    
    return header.substring(pos+1);
  }

  /**
  * Parse the passed data into a Vector of Headers. If the passed data doesn't look like
  * a valid headers structure then the parse may be incorrect.
  * 
  */
  public static void parseHeaders(Vector headers, String data) {
    // The passed vector is cleared even when data is null or empty.
    headers.clear();
    if (data == null || data.length() == 0)
      return;

    int pos = 0;
    while (pos < data.length()) {
      // Loop for each line in header
      String currentLine = "";
      while (pos < data.length()) {
        // Lines split on CRLF only; a bare LF stays inside the line.
        int crlfPos = data.indexOf("\r\n", pos);
        if (crlfPos == -1) {
          // Header is last line in data
          int linePos = pos;
          pos = data.length();
          currentLine += data.substring(linePos);
          break;
        }
        currentLine += data.substring(pos, crlfPos);
        pos = crlfPos + 2;
        
        // A following line that starts with space or tab is folded in, keeping the CRLF between
        // them.
        if (pos == data.length()) {
          // End of data reached
          break;
        }
        
        // Is this a continuation line?
        if (!isWhitespace(data.charAt(pos))) {
          // No, so the current line holds the entire header.
          break;
        }
        // Continue with this line
        currentLine += "\r\n";
      }
      
      // Blank lines are skipped rather than ending the header block.
      if (currentLine.length() == 0) {
        // Skip empty lines
        continue;
      }
            
      // Split into name/value, or append value to last header entry.
      int delim = currentLine.indexOf(':');
      // Lines without a colon are dropped.
      if (delim < 0) continue;
      
      // Trim name
      String name = currentLine.substring(0, delim++).trim();
      
      // Trim leading whitespace from value
      while (delim < currentLine.length() && isWhitespace(currentLine.charAt(delim))) 
        ++delim;
      
      // Trim trailing whitespace
      String value = currentLine.substring(delim).trim();
      
      // Add, or set continuation value
      if (name.length() == 0) {
        // Unusual, empty name (suggesting this is a continuation of the last line)
        if (!headers.isEmpty())
          ((HeaderField)headers.lastElement()).appendValue(value);
      }
      else {
        // Reached only with a non-empty name; a line like ": x" instead appends x to the previous
        // header, or is dropped if none exists.
        headers.addElement(new HeaderField(name, value));
      }
    }
  }

  /**
   * Return the first header that matches the passed name in the passed header list. Returns
   * <code>null</code> if there is no matching header.
   */
  public static HeaderField findHeader(Vector headers, String namePattern) {
    if (headers == null)
      return null;
    
    // The first match in list order wins.
    for (int i=0; i<headers.size(); ++i) {
      HeaderField header = (HeaderField)headers.elementAt(i);
      if (header.matchesName(namePattern)) {
        return header;
      }
    }
    return null;
  }

}
