package merlin.data.egress.scripting;

import merlin.data.ICompElement;
import merlin.data.IMerlinObj;

/** One step of a behavior. */
public interface IBehaviorAction extends IMerlinObj, ICompElement {
}
