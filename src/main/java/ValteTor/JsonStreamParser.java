package ValteTor;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Streaming JSON parser that reports field names, values and whitespace to a
 * {@link ParseHandler} and can build a tree of {@link XmlPathNode}s.
 */
public class JsonStreamParser extends CodecBase {
  /**
   * Counts every character fed since the last reset and stamps node start and end offsets.
   */
  private int charCount;
  private int state;
  private NestingStack nestingStack = new NestingStack();
  /**
   * Used only when buildDom is false, so end events can report the same key their start event had.
   */
  private Vector keyStack = new Vector();

  protected XmlPathNode currentNode;
  protected XmlPathNode selectedNode;
  private StringBuffer captureBuffer;
  private StringBuffer tokenBuffer;

  private boolean buildDom;
  private boolean useSelectedPath;
  private String extraDelimiters;
  private String selectedPath = "";
  private char lastChar;
  private boolean inFunction;

  private int escapeCount;
  private boolean unescapeEnabled;

  private ParseHandler handler = null;

  public JsonStreamParser(Object controlBlock, Object inputParams) {
    super(inputParams);
    extraDelimiters = "";
    buildDom = false;
    currentNode = null;
    selectedNode = null;
    useSelectedPath = true;
    captureBuffer = null;
    unescapeEnabled = false;

    if (controlBlock instanceof ParseHandler)
      handler = (ParseHandler) controlBlock;
    clearState();
  }

  private void clearState() {
    lastChar = '\0';
    escapeCount = 0;
    charCount = 0;
    state = 0;
    inFunction = false;
    nestingStack.clear();
    keyStack.clear();
    if (captureBuffer != null)
      captureBuffer.setLength(0);
    tokenBuffer = new StringBuffer();
    currentNode = null;
    selectedNode = null;
    setEncoding("utf-8");
  }

  public void reset() {
    clearState();
    selectedPath = "";
    setError(null);
  }

  @Override
  protected String getProperty(Attributes e) {
    if (e.hasName("CacheContent")) {
      if (e.isGet()) {
        return "" + isCapturing();
      } else {
        setCaptureContent(e.booleanValue());
        return "";
      }
    }
    return super.getProperty(e);
  }

  public void setBuildDom(boolean buildDom) {
    this.buildDom = buildDom;
  }

  public void setCaptureContent(boolean f) {
    // Turning capture on always starts an empty buffer, so text captured before is lost.
    this.captureBuffer = f ? new StringBuffer(65536) : null;
  }

  public boolean isUnescapeEnabled() {
    return unescapeEnabled;
  }

  public void setUnescapeEnabled(boolean unescapeEnabled) {
    this.unescapeEnabled = unescapeEnabled;
  }

  public boolean isCapturing() {
    return (captureBuffer != null);
  }

  public boolean selectExists(String path) {
    if (path == null || path.equals("") || path.equals(".")) return false;
    if (currentNode == null)  return false;
    return (findNode(path) != null);
  }

  public void validateXPath(String path) {
    if (path == null || path.equals("") || path.equals(".")) return;
    if (!select(path)) throw new ClientException(10233, "Invalid XPath.");
  }

  public boolean select(String path) {
    if (path == null || path.equals("") || path.equals(".")) return false;
    // currentNode stays null until the first '{' or '[' has been parsed.
    if (currentNode == null)
      throw new ClientException(10234, "DOM tree unavailable (set BuildDOM to true and reparse).");
    XmlPathNode newSelection = findNode(path);
    if (newSelection != null) {
      selectedNode = newSelection;
      if (useSelectedPath)
        this.selectedPath = newSelection.getPath();
      else
        this.selectedPath = path;
    }
    return (newSelection != null);
  }

  public XmlPathNode findNode(String path) {
    StringTokenizer st = new StringTokenizer(path, "/");
    // A leading "/" or no current selection resolves from the root; otherwise the path is relative
    // to selectedNode.
    boolean isRoot = (path.startsWith("/") || selectedNode == null);
    XmlPathNode selection = selectedNode;
    if (isRoot)
      selection = currentNode;
    if (st.hasMoreTokens() && selection != null)
      selection = selection.select(st, isRoot);
    return selection;
  }

  public String getSelectedText() {
    if (selectedNode == null)
      return "";
    else
      return selectedNode.text.toString();
  }

