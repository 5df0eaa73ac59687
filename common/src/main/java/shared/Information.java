/*
 * Builds Swing form panels on a GridBagLayout. Each Information owns one panel and one
 * GridBagConstraints object, and every add method changes that object before registering a
 * component, so values set by one call carry into the next unless overwritten. Rows are formed
 * through gridwidth: label cells take width 1, and a value cell given width 0
 * (GridBagConstraints.REMAINDER) ends its row. Colours come from the Colour enum, and a colour set
 * there reaches only components styled after the change. The nested classes add a list with
 * Add/Remove/Up/Down buttons that passes clicks to one listener, a plain styled list and a padded
 * cell renderer.
 */
package shared;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.text.JTextComponent;

public class Information
{
	/**
	 * PADDING becomes the insets of every cell through initialize; MARGIN is the inner margin of
	 * text components and list buttons.
	 */
	static final Insets PADDING = new Insets(1, 1, 1, 1);
	static final Insets MARGIN = new Insets(2, 2, 2, 2);

	public static final Font FONT = new Font("Dialog", Font.BOLD, 12);
	public static final Border BORDER = BorderFactory.createEmptyBorder(5, 5, 5, 5);

	/**
	 * Shared by every add method of this instance; GridBagLayout.setConstraints stores a copy, so
	 * changing these fields later does not move components already added.
	 */
	GridBagLayout layout = new GridBagLayout();
	GridBagConstraints constraints = new GridBagConstraints();

	private JPanel panel = new JPanel(layout);
	/**
	 * scrollPane is created only when scrollable is true and stays null otherwise, so every use of
	 * it is guarded by this flag.
	 */
	private boolean scrollable;
	private JScrollPane scrollPane;

	/**
	 * Each constant is a single shared value, so set changes the colour for every Information in
	 * the program; set(null) restores the default.
	 */
	public enum Colour
	{
		BACKGROUND(Color.WHITE),

		FOREGROUND(Color.gray),

		LABEL_BACKGROUND(Color.lightGray),
		LABEL_FOREGROUND(Color.white),

		EDITABLE_TEXT(Color.blue),

		FIXED_TEXT(Color.gray),
		MUTABLE_TEXT(Color.black),

		SELECTABLE(Color.darkGray),
		SELECTION(Color.yellow);

		Color defaultColor;
		Color colour = null;

		Colour(Color defaultColor)
		{
			this.defaultColor = defaultColor;
		}

		public void set(Color colour)
		{
			this.colour = colour;
		}

		public Color get()
		{
			// A null override means no custom colour, so the default given to the constructor is
			// used.
			if (colour == null)
				return defaultColor;

			return colour;
		}
	}

	/**
	 * Used as the border of editable text fields; read-only text gets the plain BORDER instead.
	 */
	static final Border ETCHED_BORDER = BorderFactory.createCompoundBorder(
		BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(2, 2, 2, 2));

	/**
	 * These static borders are rebuilt by every initialize call from the current Colour values, so
	 * the latest construction or clear of any instance decides them; before the first Information
	 * exists the getters return null.
	 */
	private static Border insetBorder = null;
	private static Border lineBorder = null;
	private static Border colouredBorder = null;

	private Information(boolean scrollable)
	{
		panel.setBorder(BORDER);
		initialize(constraints);
		panel.setBackground(Colour.BACKGROUND.get());

		// The assignment stores the flag and tests it in one step, so the scroll pane wraps the
		// panel only for scrollable instances.
		if ((this.scrollable = scrollable))
			scrollPane = new JScrollPane(panel);
	}

