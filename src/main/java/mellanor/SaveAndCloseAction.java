/*
 * Action listener that forwards a click to the event form's saveAndClose method.
 */
package mellanor;

final class SaveAndCloseAction implements java.awt.event.ActionListener {

    private EventFormDialog owner;

    SaveAndCloseAction(EventFormDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent evt) {
        owner.saveAndClose();
    }
}
