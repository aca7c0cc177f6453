package ValteTor;

import java.io.PrintWriter;
import java.io.StringWriter;

import belvomex.RSBException;

public class StackTraceException extends RSBException {
  public StackTraceException (String desc) {
    super ("", desc);
  }

  public StackTraceException (Exception e) {
    // The exception's message and printed stack trace become the details; e must not be null.
    super ("", e.getMessage(), stackTraceOf(e));
  }

  /**
   * Prints the full trace, including causes, into a string.
   */
  private static String stackTraceOf(Exception e){
    StringWriter stringWriter = new StringWriter();
    PrintWriter printWriter = new PrintWriter (stringWriter, true);
    e.printStackTrace (printWriter);
    printWriter.flush();
    stringWriter.flush();
    return stringWriter.toString();
  }
}
