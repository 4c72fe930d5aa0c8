// Stand-in for the Inferno simulator (a host program that is not rebuilt): speed on stairs and ramps, up and down (fraction of level speed, and fundamental diagram).
package inferno.data2;

import java.util.Objects;

import inferno.data2.value.IFunction1d;

public class SlopeSpeed {
  public final IFunction1d up;
  public final IFunction1d upFundamental;
  public final IFunction1d down;
  public final IFunction1d downFundamental;

  public SlopeSpeed(IFunction1d up, IFunction1d upFundamental, IFunction1d down, IFunction1d downFundamental) {
    this.up = up;
    this.upFundamental = upFundamental;
    this.down = down;
    this.downFundamental = downFundamental;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof SlopeSpeed))
      return false;
    SlopeSpeed s = (SlopeSpeed)o;
    return Objects.equals(up, s.up) && Objects.equals(upFundamental, s.upFundamental) &&
        Objects.equals(down, s.down) && Objects.equals(downFundamental, s.downFundamental);
  }

  @Override
  public int hashCode() {
    return Objects.hash(up, upFundamental, down, downFundamental);
  }
}
