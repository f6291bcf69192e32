/*
 * Action listener that asks the event form to refresh its colour preview whenever the selection
 * fires.
 */
package mellanor;

final class UpdateColorPreviewAction implements java.awt.event.ActionListener {

    private EventFormDialog owner;

    UpdateColorPreviewAction(EventFormDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent e) {
        owner.updateColorPreview();
    }
}
