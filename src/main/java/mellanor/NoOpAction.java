/*
 * Action listener for the event form whose handler does nothing when it fires.
 */
package mellanor;

final class NoOpAction implements java.awt.event.ActionListener {

    private EventFormDialog owner;

    NoOpAction(EventFormDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent evt) {
        // No Operation
    }
}
