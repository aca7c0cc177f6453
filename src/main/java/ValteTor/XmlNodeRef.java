package ValteTor;

class XmlNodeRef
{
  public XmlNodeRef()
  {
    this.name = "";
    this.alias = "";
    this.basePath = "";
    this.defaultName = "";
  }

  public XmlNodeRef(String name)
  {
    this.name = name;
    this.alias = "";
    this.basePath = "";
    this.defaultName = name;
  }

  public XmlNodeRef(String alias, String name, String basePath,
          String defaultName)
  {
    this.name = name;
    this.alias = alias;
    this.basePath = basePath;
    this.defaultName = defaultName;
  }

  public String getFullPath()
  {
    String path = this.name;
    // A '/' is inserted only when basePath is non-empty and lacks one: "/a" and "b" give "/a/b",
    // an empty basePath gives "b".
    if ((this.basePath.length() > 0) && (!this.basePath.endsWith("/")))
    {
      path = "/" + path;
    }
    return this.basePath + path;
  }

  public boolean matches(String name)
  {
    // Matches the default name, the name or the full path, ignoring case.
    return (this.defaultName.equalsIgnoreCase(name)) || (this.name.equalsIgnoreCase(name)) || (name.equalsIgnoreCase(getFullPath())) ;
  }

  public String name;
  public String alias;
  public String basePath;
  public String defaultName;
}