  public void feed(String s) {
    int i;
    for (i = 0; i < s.length(); i++)
      feedChar(s.charAt(i));
  }

  protected void feedChar(char c) {
    if (captureBuffer != null)
      captureBuffer.append(c);
    charCount++;
    processChar(c);
  }

  private void processChar(char c) {
    // Parse State = 0  -> Start (an optional '(' opens a function wrapper)
    //             = 1  -> Before the root object or array
    //             = 4  -> Before field name
    //             = 5  -> Before value
    //             = 6  -> In field name
    //             = 7  -> In string value
    //             = 8  -> In number
    //             = 9  -> In true, false or null
    //             = 10 -> Before colon
    //             = 11 -> After value
    //             = 13 -> Done
    boolean reprocess = true;
    while (reprocess) {
      reprocess = false;
      switch (state) {
        case 0:
          state = 1;

          // A '(' is only accepted as the very first character; the matching ')' is checked in
          // state 13.
          if (c == '(') {
            inFunction = true;
            break;
          }
          reprocess = true;

          break;
        case 1:
          //Still waiting for the first character.
          if (isWhitespaceOrExtra(c)) {
            //Ignore whitespace
            appendChar(c);
            // Whitespace builds up in tokenBuffer and is flushed as one whitespace event before
            // the next token. The early return skips the update of lastChar, so lastChar always
            // holds the last non-whitespace character.
            return;
          } else {
            this.flushToken(1);
            switch (c) {
              case '{':
                pushContainer(true, 2);
                break;
              case '[':
                pushContainer(true, 3);
                break;
              default:
                throw new ClientException(10232, "Invalid JSON markup.");
            }
          }
          break;

        case 4:
          //Waiting for name.
          this.escapeCount = 0;
          if (isWhitespaceOrExtra(c)) {
            //Ignore whitespace
            this.appendChar(c);
            return;
          } else {
            this.flushToken(1);
            // The recursive call runs the state 11 '}' handling, which drops the unused node; the
            // popContainer that follows closes the key or root that held the object.
            if (c == '}') {
              //Empty object.
              state = 11;
              processChar(c);
              this.popContainer();
              break;
            }
            // The quote itself is not kept, so field names never carry quotes.
            if (c == '"')
              state = 6;
            else
              throw new ClientException(10232, "Invalid JSON markup.");
          }
          break;

        case 5:
          //Waiting for a value.

          this.escapeCount = 0;
          if (isWhitespaceOrExtra(c)) {
            //Ignore whitespace
            this.appendChar(c);
            return;
          } else {
            this.flushToken(1);

            // The opening quote goes into the token, so value text keeps its quotes unless
            // unescapeJson strips them.
            if (c == '"') {
              this.appendChar(c);
              state = 7;
            } else if (isNumberChar(c)) {
              this.appendChar(c);
              state = 8;
            } else if (c == '{') {
              this.pushContainer(true, 2);
            } else if (c == '[') {
              this.pushContainer(true, 3);
            } else if (c == ']') {
              state = 11;
              reprocess = true;
            } else {
              this.appendChar(c);
              state = 9;
            }
          }
          break;

        case 6:
          //In field name.
          if (this.escapeCount == 0) {
            if (c == '\\') {
              this.appendChar(c);
              escapeCount = 1;
              break;
            } else if (c == '"') {
              if (this.currentNode != null)
                this.currentNode.setName(unescapeJson(this.tokenBuffer.toString()));
              this.flushToken(2);
              state = 10;
            } else {
              this.appendChar(c);
              break;
            }
          } else {
            this.appendChar(c);
            escapeCount--;
            if (c == 'u') {
              escapeCount = 4;
              //4 hex digits follow.
            }
          }

          break;

        case 7:
          // In string value.
          // If we are in an escape sequence, keep escaping.
          this.appendChar(c);
          // The character is appended first, so the closing quote ends up in the value token.
          if (this.escapeCount == 0) {
            if (c == '\\') {
              escapeCount = 1;
              break;
            } else if (c == '"') {
              //End of string.
              this.flushToken(0);
              this.popContainer();
              state = 11;
            }
          } else {
            escapeCount--;
            if (c == 'u') {
              escapeCount = 4;
              //4 hex digits follow.
            }
          }

          break;
        case 8:
          //Parsing a number
          if (isWhitespaceOrExtra(c) || isDelimiter(c)) {
            this.flushToken(0);
            this.popContainer();
            //flush value.
            state = 11;

            reprocess = true;
          } else if (isNumberChar(c)) {
            this.appendChar(c);
          } else {
            throw new ClientException(10232, "Invalid JSON markup.");
          }

          break;

        case 9:
          //Parsing true, false or null
          if (isWhitespaceOrExtra(c) || isDelimiter(c)) {
            String val = this.tokenBuffer.toString();
            if (val.equalsIgnoreCase("true") || val.equalsIgnoreCase("false") || val.equalsIgnoreCase("null")) {

              this.flushToken(0);
              this.popContainer();
              //flush value.
              state = 11;

              reprocess = true;

            } else {
              throw new ClientException(10232, "Invalid JSON markup.");
            }
          } else {
            // "false" is the longest literal, so a sixth character is rejected at once. The final
            // match ignores case.
            if (tokenBuffer.length() < 5)
              this.appendChar(c);
            else
              throw new ClientException(10232, "Invalid JSON markup.");
          }

          break;

        case 10:
          //Still waiting for the colon.
          if (isWhitespaceOrExtra(c)) {
            //Ignore whitespace
            this.appendChar(c);
            return;
          } else {
            this.flushToken(1);
            // This could be a second colon also. Which would be invalid.
            if (c == ':') {
              state = 5;
            } else {
              throw new ClientException(10232, "Invalid JSON markup.");
            }
          }
          break;

        case 11:
          // Done with value
          if (isWhitespaceOrExtra(c)) {
            //Ignore whitespace
            this.appendChar(c);
            return;
          } else {
            flushToken(1);
            switch (c) {
              // A comma opens the next sibling with the same container kind without pushing the
              // nesting stack. lastChar is set here because the return skips the update at the
              // end.
              case ',':
                //Start a new child.
                pushContainer(false, nestingStack.peek());
                lastChar = c;
                return;

              case '}':
                //Object ended
                if (nestingStack.pop() != 2) {
                  throw new ClientException(10232, "Invalid JSON markup.");
                } else {
                  // The node opened by '{' or ',' stands for the next field. If nothing followed
                  // '{', that node is unused and is dropped instead of attached.
                  if (lastChar != '{') {
                    popContainer();
                  } else {
                    //null object.
                    if (buildDom) {
                      //Need to remove the mislaid node.
                      currentNode = currentNode.getParent();
                    }
                  }
                  if (nestingStack.depth() == 0) {
                    //Done with JSON.
                    state = 13;
                  }
                  lastChar = c;
                  return;
                }
              case ']':
                //Array ended
                if (nestingStack.pop() != 3) {
                  throw new ClientException(10232, "Invalid JSON markup.");
                } else {
                  // For an empty array, the element opened by '[' gets its end event here and its
                  // unattached node is dropped. popContainer then closes the enclosing container.
                  if (lastChar == '[') {
                    onContainerEnd("");
                    if (buildDom) {
                      //Need to remove the mislaid node.
                      currentNode = currentNode.getParent();
                    }
                  }
                  popContainer();
                  if (nestingStack.depth() == 0) {
                    //Done with JSON.
                    state = 13;
                  }
                  lastChar = c;
                  return;
                }
              default:
                throw new ClientException(10232, "Invalid JSON markup.");
            }
          }

        case 13:
          //Done with JSON.
          if (inFunction && c == ')')
            inFunction = false;
          else if (isWhitespaceOrExtra(c))
            ;  //ignore whitespace.
          else
            throw new ClientException(10232, "Invalid JSON markup.");
          break;

      }//end-switch
    }//end-while
    lastChar = c;
  }

