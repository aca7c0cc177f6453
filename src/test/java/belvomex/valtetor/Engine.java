package belvomex.valtetor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import belvomex.RSBContext;
import belvomex.RSBEngine;
import belvomex.RSBOperation;

/** Runs an operation the way the engine does and reads its items as name to values. */
class Engine {
    static List<Map<String, List<String>>> run(RSBOperation op, String... inputs) {
        RSBContext context = new RSBContext();
        for (String input : inputs) {
            // The split is at the first '=', so a value may itself contain '='. An input without
            // '=' makes eq -1, and substring throws.
            int eq = input.indexOf('=');
            context.addInput(input.substring(0, eq), input.substring(eq + 1));
        }
        List<Map<String, List<String>>> items = new ArrayList<>();
        for (Vector item : RSBEngine.run(op, context)) {
            // LinkedHashMap keeps outputs in engine order. Each output is a {name, value} pair,
            // and repeated names collect their values in order.
            Map<String, List<String>> outputs = new LinkedHashMap<>();
            for (Object output : item) {
                String[] pair = (String[]) output;
                outputs.computeIfAbsent(pair[0], k -> new ArrayList<>()).add(pair[1]);
            }
            items.add(outputs);
        }
        return items;
    }
}
