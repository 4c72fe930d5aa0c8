/*
 * List cell renderer that shows any INamed value by its name and passes every other value, null
 * included, unchanged to the default renderer.
 */
package merlin.gui;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import merlin.data.INamed;

/**
 * Shows model objects in lists and combo boxes by their names.
 */
class NameRenderer extends DefaultListCellRenderer {
  @Override
  public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
                                                boolean cellHasFocus) {
    Object text = value instanceof INamed ? ((INamed) value).getName() : value;
    return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
  }
}
