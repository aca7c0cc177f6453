// Stand-in for the RSSBus engine (not part of ValteTor): runs one operation from the command line.
// Usage: RSBEngine Operation name=value ...   or   RSBEngine Operation info
package belvomex;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RSBEngine {
    private static final Pattern INPUT = Pattern.compile("<input\\s+name=['\"]?([^'\"\\s>]+)['\"]?([^>]*)>");
    private static final Pattern DEFAULT = Pattern.compile("default=['\"]([^'\"]+)['\"]");

    public static void main(String[] args) throws Exception {
        RSBOperation op = (RSBOperation) Class.forName("belvomex.valtetor." + args[0])
            .getDeclaredConstructor().newInstance();
        if (args.length == 2 && args[1].equals("info")) {
            System.out.println(op.info());
            return;
        }
        RSBContext context = new RSBContext();
        for (int i = 1; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            String name = args[i].substring(0, eq);
            if (name.endsWith("#")) name = name.substring(0, name.length() - 1);
            context.addInput(name, args[i].substring(eq + 1));
        }
        try {
            for (Vector item : run(op, context)) {
                for (Object output : item) {
                    String[] pair = (String[]) output;
                    System.out.println(pair[0] + ": " + pair[1]);
                }
                System.out.println();
            }
        } catch (RSBException e) {
            System.err.println(e.getMessage());
            System.exit(1);
        }
    }

    /** Gives the inputs left out their declared defaults, runs the operation and returns its items. */
    public static Vector<Vector> run(RSBOperation op, RSBContext context) {
        Matcher m = INPUT.matcher(op.info());
        while (m.find()) {
            Matcher d = DEFAULT.matcher(m.group(2));
            String name = m.group(1).replace("#", "");
            if (d.find() && context.getInputCount(name) == 0) context.addInput(name, d.group(1));
        }
        op.exec(context);
        return context.getItems();
    }
}
