/*
 * Provides a split pane with no border whose divider paints nothing. Every updateUI call,
 * including the one JSplitPane's constructor makes and later look-and-feel changes, installs the
 * custom UI instead of the look-and-feel default.
 */
package merlin.gui;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JSplitPane;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

public class InvisibleSplitPane extends JSplitPane 
{	private static final long serialVersionUID = 429222851935165219L;

	public InvisibleSplitPane()
		{	super();
		}

	public InvisibleSplitPane(int newOrientation, boolean newContinuousLayout, Component newLeftComponent,
			Component newRightComponent) {
		super(newOrientation, newContinuousLayout, newLeftComponent, newRightComponent);
	}

	public InvisibleSplitPane(int newOrientation, boolean newContinuousLayout) {
		super(newOrientation, newContinuousLayout);
	}

	public InvisibleSplitPane(int newOrientation, Component newLeftComponent, Component newRightComponent) {
		super(newOrientation, newLeftComponent, newRightComponent);
	}

	public InvisibleSplitPane(int newOrientation) {
		super(newOrientation);
	}

	public @Override void updateUI()
	{	setUI(new InvisibleSplitPaneUI());
		revalidate();
	}

	private static class InvisibleSplitPaneUI extends BasicSplitPaneUI
		{	public InvisibleSplitPaneUI() {super();}
			protected @Override void installDefaults()
			{	super.installDefaults();
				// Runs after the defaults are installed so that the border set by the look and
				// feel is cleared.
				splitPane.setBorder(null);
			}
			public @Override BasicSplitPaneDivider createDefaultDivider()
			{	BasicSplitPaneDivider div=new BasicSplitPaneDivider(this)
					{	private static final long serialVersionUID = 225334791139486944L;

						// The empty paint draws nothing for the divider. It still takes its place
						// in the layout and keeps the rest of BasicSplitPaneDivider's behaviour.
						public @Override void paint(Graphics g) {}
					};
				div.setBorder(null);
				return div;
			}
		}
}
