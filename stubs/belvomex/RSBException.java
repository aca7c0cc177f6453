// Stand-in for the RSSBus engine's API (not part of ValteTor): the error an operation raises to the engine.
package belvomex;

public class RSBException extends RuntimeException {
    public RSBException(String code, String description) {
        super(description);
    }

    public RSBException(String code, String description, String details) {
        super(description);
    }
}