	/**
	 * Resets fill, gridheight, weights and insets but leaves gridwidth as it was; weightx becomes
	 * 1 and weighty 0.
	 */
	private void initialize(GridBagConstraints constraints)
	{
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridheight = 1;
		setWeights(constraints, 1, 0);
		constraints.insets = PADDING;

		lineBorder = BorderFactory.createLineBorder(Colour.FOREGROUND.get());
		insetBorder = BorderFactory.createCompoundBorder(BORDER,
			BorderFactory.createCompoundBorder(lineBorder, BORDER));
		// A 10-pixel band in the background colour sits outside the 5-pixel empty BORDER, giving
		// 15 pixels of padding in all.
		colouredBorder = BorderFactory.createCompoundBorder(
			BorderFactory.createLineBorder(Colour.BACKGROUND.get(), 10), BORDER);
	}

	public static Border getColouredBorder()
	{
		return colouredBorder;
	}

	/**
	 * Returns insetBorder, which nests empty, line and empty borders so the line is padded 5
	 * pixels on both sides.
	 */
	public static Border getInsertBorder()
	{
		return insetBorder;
	}

	public static Border getLineBorder()
	{
		return lineBorder;
	}

	static void setGridDimensions(GridBagConstraints constraints, int gridwidth, int gridheight)
	{
		constraints.gridwidth = gridwidth;
		constraints.gridheight = gridheight;
	}

	static void setWeights(GridBagConstraints constraints, double weightx, double weighty)
	{
		constraints.weightx = weightx;
		constraints.weighty = weighty;
	}

	public static Information getInstance(boolean scrollable)
	{
		return new Information(scrollable);
	}

	/**
	 * This is what callers place in a container: the scroll pane when scrollable, otherwise the
	 * panel itself.
	 */
	public JComponent getComponent()
	{
		if (scrollable)
			return scrollPane;

		return panel;
	}

	public JPanel getContentPane()
	{
		return panel;
	}

	/**
	 * Along with removing every component, the constraints are reset and the static borders
	 * rebuilt, which picks up any Colour changes made since.
	 */
	public void clear()
	{
		panel.removeAll();
		initialize(constraints);
	}

	public void validate()
	{
		getComponent();

		if (scrollable)
		{
			scrollPane.validate();
			// Scrolls back to the top-left corner so newly built content is shown from its start.
			scrollPane.getViewport().setViewPosition(new Point(0, 0));
		}

		panel.validate();
	}

	public void setPreferredSize(Dimension size)
	{
		panel.setPreferredSize(size);
	}

	/**
	 * weightx is not set here and keeps its value from the previous call. A width of 0 is
	 * REMAINDER, so addComponent(c) places c with width 0, height 1 and weighty 1, filling the
	 * rest of the row.
	 */
	public void addComponent(JComponent component, int width, int height, double weighty)
	{
		constraints.weighty = weighty;
		setGridDimensions(constraints, width, height);
		layout.setConstraints(component, constraints);
		panel.add(component);
	}

	public void addComponent(JComponent component, int width, double weighty)
	{
		addComponent(component, width, 1, weighty);
	}

	public void addComponent(JComponent component, int width)
	{
		addComponent(component, width, 1.);
	}

	public void addComponent(JComponent component)
	{
		addComponent(component, 0);
	}

	/**
	 * The label gets zero weights so it keeps its preferred size, and the value gets weightx 2 to
	 * take the extra width. weighty stays 0 from the label step. A span of 0 makes the value end
	 * the row.
	 */
	public void addLabelledComponent(String itemName, JComponent component, int span)
	{
		JLabel label = text(itemName, Colour.LABEL_FOREGROUND.get());

		label.setBackground(Colour.LABEL_BACKGROUND.get());
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		setGridDimensions(constraints, 1, 1);
		setWeights(constraints, 0, 0);
		layout.setConstraints(label, constraints);
		panel.add(label);

		component.setBackground(Colour.BACKGROUND.get());
		// The value uses the SELECTABLE colour for its text, overriding any foreground the caller
		// set before.
		component.setForeground(Colour.SELECTABLE.get());
		constraints.weightx = 2.;
		constraints.gridwidth = span;
		layout.setConstraints(component, constraints);
		panel.add(component);
	}

	public void addLabelledComponent(String itemName, JComponent component)
	{
		addLabelledComponent(itemName, component, 0);
	}

