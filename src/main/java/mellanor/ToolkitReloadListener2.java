/*
 * Action handler that ignores the event and calls the toolkit's reloadCalendars method each time
 * it fires.
 */
package mellanor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ToolkitReloadListener2 implements ActionListener {

    private MellaNor toolkit;

    ToolkitReloadListener2(MellaNor toolkit) {
        this.toolkit = toolkit;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        toolkit.reloadCalendars();
    }
}
