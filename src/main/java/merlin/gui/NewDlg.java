/*
 * Dialog collecting a trimmed name and an object to copy. The combo is filled once, in the
 * constructor, with every member of the given type from all model roots, and is shown by name.
 */
package merlin.gui;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import merlin.Intl;
import merlin.data.Composite;
import merlin.data.MerlinData;

import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.guiDialog;

/**
 * Asks for a new object's name and the existing object of the same type to copy.
 */
public class NewDlg extends guiDialog {
  private final JTextField d_name = new JTextField(20);
  private final JComboBox<Object> d_base = new JComboBox<Object>();

  public NewDlg(Window owner, MerlinData data, String title, String initName, Class<?> type) {
    super(owner, title, OK | CANCEL);
    d_name.setText(initName);
    d_name.selectAll();

    List<Object> existing = new ArrayList<Object>();
    // The read lock covers only the collecting; items are added to the combo after endRead.
    data.beginRead();
    try {
      for (Composite<?> root : data.getRoots()) {
        existing.addAll(root.getDeepMembers(type));
      }
    } finally {
      data.endRead();
    }
    for (Object obj : existing) {
      d_base.addItem(obj);
    }
    d_base.setRenderer(new NameRenderer());

    GridBagHelper gbh = new GridBagHelper(getDialogPane());
    gbh.addRow(Intl.intl("Name:"), d_name);
    gbh.addRow(Intl.intl("Copy from:"), d_base);
    gbh.finalizeRows();
    getRootPane().setDefaultButton(getButton(OK));
  }

  /** The name entered. */
  @Override
  public String getName() {
    // The null check covers calls made while the superclass constructor runs, before d_name is
    // assigned; those fall back to the component name.
    return d_name == null ? super.getName() : d_name.getText().trim();
  }

  /** The object chosen to copy, or null. */
  public Object getBaseObject() {
    // With an empty combo nothing is selected and this is null; otherwise the combo starts on its
    // first item.
    return d_base.getSelectedItem();
  }
}
