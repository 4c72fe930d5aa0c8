package merlin.data.egress.scripting;

import merlin.data.IMerlinObj;
import merlin.data.egress.SimError;

/** Why a destination cannot be reached. */
public interface IUnreachable {
  /** The error to show, blaming cause. */
  public SimError getError(IMerlinObj cause);
}
