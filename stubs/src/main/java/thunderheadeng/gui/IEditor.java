// Stand-in for the maker's GUI library (thunderheadeng.gui.IEditor): a panel that edits one object of a list.
package thunderheadeng.gui;

public interface IEditor<T> {
    guiPanel getEditorPanel();

    /** Loads the object into the editor (null: nothing to edit). */
    void init(T obj);

    /** The object as it would look with the editor's values. */
    T preview(T obj);

    /** Writes the editor's values into the object. */
    T commit(T obj);

    boolean isModified();

    void setModified(boolean m);
}
