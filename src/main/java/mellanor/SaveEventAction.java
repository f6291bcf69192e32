/*
 * Action listener that forwards a click to the event form's saveEvent method.
 */
package mellanor;

final class SaveEventAction implements java.awt.event.ActionListener {

    private EventFormDialog owner;

    SaveEventAction(EventFormDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent e) {
        owner.saveEvent();
    }
}
