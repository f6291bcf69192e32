/*
 * Action handler of the settings dialog that closes the dialog without saving each time it fires.
 */
package mellanor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelListener implements ActionListener {

    private SettingsDialog owner;

    CancelListener(SettingsDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        owner.closeDialog();
    }
}
