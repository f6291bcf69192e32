/*
 * Swing action listener that calls invokeF on the MellaNor passed to its constructor each time its
 * action fires.
 */
package mellanor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class InvokeFListener implements ActionListener {
    private MellaNor owner;

    InvokeFListener(MellaNor owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        owner.invokeF();
    }
}
