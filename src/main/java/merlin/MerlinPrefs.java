/*
 * Reads and writes the user's settings, each declared as a TeciProps.Prop with a key and a
 * default, in the user preferences node "merlin". Values are stored as text: get turns the text
 * back into the type of the prop's default, and set writes it and flushes to the backing store at
 * once.
 */
package merlin;

import java.util.prefs.Preferences;

import org.jscience.physics.units.Unit;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.TeciProps;

/** The user's settings, each with a default, kept between runs in java.util.prefs (node "merlin"). */
public class MerlinPrefs
{
	public static final TeciProps.Prop<Boolean> KEY_ANNOTATE = new TeciProps.Prop<>("Run.Annotate", false);
	// renderer settings: stored only (the 3D renderer is not part of this build)
	public static final TeciProps.Prop<Boolean> KEY_USEVERTEXBUFFERS = new TeciProps.Prop<>("Render.UseVertexBuffers", true);
	public static final TeciProps.Prop<Boolean> KEY_HARDWARE_SKINNING_VP10 = new TeciProps.Prop<>("Render.HardwareSkinningVP10", false);
	public static final TeciProps.Prop<Boolean> KEY_HARDWARE_SKINNING_GLSL140 = new TeciProps.Prop<>("Render.HardwareSkinningGLSL140", false);
	/**
	 * 4096L * 1024L = 4194304, computed in long.
	 */
	public static final TeciProps.Prop<Long> KEY_RFIXED_MAX_VB_SIZE = new TeciProps.Prop<>("Render.MaxVBSize", 4096L * 1024L);
	public static final TeciProps.Prop<Boolean> BACKUP_AUTOSAVE = new TeciProps.Prop<>("Backup.Autosave", true);
	/**
	 * In minutes: MerlinApp's autosave multiplies it by 60000, so the default 10.0 means 600000
	 * ms.
	 */
	public static final TeciProps.Prop<Double> BACKUP_AUTOSAVE_INTERVAL = new TeciProps.Prop<>("Backup.AutosaveInterval", 10.0);
	public static final TeciProps.Prop<Boolean> BACKUP_BACKUPONOPEN = new TeciProps.Prop<>("Backup.BackupOnOpen", true);
	public static final TeciProps.Prop<Double> DISPLAY_EDGE_ERROR = new TeciProps.Prop<>("Display.EdgeError", 0.01);
	public static final TeciProps.Prop<Double> DISPLAY_FACE_ERROR = new TeciProps.Prop<>("Display.FaceError", 0.01);
	public static final TeciProps.Prop<Boolean> ShowCustomProfilesWarning = new TeciProps.Prop<>("ShowCustomProfilesWarning", true);
	public static final TeciProps.Prop<Boolean> CHECK_UPDATES_ON_OPEN = new TeciProps.Prop<>("CheckUpdatesOnOpen", false);
	/**
	 * Newline-separated paths, most recent first; MerlinApp keeps at most RECENT_MAX of them.
	 */
	public static final TeciProps.Prop<String> RECENT_FILES = new TeciProps.Prop<>("RecentFiles", "");
	public static final TeciProps.Prop<String> WORKING_DIR = new TeciProps.Prop<>("WorkingDir", System.getProperty("user.home"));

	private static Preferences node()
	{
		return Preferences.userRoot().node("merlin");
	}

	/**
	 * A missing key gives the default. Otherwise the default's class picks the parser: stored
	 * "true" for a Boolean prop gives Boolean.TRUE, and "2.5" for a Double prop gives 2.5. Text
	 * that does not parse as that type makes valueOf throw NumberFormatException, and a default of
	 * any other type returns the text as it is.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T get(TeciProps.Prop<T> prop)
	{
		String key = (String) prop.key;
		String text = node().get(key, null);
		if (text == null)
			return prop.defVal;
		Object def = prop.defVal;
		if (def instanceof Boolean)
			return (T) Boolean.valueOf(text);
		if (def instanceof Long)
			return (T) Long.valueOf(text);
		if (def instanceof Integer)
			return (T) Integer.valueOf(text);
		if (def instanceof Double)
			return (T) Double.valueOf(text);
		return (T) text;
	}

	public static <T> void set(TeciProps.Prop<T> prop, T value)
	{
		// String.valueOf gives the text that get parses back; a failed flush is only reported, and
		// the value remains in the in-memory node.
		node().put((String) prop.key, String.valueOf(value));
		try
		{
			node().flush();
		}
		catch (java.util.prefs.BackingStoreException e)
		{
			System.err.println("Could not store the preferences: " + e);
		}
	}

	public static boolean getBoolean(TeciProps.Prop<Boolean> prop)
	{
		return get(prop);
	}

	public static long getLong(TeciProps.Prop<Long> prop)
	{
		return get(prop);
	}

	public static double getDouble(TeciProps.Prop<Double> prop)
	{
		return get(prop);
	}

	/** A value stored as a number in unit. */
	public static UnitDouble getUnitDouble(TeciProps.Prop<Double> prop, Unit unit)
	{
		return new UnitDouble(get(prop), unit);
	}

	/**
	 * Stores value as its number in unit, the counterpart of getUnitDouble used with the same
	 * unit.
	 */
	public static void set(TeciProps.Prop<Double> prop, UnitDouble value, Unit unit)
	{
		set(prop, value.getValue(unit));
	}
}
