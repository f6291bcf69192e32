/*
 * Swing action listener that runs the static method AppFrame.invokeD each time its action fires,
 * ignoring the event.
 */
package mellanor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class InvokeDListener implements ActionListener {
    private AppFrame owner;

    InvokeDListener(AppFrame owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        AppFrame.invokeD();
    }
}
