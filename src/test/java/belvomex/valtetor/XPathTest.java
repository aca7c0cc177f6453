package belvomex.valtetor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import belvomex.RSBException;

class XPathTest {
    /**
     * The dc prefix declared on the root must resolve in expressions, with no separate namespace
     * input.
     */
    static final String DOC = "<r xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><i id=\"1\">a</i><i id=\"2\">b</i><dc:creator>Ann</dc:creator></r>";

    /**
     * Outputs map to value lists; Map equality ignores key order.
     */
    static Map<String, List<String>> row(String type, String title, String value) {
        return Map.of("pxml:nodetype", List.of(type), "pxml:title", List.of(title), "pxml:value", List.of(value));
    }

    @Test
    void evaluatesExpressions() {
        assertEquals(List.of(row("Element", "i", "b")), Engine.run(new XPath(), "text=" + DOC, "expression=//i[@id='2']"));
        // Matches are expected one row each, in document order.
        assertEquals(List.of(row("Attribute", "id", "1"), row("Attribute", "id", "2")), Engine.run(new XPath(), "text=" + DOC, "expression=//i/@id"));
        assertEquals(List.of(row("Element", "dc:creator", "Ann")), Engine.run(new XPath(), "text=" + DOC, "expression=//dc:creator"));
        assertEquals(List.of(row("Text", "#text", "a")), Engine.run(new XPath(), "text=" + DOC, "expression=//i[contains(., 'a')]/text()"));
        // No expression input yields no rows, not an error.
        assertEquals(0, Engine.run(new XPath(), "text=" + DOC).size());
    }

    @Test
    void invalidExpressionNamesIt() {
        RSBException e = assertThrows(RSBException.class, () -> Engine.run(new XPath(), "text=" + DOC, "expression=//i[@id="));
        assertTrue(e.getMessage().contains("//i[@id="), e.getMessage());
    }
}
