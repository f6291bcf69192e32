/*
 * Creates and shows the main window. Look-and-feel decoration is turned on first because it only
 * applies to windows created afterwards; the window is then centred and given its close handler.
 */
package mellanor;

import javax.swing.JDialog;
import javax.swing.JFrame;

final class LaunchTask implements Runnable {

    @Override
    public final void run() {
        MellaNor mellanor;

        JFrame.setDefaultLookAndFeelDecorated(true);
        JDialog.setDefaultLookAndFeelDecorated(true);

        mellanor = new MellaNor();
        mellanor.setLocationRelativeTo(null);
        mellanor.addWindowListener(new MainWindowCloseAdapter(this));
        mellanor.setVisible(true);

    }
}
