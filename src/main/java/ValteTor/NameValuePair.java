package ValteTor;

import java.util.Vector;

class NameValuePair
{
  private static String extractValue(char[] expr, int start, int end, boolean skipWhitespace, boolean skipQuotes)
  {
    if (skipWhitespace)
    {
      // Trims whitespace first, then removes at most one quote at each end, so ` "abc" ` gives
      // abc.
      for (; start < expr.length && Character.isWhitespace(expr[start]); start++)
        ;
      for (; end > start && Character.isWhitespace(expr[end - 1]); end--)
        ;
    }
    if (skipQuotes)
    {
      if (start < end && expr[start] == '"')
        start++;
      if (start < end && expr[end - 1] == '"')
        end--;
    }
    return new String(expr, start, end - start);
  }
  
  public static Vector parse(String s1)
  {
    return parseList(s1, ';');
  }
  
  /**
   * "a=1; b=\"x;y\"" gives (a, 1) and (b, x;y): a separator inside quotes is kept. Text with no
   * '=' is dropped. Before the '=', ';' always restarts the name, whatever cSeparator is.
   */
  public static Vector parseList(String s1, char cSeparator)
  {
    Vector vtMemberList = new Vector();
    
    char[] sourceExpr = new char[0];
    if (s1 != null && s1.length() > 0)
    {
      sourceExpr = s1.toCharArray();
    }
    int idxPosition = 0;
    int idxTokenStart = 0;
    
    int nState = 0;
    String sName = "";
    String sValue = "";
    
    boolean bInsideQuotes = false;
    for (idxPosition = 0; idxPosition < sourceExpr.length; idxPosition++)
    {
      
      char ch = sourceExpr[idxPosition];
      
      switch (nState)
      {
        
        case 0 : 
          if (ch == ';')
          {
            idxTokenStart = idxPosition + 1;
          }
          else if (ch == '=')
          {
            // Found the name
            sName = extractValue(sourceExpr, idxTokenStart, idxPosition, true, false);
            idxTokenStart = idxPosition + 1;
            nState = 1;
          }
          break;
        case 1 : 
          if (ch == '"')
          {
            bInsideQuotes = !bInsideQuotes;
          }
          else if (ch == cSeparator && !bInsideQuotes)
          {
            // Found value
            sValue = extractValue(sourceExpr, idxTokenStart, idxPosition, true, true);
            // Found a valid parameter
            
            NameValuePair osNV = new NameValuePair(sName, sValue);
            vtMemberList.addElement(osNV);
            
            idxTokenStart = idxPosition + 1;
            nState = 0;
          }
          break;
      }
    }
    // The last pair has no closing separator, so it is added here.
    if (nState == 1)
    {
      sValue = extractValue(sourceExpr, idxTokenStart, idxPosition, true, true);
      NameValuePair osNV = new NameValuePair(sName, sValue);
      vtMemberList.addElement(osNV);
    }
    
    // Merge continued parameters (name*0*, name*1*, ...) and decode their value
    for (int idxResultName = 0; idxResultName < vtMemberList.size(); idxResultName++)
    {
      
      NameValuePair osNV = (NameValuePair) vtMemberList.elementAt(idxResultName);
      if (osNV.getName().endsWith("*0*"))
      {
        // Extract name without "*0*" part.
        String sFullName = osNV.getName();
        sName = sFullName.substring(0, sFullName.length() - 3);
        sValue = osNV.getValue();
        int idxSearchName = 1;
        // Search subsequent names and append values.
        for (int idxName = 0; idxName < vtMemberList.size(); idxName++)
        {
          NameValuePair osNextNV = (NameValuePair) vtMemberList.elementAt(idxName);
          if (osNextNV.matchesName(sName + "*" + idxSearchName + "*"))
          {
            // Found subsequent name in the list.
            sValue += osNextNV.getValue();
            vtMemberList.remove(idxName);
            // Adjust index
            if (idxName < idxResultName)
              idxResultName--;
            idxName--;
            idxSearchName++;
          }
        }
        
        //charset'language'url-encoded-value
        int idxFirstQuote = sValue.indexOf('\'', 0);
        int idxSecondQuote = sValue.indexOf('\'', idxFirstQuote + 1);
        String sCharSet = sValue.substring(0, idxFirstQuote);
        String sLanguage = sValue.substring(idxFirstQuote + 1, idxSecondQuote);
        String sEncodedValue = sValue.substring(idxSecondQuote + 1);
        // decode sEncodedValue
        byte[] bfEncodedValue = CertUtils.toBytes(sEncodedValue);
        
        int srcOffset = 0;
        ByteAccumulator baOutputStream = new ByteAccumulator();
        baOutputStream.setCharset(sCharSet);
        
        byte byEncodedValue;
        while (srcOffset < bfEncodedValue.length)
        {
          byEncodedValue = bfEncodedValue[srcOffset++];
          // Each '%' consumes the next two bytes as one hex-encoded byte.
          if (byEncodedValue == '%')
          {
            byEncodedValue = TextCodec.hexDecodeByte(bfEncodedValue, srcOffset);
            srcOffset += 2;
          }
          baOutputStream.append(byEncodedValue);
        }
        
        osNV.setName(sName);
        osNV.setValue(baOutputStream.getString());
      }
    }
    return vtMemberList;
  }
  
  /**
  * Check whether list of name-value pairs contains particular name.
  */
  public static boolean containsName(Vector vtNameValuePairs, String sName)
  {
    for (int idxName = 0; idxName < vtNameValuePairs.size(); idxName++)
    {
      NameValuePair osNVPair = (NameValuePair) vtNameValuePairs.elementAt(idxName);
      if (osNVPair.matchesName(sName))
        return true;
    }
    return false;
  }

  /**
   * The first name that matches, ignoring case, wins. Returns "" when no name matches.
   */
  public static String lookupValue(Vector vtNameValuePairs, String sName) {
    for (int idxName = 0; idxName < vtNameValuePairs.size(); idxName++) {
      NameValuePair osNVPair = (NameValuePair) vtNameValuePairs.elementAt(idxName);
      if (osNVPair.matchesName(sName))
        return osNVPair.getValue();
    }
    return "";
  }

  /**
  * Data members.
  */
  private String name = "";
  private String value = "";
  
  public NameValuePair(String name, String value)
  {
    this.name = name;
    this.value = value;
  }
  
  public void setName(String name)
  {
    this.name = name;
  }
  
  public String getName()
  {
    return this.name;
  }
  
  public void setValue(String value)
  {
    this.value = value;
  }
  
  public String getValue()
  {
    return this.value;
  }
  
  public boolean matchesName(String sName)
  {
    return sName.equalsIgnoreCase(name);
  }
  
  public String toString()
  {
    return name + "=\"" + value + "\"";
  }
}
