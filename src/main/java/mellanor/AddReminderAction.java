/*
 * Action listener that forwards a click to the event form's onAddReminder method.
 */
package mellanor;

final class AddReminderAction implements java.awt.event.ActionListener {

    private EventFormDialog owner;

    AddReminderAction(EventFormDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent evt) {
        owner.onAddReminder();
    }
}
