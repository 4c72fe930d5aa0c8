/*
 * Reports a running simulation and lets the user steer it. Setters can be called from the
 * simulation thread: each one stores plain values in volatile fields, then passes its Swing work
 * to ui(). ui() runs that work at once on the event thread, or queues it there in call order.
 * setState decides which buttons are enabled and tells every listener when the state really
 * changes. Each button is built by button() and calls its action on every registered DlgListener.
 * The cancel flag set by the Cancel button is polled through isCanceled().
 */
package merlin.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.io.File;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import merlin.Intl;

import thunderheadeng.gui.AbstractDlgListener;
import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.guiCheckBox;
import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.guiLabel;
import thunderheadeng.gui.guiPanel;

/**
 * Shows a running simulation: its time, the occupants remaining, the distances to goal, whether occupants are stuck,
 * its state and its log, with buttons to pause or resume, cancel, stop, save the log, show the results and close.
 * The buttons call the DlgListeners.   The setters may be called from any thread.
 */
public class RunSimDlg extends guiDialog {
  /**
   * setState uses these values as indexes into its label array, so a state outside 0 to 3 makes
   * that lookup throw.
   */
  public static final int READY = 0, RUNNING = 1, PAUSED = 2, FINISHED = 3;

  /**
   * A copy-on-write list lets button handlers and setState loop over the listeners while another
   * thread calls addListener, without a ConcurrentModificationException.
   */
  private final List<DlgListener> d_listeners = new CopyOnWriteArrayList<DlgListener>();
  private final ScrollingConsole d_log = new ScrollingConsole();
  private final guiLabel d_time = new guiLabel("0.0 s");
  private final guiLabel d_occs = new guiLabel("0");
  private final guiLabel d_dtgMax = new guiLabel("-");
  private final guiLabel d_dtgAvg = new guiLabel("-");
  private final guiLabel d_dtgMin = new guiLabel("-");
  private final guiLabel d_stuck = new guiLabel(Intl.intl("No"));
  private final guiLabel d_stateLbl = new guiLabel(Intl.intl("Ready"));
  private final guiCheckBox d_showResults = new guiCheckBox(Intl.intl("Show results when finished"));
  /**
   * Calls actionPause when running, actionResume when paused, and nothing in other states. It
   * never changes d_state itself: the button text flips only when a listener or caller calls
   * setState.
   */
  private final JButton d_pause = button(Intl.intl("Pause"), l -> {
    if (getState() == RUNNING) {
      l.actionPause(this);
    } else if (getState() == PAUSED) {
      l.actionResume(this);
    }
  });
  /**
   * The flag is set inside the per-listener call, so it is set once for each listener, and not at
   * all when no listener is registered.
   */
  private final JButton d_cancel = button(Intl.intl("Cancel"), l -> {
    setCancelled(true);
    l.actionCancel(this);
  });
  private final JButton d_stop = button(Intl.intl("Stop"), l -> l.actionStop(this));
  private final JButton d_saveLog = button(Intl.intl("Save Log..."), l -> l.actionLog(this));
  private final JButton d_results = button(Intl.intl("Show Results"), l -> l.actionResults(this));
  private final JButton d_close = button(Intl.intl("Close"), l -> l.actionOK(this));

  /**
   * These are volatile because the simulation thread writes them while the event thread and the
   * button handlers read them.
   */
  private volatile int d_state = READY;
  private volatile int d_occsTotal = 0;
  private volatile boolean d_cancelled = false;

  public RunSimDlg(JFrame owner) {
    super(owner, Intl.intl("Running Simulation"), 0);
    // Close both notifies the listeners (actionOK) and hides the dialog through this extra action
    // listener.
    d_close.addActionListener(e -> setVisible(false));
    setButtons(new JComponent[] { d_pause, d_cancel, d_stop, d_saveLog, d_results, d_close });

    guiPanel status = new guiPanel();
    GridBagHelper gbh = new GridBagHelper(status);
    gbh.addRow(Intl.intl("Simulation Time:"), d_time, Intl.intl("State:"), d_stateLbl);
    gbh.addRow(Intl.intl("Occupants Remaining:"), d_occs, Intl.intl("Stuck:"), d_stuck);
    gbh.addRow(Intl.intl("DTG Max:"), d_dtgMax, Intl.intl("DTG Avg:"), d_dtgAvg);
    gbh.addRow(Intl.intl("DTG Min:"), d_dtgMin);
    gbh.finalizeRows();

    d_log.setPreferredSize(new Dimension(560, 300));
    getDialogPane().setLayout(new BorderLayout(0, 8));
    getDialogPane().add(status, BorderLayout.NORTH);
    getDialogPane().add(d_log, BorderLayout.CENTER);
    getDialogPane().add(d_showResults, BorderLayout.SOUTH);

    // closing the window while the simulation runs cancels it
    addDlgListener(new AbstractDlgListener() {
      @Override
      public void cancelPressed() {
        // Only a running or paused simulation is cancelled; in READY or FINISHED, closing the
        // window does nothing here. doClick goes through the Cancel button's own path, so the flag
        // and the listeners are handled the same way as a real press.
        if (getState() == RUNNING || getState() == PAUSED) {
          d_cancel.doClick();
        }
      }
    });
    // Sets up the initial button states. d_state is already READY, so changed is false and no
    // listener is notified.
    setState(READY);
  }

