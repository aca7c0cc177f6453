package ValteTor;

import java.io.PrintWriter;
import java.io.StringWriter;

import belvomex.RSBException;

public class StackTraceException extends RSBException {
  public StackTraceException (String desc) {
    super ("", desc);
  }

  public StackTraceException (Exception e) {
    super ("", e.getMessage(), stackTraceOf(e));
  }

  private static String stackTraceOf(Exception e){
    StringWriter swSw = new StringWriter();
    PrintWriter pwPw = new PrintWriter (swSw, true);
    e.printStackTrace (pwPw);
    pwPw.flush();
    swSw.flush();
    return swSw.toString();
  }
}