	public void addLabelledItem(String itemName, String item, int span)
	{
		// The item is shown as a read-only label in the FIXED_TEXT colour.
		addLabelledComponent(itemName, text(item, Colour.FIXED_TEXT.get()), span);
	}

	public void addLabelledItem(String itemName, String item)
	{
		addLabelledItem(itemName, item, 0);
	}

	/**
	 * Editable text gets an etched border and the EDITABLE_TEXT colour; read-only text gets the
	 * plain border, FIXED_TEXT and the panel background. Only the text cell receives weighty,
	 * because the label step reset it to 0.
	 */
	public void addLabelledText(String itemName, JTextComponent text, boolean editable,
		int span, double weighty)
	{
		JLabel label = text(itemName, Colour.LABEL_FOREGROUND.get());

		label.setBackground(Colour.LABEL_BACKGROUND.get());
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		setGridDimensions(constraints, 1, 1);
		setWeights(constraints, 0, 0);
		layout.setConstraints(label, constraints);
		panel.add(label);

		text.setSelectionColor(Colour.SELECTION.get());
		text.setMargin(MARGIN);
		text.setFont(FONT);
		text.setEditable(editable);
		text.setBorder(editable ? ETCHED_BORDER : BORDER);
		text.setForeground(editable ? Colour.EDITABLE_TEXT.get() : Colour.FIXED_TEXT.get());

		// Editable fields keep their own background so they still look like input fields.
		if (!editable)
			text.setBackground(Colour.BACKGROUND.get());

		setWeights(constraints, 2, weighty);
		constraints.gridwidth = span;
		layout.setConstraints(text, constraints);
		panel.add(text);
	}

	public void addLabelledText(String itemName, JTextComponent text, boolean editable,
		double weighty)
	{
		addLabelledText(itemName, text, editable, 0, weighty);
	}

	public void addLabelledText(String itemName, JTextComponent text, boolean editable, int span)
	{
		addLabelledText(itemName, text, editable, span, 0.);
	}

	/**
	 * The highlight colour is applied after the general overload has run, so it replaces the
	 * EDITABLE_TEXT or FIXED_TEXT colour chosen there.
	 */
	public void addLabelledText(String itemName, JTextComponent text, boolean editable,
		boolean highlight)
	{
		addLabelledText(itemName, text, editable, 0);

		if (highlight)
			text.setForeground(Colour.MUTABLE_TEXT.get());
	}

	public void addLabelledText(String itemName, JTextComponent text, boolean editable)
	{
		addLabelledText(itemName, text, editable, false);
	}

	/**
	 * gridheight is not reset here and keeps its value from the previous add call. The value cell
	 * always ends the row through REMAINDER and gets weightx 1. A null border or background falls
	 * back to BORDER or the BACKGROUND colour.
	 */
	public void addItem(String itemName, JComponent component, Border border, Color background)
	{
		JLabel label = text(itemName, Colour.LABEL_FOREGROUND.get());

		label.setBackground(Colour.LABEL_BACKGROUND.get());
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		constraints.gridwidth = 1;
		setWeights(constraints, 0, 0);
		layout.setConstraints(label, constraints);
		panel.add(label);

		component.setBackground(background == null ? Colour.BACKGROUND.get() : background);
		component.setBorder(border == null ? BORDER : border);
		constraints.weightx = 1.;
		constraints.gridwidth = GridBagConstraints.REMAINDER;

		layout.setConstraints(component, constraints);
		panel.add(component);
	}

	public void addItem(String itemName, JComponent component, Color background)
	{
		addItem(itemName, component, null, background);
	}

	public void addItem(String itemName, JComponent component)
	{
		addItem(itemName, component, null, null);
	}

	public void addStringItem(String itemName, String item, boolean mutable)
	{
		// mutable picks MUTABLE_TEXT for values shown as changeable and FIXED_TEXT for the rest.
		addItem(itemName, text(item, mutable ? Colour.MUTABLE_TEXT.get() : Colour.FIXED_TEXT.get()));
	}

