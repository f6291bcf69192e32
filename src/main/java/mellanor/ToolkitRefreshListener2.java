/*
 * Action handler that ignores the event and calls the toolkit's runSync method each time it fires.
 */
package mellanor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ToolkitRefreshListener2 implements ActionListener {

    private MellaNor toolkit;

    ToolkitRefreshListener2(MellaNor toolkit) {
        this.toolkit = toolkit;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        toolkit.runSync();
    }
}
