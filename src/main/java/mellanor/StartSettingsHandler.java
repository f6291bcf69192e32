/*
 * Event listener that passes each Settings object it receives to the toolkit's applySettings
 * method.
 */
package mellanor;

final class StartSettingsHandler implements EventHandler {

    private MellaNor toolkit;

    StartSettingsHandler(MellaNor toolkit) {
        this.toolkit = toolkit;
    }

    @Override
    public final void handle(Settings settings) {
        toolkit.applySettings(settings);
    }

}
