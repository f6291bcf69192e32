/*
 * Action handler of the settings dialog's theme combo. The theme is applied when the settings are
 * saved and at the next start, so choosing one here changes nothing by itself.
 */
package mellanor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ThemeListener implements ActionListener {

    private SettingsDialog owner;

    ThemeListener(SettingsDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
    }
}
