/*
 * Passes each Settings notification on to every handler in the owning MellaNor's eventHandlers
 * list, one after another in list order.
 */
package mellanor;


final class CompositeModelListener implements EventHandler {
    private MellaNor owner;

    CompositeModelListener(MellaNor owner) {
        this.owner = owner;
    }

    @Override
    public final void handle(Settings settings) {
        for (EventHandler handler : owner.eventHandlers) {
            handler.handle(settings);
        }
    }
}
