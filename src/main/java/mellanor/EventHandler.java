/*
 * Implementations react to each Settings object that the composite listener passes on.
 */
package mellanor;

/** Receives notifications forwarded by CompositeModelListener.
 */
public interface EventHandler {
    public void handle(Settings settings);
}
