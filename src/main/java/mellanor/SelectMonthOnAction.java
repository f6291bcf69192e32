/*
 * Action listener that forwards a click to the event form's selectMonthOn method.
 */
package mellanor;

final class SelectMonthOnAction implements java.awt.event.ActionListener {

    private EventFormDialog owner;

    SelectMonthOnAction(EventFormDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent evt) {
        owner.selectMonthOn();
    }
}
