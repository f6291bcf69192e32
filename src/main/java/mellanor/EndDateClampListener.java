/*
 * Clamps the end date whenever the end chooser fires: an end earlier than the chosen start date is
 * raised to the start date.
 */
package mellanor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EndDateClampListener implements ActionListener {

    private MellaNor toolkit;

    EndDateClampListener(MellaNor toolkit) {
        this.toolkit = toolkit;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        if (toolkit.startDateChooser.getDate() != null && toolkit.endDateChooser.getDate() != null) {

            // Only a strictly earlier end moves; e.g. start day 5 and end day 3 gives end day 5.
            if (toolkit.endDateChooser.getDate().before(toolkit.startDateChooser.getDate())) {
                toolkit.endDateChooser.setDate(toolkit.startDateChooser.getDate());
            }
        }
    }
}
