// Stand-in for the RSSBus engine's API (not part of ValteTor): the error an operation raises to the engine.
package belvomex;

public class RSBException extends RuntimeException {
    private final String code;
    private final String details;

    public RSBException(String code, String description) {
        this(code, description, null);
    }

    public RSBException(String code, String description, String details) {
        super(description);
        this.code = code;
        this.details = details;
    }

    public String getCode() {
        return code;
    }

    public String getDetails() {
        return details;
    }
}
