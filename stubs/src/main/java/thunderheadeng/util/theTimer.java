// Stand-in for the maker's thunderheadeng.util.theTimer: a wall-clock stopwatch.
package thunderheadeng.util;

public class theTimer {

  private long d_start = System.nanoTime();

  public void reset() {
    d_start = System.nanoTime();
  }

  /** Seconds since construction or the last reset. */
  public double curr() {
    return (System.nanoTime() - d_start) * 1e-9;
  }
}
