/*
 * On any action event, pulls the start date back to the end date when the end now falls before the
 * start, so the range never inverts.
 */
package mellanor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class StartDateAdjuster implements ActionListener {
    private EventFormDialog owner;

    StartDateAdjuster(EventFormDialog o) {
        owner = o;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // Nothing happens if either picker is empty or the dates are equal.
        if (owner.startDatePicker.getDate() != null && owner.endDatePicker.getDate() != null && owner.endDatePicker.getDate().before(owner.startDatePicker.getDate())) {
            owner.startDatePicker.setDate(owner.endDatePicker.getDate());
        }
    }
}
