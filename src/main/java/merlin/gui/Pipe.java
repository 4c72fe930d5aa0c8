package merlin.gui;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Observable;

/**
 * Reads lines from a stream until it ends, echoes each to a print stream and hands it to the observers (a run's log,
 * see RunSimDlg.connectLog).   Run it on its own thread.
 */
public class Pipe extends Observable implements Runnable {
  private final InputStream d_in;
  private final PrintStream d_echo;

  public Pipe(InputStream in, PrintStream echo) {
    d_in = in;
    d_echo = echo;
  }

  @Override
  public void run() {
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(d_in))) {
      String line;
      while ((line = reader.readLine()) != null) {
        d_echo.println(line);
        setChanged();
        notifyObservers(line);
      }
    } catch (IOException e) {
      // the writing end is gone: the run is over
    }
  }
}
