/*
 * Clamps the start date whenever the start chooser fires: a start later than the chosen end date
 * is pulled back to the end date.
 */
package mellanor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class StartDateClampListener implements ActionListener {

    private MellaNor toolkit;

    StartDateClampListener(MellaNor toolkit) {
        this.toolkit = toolkit;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        if (toolkit.endDateChooser.getDate() != null && toolkit.startDateChooser.getDate() != null) {

            // Only a strictly later start moves; e.g. start day 10 and end day 5 gives start day
            // 5.
            if (toolkit.startDateChooser.getDate().after(toolkit.endDateChooser.getDate())) {
                toolkit.startDateChooser.setDate(toolkit.endDateChooser.getDate());
            }
        }
    }
}
