/*
 * Action handler of the settings dialog's Remove Filters box. The choice is only stored when the
 * settings are saved, so a click changes nothing by itself.
 */
package mellanor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RemoveFiltersListener implements ActionListener {

    private SettingsDialog owner;

    RemoveFiltersListener(SettingsDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
    }
}
