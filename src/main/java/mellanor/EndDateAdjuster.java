/*
 * On any action event, pulls the end date up to the start date when the start now falls after the
 * end, so the range never inverts.
 */
package mellanor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EndDateAdjuster implements ActionListener {
    private EventFormDialog owner;

    EndDateAdjuster(EventFormDialog o) {
        owner = o;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // Nothing happens if either picker is empty or the dates are equal.
        if (owner.endDatePicker.getDate() != null && owner.startDatePicker.getDate() != null && owner.startDatePicker.getDate().after(owner.endDatePicker.getDate())) {
            owner.endDatePicker.setDate(owner.startDatePicker.getDate());
        }
    }
}
