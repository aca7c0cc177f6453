package belvomex.valtetor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import belvomex.RSBException;

class GetTest {
    static final String RSS = "<rss version=\"2.0\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><channel>"
        + "<item id=\"1\"><title>A</title><dc:creator>Ann</dc:creator><category>x</category><category>y</category>"
        + "<author><name>Al</name></author><enclosure url=\"http://e/1.mp3\"/></item>"
        + "<item id=\"2\"><title>B</title></item></channel></rss>";

    @Test
    void outputsEveryLeafAndAttributeOfEachItem() {
        // Without attr inputs, every leaf and attribute of each item is output, named by its path
        // relative to the item.
        List<Map<String, List<String>>> items = Engine.run(new Get(), "text=" + RSS, "item=/rss/channel/item");
        assertEquals(2, items.size());
        Map<String, List<String>> first = items.get(0);
        assertEquals(List.of("A"), first.get("pxml:title"));
        assertEquals(List.of("1"), first.get("pxml:@id"));
        // The prefixed name stays qualified as "dc:creator".
        assertEquals(List.of("Ann"), first.get("pxml:dc:creator"));
        // A name with several values comes out with a trailing '#', once per value.
        assertEquals(List.of("x", "y"), first.get("pxml:category#"));
        assertEquals(List.of("Al"), first.get("pxml:author/name"));
        assertEquals(List.of("http://e/1.mp3"), first.get("pxml:enclosure/@url"));
        assertEquals(List.of("B"), items.get(1).get("pxml:title"));
        // An element missing from one item leaves no key in that row.
        assertFalse(items.get(1).containsKey("pxml:dc:creator"));
    }

    @Test
    void namedAttrsRelativeAbsoluteAndRawXml() {
        List<Map<String, List<String>>> items = Engine.run(new Get(), "text=" + RSS, "item=/rss/channel/item",
            "attr=title", "attr=/rss/@version", "attr=category", "attrname=heading", "rawxml=title");
        assertEquals(2, items.size());
        Map<String, List<String>> first = items.get(0);
        assertEquals(List.of("A"), first.get("pxml:heading"));
        assertEquals(List.of("2.0"), first.get("pxml:/rss/@version"));
        assertEquals(List.of("x", "y"), first.get("pxml:category#"));
        // Since the title attr is aliased, the "title" key holds only the rawxml markup.
        assertEquals(List.of("<title>A</title>"), first.get("pxml:title"));
        // Naming attrs turns off the automatic output of the item's attributes.
        assertFalse(first.containsKey("pxml:@id"));
        assertEquals(List.of("2.0"), items.get(1).get("pxml:/rss/@version"));
    }

    @Test
    void plainStepsReadADefaultNamespace() {
        List<Map<String, List<String>>> items = Engine.run(new Get(),
            "text=<feed xmlns=\"http://www.w3.org/2005/Atom\"><entry><title>T</title></entry></feed>", "item=/feed/entry");
        assertEquals(1, items.size());
        assertEquals(List.of("T"), items.get(0).get("pxml:title"));
    }

    @Test
    void documentErrors() {
        RSBException missing = assertThrows(RSBException.class, () -> Engine.run(new Get(), "item=/a"));
        assertTrue(missing.getMessage().contains("'document' or 'text'"));
        RSBException broken = assertThrows(RSBException.class, () -> Engine.run(new Get(), "text=<a><b></a>"));
        assertTrue(broken.getMessage().contains("b"), broken.getMessage());
        // Whitespace-only text gives zero items, not an error.
        assertEquals(0, Engine.run(new Get(), "text=   ").size());
        // The DOCTYPE names a DTD that does not exist, and parsing succeeds because external DTD
        // loading is off.
        List<Map<String, List<String>>> typed = Engine.run(new Get(), "text=<!DOCTYPE a SYSTEM \"none.dtd\"><a><b>1</b></a>", "item=/a");
        assertEquals(List.of("1"), typed.get(0).get("pxml:b"));
    }
}
