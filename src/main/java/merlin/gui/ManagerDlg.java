package merlin.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import merlin.Intl;
import merlin.MerlinApp;
import merlin.actions.AMerlinOp;
import merlin.actions.UIHook;
import merlin.actions.Undo;
import merlin.data.Composite;
import merlin.data.ICompElement;
import merlin.data.MerlinData;

import thunderheadeng.gui.IEditor;
import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.guiPanel;

/**
 * A list of the model's items of one kind with an editor for the selected one beside it, and action buttons under
 * the list.   The edited item is committed when another is selected, before an action that asks for it (preSave)
 * and on OK.
 */
public class ManagerDlg<T, M extends ManagerDlg.IManager<T>> extends guiDialog implements ListSelectionListener {

  private MerlinData d_data;
  private M d_mgr;
  private IEditor<T> d_editor;
  /** the item loaded in the editor */
  private T d_current;
  private final ItemList d_list = new ItemList();

  public ManagerDlg(JFrame parent, String title) {
    super(parent, title, OK | CANCEL);
    d_list.addListSelectionListener(this);
  }

  /** Shows the items of mgr in data, the editor beside them and the actions under them. */
  protected void init(MerlinData data, M mgr, IEditor<T> editor, Action[] actions) {
    d_data = data;
    d_mgr = mgr;
    d_editor = editor;

    guiPanel buttons = new guiPanel(new GridLayout(0, 1, 0, 4));
    for (Action a : actions) {
      buttons.add(new JButton(a));
    }
    guiPanel left = new guiPanel(new BorderLayout(0, 6));
    JScrollPane scroll = new JScrollPane(d_list);
    scroll.setPreferredSize(new Dimension(180, 300));
    left.add(scroll, BorderLayout.CENTER);
    left.add(buttons, BorderLayout.SOUTH);

    getDialogPane().setLayout(new BorderLayout(12, 0));
    getDialogPane().add(left, BorderLayout.WEST);
    getDialogPane().add(editor.getEditorPanel(), BorderLayout.CENTER);

    d_list.updateModelView(mgr);
    if (d_list.getNumItems() > 0 && d_list.getSelectedIx() < 0) {
      d_list.setSelectedIndex(0);
    }
  }

  public ItemList getList() {
    return d_list;
  }

  public MerlinData getMerlinData() {
    return d_data;
  }

  /**
   * Whether the editor's values may be committed: a modified editor's fields must hold valid values.
   * @param prompt tell the user what is wrong
   */
  protected boolean validateEditor(IEditor<T> editor, boolean prompt, boolean canThrow) {
    return !editor.isModified() || editor.getEditorPanel().validateData(prompt, canThrow);
  }

  /**
   * Commits the edited item if the editor is modified and valid.
   * @return false if the editor holds invalid values (the item is left as it was)
   */
  protected boolean preSave() {
    if (!validateEditor(d_editor, true, false)) {
      return false;
    }
    if (d_current != null && d_editor.isModified()) {
      d_editor.commit(d_current);
      d_editor.setModified(false);
      d_list.repaint();
    }
    return true;
  }

  /** OK commits the edited item. */
  @Override
  public boolean validateData(boolean prompt, boolean canThrow) {
    return preSave();
  }

  /** A new selection: the edited item is committed (if it can't be, the selection goes back), the new one loaded. */
  @Override
  public void valueChanged(ListSelectionEvent e) {
    if (e.getValueIsAdjusting()) {
      return;
    }
    T sel = d_list.getItem(d_list.getSelectedIx());
    if (sel == d_current) {
      return;
    }
    if (!preSave()) {
      d_list.select(d_current);
      return;
    }
    d_current = sel;
    d_editor.init(sel);
  }

  /**
   * A manager over the members of a composite of the model (data.profiles, data.json).   Deleting records an undo
   * entry that puts the item back.
   */
  public static <T extends ICompElement> IManager<T> compositeManager(Function<MerlinData, Composite<T>> root) {
    return new IManager<T>() {
      @Override
      public List<T> getItems(MerlinData data) {
        return root.apply(data).getMembers();
      }

      @Override
      public void delete(MerlinData data, T item) {
        Undo.insertUndoEntry_add(data, Collections.singletonList(item));
        root.apply(data).remove(item);
      }
    };
  }

  /**
   * Where the items come from and how they are taken out of the model.
   */
  public static interface IManager<T> {
    public List<T> getItems(MerlinData data);

    /** Takes item out of data (called write-locked, in an undo group). */
    public void delete(MerlinData data, T item);
  }

  /**
   * The list of the manager's items, by name.
   */
  public class ItemList extends JList<T> {
    private final DefaultListModel<T> d_model = new DefaultListModel<T>();

    public ItemList() {
      setModel(d_model);
      setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      setCellRenderer(new NameRenderer());
    }

    public int getSelectedIx() {
      return getSelectedIndex();
    }

    public T getItem(int ix) {
      return ix < 0 || ix >= d_model.size() ? null : d_model.get(ix);
    }

    public int getNumItems() {
      return d_model.size();
    }

    public void select(T item) {
      setSelectedIndex(d_model.indexOf(item));
    }

    /** Reloads the items from mgr, keeping the selection if its item is still there. */
    public void updateModelView(M mgr) {
      T sel = d_current;
      List<T> items;
      d_data.beginRead();
      try {
        items = mgr.getItems(d_data);
      } finally {
        d_data.endRead();
      }
      d_model.clear();
      for (T item : items) {
        d_model.addElement(item);
      }
      if (d_model.contains(sel)) {
        select(sel);
        if (!d_editor.isModified()) {
          d_editor.init(sel); // shows a new name
        }
      } else {
        d_current = null;
        if (d_model.isEmpty()) {
          d_editor.init(null);
        } else {
          setSelectedIndex(0);
        }
      }
      repaint();
    }
  }

  /**
   * Deletes the selected item, undoably.
   */
  protected class DeleteAction extends AbstractAction {
    public DeleteAction() {
      super(Intl.intl("Delete"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      final T item = d_list.getItem(d_list.getSelectedIx());
      if (item == null) {
        return;
      }
      d_editor.setModified(false);
      UIHook.run(UIHook.getComponent(e), "ManagerDlg.DeleteAction", new AMerlinOp() {
        @Override
        public void run(MerlinApp app, MerlinData data) {
          data.beginWrite();
          try {
            Undo.begin(Intl.intl("Delete"));
            d_mgr.delete(data, item);
            Undo.end(data);
          } finally {
            data.endWrite();
          }
        }
      }, 2);
      d_list.updateModelView(d_mgr);
    }
  }
}
