/*
 * Swing action listener that runs the static method MellaNor.invokeAv each time its action fires,
 * ignoring the event's details.
 */
package mellanor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class InvokeAvListener implements ActionListener {
    private MellaNor owner;

    InvokeAvListener(MellaNor owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        MellaNor.invokeAv();
    }
}
