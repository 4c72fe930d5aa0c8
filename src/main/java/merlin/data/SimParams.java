/*
 * Plain public fields with default values, grouped into run time and output, behaviour, navigation
 * mesh and FDS results. Nothing checks these values, so any value assigned is serialized as it
 * stands. Times and lengths are UnitDouble in seconds or metres, flow, density and speed use SIUS
 * unit values, and minSFPEVelFrac and minAngle are bare doubles.
 */
package merlin.data;

import java.io.Serializable;

import merlin.unitsystem.SIUS;
import merlin.unitsystem.UnitSystem;

import org.jscience.physics.units.SI;

import thunderheadeng.units.UnitDouble;

/**
 * The simulation parameters of a model (saved with it); InfernoUtil.mkInfernoParam reads them.
 */
public class SimParams implements Serializable
{
	static final long serialVersionUID = 1L;

	// run time and output
	public boolean runTimeMaxFlag = false;
	public UnitDouble runTimeMax = new UnitDouble(10000, SI.SECOND);
	public boolean showVis = true;
	/**
	 * The default step is 0.025 s, and the CSV (1 s), visualisation (0.25 s) and status (1 s)
	 * intervals are whole multiples of it: 40, 10 and 40 steps.
	 */
	public UnitDouble dtSim = new UnitDouble(0.025, SI.SECOND);
	public UnitDouble dtCSV = new UnitDouble(1, SI.SECOND);
	public UnitDouble dtVis = new UnitDouble(0.25, SI.SECOND);
	public UnitDouble dtStatus = new UnitDouble(1, SI.SECOND);
	/** 0: no snapshots. */
	public UnitDouble dtSnapshot = new UnitDouble(0, SI.SECOND);

	// behaviour
	public boolean reactiveSteering = true;
	public boolean useDoorQueues = false;
	public UnitDouble specificFlowSteering = SIUS.newud(1.32, UnitSystem.SPECIFIC_FLOW);
	public boolean doorFlowDensityFlag = false;
	public UnitDouble densityMax = SIUS.newud(1.88, UnitSystem.DENSITY);
	public boolean handleCollisions = true;
	public UnitDouble doorBoundaryLayer = new UnitDouble(0.15, SI.METER);
	public UnitDouble lowSpeedThreshold = SIUS.newud(0.1, UnitSystem.SPEED);
	public UnitDouble dtSteerUpdate = new UnitDouble(0.1, SI.SECOND);
	public boolean useProfileFundamental = false;
	public boolean useAdvancedProfileSpeeds = false;
	/** Fraction of the maximum speed at the SFPE maximum density. */
	public double minSFPEVelFrac = 0.15;

	// navigation mesh
	public UnitDouble maxTrimError = new UnitDouble(0.001, SI.METER);
	public boolean maxEdgeLengthFlag = false;
	public UnitDouble maxEdgeLength = new UnitDouble(1, SI.METER);
	/** Degrees */
	public double minAngle = 20;

	// FDS results
	public boolean smvDataEnable = false;
	/**
	 * Empty by default, with smvDataEnable off.
	 */
	public String smvDataFileName = "";
}
