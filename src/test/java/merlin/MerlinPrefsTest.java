/*
 * Flips the Annotate Object Paths preference through the preferences dialog, commits it and checks
 * the stored value. The finally block writes the old value back, so the user's setting is left as
 * it was found.
 */
package merlin;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.util.HashSet;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;

import merlin.gui.EditPreferencesDlg;

import org.junit.Test;

public class MerlinPrefsTest
{
	/**
	 * Depth-first search for the first button with the given text, or null when there is none.
	 */
	private static AbstractButton find(Container c, String text)
	{
		for (Component child : c.getComponents())
		{
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
				return (AbstractButton) child;
			if (child instanceof Container && find((Container) child, text) != null)
				return find((Container) child, text);
		}
		return null;
	}

	@Test
	public void preferenceCommittedThroughDialogIsKept() throws Exception
	{
		MerlinApp app = new MerlinApp();
		boolean old = MerlinPrefs.getBoolean(MerlinPrefs.KEY_ANNOTATE);
		try
		{
			EditPreferencesDlg dlg = new EditPreferencesDlg(null);
			dlg.init(app);
			find(dlg.getContentPane(), "Annotate Object Paths").setSelected(!old);
			dlg.commit(app, new HashSet<>());
			// Syncing the merlin node makes the read below see the stored value.
			Preferences.userRoot().node("merlin").sync();
			assertEquals(!old, MerlinPrefs.getBoolean(MerlinPrefs.KEY_ANNOTATE));
		}
		finally
		{
			MerlinPrefs.set(MerlinPrefs.KEY_ANNOTATE, old);
		}
	}
}
