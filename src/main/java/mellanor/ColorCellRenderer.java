/*
 * List renderer that paints each entry in the colour its text names, leaving the entry "default"
 * and null values styled normally.
 */
package mellanor;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

final class ColorCellRenderer extends DefaultListCellRenderer {
    ColorCellRenderer(EventFormDialog dialog) {
        super();
    }

    @Override
    public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // Both colours are set to the same value, so the text disappears into a solid swatch, even
        // when selected; text like "#ff0000" decodes, but "red" makes Color.decode throw
        // NumberFormatException.
        if (value != null && !value.toString().equals("default")) {
            comp.setBackground(Color.decode(value.toString()));
            comp.setForeground(Color.decode(value.toString()));
        }
        return comp;
    }
}