  /**
   * Each press runs call once for every listener, in the order they were added.
   */
  private JButton button(String text, Consumer<DlgListener> call) {
    JButton b = new JButton(text);
    b.addActionListener(e -> {
      for (DlgListener l : d_listeners) {
        call.accept(l);
      }
    });
    return b;
  }

  public void addListener(DlgListener l) {
    d_listeners.add(l);
  }

  public void setTitleFromPath(String path) {
    // Only the last path element is shown, e.g. "/runs/office.pth" gives "Simulation: office.pth".
    ui(() -> setTitle(String.format(Intl.intl("Simulation: %s"), new File(path).getName())));
  }

  public int getState() {
    return d_state;
  }

  /** 0 ready, 1 running, 2 paused, 3 finished. */
  public void setState(int state) {
    // changed is computed before the write, so listeners hear only of real transitions; setting
    // the same state again only redraws.
    boolean changed = state != d_state;
    d_state = state;
    // For example, RUNNING then FINISHED set quickly from the simulation thread queue two updates;
    // by the time the first one runs, d_state is already FINISHED, so it returns.
    ui(() -> {
      if (state != d_state) {
        return; // a report queued before the last change: the last change is drawn
      }
      d_stateLbl.setText(new String[] { Intl.intl("Ready"), Intl.intl("Running"), Intl.intl("Paused"),
                                        Intl.intl("Finished") }[state]);
      d_pause.setText(state == PAUSED ? Intl.intl("Resume") : Intl.intl("Pause"));
      // Pause and Stop need a running or paused run, Cancel works until the run is finished,
      // Results only after it finishes, and Close only before the run or after it.
      d_pause.setEnabled(state == RUNNING || state == PAUSED);
      d_cancel.setEnabled(state != FINISHED);
      d_stop.setEnabled(state == RUNNING || state == PAUSED);
      d_results.setEnabled(state == FINISHED);
      d_close.setEnabled(state == FINISHED || state == READY);
    });
    // Listeners are called on the thread that called setState, not on the event thread.
    if (changed) {
      for (DlgListener l : d_listeners) {
        l.changeState(this, state);
      }
    }
  }

  public void setOccsTotal(int n) {
    d_occsTotal = n;
    // Shows the new total as all remaining, e.g. 120 gives "120 / 120".
    setOccsRem(n);
  }

  public void setSimTime(double t) {
    ui(() -> d_time.setText(String.format("%.1f s", t)));
  }

  public void setOccsRem(int n) {
    // d_occsTotal is read when the queued update runs, not when setOccsRem is called.
    ui(() -> d_occs.setText(n + " / " + d_occsTotal));
  }

  public void setDTGMax(double d) {
    ui(() -> d_dtgMax.setText(String.format("%.2f m", d)));
  }

  public void setDTGAvg(double d) {
    ui(() -> d_dtgAvg.setText(String.format("%.2f m", d)));
  }

  public void setDTGMin(double d) {
    ui(() -> d_dtgMin.setText(String.format("%.2f m", d)));
  }

  public void setStuckStatus(boolean stuck) {
    ui(() -> {
      d_stuck.setText(stuck ? Intl.intl("Yes") : Intl.intl("No"));
      // A null foreground makes the label use the look-and-feel default colour again.
      d_stuck.setForeground(stuck ? Color.RED : null);
    });
  }

  public void printToLog(String line) {
    d_log.addLine(line);
  }

  /** The lines of out go to the log in black, those of err in red. */
  public void connectLog(Pipe out, Pipe err) {
    d_log.addUpdater(out, Color.BLACK);
    d_log.addUpdater(err, Color.RED);
  }

  public void writeLogText(PrintStream out) {
    d_log.writeText(out);
  }

  public boolean getResultsOnFinish() {
    return d_showResults.isSelected();
  }

  public boolean isCanceled() {
    return d_cancelled;
  }

  public void setCancelled(boolean b) {
    d_cancelled = b;
  }

  public void beginWaitCursor() {
    ui(() -> setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)));
  }

  public void endWaitCursor() {
    ui(() -> setCursor(Cursor.getDefaultCursor()));
  }

  /**
   * Updates made on the event thread take effect before the call returns; updates from other
   * threads run later, in the order they were queued.
   */
  private static void ui(Runnable r) {
    if (SwingUtilities.isEventDispatchThread()) {
      r.run();
    } else {
      SwingUtilities.invokeLater(r);
    }
  }

  /**
   * Told when the user presses one of the dialog's buttons, and of each change of state.
   */
  public static interface DlgListener {
    public void actionCancel(RunSimDlg dlg);

    /** Close */
    public void actionOK(RunSimDlg dlg);

    public void actionShowVis(RunSimDlg dlg);

    public void actionPause(RunSimDlg dlg);

    public void actionResume(RunSimDlg dlg);

    public void actionStop(RunSimDlg dlg);

    public void actionResults(RunSimDlg dlg);

    /** Save Log */
    public void actionLog(RunSimDlg dlg);

    /**
     * Called from setState only when the state actually changes, on the caller's thread.
     */
    public void changeState(RunSimDlg dlg, int state);
  }
}
