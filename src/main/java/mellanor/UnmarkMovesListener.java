/*
 * Action handler that ignores the event and calls the static MellaNor.unmarkMoves() method each
 * time it fires.
 */
package mellanor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class UnmarkMovesListener implements ActionListener {

    private MellaNor toolkit;

    UnmarkMovesListener(MellaNor toolkit) {
        this.toolkit = toolkit;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        MellaNor.unmarkMoves();
    }
}
