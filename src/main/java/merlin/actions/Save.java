/*
 * Writes the model to its file, asking for a file name when there is none, when the caller asks,
 * or when a prompt has been forced. The file is written under the model's read lock; only after a
 * successful write are the file name, modified flag and save events updated under the write lock.
 */
package merlin.actions;

import java.io.File;

import javax.swing.Icon;

import merlin.Intl;
import merlin.MerlinApp;
import merlin.data.MerlinData;
import merlin.data.RecentFilesEntry;
import merlin.gui.guiUtil;
import merlin.io.MerlinIO;

public class Save extends AMerlinOp
{	
	public static final Icon ICON = UIHook.loadIcon("thunderheadeng/gui/graphics/Save16.gif");
	public static final UIHook UI_HOOK = new UIHook(new Save(), Intl.intl("&Save,S,Save model,Save the current model"), ICON);
	/**
	 * Set through setForceSavePrompt to make the next save ask for a file name; cleared only after
	 * a successful write.
	 */
	private static boolean s_forceSavePrompt = false;

	public static void setForceSavePrompt(boolean force)
	{
		s_forceSavePrompt = force;
	}
	
	@Override
	public void run(MerlinApp app, MerlinData data)
	{
		saveToFile(app, data, false);
	}
	
	private static String promptForSaveFile(MerlinApp app, MerlinData data, String filename)
	{
		// With no file name yet, the chooser starts at untitled.pth.
		if (filename == null)
			filename = Intl.intl("untitled.pth");
		File file = guiUtil.getSaveFile(app, data,"LastDir.Open", filename, "pth", Intl.intl("Pathfinder Model"));
		return (file == null) ? null : file.getAbsolutePath();
	}

	/**
	 * Returns false when the user cancels the chooser or writing fails, and true once the model is
	 * written.
	 */
	public static boolean saveToFile(MerlinApp app, MerlinData data, boolean askFilename)
	{
		// A forced prompt turns any save into a save-as.
		askFilename |= s_forceSavePrompt;
		
		data.beginRead();
		String filename = data.filename;
		data.endRead();

		if (askFilename || filename == null)
		{
			String newFilename = promptForSaveFile(app, data, filename);
			if (newFilename == null)
				return false;

			filename = newFilename;
			app.setWorkingDir(filename);			
		}

		app.beginWaitCursor();
		try
		{
			MerlinIO fio = new MerlinIO();

			data.beginRead();
			try {
				fio.writeModel(filename, data);
			} catch (Throwable err) {
				guiUtil.showError(app, Intl.intl("File Error"), 
						String.format(Intl.intl("Could not save %s"), filename), err);
				return false;
			} finally {
				data.endRead();
			}
			
			// Cleared only after the write succeeds, so a failed save still prompts next time.
			s_forceSavePrompt = false;

			data.beginWrite();
			try {
				data.filename = filename;
				data.modified = false;
				
				// The saved file joins the recent files, then listeners learn that the modified
				// flag changed and that the model was saved.
				data.getEvents().added(new RecentFilesEntry(data.filename));
				data.getEvents().changed(data, MerlinData.MODIFIED_CHANGED);
				
				data.getEvents().changed(data, MerlinData.MODEL_SAVED);
			} finally {
				data.endWrite();
			}
			
			return true;
		}
		finally
		{
			app.endWaitCursor();
		}
	}

}