  private String unescapeJson(String input) {
    // When unescaping is off, text is returned as is, including any enclosing quotes.
    if (input == null || input.length() == 0 || !unescapeEnabled) return input;

    StringBuffer sb = new StringBuffer();
    char c;
    byte b0;
    byte b1;
    for (int i = 0; i < input.length(); i++) {
      c = input.charAt(i);
      // Only a quote at the first or last position is dropped. A backslash that ends the string is
      // kept.
      if (c != '\\' || i >= input.length() - 1) {
        // Drop the enclosing quotes.
        if (c != '"' || (i != 0 && i != input.length() - 1)) sb.append(c);
        continue;
      }
      c = input.charAt(++i);
      switch (c) {
        case '"':
        case '\\':
        case '/': {
          sb.append(c);
          break;
        }
        case 'b': {
          sb.append('\b');
          break;
        }
        case 'f': {
          sb.append('\f');
          break;
        }
        case 'n': {
          sb.append('\n');
          break;
        }
        case 'r': {
          sb.append('\r');
          break;
        }
        case 't': {
          sb.append('\t');
          break;
        }
        case 'u': {
          if (i < input.length() - 4) {
            b0 = (byte)(Integer.parseInt(input.substring(i + 1, i + 3), 16) & 0xff);
            b1 = (byte)(Integer.parseInt(input.substring(i + 3, i + 5), 16) & 0xff);
            sb.append((char)((b0 & 0xff) << 8 | (b1 & 0xff)));
            i += 4;
            break;
          }
        }
        default: sb.append('\\').append(c);
      }
    }
    return sb.toString();
  }

