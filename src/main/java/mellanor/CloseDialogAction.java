/*
 * Action listener that forwards a click to the event form's closeDialog method.
 */
package mellanor;

final class CloseDialogAction implements java.awt.event.ActionListener {

    private EventFormDialog owner;

    CloseDialogAction(EventFormDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent e) {
        owner.closeDialog();
    }
}
