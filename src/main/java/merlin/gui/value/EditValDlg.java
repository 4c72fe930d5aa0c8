/*
 * OK/Cancel dialog that fills its pane with one value editor's component; init pushes the starting
 * value into the editor and getCurve returns whatever value the editor holds at the time.
 */
package merlin.gui.value;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Window;

import thunderheadeng.gui.guiDialog;

public class EditValDlg<T> extends guiDialog {
    private final IValEditor<T> d_editor;

    public EditValDlg(Window parent, String title, IValEditor<T> editor) {
        super(parent, title, OK | CANCEL);
        d_editor = editor;
        Container dlgPane = getDialogPane();
        dlgPane.setLayout(new BorderLayout());
        dlgPane.add(d_editor.getComponent(), BorderLayout.CENTER);
    }

    public T getCurve() {
        return d_editor.getValue();
    }

    public void init(T curve) {
        d_editor.setValue(curve);
    }
}
