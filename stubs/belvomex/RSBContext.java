// Stand-in for the RSSBus engine's API (not part of ValteTor): the inputs of one call and the items it outputs.
package belvomex;

import java.util.Enumeration;
import java.util.Vector;
import java.util.Hashtable;

public class RSBContext {
    private final Vector inputNames = new Vector();
    private final Hashtable inputs = new Hashtable();
    private Vector item = new Vector();
    private final Vector items = new Vector();

    /** Adds a value to the input named name. */
    public void addInput(String name, String value) {
        Vector values = (Vector) inputs.get(name);
        if (values == null) {
            values = new Vector();
            inputs.put(name, values);
            inputNames.addElement(name);
        }
        values.addElement(value);
    }

    /** The first value of the input, or null when it is absent. */
    public String getInput(String name) {
        return getInput(name, 0);
    }

    public String getInput(String name, int i) {
        Vector values = (Vector) inputs.get(name);
        return values == null || i >= values.size() ? null : (String) values.elementAt(i);
    }

    public int getInputCount(String name) {
        Vector values = (Vector) inputs.get(name);
        return values == null ? 0 : values.size();
    }

    public Enumeration getInputNames() {
        return inputNames.elements();
    }

    /** Adds an output to the current item. */
    public void setOutput(String name, String value) {
        item.addElement(new String[] {name, value});
    }

    /** Closes the current item. */
    public void pushItem() {
        items.addElement(item);
        item = new Vector();
    }

    /** The pushed items, each a Vector of {name, value} pairs. */
    public Vector getItems() {
        return items;
    }
}
