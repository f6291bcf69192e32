/*
 * Action handler that tells its owning authentication dialog to read its fields and hide itself
 * each time it fires.
 */
package mellanor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RegistrationNextListener implements ActionListener {

    private AuthenticationDialog owner;

    RegistrationNextListener(AuthenticationDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {

        owner.readFieldsAndHide();
    }
}