	public void addStringItem(String itemName, String item)
	{
		addStringItem(itemName, item, false);
	}

	/**
	 * With gridwidth and gridheight both 0 (REMAINDER) and weighty 1, the blank panel takes all
	 * spare vertical space below the rows, so it belongs after the last row. Those grid values
	 * stay in the constraints for later calls.
	 */
	public void addFiller()
	{
		setGridDimensions(constraints, 0, 0);
		constraints.weighty = 1.;

		JPanel filler = new JPanel();

		filler.setBackground(Colour.BACKGROUND.get());
		layout.setConstraints(filler, constraints);
		panel.add(filler);

		close();
	}

	public void close()
	{
		validate();
	}

	/**
	 * Opaque is needed for a background colour to be painted; the background is left at its
	 * default unless the caller sets it.
	 */
	public static JLabel text(String item, Color foreground)
	{
		JLabel text = new JLabel(item);

		text.setBorder(BORDER);
		text.setOpaque(true);
		text.setForeground(foreground);

		return text;
	}

	public static JLabel getLabel(String label)
	{
		JLabel component = new JLabel(label);

		component.setOpaque(true);
		component.setForeground(Colour.LABEL_FOREGROUND.get());
		component.setBackground(Colour.LABEL_BACKGROUND.get());
		component.setBorder(BORDER);

		return component;
	}

	/**
	 * The list is backed by a DefaultListModel, and getComponent returns the surrounding panel
	 * holding the title, the scrolled list and the button row, so callers add that panel rather
	 * than the list. The list listens to its own buttons and passes each click on to the
	 * ButtonListener.
	 */
	public static class ItemList extends JList implements ActionListener
	{
		private JPanel panel = new JPanel(new BorderLayout(1, 1));
		private DefaultListModel listModel;
		private JPanel buttons = new JPanel();
		private ListButton add, remove;
		private ListButton up, down;
		private ListButtonListener buttonListener = null;

		public ItemList(String browserName)
		{
			super(new DefaultListModel());
			// The cast holds because the constructor passes a DefaultListModel; listModel keeps a
			// typed reference to that same model.
			listModel = (DefaultListModel)getModel();

			setCellRenderer(new CellRenderer());
			setBorder(BORDER);
			setBackground(Colour.BACKGROUND.get());
			setForeground(Colour.SELECTABLE.get());
			setSelectionForeground(Colour.LABEL_FOREGROUND.get());
			setSelectionBackground(Colour.LABEL_BACKGROUND.get());
			setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			panel.setBackground(Colour.BACKGROUND.get());
			panel.add(new JScrollPane(this), BorderLayout.CENTER);
			panel.add(getLabel(browserName), BorderLayout.NORTH);

			add = new ListButton(ListButton.Type.ADD, this);
			remove = new ListButton(ListButton.Type.REMOVE, this);
			up = new ListButton(ListButton.Type.UP, this);
			down = new ListButton(ListButton.Type.DOWN, this);

			GridLayout buttonLayout = new GridLayout(1, 4, 1, 1);

			buttons.setLayout(buttonLayout);
			buttons.setBackground(Colour.BACKGROUND.get());
			buttons.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			buttons.add(add);
			buttons.add(remove);
			buttons.add(up);
			buttons.add(down);

			panel.add(buttons, BorderLayout.SOUTH);
		}

		public JPanel getComponent()	{ return panel; }

		/**
		 * The selection is cleared and set again at the same index, so selection listeners are
		 * told again about the current item.
		 */
		public void reselect()
		{
			int index = getSelectedIndex();

			clearSelection();
			setSelectedIndex(index);

			validate();
		}

