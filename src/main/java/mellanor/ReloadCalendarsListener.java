/*
 * Action handler that ignores the event and calls the toolkit's reloadCalendars method each time
 * it fires.
 */
package mellanor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ReloadCalendarsListener implements ActionListener {

    private MellaNor toolkit;

    ReloadCalendarsListener(MellaNor toolkit) {
        this.toolkit = toolkit;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        toolkit.reloadCalendars();
    }
}
