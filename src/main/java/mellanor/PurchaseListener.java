/*
 * Action listener that calls the static AuthenticationDialog.openPurchasePage on every action
 * event, whichever dialog instance it was given.
 */
package mellanor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PurchaseListener implements ActionListener {
    private AuthenticationDialog owner;

    PurchaseListener(AuthenticationDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        AuthenticationDialog.openPurchasePage();
    }
}
