/*
 * Swing action listener that runs the static method MellaNor.invokeAw each time its action fires,
 * ignoring the event's details.
 */
package mellanor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class InvokeAwListener implements ActionListener {
    private MellaNor owner;

    InvokeAwListener(MellaNor owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        MellaNor.invokeAw();
    }
}
