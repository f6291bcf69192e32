/*
 * Event handler that passes each Settings object it receives to the toolkit's applySettings
 * method.
 */
package mellanor;

final class ToolkitTaskListener implements EventHandler {

    private MellaNor toolkit;

    ToolkitTaskListener(MellaNor toolkit) {
        this.toolkit = toolkit;
    }

    @Override
    public final void handle(Settings settings) {
        toolkit.applySettings(settings);
    }

}
