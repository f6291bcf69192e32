/*
 * Removes the reminder row that contains the clicked control from the event form's reminders
 * panel, then revalidates the panel so the remaining rows are laid out again.
 */
package mellanor;

import java.awt.Component;

final class RemoveComponentAction implements java.awt.event.ActionListener {

    private EventFormDialog owner;

    RemoveComponentAction(EventFormDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent evt) {
        owner.remindersPanel.remove(
                ((Component) evt.getSource()).getParent());
        owner.remindersPanel.revalidate();
    }
}
