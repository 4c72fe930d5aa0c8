package merlin.actions;

import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import merlin.Intl;

/**
 * Stand-in for the results viewer, a separate program that is not part of this build: a window showing the
 * summary text the simulation wrote beside the model.
 */
public class Behemoth
{
	/** Shows the results of the run of the model file infFn. */
	public static void run(String infFn)
	{
		File summary = InfernoUtil.getSummaryFn(new File(infFn).getAbsoluteFile().getParentFile(), InfernoUtil.rootFn(infFn));
		String text;
		try
		{
			text = new String(Files.readAllBytes(summary.toPath()));
		}
		catch (IOException e)
		{
			text = String.format(Intl.intl("Could not read %s: %s"), summary, e.getMessage());
		}
		final String shown = text;
		SwingUtilities.invokeLater(() -> {
			JFrame frame = new JFrame(String.format(Intl.intl("Results - %s"), summary.getName()));
			JTextArea area = new JTextArea(shown, 30, 80);
			area.setEditable(false);
			area.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
			frame.add(new JScrollPane(area));
			frame.pack();
			frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			frame.setVisible(true);
		});
	}
}
