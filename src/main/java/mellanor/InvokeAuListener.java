/*
 * Swing action listener that calls invokeAu on the MellaNor passed to its constructor each time
 * its action fires.
 */
package mellanor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class InvokeAuListener implements ActionListener {
    private MellaNor owner;

    InvokeAuListener(MellaNor owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        owner.invokeAu();
    }
}
