package belvomex.valtetor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ListAttributesTest {
    static final String DOC = "<a><b id=\"1\" kind=\"x\" lang=\"en\"/><b id=\"2\"/></a>";

    @Test
    void listsAllOrTheNamedAttributes() {
        List<Map<String, List<String>>> all = Engine.run(new ListAttributes(), "text=" + DOC, "item=/a/b");
        assertEquals(2, all.size());
        // Keys follow the attributes present, so the second b has only id.
        assertEquals(Map.of("pxml:id", List.of("1"), "pxml:kind", List.of("x"), "pxml:lang", List.of("en")), all.get(0));
        assertEquals(Map.of("pxml:id", List.of("2")), all.get(1));

        // A leading '@' is optional: "@id" and "lang" both select.
        List<Map<String, List<String>>> named = Engine.run(new ListAttributes(), "text=" + DOC, "item=/a/b", "attr=@id", "attr=lang");
        assertEquals(Map.of("pxml:id", List.of("1"), "pxml:lang", List.of("en")), named.get(0));
        assertEquals(Map.of("pxml:id", List.of("2")), named.get(1));

        // An item path that matches nothing gives zero rows.
        assertEquals(0, Engine.run(new ListAttributes(), "text=" + DOC, "item=/a/c").size());
    }
}
