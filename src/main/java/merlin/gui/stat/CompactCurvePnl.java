/*
 * Shows a curve as one clickable HTML link inside a compact panel, and opens a full editor when
 * the link is clicked. The constructor builds the link label and renders the current value. A
 * click runs editCurve, which seeds a VerboseCurveEditor dialog from getValue and passes the
 * result back through setValue only when the dialog ends with OK. loadValue redraws the link text
 * and always flags the panel as modified.
 */
package merlin.gui.stat;

import java.awt.FontMetrics;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import merlin.Intl;
import merlin.data.stat.ICurve;
import merlin.gui.guiUtil;
import merlin.gui.value.AValEditor;

import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.guiDialog;

public class CompactCurvePnl extends AValEditor<ICurve> {
  private final String d_name;
  private final JEditorPane d_editor;
  /**
   * Measure type handed on to the dialog's VerboseCurveEditor.
   */
  private final int d_unit;
  private boolean d_modified = false;

  public CompactCurvePnl(String name, int unit) {
    super(ICurve.class);

    d_unit = unit;
    d_name = name;
    d_editor = guiUtil.newHTMLLabel();
    d_editor.addHyperlinkListener(new HyperlinkListener() {
      @Override
      public void hyperlinkUpdate(HyperlinkEvent e) {
        // Only activation counts, so hover enter and exit events do nothing, and a disabled panel
        // ignores clicks.
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && d_editor.isEnabled()) {
          editCurve();
        }
      }
    });

    GridBagHelper gbh = new GridBagHelper(this, false);
    gbh.addRow(d_editor);
    gbh.finalizeRows();

    loadValue(getValue());
  }

  @Override
  public void add(GridBagHelper gbh) {
  }

  @Override
  public void setModified(boolean b) {
    d_modified = b;
    super.setModified(b);
  }

  @Override
  public boolean isModified() {
    return d_modified || super.isModified();
  }

  private void editCurve() {
    VerboseCurveEditor vcpnl = new VerboseCurveEditor(d_unit, true);
    guiDialog d = new guiDialog(SwingUtilities.getWindowAncestor(this), d_name, guiDialog.OK | guiDialog.CANCEL);
    GridBagHelper gbh = new GridBagHelper(d.getDialogPane());
    gbh.addRow(vcpnl);
    gbh.finalizeRows();

    vcpnl.setValue(getValue());
    if (d.doModal() == guiDialog.OK) {
      setValue(vcpnl.getValue());
    }
  }

  @Override
  public void loadValue(ICurve value) {
    FontMetrics fm = d_editor.getFontMetrics(d_editor.getFont());
    String text = format(value);
    String trimmed = guiUtil.shorten(text, 100, fm);
    String html = "<html><a href=\"blank\">" + trimmed + "</a></html>";
    d_editor.setText(html);
    // When guiUtil.shorten returns a different string, the full text goes into the tooltip;
    // otherwise the tooltip is cleared so that a tooltip left from an earlier, longer value does
    // not stay.
    if (!text.equals(trimmed)) {
      d_editor.setToolTipText(text);
    } else {
      d_editor.setToolTipText(null);
    }
    setModified(true);
    revalidate();
  }

  @Override
  protected ICurve saveValue() {
    return getValue();
  }

  public static String format(ICurve c) {
    if (c == null) {
      // A null curve is shown as the localized "[mixed]" text.
      return Intl.intl("[mixed]");
    } else {
      return guiCurveUtil.format(c);
    }
  }
}
