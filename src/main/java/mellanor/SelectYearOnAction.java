/*
 * Action listener that forwards a click to the event form's selectYearOn method.
 */
package mellanor;

final class SelectYearOnAction implements java.awt.event.ActionListener {

    private EventFormDialog owner;

    SelectYearOnAction(EventFormDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent evt) {
        owner.selectYearOn();
    }
}
