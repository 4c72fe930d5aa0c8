package merlin.data.value;

import java.io.Serializable;

/** A value that changes over the simulation time (a DiscreteVariant). */
public interface IVariant extends Serializable
{
}
