package ValteTor;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import belvomex.RSBContext;
import belvomex.valtetor.ValteTorBase;

/**
 * Navigates an XML document and returns its elements and attributes as rows:
 * a Vector with one Hashtable per row, whose values are Strings, or Vectors
 * of Strings where a name occurs more than once in the row.
 *
 */
public class XmlNavigator
{
	private RSBContext context;
	private Document document;
	private Hashtable namespaces = new Hashtable();
	private boolean outputAll = false;

	/**
	 * Parses the document text.
	 *
	 * @param context invocation context
	 * @param text XML text
	 */
	public XmlNavigator(RSBContext context, String text)
	{
		this.context = context;
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Namespace awareness is needed for the getPrefix, getLocalName and getNamespaceURI
			// calls in readNamespaces, and for prefixed XPath steps.
			factory.setNamespaceAware(true);
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// With external entities and external DTD loading off, a DOCTYPE naming a missing DTD
			// still parses. GetTest relies on this with "none.dtd".
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(text)));
		}
		catch (Exception e)
		{
			// Any parse failure, including malformed text, leaves the constructor as a
			// StackTraceException.
			throw new StackTraceException(e);
		}
		// This must run before any select. It renames default-namespace elements, and until then
		// plain steps such as /feed/entry match nothing.
		readNamespaces(document.getDocumentElement());
	}

	/**
	 * Takes the prefixes declared in the document, and moves the elements of a
	 * default namespace out of it, so that plain steps select them.
	 *
	 */
	private void readNamespaces(Element element)
	{
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++)
		{
			Node attribute = attributes.item(i);
			// Only prefixed declarations (xmlns:p) are recorded, as prefix to URI. A prefix
			// declared again with another URI anywhere in the document overwrites the earlier one,
			// and the last in document order wins.
			if (XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(attribute.getNamespaceURI()) && attribute.getPrefix() != null)
				namespaces.put(attribute.getLocalName(), attribute.getNodeValue());
		}
		// renameNode may return a new node instead of renaming in place. Reassigning element makes
		// the child loop below walk the node that stays in the document.
		if (element.getPrefix() == null && element.getNamespaceURI() != null)
			element = (Element)document.renameNode(element, null, element.getLocalName());
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child instanceof Element)
				readNamespaces((Element)child);
		}
	}

	/**
	 * Sets name=value settings: DefaultOutputAll.
	 *
	 * @param settings settings separated by ';'
	 */
	public void config(String settings)
	{
		String value = NameValuePair.lookupValue(NameValuePair.parse(settings), "DefaultOutputAll");
		// An empty value keeps the current setting. Any other value turns outputAll on only when
		// it equals "true", in any case.
		if (value.length() > 0)
			outputAll = value.equalsIgnoreCase("true");
	}

	/**
	 * Returns a row for each item, with the chosen elements and attributes.
	 *
	 * @param item path to the items
	 * @param attrs paths of the elements and attributes, relative to the item or absolute
	 */
	public Vector getItems(String item, String[] attrs)
	{
		XmlNodeRef[] refs = new XmlNodeRef[attrs.length];
		for (int k = 0; k < attrs.length; k++)
		{
			// The k-th attrname pairs with the k-th attr. Where fewer attrnames are given, the
			// alias is empty and the path itself becomes the name.
			String alias = context.getInput("attrname", k);
			refs[k] = new XmlNodeRef(alias == null ? "" : alias, attrs[k], item, attrs[k]);
		}

		Vector rows = new Vector();
		Vector items = select(document, item);
		for (int i = 0; i < items.size(); i++)
		{
			Node node = (Node)items.elementAt(i);
			Hashtable row = new Hashtable();
			for (int k = 0; k < refs.length; k++)
			{
				String name = refs[k].alias.length() > 0 ? refs[k].alias : refs[k].name;
				// A relative path is evaluated from the item node. An absolute one such as
				// /rss/@version ignores it, so every row gets the same value.
				Vector found = select(node, refs[k].name);
				for (int n = 0; n < found.size(); n++)
					put(row, name, ((Node)found.elementAt(n)).getTextContent());
			}
			addRawXml(node, row);
			rows.addElement(row);
		}
		return rows;
	}

	/**
	 * Returns a row for each item: with DefaultOutputAll, every element within
	 * it that has no child elements and every attribute within it, named by
	 * their path relative to the item; otherwise the item's attributes and the
	 * text of its children.
	 *
	 * @param item path to the items
	 */
	public Vector getItems(String item)
	{
		Vector rows = new Vector();
		Vector items = select(document, item);
		for (int i = 0; i < items.size(); i++)
		{
			// The item path must select elements, or this cast fails. Attributes or text nodes are
			// not accepted.
			Element element = (Element)items.elementAt(i);
			Hashtable row = new Hashtable();
			// Attributes of the item get a leading "@", so id becomes "@id".
			putAttributes(row, element, "@");
			for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
			{
				if (!(child instanceof Element))
					continue;
				if (outputAll)
					putAll(row, (Element)child, child.getNodeName());
				else
					put(row, child.getNodeName(), child.getTextContent());
			}
			addRawXml(element, row);
			rows.addElement(row);
		}
		return rows;
	}

	/**
	 * Returns a row for each item with the attributes named.
	 *
	 * @param item path to the items
	 * @param attrs attribute names, with or without '@'
	 */
	public Vector listAttributes(String item, String[] attrs)
	{
		Vector rows = new Vector();
		Vector items = select(document, item);
		for (int i = 0; i < items.size(); i++)
		{
			Element element = (Element)items.elementAt(i);
			Hashtable row = new Hashtable();
			for (int k = 0; k < attrs.length; k++)
			{
				// "@id" and "id" select the same attribute. An attribute the element lacks adds no
				// key at all.
				String name = attrs[k].startsWith("@") ? attrs[k].substring(1) : attrs[k];
				if (element.hasAttribute(name))
					put(row, name, element.getAttribute(name));
			}
			rows.addElement(row);
		}
		return rows;
	}

	/**
	 * Returns a row for each child element of each item.
	 *
	 * @param item path to the items
	 */
	public Vector listChildren(String item)
	{
		Vector rows = new Vector();
		Vector items = select(document, item);
		for (int i = 0; i < items.size(); i++)
		{
			for (Node child = ((Node)items.elementAt(i)).getFirstChild(); child != null; child = child.getNextSibling())
			{
				if (!(child instanceof Element))
					continue;
				// Each child element gets its own row, keyed by its qualified name, for example
				// "dc:d".
				Hashtable row = new Hashtable();
				put(row, child.getNodeName(), child.getTextContent());
				rows.addElement(row);
			}
		}
		return rows;
	}

	/**
	 * Returns a row for each node an XPath expression selects, with its type,
	 * name and value.
	 *
	 * @param expression XPath 1.0 expression
	 */
	public Vector evaluate(String expression)
	{
		Vector rows = new Vector();
		// An empty or null expression yields no rows instead of an XPath error.
		if (expression == null || expression.length() == 0)
			return rows;
		Vector nodes = select(document, expression);
		for (int i = 0; i < nodes.size(); i++)
		{
			Node node = (Node)nodes.elementAt(i);
			Hashtable row = new Hashtable();
			// Every node that is neither an Element nor an Attr, comments included, is reported as
			// "Text".
			put(row, "nodetype", node instanceof Element ? "Element" : node instanceof Attr ? "Attribute" : "Text");
			put(row, "title", node.getNodeName());
			put(row, "value", node.getTextContent());
			rows.addElement(row);
		}
		return rows;
	}

	/**
	 * Returns a row for each item with each of its attributes.
	 *
	 * @param item path to the items
	 */
	public Vector listAttributes(String item)
	{
		Vector rows = new Vector();
		Vector items = select(document, item);
		for (int i = 0; i < items.size(); i++)
		{
			Hashtable row = new Hashtable();
			// The empty prefix leaves attribute names bare, unlike getItems, which uses "@".
			putAttributes(row, (Element)items.elementAt(i), "");
			rows.addElement(row);
		}
		return rows;
	}

	/**
	 * Evaluates a path against a node; the document node stands for its root element.
	 *
	 */
	private Vector select(Node from, String path)
	{
		Vector result = new Vector();
		try
		{
			javax.xml.xpath.XPath xpath = XPathFactory.newInstance().newXPath();
			xpath.setNamespaceContext(new NamespaceContext()
			{
				public String getNamespaceURI(String prefix)
				{
					String uri = (String)namespaces.get(prefix);
					// An unknown prefix, or the default prefix, resolves to the empty URI rather
					// than failing. This matches the default-namespace elements that
					// readNamespaces moved to no namespace.
					return uri == null ? XMLConstants.NULL_NS_URI : uri;
				}

				public String getPrefix(String uri) { return null; }

				public Iterator getPrefixes(String uri) { return null; }
			});
			NodeList nodes = (NodeList)xpath.evaluate(path, from, XPathConstants.NODESET);
			for (int i = 0; i < nodes.getLength(); i++)
			{
				Node node = nodes.item(i);
				// A path selecting the document itself, such as "/", yields the root element, so
				// callers that cast results to Element still work.
				result.addElement(node instanceof Document ? ((Document)node).getDocumentElement() : node);
			}
		}
		catch (XPathExpressionException e)
		{
			// The message names the failing path.
			throw new StackTraceException("Invalid XPath expression '" + path + "': " + ClientException.describe(e));
		}
		return result;
	}

	/**
	 * Writes the attributes of every level and the text of leaf elements only. Mixed text in an
	 * element that has child elements is never output.
	 */
	private void putAll(Hashtable row, Element element, String path)
	{
		putAttributes(row, element, path + "/@");
		boolean leaf = true;
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child instanceof Element)
			{
				leaf = false;
				putAll(row, (Element)child, path + "/" + child.getNodeName());
			}
		}
		if (leaf)
			put(row, path, element.getTextContent());
	}

	private void putAttributes(Hashtable row, Element element, String namePrefix)
	{
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++)
		{
			Node attribute = attributes.item(i);
			// Namespace declarations are skipped, so xmlns:dc never shows up as an attribute.
			if (!XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(attribute.getNamespaceURI()))
				put(row, namePrefix + attribute.getNodeName(), attribute.getNodeValue());
		}
	}

	/**
	 * Adds the markup of each element that a rawxml path selects.
	 *
	 */
	private void addRawXml(Node item, Hashtable row)
	{
		// Every rawxml path is applied to every item, and the results are stored under the path
		// string itself.
		for (int k = 0; k < context.getInputCount("rawxml"); k++)
		{
			String path = context.getInput("rawxml", k);
			Vector found = select(item, path);
			for (int n = 0; n < found.size(); n++)
			{
				try
				{
					Transformer transformer = TransformerFactory.newInstance().newTransformer();
					// Without this, each value would begin with an XML declaration. The test
					// expects exactly "<title>A</title>".
					transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
					StringWriter markup = new StringWriter();
					transformer.transform(new DOMSource((Node)found.elementAt(n)), new StreamResult(markup));
					put(row, path, markup.toString());
				}
				catch (Exception e)
				{
					throw new StackTraceException(e);
				}
			}
		}
	}

	/**
	 * Adds a value to the row under the output name; a name that occurs again
	 * holds a Vector of its values.
	 *
	 */
	private void put(Hashtable row, String name, String value)
	{
		// Every name gets ValteTorBase.prefix and a colon. In the tests, "title" becomes
		// "pxml:title".
		name = ValteTorBase.prefix + ":" + name;
		Object old = row.get(name);
		if (old == null)
			row.put(name, value);
		else if (old instanceof Vector)
			((Vector)old).addElement(value);
		else
		{
			// The second value turns the String into a Vector of both, and later values are
			// appended, so document order is kept.
			Vector values = new Vector();
			values.addElement(old);
			values.addElement(value);
			row.put(name, values);
		}
	}
}
