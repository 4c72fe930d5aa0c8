/*
 * Holds one model problem: its severity level, a cause text, a fix text and the model objects
 * involved, and prints them as one line.
 */
package merlin.data.egress;

import java.util.Arrays;
import java.util.Collection;

import merlin.data.IMerlinObj;

/** A problem found in the model before or while building the simulation input. */
public class SimError {
  /**
   * The severity numbers order the levels: CRITICAL's 2 ranks above MODERATE's 1.
   */
  public enum Level {
    MODERATE(1),
    CRITICAL(2);

    public final int severity;

    Level(int severity) {
      this.severity = severity;
    }
  }

  public final Level level;
  public final String cause;
  public final String fix;
  public final Collection<IMerlinObj> causeObjs;

  public SimError(Level level, String cause, String fix, IMerlinObj... causeObjs) {
    // Arrays.asList gives a fixed-size list backed by the array, so causeObjs cannot grow.
    this(level, cause, fix, Arrays.asList(causeObjs));
  }

  public SimError(Level level, String cause, String fix, Collection<IMerlinObj> causeObjs) {
    this.level = level;
    this.cause = cause;
    this.fix = fix;
    this.causeObjs = causeObjs;
  }

  @Override
  public String toString() {
    // An empty fix drops the parentheses: CRITICAL with cause "No exit" prints "CRITICAL: No
    // exit".
    return level + ": " + cause + (fix.isEmpty() ? "" : " (" + fix + ")");
  }
}
