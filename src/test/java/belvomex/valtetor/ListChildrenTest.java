package belvomex.valtetor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ListChildrenTest {
    @Test
    void listsTheChildrenOfTheRootByDefault() {
        List<Map<String, List<String>>> items = Engine.run(new ListChildren(),
            "text=<a xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><b>1</b><c>2</c><dc:d>3</dc:d></a>");
        assertEquals(List.of(Map.of("pxml:b", List.of("1")), Map.of("pxml:c", List.of("2")), Map.of("pxml:dc:d", List.of("3"))), items);
        assertEquals(0, Engine.run(new ListChildren(), "text=<a><b/></a>", "item=/a/x").size());
    }
}
