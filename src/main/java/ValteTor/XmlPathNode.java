/*
 * Tree node for path selection, linked to its parent, its siblings and its first and last
 * children, with a count of its children. addChild builds the tree. getPath walks up through the
 * parents to build a slash path. select takes one token per level from a StringTokenizer and
 * recurses into the chosen child until the tokens run out.
 */
package ValteTor;

import java.util.StringTokenizer;

/**
 *  Represents a single node in an XPath tree
 */
public class XmlPathNode extends BaseCookie {
  private XmlPathNode parent;
  private XmlPathNode previousSibling;
  private XmlPathNode nextSibling;
  private XmlPathNode firstChild;
  private XmlPathNode lastChild;
  StringBuffer text = new StringBuffer();
  int depth;
  int extra;
  private int childCount = 0;
  private String name = "";
  /**
   * This is the 1-based position that select sets on the node it picks. getLabel shows it as "[n]"
   * when the node has no name.
   */
  private int index = 0;

  public XmlPathNode() {}
  
  public XmlPathNode(XmlPathNode parent_, int depth_) {
   this(parent_, "", depth_);
  }

  public XmlPathNode(XmlPathNode parent_, String name_, int depth_) {
    name = name_;
    parent = parent_;
    depth = depth_;
  }

  public String getName() {return name;}
  public void setName(String name_) {name = name_;}
  private String getLabel() {
    if (name.length() > 0) return name;
    else return "[" + Integer.toString(index) + "]";
  }

  public String getPath() {
    String prefix = "";
    if (parent != null) prefix = parent.getPath();
    return prefix + "/" + getLabel();
  }

  public XmlPathNode getParent() {return parent;}

  /**
   * With sameDepth, the first token is also matched against this node's own name, and a match
   * makes this node the result before any further tokens apply.
   */
  public XmlPathNode select(StringTokenizer t, boolean sameDepth) {
    XmlPathNode current = null;
    int pos;
    String token = t.nextToken();
    if (token.equals(".")) {current = this;}
    else if (token.equals("..")) {current = parent;}
    else {
      String param = "";
      if ((pos=token.indexOf("[")) > -1) {
        param = token.substring(pos+1, token.indexOf("]", pos)).trim();
        token = token.substring(0, pos).trim();
      }
      // Bracket filters apply only when children exist. Otherwise the name search below starts
      // from a null first child and yields null.
      if (param.length() > 0 && firstChild != null) {
        if (!isNumeric(param)) {
          // User asked for last element
          if (!param.startsWith("last()")) return null;
          int count = 0, pos2 = 0;
          // "last()-2" sets count to 2. "last()-" leaves an empty string, which isNumeric accepts
          // and which parses to 0, so it acts like last().
          if ((pos2=param.indexOf("-")) > -1) {
            // Offset from the last element (ie. "tagname[last()-2]")
            // Validate
            String param2 = param.substring(pos2+1).trim();
            if (!isNumeric(param2)) return null;
            count = parseInt(param2);
          }
          current = lastChild;
          // The recorded index counts all children, not only the matching ones. With 5 children
          // and count 2 it is 3.
          int index_ = current.parent.childCount - count;
          // The walk goes back from the last child, passing count matching nodes. For
          // "item[last()-1]" it stops at the second matching item from the end.
          while (current != null) {
            if (current.matchesName(token)) {
              if (count == 0) break;
              --count;                                                                                        
            }
            current = current.previousSibling;
          }
          if (current != null) current.index = index_;
        }
        else {
          int index = parseInt(param);
          // The upper bound is the total child count, so a name with fewer matches runs off the
          // end and yields null.
          if (index < 1 || index > childCount) return null;
          if (!sameDepth) {
            current =  firstChild;
            // The count goes down on each matching child, so "b[2]" stops at the second child
            // named b.
            while (current != null) {
              if (current.matchesName(token)) --index;
              if (index == 0 ) break;
              current = current.nextSibling;
            }
            if (current != null) current.index = parseInt(param);
          }
          // Check first level for matching name/number
          else if (index == 1 ) ;
          else return null;
        }
      }
      else {
        // Check single level for matching name
        if (!sameDepth) {
          current =  firstChild;
          while (current != null) {
            if (current.matchesName(token)) break;
            current = current.nextSibling;
          }
        }
      }
    }
    // Check for matching name - if it does, the first token
    // will be matched against the current path element.
    if (sameDepth) if (matchesName(token)) current = this;
    // The remaining tokens resolve from the chosen node with sameDepth false, so each token
    // descends one level.
    if (t.hasMoreTokens() && current != null)
      return current.select(t, false);
    return current;
  }

  public boolean matchesName(String name) {
    // An empty name or "*" matches any node, so a token like "[2]" selects by position alone.
    return ((name.length() == 0) || 
            (name.equals("*")) ||
            (this.name.equalsIgnoreCase(name)));
  }

  private static boolean isNumeric(String s) {
    for (int i = 0; i < s.length(); i++) {
      if (!Character.isDigit(s.charAt(i))) return false;
    }
    return true;
  }

  private static int parseInt(String s) {
    int retval = 0;
    for (int i = 0; i < s.length(); i++) {
      retval = retval * 10 + (s.charAt(i) - '0');
    }
    return retval;
  }

  public void addChild(XmlPathNode new_child) {
    new_child.parent = this;
    insertAfter(lastChild, new_child);
  }

  private void insertAfter(XmlPathNode current, XmlPathNode newNode) {
    ++childCount;
    // An empty list or a null position goes to appendChild. childCount is raised on both paths.
    if ((firstChild == null) || (lastChild == null) || (current == null)) {
      appendChild(newNode);
    }
    else {
      XmlPathNode nextNode = current.nextSibling;
      current.nextSibling = newNode;
      newNode.previousSibling = current;
      newNode.nextSibling = nextNode;
      if (nextNode == null) lastChild = newNode;
    }
  }

  private void appendChild(XmlPathNode newNode) {
    if (firstChild == null) {
      lastChild = newNode;
      firstChild = newNode;
      newNode.nextSibling = null;
      newNode.previousSibling = null;
    }
    else {
      // When children already exist, this links the new node in front of the first child.
      newNode.nextSibling = firstChild;
      firstChild.previousSibling = newNode;
      firstChild = newNode;
    }
  }

  @Override
  public Object clone() 
    throws CloneNotSupportedException
  {
    return super.clone();
  }

}
