/*
 * Action listener that forwards a click to the event form's selectWeekOn method.
 */
package mellanor;

final class SelectWeekOnAction implements java.awt.event.ActionListener {

    private EventFormDialog owner;

    SelectWeekOnAction(EventFormDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent evt) {
        owner.selectWeekOn();
    }
}
