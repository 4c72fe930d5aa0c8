// Stand-in for the Inferno simulator (a host program that is not rebuilt): the SFPE speeds on stairs and ramps, as a fraction of the level speed: SFPE Handbook
// unimpeded speed factor k = 1.08 on a 7/11 stair against 1.40 on the level, ramps as the level.
package inferno.sim;

import inferno.data2.SlopeSpeed;
import inferno.data2.value.ConstFunction1d;

public class KnownFuncs {
  public static final SlopeSpeed SFPE_STAIR_SPEED = new SlopeSpeed(new ConstFunction1d(1.08 / 1.40),
      null, new ConstFunction1d(1.08 / 1.40), null);
  public static final SlopeSpeed SFPE_RAMP_SPEED = new SlopeSpeed(new ConstFunction1d(1.0), null,
      new ConstFunction1d(1.0), null);
}