  // newState: 2 opens an object, 3 opens an array.
  private void pushContainer(boolean setStateIn, int newState) {
    // Only '{' and '[' push; a comma reuses the container kind already on top.
    if (setStateIn) nestingStack.push(newState);

    // The first container always creates the root node named "json" and emits its start event,
    // even without buildDom.
    if (currentNode == null) {
      currentNode = new XmlPathNode(currentNode, "json", charCount);
      onKey("json");
    }

    if (newState == 2) {
      if (buildDom) {
        currentNode = new XmlPathNode(currentNode, charCount);
      }
      state = 4;
    } else {
      if (buildDom) {
        currentNode = new XmlPathNode(currentNode, "", charCount);
      }
      onKey("");
      state = 5;
    }
  }

  /**
   * A node is attached to its parent only when it closes, so unfinished nodes are not in the tree.
   * The root has no parent and stays current.
   */
  private void popContainer() {
    onContainerEnd((this.currentNode == null) ? "" : this.currentNode.getName());
    if (buildDom) {
      this.currentNode.extra = charCount;
      if (this.currentNode.getParent() != null) {
        this.currentNode.getParent().addChild(this.currentNode);
        this.currentNode = this.currentNode.getParent();
      }
    }
  }

  private void appendChar(char c) {
    tokenBuffer.append(c);
  }

  /**
   * tokenType 0 is value text, 1 is text between tokens, 2 is a field name. The buffer is always
   * cleared.
   */
  private void flushToken(int tokenType) {
    switch (tokenType) {
      case 0:
        // Value text.
        if (tokenBuffer.length() > 0) {
          String val = unescapeJson(tokenBuffer.toString());
          this.emitText(val);
          if (this.currentNode != null)
            this.currentNode.text.append(val);
        }
        break;

      case 1:
        // Characters between tokens.
        if (tokenBuffer.length() > 0)
          this.emitToken(tokenBuffer.toString());
        break;
      case 2:
        // Field name.
        this.onKey(tokenBuffer.toString());
        break;
    }
    tokenBuffer.setLength(0);
  }

  private boolean isWhitespaceOrExtra(char c) {
    return (c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\f' || (extraDelimiters.indexOf(c) != -1));
  }

  private boolean isNumberChar(char c) {
    return (c >= '0' && c <= '9') || c == '-' || c == '+' || c == '.' || c == 'e' || c == 'E';
  }

  private boolean isDelimiter(char c) {
    return (c == ',' || c == '}' || c == ']');
  }

  private void onKey(String s) {
    if (!this.buildDom)
      this.keyStack.add(s);
    emitKey(s);
    return;
  }

  private void onContainerEnd(String key) {
    // Without a DOM, currentNode does not follow the nesting, so the matching name comes from
    // keyStack.
    if (!this.buildDom && this.keyStack.size() > 0) {
      key = (String) this.keyStack.elementAt(this.keyStack.size() - 1);
      this.keyStack.removeElementAt(this.keyStack.size() - 1);
    }
    emitEnd(key);
    return;
  }

  public void emitText(String text) {
    if (this.handler != null)
      this.handler.characters(CertUtils.encode(text));
  }

  public void emitEnd(String text) {
    if (this.handler != null)
      this.handler.endElement(text);
  }

  @Override
  public void onError(int i, String errDesc) {
    if (this.handler != null)
      this.handler.error(i, errDesc);
  }

  public void emitToken(String text) {
    if (this.handler != null)
      this.handler.whitespace(text);
  }

  public void emitKey(String text) {
    if (this.handler != null)
      this.handler.startElement(text);
  }

}
