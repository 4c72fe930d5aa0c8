/*
 * Drives ProfilesDlg and UniformEditor through their real Swing windows. Modal dialogs are opened
 * with invokeLater so the test thread stays free. The test then waits for the window with
 * waitForWindow and replies with answer. answer fills or acknowledges the next unanswered
 * JOptionPane on the event thread and records message texts in order. The recorded messages and
 * the profile list are checked after each step.
 */
package merlin.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import merlin.MerlinApp;
import merlin.data.MerlinData;
import merlin.data.egress.agents.OccProfile;
import merlin.data.stat.ConstantCurve;
import merlin.gui.stat.CompactCurvePnl;
import merlin.gui.stat.UniformEditor;
import merlin.unitsystem.SIUS;
import merlin.unitsystem.UnitSystem;

import org.junit.Test;

import thunderheadeng.gui.guiDialog;
import thunderheadeng.units.UnitDouble;

/** Edit Profiles: New, Rename (refusing an empty and a taken name) and a new speed, through the dialog. */
public class ProfilesDlgTest {
  /**
   * Panes already answered, compared by identity. A pane can still be showing after its OK, and
   * without this set it could be answered twice.
   */
  private final Set<JOptionPane> d_answered = Collections.newSetFromMap(new IdentityHashMap<>());
  /**
   * Texts of the message panes answered with OK, in the order they came up.
   */
  private final List<String> d_messages = new ArrayList<>();

  /**
   * Depth-first search for the first component of type cls that passes p; returns null if there is
   * none.
   */
  private static <T extends Component> T find(Container c, Class<T> cls, Predicate<T> p) {
    for (Component child : c.getComponents()) {
      if (cls.isInstance(child) && p.test(cls.cast(child))) {
        return cls.cast(child);
      }
      if (child instanceof Container) {
        T t = find((Container) child, cls, p);
        if (t != null) {
          return t;
        }
      }
    }
    return null;
  }

  private static void onEdt(Runnable r) throws Exception {
    SwingUtilities.invokeAndWait(r);
  }

  /**
   * Polls every 50 ms, at most 200 times (about 10 seconds), before failing.
   */
  private static <T extends Window> T waitForWindow(Class<T> cls, Predicate<T> p) throws Exception {
    for (int i = 0; i < 200; i++) {
      for (Window w : Window.getWindows()) {
        if (cls.isInstance(w) && w.isShowing() && p.test(cls.cast(w))) {
          return cls.cast(w);
        }
      }
      Thread.sleep(50);
    }
    throw new AssertionError("no dialog came up");
  }

  /** Answers the next option pane: with input (an input dialog) or OK (a message). */
  private void answer(String input) throws Exception {
    Window w = waitForWindow(Window.class, x -> {
      // A window qualifies only if it holds a pane not yet answered.
      JOptionPane p = find(x, JOptionPane.class, q -> !d_answered.contains(q));
      return p != null;
    });
    JOptionPane pane = find(w, JOptionPane.class, q -> !d_answered.contains(q));
    d_answered.add(pane);
    onEdt(() -> {
      if (input != null) {
        pane.setInputValue(input);
      } else {
        d_messages.add(String.valueOf(pane.getMessage()));
      }
      pane.setValue(JOptionPane.OK_OPTION);
    });
  }

  @Test
  public void addRenameAndSpeed() throws Exception {
    MerlinApp app = new MerlinApp();
    MerlinData md = app.getData();
    ProfilesDlg[] dlg = new ProfilesDlg[1];
    onEdt(() -> {
      dlg[0] = new ProfilesDlg(null, app.getUnitSystem());
      // The dialog lists md.profiles, which starts with one profile, named Default.
      dlg[0].init(md, ManagerDlg.compositeManager(d -> d.profiles), null);
    });

    // New... asks for the name and the profile to copy
    AbstractButton newBtn = find(dlg[0], AbstractButton.class, b -> "New...".equals(b.getText()));
    // Uses invokeLater because the click opens the modal NewDlg, which would block invokeAndWait.
    SwingUtilities.invokeLater(newBtn::doClick);
    NewDlg nd = waitForWindow(NewDlg.class, x -> true);
    onEdt(() -> {
      find(nd, JTextField.class, t -> true).setText("Runners");
      nd.getButton(guiDialog.OK).doClick();
    });
    // Lets events queued by the OK run before the model is checked.
    onEdt(() -> { });
    assertEquals(2, md.profiles.getMembers().size());
    OccProfile prof = md.profiles.getMembers().get(1);
    assertEquals("Runners", prof.getName());

    // Rename...: an empty name and a taken one are refused, then a good one is used
    AbstractButton renameBtn = find(dlg[0], AbstractButton.class, b -> "Rename...".equals(b.getText()));
    SwingUtilities.invokeLater(renameBtn::doClick);
    // The order follows the dialog's prompts: an empty name and the refusal message for it, then a
    // taken name and its message, then the accepted name.
    answer("");
    answer(null);
    answer("Default");
    answer(null);
    answer("Walkers");
    onEdt(() -> { });
    assertTrue(d_messages.get(0).contains("Please provide a name"));
    assertTrue(d_messages.get(1).contains("already in use"));
    assertEquals("Walkers", prof.getName());
    assertEquals("Default", md.profiles.getMembers().get(0).getName());

    // a new max speed in the editor beside the list, kept on OK
    onEdt(() -> {
      // The speed panel is found by its component name.
      CompactCurvePnl speed = find(dlg[0], CompactCurvePnl.class, c -> "Speed".equals(c.getName()));
      speed.setValue(new ConstantCurve(SIUS.newud(1.5, UnitSystem.SPEED)));
      // OK on the profiles dialog is what stores the edited speed in the profile.
      dlg[0].getButton(guiDialog.OK).doClick();
    });
    UnitDouble max = prof.getProperty(OccProfile.PROP_MAXVEL).getMax();
    assertEquals(1.5, max.getValue(SIUS.unit(UnitSystem.SPEED)), 1e-9);
  }

  @Test
  public void rangeMessageReadsAsRule() throws Exception {
    UniformEditor[] ed = new UniformEditor[1];
    onEdt(() -> {
      ed[0] = new UniformEditor(UnitSystem.SPEED);
      ed[0].d_min.setText("-1");
    });
    // Uses invokeLater because validating with true shows a modal message, which the next line
    // answers.
    SwingUtilities.invokeLater(() -> ed[0].d_min.validateData(true));
    answer(null);
    // The message ends with the rule, here the lower bound of 0 m/s.
    assertTrue(d_messages.get(0), d_messages.get(0).endsWith("Required: >= 0 m/s"));
  }
}
