package merlin.data.camera;

import java.io.Serializable;
import java.util.HashMap;

import javax.vecmath.Vector3d;

import merlin.data.ICompElement;
import merlin.data.NamedMerlinObj;

import thunderheadeng.scene3d.nativebuffered.CameraRecord;
import thunderheadeng.util.IPropertySet;

/**
 * A saved view of the model; a security camera (PROP_SECURITY) is handed to the simulation,
 * with its pan, tilt and zoom ranges.
 */
public class Camera extends NamedMerlinObj implements ICompElement, IPropertySet
{
	static final long serialVersionUID = 1L;

	public static final Prop<Boolean> PROP_SECURITY = new Prop<>("Camera.SECURITY", false);
	public static final Prop<PTZSpec> PROP_PAN_INFO = new Prop<>("Camera.PAN_INFO", new PTZSpec(-180, 180, 30));
	public static final Prop<PTZSpec> PROP_TILT_INFO = new Prop<>("Camera.TILT_INFO", new PTZSpec(-90, 90, 30));
	public static final Prop<PTZSpec> PROP_ZOOM_INFO = new Prop<>("Camera.ZOOM_INFO", new PTZSpec(1, 1, 1));
	/** The direction the camera points at when not turned. */
	public static final Prop<Vector3d> PROP_PTZ_ORIENT = new Prop<>("Camera.PTZ_ORIENT", new Vector3d(1, 0, 0));

	private final CameraRecord d_state;
	/** Values by their prop's key. */
	private final HashMap<Object, Object> d_props = new HashMap<>();

	public Camera(String name, CameraRecord state)
	{
		super(name);
		d_state = state;
	}

	public CameraRecord getCameraState()
	{
		return d_state;
	}

	@Override
	public <T> void set(Prop<T> key, T value)
	{
		d_props.put(key.key, value);
		changedEvt(key);
	}

	@Override
	public <T> void remove(Prop<T> key)
	{
		if(d_props.remove(key.key) != null)
			changedEvt(key);
	}

	@Override
	public <T> boolean isDefined(Prop<T> key)
	{
		return d_props.containsKey(key.key);
	}

	@Override
	public <T> T get(Prop<T> key)
	{
		return d_props.containsKey(key.key) ? (T)d_props.get(key.key) : key.defVal;
	}

	@Override
	public <T> void setIfNotDefault(Prop<T> key, T value)
	{
		IPropertySet.super.setIfNotDefault(key, value);
	}

	/** A pan, tilt or zoom range (degrees, or zoom factor) and the fastest change (per second). */
	public static class PTZSpec implements Serializable
	{
		static final long serialVersionUID = 1L;

		public final double rangeMin;
		public final double rangeMax;
		public final double maxSpeed;

		public PTZSpec(double rangeMin, double rangeMax, double maxSpeed)
		{
			this.rangeMin = rangeMin;
			this.rangeMax = rangeMax;
			this.maxSpeed = maxSpeed;
		}
	}
}