		public boolean isEmpty()		{ return listModel.isEmpty(); }
		public int getListSize()		{ return listModel.getSize(); }
		public Object getSelectedItem()	{ return getSelectedValue(); }
		public int getIndexOf(Object item)	{ return listModel.indexOf(item); }
		public void addItem(Object item)	{ listModel.addElement(item); }
		/**
		 * Does the same as insertItemAt, with the index and the item in the opposite order.
		 */
		public void addItem(int i, Object item)	{ listModel.add(i, item); }

		public Object removeItem(int i)
		{
			// The item is read before it is removed so it can be returned; an index outside the
			// list throws from the model.
			Object removed = getItemAt(i);

			listModel.remove(i);

			return removed;
		}

		public void removeAllItems()	{ listModel.removeAllElements(); }
		public void insertItemAt(int i, Object item)	{ listModel.insertElementAt(item, i); }
		public Object getItemAt(int i)	{ return listModel.elementAt(i); }

		public Object [] toArray()
		{
			return listModel.toArray();
		}

		/**
		 * Changes only the enabled state of a button; the starting states come from
		 * ListButton.Type, and nothing here updates them when the selection changes.
		 */
		public void setButtonEnabled(ListButton.Type type, boolean enabled)
		{
			switch (type)
			{
				case ADD:
				{
					add.setEnabled(enabled);
					break;
				}

				case REMOVE:
				{
					remove.setEnabled(enabled);
					break;
				}

				case UP:
				{
					up.setEnabled(enabled);
					break;
				}

				case DOWN:
				{
					down.setEnabled(enabled);
					break;
				}
			}
		}

		public void setButtonListener(ListButtonListener listener)
		{
			buttonListener = listener;
		}

		/**
		 * Without a listener, clicks are ignored. The list does not change itself in response to a
		 * button; the listener has to make the change.
		 */
		public void actionPerformed(ActionEvent e)
		{
			if (buttonListener != null)
				buttonListener.execute(this, (ListButton)e.getSource());
		}
	}

	public static class ListButton extends JButton
	{
		private Type type;

		/**
		 * Each type has a button caption and a starting enabled state; only ADD starts enabled.
		 */
		public enum Type
		{
			ADD("Add", true), REMOVE("Remove", false), UP("Up", false), DOWN("Down", false);

			private String label;
			private boolean initiallyEnabled;

			Type(String label, boolean initiallyEnabled)
			{
				this.label = label;
				this.initiallyEnabled = initiallyEnabled;
			}

			public String toString()	{ return label; }
		}

		public ListButton(Type type, ActionListener listener)
		{
			super(type.toString());
			this.addActionListener(listener);
			setEnabled(type.initiallyEnabled);
			this.type = type;
			setMargin(MARGIN);
		}

		public Type getType()	{ return type; }
	}

	/**
	 * Same colours, border and single selection as ItemList, but over any ListModel and without a
	 * button panel.
	 */
	public static class List extends JList
	{
		public List(ListModel model)
		{
			super(model);
			setCellRenderer(new CellRenderer());
			setBorder(BORDER);
			setBackground(Colour.BACKGROUND.get());
			setForeground(Colour.SELECTABLE.get());
			setSelectionForeground(Colour.LABEL_FOREGROUND.get());
			setSelectionBackground(Colour.LABEL_BACKGROUND.get());
			setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}

		void reselect()
		{
			int index = getSelectedIndex();

			clearSelection();
			setSelectedIndex(index);
			validate();
		}
	}

	/**
	 * The 3-pixel border is set after the superclass call, so it replaces the border chosen there,
	 * including the focus border, on every rendered cell.
	 */
	static class CellRenderer extends DefaultListCellRenderer
	{
		public Component getListCellRendererComponent(JList list, Object value, int index,
			boolean isSelected, boolean cellHasFocus)
		{
			JComponent component = (JComponent)super.getListCellRendererComponent(
				list, value, index, isSelected, cellHasFocus);

			component.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
			return component;
		}
	}

	/**
	 * Receives the list and the clicked button; the button's getType tells which action was
	 * chosen.
	 */
	public interface ListButtonListener
	{
		abstract void execute(ItemList list, ListButton button);
	}
}
