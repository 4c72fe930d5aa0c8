package merlin.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

import merlin.Intl;
import merlin.MerlinApp;
import merlin.gui.guiUtil;

/**
 * A menu item or tool bar button that runs an AMerlinOp on the current model. Made from a spec
 * "&amp;Name,accelerator,short text,long text": '&amp;' marks the mnemonic, the accelerator is a key
 * pressed with Ctrl ('-' for none), the short text is the tool tip.
 */
public class UIHook extends AbstractAction
{
	private static final long serialVersionUID = 1L;

	/** run flag: a quick edit from a drawing tool, no wait cursor (flag 2, "wait for the op", always holds). */
	private static final int FLAG_NO_WAIT_CURSOR = 4;

	private final AMerlinOp d_op;

	public UIHook(AMerlinOp op, String spec)
	{
		this(op, spec, null);
	}

	public UIHook(AMerlinOp op, String spec, Icon icon)
	{
		d_op = op;
		String[] parts = spec.split(",");
		String name = parts[0];
		int amp = name.indexOf('&');
		if (amp >= 0 && amp + 1 < name.length())
		{
			putValue(MNEMONIC_KEY, (int) Character.toUpperCase(name.charAt(amp + 1)));
			putValue(DISPLAYED_MNEMONIC_INDEX_KEY, amp);
			name = name.substring(0, amp) + name.substring(amp + 1);
		}
		putValue(NAME, name);
		if (parts.length > 1 && !parts[1].equals("-"))
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyStroke.getKeyStroke(parts[1].trim().toUpperCase()).getKeyCode(),
				InputEvent.CTRL_DOWN_MASK));
		if (parts.length > 2)
			putValue(SHORT_DESCRIPTION, parts[2]);
		if (parts.length > 3)
			putValue(LONG_DESCRIPTION, parts[3]);
		if (icon != null)
			putValue(SMALL_ICON, icon);
		super.setEnabled(op.isEnabled());
		op.addPropertyChangeListener(e -> super.setEnabled(op.isEnabled()));
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		d_op.setEnabled(enabled);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		run(getComponent(e), (String) getValue(NAME), d_op, 0);
	}

	/**
	 * Runs op on the application's model. If the op throws, the model is left as the op left it and the
	 * user is shown the error.
	 */
	public static void run(Component owner, String name, AMerlinOp op, int flags)
	{
		MerlinApp app = MerlinApp.getApp();
		boolean waitCursor = (flags & FLAG_NO_WAIT_CURSOR) == 0;
		if (waitCursor)
			app.beginWaitCursor();
		try
		{
			op.run(app, app.getData());
		}
		catch (RuntimeException | Error err)
		{
			Undo.abort();
			err.printStackTrace();
			guiUtil.showError(app, Intl.intl("Error"), String.format(Intl.intl("%s failed."), name), err);
		}
		finally
		{
			if (waitCursor)
				app.endWaitCursor();
		}
	}

	public static Icon loadIcon(String path)
	{
		URL url = UIHook.class.getClassLoader().getResource(path);
		return url == null ? null : new ImageIcon(url);
	}

	public static Component getComponent(ActionEvent e)
	{
		return (e != null && e.getSource() instanceof Component) ? (Component) e.getSource() : null;
	}
}
