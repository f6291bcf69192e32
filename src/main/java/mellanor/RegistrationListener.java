/*
 * Swing action listener that runs the static method MellaNor.showRegistration each time its action
 * fires, ignoring the event's details.
 */
package mellanor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RegistrationListener implements ActionListener {
    private MellaNor owner;

    RegistrationListener(MellaNor owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        MellaNor.showRegistration();
    }
}
