// Stand-in for the RSSBus engine's API (not part of ValteTor): an operation the engine runs.
package belvomex;

public interface RSBOperation {
    String info();

    void exec(RSBContext context);
}
