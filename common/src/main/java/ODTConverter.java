/*
 * Runs a Swing window that opens an ODF text package, lists what it contains and converts it to
 * XHTML through Exporter. One frame, built as INSTANCE while the class initialises, holds an
 * Information tab (a document summary above a notification log) and a Lists tab whose panels the
 * display methods fill once open succeeds. Menu items and check boxes change options held
 * statically in Exporter and CSS, and the Convert action passes the open ODTPackage to Exporter.
 * Folder paths persist in an XML properties file, which the constructor reads and close writes
 * just before the program exits.
 */
import common.XML.XMLException;
import common.message.Context;
import common.message.Notifier;
import common.text.Licence;
import common.text.TextFileViewer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.zip.ZipException;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.JTextComponent;

import shared.Information;

/**
 *
 * <p>ODT Converter converts ODF Text (Open Document Text format) files to XHTML (Extensible HyperText Markup Language).</p>
 *
 */
@SuppressWarnings ("serial")
class ODTConverter extends JFrame implements Context
   {  static final String
         VERSION = "1.1",
         BUILD = "108",
         SOFTWARE = "ODT Converter " + VERSION + "." + BUILD;
   // DEFAULT_DISPLAY_SIZE is the main frame's preferred size, so pack in main gives a 1000 by 800
   // window; WINDOW_SIZE sizes each separate resource viewer frame.
   private static final Dimension
         DEFAULT_DISPLAY_SIZE = new Dimension (1000, 800),
         WINDOW_SIZE = new Dimension (600, 600);
   // Vertical split with the summary above the notification log; open moves its divider after
   // every attempt, successful or not.
   JSplitPane information = null;
   private Information summary = null;
   // Static so that the static notifyUser methods can reach it. It is created in the constructor,
   // so no notifyUser call may run before INSTANCE has reached that point.
   private static JTextArea notifications = null;
   private static final Dimension INFO_SIZE = new Dimension (1000, 20);
   private static final Insets LIST_INSETS = new Insets (10, 10, 10, 10);
   private static final Font DISPLAY_FONT = new Font ("Corbel", Font.PLAIN, 14);
   // TYPE is the bare extension used by the chooser filter and EXT the dotted form shown in its
   // description, giving "Open Document Text (.odt)".
   private static final String
      // embedded document types
         TYPE = "odt",
         EXT = "." + TYPE;
   private static final FileNameExtensionFilter FILTER = new FileNameExtensionFilter ("Open Document Text (" + EXT + ")", TYPE);
   // When parsed with a ParsePosition, TIME_FORMAT reads only the leading date of a timestamp and
   // stops after the day. DATE_FORMAT then writes that date with the full month name of the
   // default locale.
   private static final SimpleDateFormat
      // time in form 2012-08-26T18:20:36
         TIME_FORMAT = new SimpleDateFormat ("yyyy-MM-dd"),
         // date in form 26-August-2012
         DATE_FORMAT = new SimpleDateFormat ("d-MMMM-yyyy");
   // open warns unless the package's mime type ends with this suffix, so any value ending this way
   // passes.
   private static final String
         MIMETYPE = "opendocument.text";
   // Folder that font files are read from. It is null until Link fonts sets it, and fontsDisplay
   // sets it back to null when the folder no longer exists.
   private static File fontsFolder = null;
   // Font list passed to every export; it is null until fonts are loaded and becomes null again
   // after Break link.
   protected static FontList fontList = null;
   protected HeadedArea availableFonts = null;
   // Shared static combo boxes, filled once in the static block below and added again to each new
   // font conversion panel; their selected indices, not their texts, are what goes to CSS.
   protected static JComboBox <String>
      mediumPointSize = new JComboBox <> (),
      fontSizeRatio= new JComboBox <> ();
   // The document currently open; it is replaced only when open returns a package, and the
   // Convert, Style and Save actions read it.
   protected static ODTPackage odt = null;
   // Cached style chooser, built lazily by createStyleList and dropped by clear so that the next
   // document gets its own buttons.
   private JPanel styleList = null;
   ArrayList <StyleButton> styleButtons = new ArrayList <> ();
   // Each CSS option becomes one item; for example, a medium option of 12 shows as "12pt" and a
   // ratio of 1.2f as "1.2". The start indices 5 and 2 need at least six medium options and three
   // ratio options, and fontConversionValues later sets both from CSS.
   static
      {  for (int i = 0; i < CSS.MEDIUM_OPTIONS.length; i++) { mediumPointSize.addItem (Integer.toString (CSS.MEDIUM_OPTIONS[i]) + "pt"); }
         mediumPointSize.setSelectedIndex (5);
         mediumPointSize.setEditable (false);
         for (int i = 0; i < CSS.RATIO_OPTIONS.length; i++) { fontSizeRatio.addItem (Float.toString (CSS.RATIO_OPTIONS[i])); }
         fontSizeRatio.setSelectedIndex (2);
         fontSizeRatio.setEditable (false);
      }
   private static String
      userPath = null,
      destinationPath = null;
   static final String separator = System.getProperty ("file.separator");
   static final String PERSISTENT_PROPERTIES = System.getProperty ("user.home") + separator + "Application Data" + separator+ "Sample Vendor" + separator + "ODTConv_properties.xml";
   // Keys under which the source, destination and settings folders are stored in the properties
   // file.
   static final String
      SETTINGS_PATH = "settings_path",
      SOURCE_PATH = "source_path",
      DESTINATION_PATH = "destination_path";
   // Fallback for any path the properties file lacks: the directory the program was started from.
   static String DEFAULT_USER_PATH = System.getProperty ("user.dir");
   static Properties persistent = new Properties ();
   static Notifier message = null;
   private static JPanel titlingPanel = null;
   // Number of part titling inputs; titleSpecs, the titling panel grid and the loops of the
   // Titling action all use this size.
   protected static int NUMBER_OF_TITLING_SPECS = 5;
   private static TitleSpecInput [] titleSpecs = new TitleSpecInput [NUMBER_OF_TITLING_SPECS];
   // Parallel arrays: the label at each index pairs with the numbering model at the same index,
   // for example "Roman" with 'i' and "No number" with '-'. TitleSpecInput sizes its buttons from
   // the labels and walks the models by the same index, so both arrays must keep the same length
   // and order.
   private static final String [] NUMBERING_LABELS = { "Decimal", "Roman", "ROMAN", "Letter", "LETTER", "No number" };
   private static final char [] NUMBERING_MODELS = { '1', 'i', 'I', 'a', 'A', '-' };
   // The only instance, built while the class initialises. It is declared after the static fields
   // the constructor reads (persistent, DEFAULT_USER_PATH, the combo boxes) because static
   // initialisers run in textual order; above them, the constructor would find those fields still
   // null.
   static final ODTConverter INSTANCE = new ODTConverter ();
   // Instance field initialisers run before the constructor body, so licence already exists when
   // the constructor builds MenuBar, whose last menu comes from it.
   private Licence licence = new Licence (this, "ODTConverter", "2013", VERSION, BUILD);
   // Builds the whole window in one pass: colours, stored properties, the Notifier, the menus, the
   // Information tab, the Lists tab and then the remembered folder paths. Packing, centring and
   // showing are left to main.
   private ODTConverter ()
      {  Information.Colour.BACKGROUND.set (UIManager.getColor ("TabbedPane.contentAreaColor"));
         Information.Colour.LABEL_BACKGROUND.set (new Color (0, 0, 100));
         Information.Colour.SELECTABLE.set (new Color (150, 150, 200));
         // A missing or unreadable properties file leaves persistent empty, so every path fallback
         // below applies.
         try { persistent.loadFromXML (new FileInputStream (new File (PERSISTENT_PROPERTIES))); }
         catch (FileNotFoundException x) { /* not yet created */ }
         catch (IOException x) { /* treat as if not found */ }
         message = new Notifier (this);
         setPreferredSize (DEFAULT_DISPLAY_SIZE);
         setTitle (SOFTWARE);
         setJMenuBar (new MenuBar ());
         JPanel main = new JPanel (new BorderLayout ());
         add (main);
         final JTabbedPane display = new JTabbedPane ();
         main.add (display, BorderLayout.CENTER);
         information = new JSplitPane (JSplitPane.VERTICAL_SPLIT);
         display.add (information, "Information");
         summary = Information.getInstance (false);
         summary.setPreferredSize (INFO_SIZE);
         // Starts with a placeholder summary; open refills it for each document.
         fillSummary (new JTextField ("No document opened"), "", "", "", "", "", "", "", "", "");
         information.setTopComponent (summary.getComponent ());
         notifications = new JTextArea ();
         notifications.setEditable (false);
         notifications.setBorder (BorderFactory.createEmptyBorder (4, 4, 4, 4));
         information.setBottomComponent (new JScrollPane (notifications));
         // locations / values which can be listed after an ODT file has been selected
         final JTabbedPane lists = new JTabbedPane (JTabbedPane.LEFT);
         display.add (lists, "Lists");
         // One side tab per ListTab constant, labelled from the constant's name; the panels stay
         // empty until open fills them.
         for (ListTab tab: ListTab.values ()) { lists.add (tab.getLabel (), tab.getPanel ()); }
         //  user folder paths
         userPath = persistent.getProperty (SOURCE_PATH);
         if (userPath == null) { userPath = DEFAULT_USER_PATH; }
         destinationPath = persistent.getProperty (DESTINATION_PATH);
         if (destinationPath == null) { destinationPath = userPath; }
         Settings.userPath = persistent.getProperty (SETTINGS_PATH);
         if (Settings.userPath == null) { Settings.userPath = DEFAULT_USER_PATH; }
      }
   // Referencing ODTConverter has already created INSTANCE. run therefore waits two seconds on the
   // event thread, then adds the close handler, packs, centres and shows that frame.
   public static void main (String [] argv)
      {  EventQueue.invokeLater
            (  new Runnable ()
                  {  public void run ()
                        {  try { Thread.sleep (2000); }
                           catch (InterruptedException x) { }
                           final ODTConverter frame = ODTConverter.getInstance ();
                           frame.addWindowListener
                                 (  new WindowAdapter ()
                                       {  public void windowClosing (WindowEvent ev) { close (0); }
                                       }
                                 );
                           // With DO_NOTHING_ON_CLOSE, the window's close box acts only through
                           // windowClosing, whose close(0) stores the paths before the program
                           // exits.
                           frame.setDefaultCloseOperation (WindowConstants.DO_NOTHING_ON_CLOSE );
                           frame.pack ();
                           centre (frame);
                           frame.setVisible (true);
                      }
                  }
            );
      }
   static ODTConverter getInstance () { return INSTANCE; }
   // Puts the frame's top-left corner where the frame sits mid-screen; for example, a 1000 by 800
   // frame on a 1920 by 1080 screen goes to (460, 140). A frame larger than the screen gets a
   // negative coordinate.
   static void centre (JFrame frame)
      {  Dimension display = Toolkit.getDefaultToolkit ().getScreenSize ();
         frame.setLocation ((int) Math.floor ((display.getWidth () - frame.getWidth ()) / 2), (int) Math.floor ((display.getHeight () - frame.getHeight ()) / 2));
      }
   /* (non-Javadoc)
    * @see common.message.Context#userName()
    */
   public String userName () { return SOFTWARE; }
   /* (non-Javadoc)
    * @see common.message.Context#userWindow()
    */
   public JFrame userWindow () { return INSTANCE; }
   /* (non-Javadoc)
    * @see common.message.Context#closeUser(int)
    */
   public void closeUser (int status) { close (status); }
   /**
    * Finish execution of the application.
    * @param status the exit code. A non-zero value indicates an error.
    */
   static void close (int status)
      {  try
            {  persistent.setProperty (SOURCE_PATH, userPath);
               // Copies the current folder paths into persistent just before writing, so paths
               // chosen in this session replace the ones read at start.
               persistent.setProperty (DESTINATION_PATH, destinationPath);
               persistent.setProperty (SETTINGS_PATH, Settings.userPath);
               // storeToXML writes every key in persistent, including any loaded at start that
               // nothing here sets again; the header comment carries the class's simple name.
               persistent.storeToXML (new FileOutputStream (PERSISTENT_PROPERTIES), INSTANCE.getClass ().getSimpleName () + " persistent properties");
            }
         catch (FileNotFoundException x) { /* properties are not saved */ }
         catch (IOException x) { /* properties are not saved */ }
         System.out.println ("Closing (" + status + ")");
         // Exits with the given status whether or not the properties were written.
         System.exit (status);
      }
   /**
    * Clear panels
    */
   void clear ()
      {  for (ListTab tab: ListTab.values ()) { tab.getPanel ().removeAll (); }
         // Dropping the cached panels makes the next Style or Titling dialog rebuild them for the
         // new document. The display methods in open refill the ListTab panels just emptied.
         titlingPanel = null;
         styleList = null;
         styleButtons.clear ();
         for (int i = 0; i < NUMBER_OF_TITLING_SPECS; i++) { titleSpecs [i] = null; }
      }
   // Radio button for one paragraph or heading style. preserve records the selection before the
   // Style dialog opens, and restore puts it back once on Cancel. preserved returns to null after
   // a restore, so a second restore does nothing.
   class StyleButton extends JRadioButton
      {  private ODTStyle style;
         private Boolean preserved = null;
         private StyleButton (ODTStyle s) { setText (s.getName ()); style = s; }
         protected ODTStyle getStyle () { return style; }
         protected void preserve () { preserved = new Boolean (isSelected ()); }
         protected void restore ()
            {  if (preserved == null) return;
               setSelected (preserved);
               preserved = null;
            }
      }
   // Builds the style chooser once per document from odt.stylesUsed and returns the cached panel
   // afterwards, so selections carry over between Style dialogs until clear. Only uses whose
   // context is "paragraph" or "heading" and whose style resolves get a button. The buttons share
   // no ButtonGroup, so any number of them can be selected.
   JPanel createStyleList (ODTPackage odt)
      {  if (styleList == null)
            {  TreeSet <ODTStyle.Used> usedStyles = odt.stylesUsed;
               int styleCount = 0;
               GridLayout layout = new GridLayout ();
               styleList = new JPanel (layout);
               for (ODTStyle.Used style: usedStyles)
                  {  String context = style.getContext ();
                     if (context.equals ("paragraph") || context.equals ("heading"))
                        {  ODTStyle found = style.getStyle ();
                           if (found != null)
                              {  StyleButton button = new StyleButton (found);
                                 styleButtons.add (button);
                                 ++styleCount;
                                 styleList.add (button);
                              }
                        }
                  }
               // With the column count left at zero, GridLayout derives columns from the rows. For
               // example, 23 buttons capped at 10 rows give 3 columns.
               // Without any button the grid keeps its single row, since rows and columns can't
               // both be zero.
               int maxRows = 10;
               if (styleCount > maxRows) { styleCount = maxRows; }
               if (styleCount > 0) { layout.setRows (styleCount); }
            }
         return styleList;
      }
   // One titling input: before and after texts, a numbering style, an append-text option and a
   // start number. The grid has 8 + 6 = 14 rows, one per component added: three label and field
   // pairs, six numbering buttons, the check box and the Clear button.
   class TitleSpecInput extends JPanel implements ActionListener
      {  JRadioButton [] buttons = new JRadioButton [NUMBERING_LABELS.length];
         JTextField before;
         JTextField after;
         JTextField start;
         ButtonGroup group;
         JCheckBox appendText;
         private TitleSpecInput ()
            {  setBorder (BorderFactory.createCompoundBorder (BorderFactory.createEmptyBorder (2, 2, 2, 2), BorderFactory.createCompoundBorder (BorderFactory.createLineBorder (Color.GRAY), BorderFactory.createEmptyBorder (2, 2, 2, 2))));
               setLayout (new GridLayout (8 + buttons.length, 1, 4, 4));
               add (new JLabel ("Before:"));
               before = new JTextField (15);
               add (before);
               add (new JLabel ("After:"));
               after = new JTextField (15);
               add (after);
               group = new ButtonGroup ();
               for (int i = 0; i < buttons.length; i++)
                  {  buttons [i] = new JRadioButton (NUMBERING_LABELS [i]);
                     add (buttons [i]);
                     group.add (buttons [i]);
                  }
               appendText = new JCheckBox ("Append Text", false);
               add (appendText);
               add (new JLabel ("Start at part no:"));
               start = new JTextField (15);
               add (start);
               JButton button = new JButton ("Clear");
               button.addActionListener (this);
               add (button);
            }
         /**
          * This calls TitleSpecInput's own private clear, not ODTConverter.clear, so Clear empties
          * only this input's fields and selection.
          */
         public void actionPerformed (ActionEvent ev) { clear (); }
         private void clear ()
            {  group.clearSelection ();
               after.setText (null);
               before.setText (null);
               start.setText (null);
               appendText.setSelected (false);
            }
         /**
          * Shows a stored specification: the texts and the start number are copied in, and the
          * numbering button whose model equals spec.getModel() is selected; for example, 'A'
          * selects "LETTER".
          */
         private void set (Exporter.TitleSpecification spec)
            {  after.setText (spec.getAfter ());
               before.setText (spec.getBefore ());
               start.setText (Integer.toString (spec.getStart ()));
               appendText.setSelected (spec.isTextAppended ());
               char model = spec.getModel ();
               for (int m = 0; m < NUMBERING_MODELS.length; m++) { buttons [m].setSelected (model == NUMBERING_MODELS [m]); }
            }
         /**
          * Turns the input back into a specification, or null when the start text is empty, not an
          * integer or negative. For example, an untouched panel has empty text, so parseInt
          * throws, startAt stays -1 and the Titling action skips that panel. With no numbering
          * button chosen, the model stays '1'.
          */
         private Exporter.TitleSpecification getTitleSpecification ()
            {  int startAt = -1;
               try { startAt = Integer.parseInt (start.getText ()); }
               catch (NumberFormatException x) { /* startAt already set to -1 */ }
               if (startAt < 0) { return null; }
               char model = '1';
               // The last selected button wins, though the ButtonGroup lets at most one be
               // selected.
               for (int index = 0; index < buttons.length; index++) { if (buttons [index].isSelected ()) { model = NUMBERING_MODELS [index]; }}
               return new Exporter.TitleSpecification (before.getText (), after.getText (), model, startAt, appendText.isSelected ());
            }
      }
   // Builds the inputs once in a single row and records each in titleSpecs at the same index as
   // its column, which the Titling action and setTitling depend on. Later calls return the cached
   // panel until clear or a cancelled Titling dialog drops it.
   JPanel createTitlingPanel ()
      {  if (titlingPanel == null)
            {  titlingPanel = new JPanel (new GridLayout (1, NUMBER_OF_TITLING_SPECS));
               for (int spec = 0; spec < NUMBER_OF_TITLING_SPECS; spec++)
                  {  TitleSpecInput tsi = new TitleSpecInput ();
                     titleSpecs [spec] = tsi;
                     titlingPanel.add (tsi);
                  }
            }
         return titlingPanel;
      }
   // Builds a new panel for each font conversion dialog but reuses the two static combo boxes;
   // adding them here moves them out of any earlier panel, since a Swing component has only one
   // parent. Their selections are first reset from CSS, so choices left by a cancelled dialog
   // don't show again.
   JPanel fontConversionValues ()
      {  JPanel result = new JPanel (new GridLayout (5, 1));
         result.add (new JLabel (CSS.getUseFixedPointSizes ()
            ?  "Using fixed point sizes - following values not used."
            :  "Select the values you wish to be used:"));
         mediumPointSize.setSelectedIndex (CSS.getMediumPointSize ());
         fontSizeRatio.setSelectedIndex (CSS.getFontSizeRatio ());
         result.add (new JLabel ("Medium HTML size is equivalent to:"));
         result.add (mediumPointSize);
         result.add (new JLabel ("Ratio between adjacent HTML sizes is:"));
         result.add (fontSizeRatio);
         return result;
      }
   // INFORMATION messages go only to the notification log; WARNING and ERROR messages also go to
   // the Notifier.
   enum Notification { INFORMATION, WARNING, ERROR };
   // Appends one entry to the log: inset adds a " ... " prefix, a full stop is added unless one is
   // present, and an exception's message follows on its own line. For example, notifyUser(true,
   // "done") appends " ... done.\n"; rewrite empties the log first. paintImmediately draws the log
   // at once instead of queuing a repaint, so progress lines appear while the caller, such as a
   // menu handler, still holds the event thread.
   static void notifyUser (boolean inset, String message, boolean rewrite, Notification priority, Exception x)
      {  if (rewrite) { notifications.setText (null); }
         if (inset) { notifications.append (" ... "); }
         notifications.append (message);
         if (!message.endsWith (".")) { notifications.append ("."); }
         notifications.append ("\n");
         if (x != null) { notifications.append (" ... " + x.getMessage () + ".\n"); }
         switch (priority)
            {  case WARNING: ODTConverter.message.warning (message); break;
               case ERROR: ODTConverter.message.error (message, x); break;
               case INFORMATION: /* nothing more */
               default: { }
            }
         notifications.paintImmediately (notifications.getVisibleRect ());
      }
   // The shorter overloads supply defaults for whatever they omit: no inset, no rewrite,
   // INFORMATION priority and no exception.
   static void notifyUser (String message, boolean rewrite, Notification priority, Exception x) { notifyUser (false, message, rewrite, priority, x); }
   static void notifyUser (boolean inset, String message) { notifyUser (inset, message, false, Notification.INFORMATION, null); }
   static void notifyUser (String message) { notifyUser (false, message, false, Notification.INFORMATION, null); }
   static void notifyUser (String message, boolean rewrite) { notifyUser (message, rewrite, Notification.INFORMATION, null); }
   static void notifyUser (String message, Notification priority) { notifyUser (message, false, priority, null); }
   private void padSummary () { summary.addFiller (); }
   // Reads the date at the start of a timestamp and writes it again as d-MMMM-yyyy. For example,
   // day 05 of month 03 becomes "5-March-" followed by the year in an English locale. A null
   // input, or text that TIME_FORMAT can't parse, is reported in the log and gives null.
   private String extractDate (String s)
      {  if (s == null) { notifyUser ("Failed to extract date from null value"); return null; }
         ParsePosition position = new ParsePosition (0);
         // parse with a ParsePosition returns null instead of throwing when no date can be read.
         Date d = TIME_FORMAT.parse (s, position);
         if (d != null)
            {  StringBuffer sb = new StringBuffer ();
               // The FieldPosition only records where the day field was written; the whole pattern
               // goes into sb.
               DATE_FORMAT.format (d, sb, new FieldPosition (DateFormat.DATE_FIELD));
               return sb.toString ();
            }
         notifyUser ("Failed to extract date from '" + s + "'");
         return null;
      }
   // Takes the hours and minutes after the "T" of a timestamp; for example, a value ending
   // "T09:07:44" gives "09:07". The input must contain a "T" followed by at least five characters.
   private String extractTime (String s)
      {  if (s == null) { notifyUser ("Failed to extract time from null value"); return null; }
         String [] components = s.split ("T");
         return components [1].substring (0, 5);
      }
   // Fills the Container tab with two columns: every entry name of the package on the left, and
   // each manifest key = value pair on the right.
   private void containerDisplay (ODTPackage odt) throws XMLException, ZipException
      {  JPanel container = ListTab.CONTAINER.getPanel ();
         container.setLayout (new GridLayout (1, 2, 2, 2));
         HeadedArea entries = new HeadedArea ("Entries");
         for (String entry: odt.entryNames) { entries.appendLine (entry); }
         container.add (entries);
         HeadedArea manifest = new HeadedArea ("Manifest");
         for (Map.Entry <String, String> item: odt.getManifest ().entrySet ()) { manifest.appendLine (item.getKey () + " = " + item.getValue ()); }
         container.add (manifest);
         // validate lays out the new columns even if the tab is already showing.
         container.validate ();
      }
   // Fills the Meta tab with the package's Dublin Core and office metadata, one key = value per
   // line in the TreeMap's key order.
   private void metaDisplay (ODTPackage odt) throws XMLException, ZipException
      {  JPanel meta = ListTab.META.getPanel ();
         meta.setLayout (new GridLayout (1, 2, 2, 2));
         HeadedArea dc = new HeadedArea ("Dublin Core");
         dc.appendAttributes (odt.getDublinCoreMetaData ());
         meta.add (dc);
         HeadedArea office = new HeadedArea ("Office");
         office.appendAttributes (odt.getOfficeMetaData ());
         meta.add (office);
      }
   // One column per style context. The lower-cased label is the key passed to getUsedNames, so
   // "Table-cell" asks for "table-cell"; a label and its key therefore can't be changed
   // separately.
   private void stylesUsedDisplay (ODTPackage odt) throws XMLException, ZipException
      {  JPanel styles = ListTab.STYLES_USED.getPanel ();
         final String [] CONTEXTS = new String [] { "Paragraph", "Heading", "Character", "Graphic", "List", "Table", "Table-cell" };
         styles.setLayout (new GridLayout (1, CONTEXTS.length));
         for (int i = 0; i < CONTEXTS.length; i++)
            {  HeadedArea context = new HeadedArea (CONTEXTS [i]);
               TreeSet <String> names = odt.getUsedNames (CONTEXTS [i].toLowerCase ());
               context.appendNames (names);
               styles.add (context);
            }
      }
   // Seven columns, one for each of the seven kinds of declared name added below.
   private void stylesDeclaredDisplay (ODTPackage odt) throws XMLException, ZipException
      {  JPanel styles = ListTab.STYLES_DECLARED.getPanel ();
         styles.setLayout (new GridLayout (1, 7, 2, 2));
         HeadedArea automatic = new HeadedArea ("Automatic");
         automatic.appendNames (odt.getAutomaticNames ());
         styles.add (automatic);
         HeadedArea declared = new HeadedArea ("Declared");
         declared.appendNames (odt.getDeclaredNames ());
         styles.add (declared);
         HeadedArea list = new HeadedArea ("List");
         list.appendNames (odt.getListNames ());
         styles.add (list);
         HeadedArea pageLayout = new HeadedArea ("Page Layout");
         pageLayout.appendNames (odt.getPageLayoutNames ());
         styles.add (pageLayout);
         HeadedArea outline = new HeadedArea ("Outline");
         outline.appendNames (odt.getOutlineNames ());
         styles.add (outline);
         HeadedArea master = new HeadedArea ("Master");
         master.appendNames (odt.getMasterNames ());
         styles.add (master);
         HeadedArea defaultStyle = new HeadedArea ("Default");
         defaultStyle.appendNames (odt.getDefaultNames ());
         styles.add (defaultStyle);
      }
   // Builds the Font faces tab: declared and used font names from the package, plus an Available
   // column. The available list is loaded only when a fonts folder is set, still exists and
   // autoFontListFetch is true. A folder that has vanished is reported and forgotten, so Link
   // fonts then starts from userPath.
   private void fontsDisplay (ODTPackage odt, boolean autoFontListFetch) throws XMLException, ZipException, IOException
      {  JPanel fonts = ListTab.FONT_FACES.getPanel ();
         fonts.setLayout (new GridLayout (1, 3, 2, 2));
         HeadedArea declared = new HeadedArea ("Declared");
         declared.appendNames (odt.getDeclaredFontFaceNames ());
         fonts.add (declared);
         HeadedArea used = new HeadedArea ("Used");
         used.appendNames (odt.getUsedFontFaceNames ());
         fonts.add (used);
         // The Available area is replaced on each call and kept in availableFonts, so Link fonts
         // and Break link act on the current document's area.
         availableFonts = new HeadedArea ("Available");
         availableFonts.append ("No fonts loaded.");
         if (fontsFolder != null)
            {  notifyUser ("Displaying available fonts ...");
               if (fontsFolder.exists ())
                  {  if (autoFontListFetch && fontsFolder != null)
                        {  fontList = displayAvailableFonts (availableFonts, fontsFolder);
                           notifyUser (true, "available fonts loaded from " + fontsFolder.getPath ());
                        }
                  }
               else
                  {  notifyUser (true, "the folder " + fontsFolder.getPath () + " does not exist - please specify a different folder.");
                     fontsFolder = null;
                  }
            }
         fonts.add (availableFonts);
      }
   // Reads the fonts folder into a FontList and lists its names in the given area, showing the
   // wait cursor meanwhile. The finally block restores the normal cursor even when FontList
   // throws, and the exception then goes on to the caller.
   private FontList displayAvailableFonts (HeadedArea availableFonts, File fontsFolder) throws IOException
      {  FontList fl = null;
         try
            {  setCursor (Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));
               fl = new FontList (fontsFolder);
               if (fl != null)
                  {  availableFonts.clear ();
                     notifyUser ("Creating available font list from " + fontsFolder.getPath () + " ...");
                     availableFonts.appendNames (fl.getNames ());
                     notifyUser (true, "done");
                  }
            }
         finally { setCursor (Cursor.getDefaultCursor ()); }
         return fl;
      }
   // Fills the Images tab: each used picture adds its own entries to one Information panel, and a
   // filler is added after all of them.
   private void imagesDisplay (ODTPackage odt) throws XMLException, ZipException
      {  JPanel panel = ListTab.IMAGES.getPanel ();
         panel.setLayout (new BorderLayout ());
         panel.add (Information.getLabel ("Images"), BorderLayout.NORTH);
         Information info = Information.getInstance (true);
         for (Map.Entry <String, ODTPackage.Picture> image: odt.getImagesUsed ().entrySet ()) { image.getValue ().addInformation (info); }
         info.addFiller ();
         panel.add (info.getComponent (), BorderLayout.CENTER);
      }
   // Each menu action has its label and whether its item starts enabled; only OPEN and EXIT start
   // enabled, and open enables the rest once a document loads. The MenuItem constructor sets
   // menuItem; setEnabled skips an action without an item, while setSelected needs one.
   enum MenuAction
      {  BREAK_LINK   ("Break link ...", false),
         CONVERT      ("Convert ...", false),
         EXIT         ("Exit", true),
         FONT_CONVERSION ("Set font conversion values ...", false),
         LOAD         ("Load ...", false),
         LINK_FONTS   ("Link fonts ...", false),
         OPEN         ("Open ...", true),
         SAVE         ("Save", false),
         SAVE_AS      ("Save as ...", false),
         SAVE_WITH    ("Save with document", false),
         STYLE        ("Style ...", false),
         TAB_REPLACEMENT ("Tab replacement ...", false),
         TITLING      ("Part titling ...", false);
         String label;
         JMenuItem menuItem = null;
         boolean initialState;
         MenuAction (String label, boolean initialState) { this.label = label; this.initialState = initialState; }
         void setMenuItem (JMenuItem item) { menuItem = item; }
         void setSelected (boolean state) { menuItem.setSelected (state); }
         void setEnabled (boolean state) { if (menuItem != null) { menuItem.setEnabled (state); }}
      }
   // Menu item tied to one MenuAction. Registering itself with the action lets open enable or
   // disable it through the enum, and its action field tells MenuBar.actionPerformed which case to
   // run.
   class MenuItem extends JMenuItem
      {  private MenuAction action;
         private MenuItem (MenuAction action, ActionListener listener, int mnemonic)
            {  setText (action.label);
               setMnemonic (mnemonic);
               addActionListener (listener);
               this.action = action;
               action.setMenuItem (this);
               setEnabled (action.initialState);
            }
      }
   // initialState is whether the box starts enabled, which is false for all seven, and
   // initialValue whether it starts checked, which is true only for NO_MARGINS and
   // NOTES_SUPERSCRIPT. open enables every box.
   enum CheckBoxAction
      {  ANNOTATIONS ("Include annotations", false, false),
         NO_MARGINS   ("Fill page width", false, true),
         PAGE_BREAK   ("Page break before", false, false),
         USE_FIXED_POINT_SIZES ("Use fixed point sizes", false, false),
         NOTES_SUPERSCRIPT ("Display reference as superscript", false, true),
         NOTES_BRACKETS ("Enclose reference in brackets", false, false),
         SHARED_FONTS ("Font folder is shared", false, false);
         String label;
         JCheckBoxMenuItem checkBox = null;
         boolean initialState, initialValue;
         CheckBoxAction (String label, boolean initialState, boolean initialValue)
            {  this.label = label;
               this.initialState = initialState;
               this.initialValue = initialValue;
            }
         void setCheckBoxMenuItem (JCheckBoxMenuItem box) { checkBox = box; }
         void setSelected (boolean state) { checkBox.setSelected (state); }
         void setEnabled (boolean state) { if (checkBox != null) { checkBox.setEnabled (state); }}
      }
   class CheckBoxMenuItem extends JCheckBoxMenuItem
      {  private CheckBoxAction action;
         private CheckBoxMenuItem (CheckBoxAction action, ActionListener listener, int mnemonic)
            {  setText (action.label);
               setMnemonic (mnemonic);
               addActionListener (listener);
               this.action = action;
               action.setCheckBoxMenuItem (this);
               // setSelected fires no ActionEvent, so CheckBoxListener does not run for these
               // starting values.
               setSelected (action.initialValue);
               setEnabled (action.initialState);
            }
      }
   // Passes a check box's new state to the matching Exporter or CSS setting. The cast holds
   // because this listener is registered only on CheckBoxMenuItem instances.
   class CheckBoxListener implements ActionListener
      {  public void actionPerformed (ActionEvent ev)
            {  CheckBoxMenuItem source = (CheckBoxMenuItem) ev.getSource ();
               switch (source.action)
                  {  case ANNOTATIONS            : Exporter.setIncludeAnnotations (source.getState ()); break;
                     case NO_MARGINS             : Exporter.setNoMargins (source.getState ()); break;
                     // As in the Style action's OK branch, Exporter.isSplitRequested is read again
                     // after the change, so Part titling is enabled only while it reports a split.
                     case PAGE_BREAK             : Exporter.setSplitOnPageBreakBefore (source.getState ());
                                                   MenuAction.TITLING.setEnabled (Exporter.isSplitRequested ());
                                                   break;
                     case USE_FIXED_POINT_SIZES  : CSS.setUseFixedPointSizes (source.getState ()); break;
                     case NOTES_SUPERSCRIPT      : Exporter.setNotesInSuperscript (source.getState ()); break;
                     case NOTES_BRACKETS         : Exporter.setNotesInBrackets (source.getState ()); break;
                     case SHARED_FONTS           : CSS.setFontFolderShared (source.getState ()); break;
                     default                     : break;
                  }
            }
      }
   // Builds five menus in order, then the licence's About menu; menu, submenu and item are scratch
   // fields reused by each add method. Plain items report to this bar's actionPerformed, and check
   // boxes report to the one shared CheckBoxListener.
   class MenuBar extends JMenuBar implements ActionListener
      {  JMenu menu = null;
         JMenu submenu = null;
         JMenuItem item = null;
         CheckBoxListener listener = new CheckBoxListener ();
         private MenuBar ()
            {  addFileMenu ();
               addSettingsMenu ();
               addSplitMenu ();
               addFontsMenu ();
               addOptionsMenu ();
               add (licence.getAboutMenu ());
            }
         private void addFileMenu ()
            {  menu = new JMenu ("File");
               menu.setMnemonic (KeyEvent.VK_F);
               item = new MenuItem (MenuAction.OPEN, this, KeyEvent.VK_O);
               item.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_O, InputEvent.CTRL_MASK));
               menu.add (item);
               item = new MenuItem (MenuAction.CONVERT, this, KeyEvent.VK_C);
               item.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_C, InputEvent.CTRL_MASK));
               menu.add (item);
               item = new MenuItem (MenuAction.EXIT, this, KeyEvent.VK_X);
               item.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_F4, InputEvent.ALT_MASK));
               menu.add (item);
               add (menu);
            }
         private void addSettingsMenu ()
            {  menu = new JMenu ("Settings");
               menu.setMnemonic (KeyEvent.VK_S);
               item = new MenuItem (MenuAction.LOAD, this, KeyEvent.VK_L);
               item.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_L, InputEvent.CTRL_MASK));
               menu.add (item);
               item = new MenuItem (MenuAction.SAVE, this, KeyEvent.VK_S);
               item.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_S, InputEvent.CTRL_MASK));
               menu.add (item);
               item = new MenuItem (MenuAction.SAVE_AS, this, KeyEvent.VK_A);
               item.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_A, InputEvent.CTRL_MASK));
               menu.add (item);
               item = new MenuItem (MenuAction.SAVE_WITH, this, KeyEvent.VK_W);
               item.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_W, InputEvent.CTRL_MASK));
               menu.add (item);
               add (menu);
            }
         private void addSplitMenu ()
            {  menu = new JMenu ("Split");
               menu.setMnemonic (KeyEvent.VK_P);
               item = new CheckBoxMenuItem (CheckBoxAction.PAGE_BREAK, listener, KeyEvent.VK_P);
               item.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_P, InputEvent.CTRL_MASK));
               menu.add (item);
               item = new MenuItem (MenuAction.STYLE, this, KeyEvent.VK_Y);
               item.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_Y, InputEvent.CTRL_MASK));
               menu.add (item);
               item = new MenuItem (MenuAction.TITLING, this, KeyEvent.VK_T);
               item.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_T, InputEvent.CTRL_MASK));
               menu.add (item);
               add (menu);
            }
         private void addFontsMenu ()
            {  menu = new JMenu ("Fonts");
               menu.setMnemonic (KeyEvent.VK_F);
               item = new MenuItem (MenuAction.LINK_FONTS, this, KeyEvent.VK_L);
               menu.add (item);
               item = new CheckBoxMenuItem (CheckBoxAction.SHARED_FONTS, listener, KeyEvent.VK_S);
               menu.add (item);
               item = new MenuItem (MenuAction.BREAK_LINK, this, KeyEvent.VK_B);
               menu.add (item);
               menu.addSeparator ();
               item = new CheckBoxMenuItem (CheckBoxAction.USE_FIXED_POINT_SIZES, listener, KeyEvent.VK_P);
               menu.add (item);
               item = new MenuItem (MenuAction.FONT_CONVERSION, this, KeyEvent.VK_V);
               menu.add (item);
               add (menu);
            }
         private void addOptionsMenu ()
            {  menu = new JMenu ("Options");
               menu.setMnemonic (KeyEvent.VK_O);
               item = new CheckBoxMenuItem (CheckBoxAction.NO_MARGINS, listener, KeyEvent.VK_M);
               menu.add (item);
               item = new MenuItem (MenuAction.TAB_REPLACEMENT, this, KeyEvent.VK_R);
               menu.add (item);
               submenu = new JMenu ("Notes ...");
               item = new CheckBoxMenuItem (CheckBoxAction.NOTES_SUPERSCRIPT, listener, KeyEvent.VK_S);
               submenu.add (item);
               item = new CheckBoxMenuItem (CheckBoxAction.NOTES_BRACKETS, listener, KeyEvent.VK_B);
               submenu.add (item);
               menu.add (submenu);
               item = new CheckBoxMenuItem (CheckBoxAction.ANNOTATIONS, listener, KeyEvent.VK_A);
               menu.add (item);
               add (menu);
            }
         /**
          * Dispatches on the MenuAction of the clicked item; the cast holds because only MenuItem
          * instances are registered with this listener.
          */
         public void actionPerformed (ActionEvent event)
            {  MenuItem source = (MenuItem) event.getSource ();
               switch (source.action)
                  {  case BREAK_LINK      :  availableFonts.clear ();
                                             fontList = null;
                                             break;
                     // Asks for a destination folder, starting where the last conversion went.
                     case CONVERT         :  { JFileChooser chooser = new JFileChooser (destinationPath);
                                             chooser.setDialogTitle ("Destination folder");
                                             chooser.setFileSelectionMode (JFileChooser.DIRECTORIES_ONLY);
                                             // Nothing is exported unless a folder is approved and
                                             // a document is open.
                                             if (chooser.showDialog (INSTANCE, "Convert") == JFileChooser.APPROVE_OPTION)
                                                {  try
                                                      {  if (odt != null)
                                                            {
                                                               // Bookmarks are placed afresh, as an earlier
                                                               // conversion may have split the document otherwise.
                                                               for (ODTPackage.Xref xref: odt.xRefList) { xref.part = -1; }
                                                               Exporter exporter = new Exporter (odt);
                                                               // When the document has cross references and a split
                                                               // is requested, a separate Exporter first exports
                                                               // the same package to the same folder, and exporter
                                                               // then performs the final export; otherwise the
                                                               // single export by exporter is all that runs.
                                                               if (!odt.xRefList.isEmpty () && Exporter.isSplitRequested ())
                                                                  {  notifyUser ("Two passes required to establish cross references ...");
                                                                     new Exporter (odt).export (chooser.getSelectedFile (), fontList);
                                                                     notifyUser (true, "first pass completed");
                                                                     notifyUser ("Starting second pass ...");
                                                                  }
                                                               else
                                                                  { notifyUser ("Only single pass required ..."); }
                                                               exporter.export (chooser.getSelectedFile (), fontList);
                                                               notifyUser ("Conversion completed");
                                                               // Stores the chosen folder's parent, so the next
                                                               // Convert chooser opens one level above the folder
                                                               // just used.
                                                               destinationPath = chooser.getSelectedFile ().getParent ();
                                                            }
                                                      }
                                                   catch (XMLException x) { message.error ("Can't read content.xml entry", x); x.printStackTrace (); }
                                                   catch (ZipException x) { message.error ("Can't open content.xml entry", x); x.printStackTrace (); }
                                                   catch (IOException x) { message.error ("Can't write XHTML file", x); x.printStackTrace (); }
                                                }
                                             }
                                             break;
                     // OK, which is value 0, copies the combo box indices into CSS; Cancel or
                     // closing the dialog leaves a different or non-Integer value, so CSS keeps
                     // its settings.
                     case FONT_CONVERSION :  { JOptionPane optionPane = new JOptionPane (fontConversionValues (),
                                                JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
                                             JDialog dialog = optionPane.createDialog (INSTANCE, "Font conversion values");
                                             dialog.setVisible (true);
                                             Object selection = optionPane.getValue ();
                                             if (selection instanceof Integer)
                                                {  int buttonPressed = ((Integer) selection).intValue ();
                                                   if (buttonPressed == 0)
                                                      {  CSS.setFontSizeRatio (fontSizeRatio.getSelectedIndex ());
                                                         CSS.setMediumPointSize (mediumPointSize.getSelectedIndex ());
                                                      }
                                                }
                                             }
                                             break;
                     // Settings.load runs on a new Settings object; a missing file or a read error
                     // goes to the Notifier.
                     case LOAD            :  { Settings settings = new Settings ();
                                             try { settings.load (); }
                                             catch (FileNotFoundException x) { message.error ("File not found", x); }
                                             catch (IOException x) { message.error ("Error while loading settings", x); }
                                             }
                                             break;
                     // The chooser starts in the parent of the current fonts folder, or in
                     // userPath if none is set. After a folder is chosen, the font list is
                     // reloaded at once only if the Font faces tab already has an Available area.
                     case LINK_FONTS      :  { JFileChooser chooser = new JFileChooser (fontsFolder == null ? userPath : fontsFolder.getParent ());
                                             chooser.setDialogTitle ("Font files folder");
                                             chooser.setFileSelectionMode (JFileChooser.DIRECTORIES_ONLY);
                                             if (chooser.showDialog (INSTANCE, "Link") == JFileChooser.APPROVE_OPTION)
                                                {  setFontsFolder (chooser.getSelectedFile ());
                                                   if (availableFonts != null)
                                                      {  try { fontList = displayAvailableFonts (availableFonts, fontsFolder); }
                                                         catch (IOException x) { notifyUser ("I/O exception while loading fonts", false, Notification.INFORMATION, x); }
                                                      }
                                                }
                                             }
                                             break;
                     case OPEN            :  { JFileChooser chooser = new JFileChooser (userPath);
                                             chooser.setFileFilter (FILTER);
                                             int returnVal = chooser.showOpenDialog (getInstance ());
                                             if (returnVal == JFileChooser.APPROVE_OPTION)
                                                {  File selected = chooser.getSelectedFile ();
                                                   // A file that can't be read leaves the open document
                                                   // in place; open has reported why.
                                                   ODTPackage opened = open (selected);
                                                   if (opened == null) { break; }
                                                   odt = opened;
                                                   File file = null;
                                                   try
                                                      {  file = new File (odt.file.getPath () + "." + Settings.FILE_TYPE);
                                                         Object linkedValue = null;
                                                         boolean autoFontLink = false;
                                                         if (file.exists ())
                                                            {  Settings settings = new Settings ();
                                                               notifyUser ("Loading settings ...");
                                                               settings.restore (file);
                                                               notifyUser (true, "done");
                                                               autoFontLink = settings.loadFontsOnOpen ();
                                                            }
                                                         fontsDisplay (odt, autoFontLink);
                                                      }
                                                   catch (IOException x) { notifyUser ("Failed to read linked settings file (" + file.getName () + ")", false, Notification.ERROR, x); }
                                                   catch (XMLException x) { notifyUser ("Failed to read document entry (" + selected.getName () + ")", false, Notification.ERROR, x); }
                                                }
                                             }
                                             break;
                     case SAVE            :
                     case SAVE_AS         :
                     // The three save items share one case. The two flags tell Settings which item
                     // was chosen, and both false means plain Save.
                     case SAVE_WITH       :  { Settings saveSettings = new Settings (odt);
                                             saveSettings.setSaveAs (source.action == MenuAction.SAVE_AS);
                                             saveSettings.setSaveWith (source.action == MenuAction.SAVE_WITH);
                                             try { saveSettings.save (); }
                                             catch (FileNotFoundException x) { message.error ("File not found", x); }
                                             catch (IOException x) { message.error ("Error while saving settings", x); }
                                             }
                                             break;
                     // createStyleList runs before preserve, so a first opening records the newly
                     // built buttons. OK replaces the split styles with the selected buttons, and
                     // Cancel restores the recorded state. Closing the dialog any other way runs
                     // neither branch and keeps the changes.
                     case STYLE           :  { JOptionPane optionPane = new JOptionPane (createStyleList (odt), JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
                                             for (StyleButton button: styleButtons) { button.preserve (); }
                                             JDialog dialog = optionPane.createDialog (INSTANCE, "Styles");
                                             dialog.setVisible (true);
                                             Object selection = optionPane.getValue ();
                                             if (selection instanceof Integer)
                                                {  int buttonPressed = ((Integer) selection).intValue ();
                                                   if (buttonPressed == 0) // OK
                                                      {  Exporter.clearSplitOnTheseStyles ();
                                                         for (StyleButton button: styleButtons)
                                                            {  if (button.isSelected ()) { Exporter.addSplitOnStyle (button.getStyle ()); }
                                                            }
                                                         MenuAction.TITLING.setEnabled (Exporter.isSplitRequested ());
                                                      }
                                                   else // Cancel
                                                      {  for (StyleButton button: styleButtons) { button.restore (); }
                                                      }
                                                }
                                             }
                                             break;
                     // The current replacement is offered as the default; the returned text, or
                     // null when the dialog is cancelled, goes to Exporter.
                     case TAB_REPLACEMENT :  Exporter.setTabReplacement (JOptionPane.showInputDialog (INSTANCE, "Tab replacement string:", Exporter.getTabReplacement ()));
                                             break;
                     // On Cancel, the panel's inputs are rebuilt from Exporter.getTitling, so
                     // edits are discarded. On OK, the stored titling is replaced by each input
                     // that yields a specification, in panel order.
                     case TITLING         :  { JOptionPane optionPane = new JOptionPane (createTitlingPanel (), JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
                                             JDialog dialog = optionPane.createDialog (INSTANCE, "Part titling");
                                             dialog.setVisible (true);
                                             Object selection = optionPane.getValue ();
                                             if (selection instanceof Integer)
                                                {  if (((Integer) selection).intValue () != 0) // Cancel
                                                      {  for (int spec = 0; spec < NUMBER_OF_TITLING_SPECS; spec++)
                                                            {  titlingPanel = null;
                                                               setTitling (Exporter.getTitling ());
                                                            }
                                                      }
                                                   else // OK
                                                      {  Exporter.clearTitling ();
                                                         for (int spec = 0; spec < NUMBER_OF_TITLING_SPECS; spec++)
                                                            {  Exporter.TitleSpecification ts = titleSpecs [spec].getTitleSpecification ();
                                                               if (ts != null) { Exporter.addTitling (ts); }
                                                            }
                                                      }
                                                }
                                             }
                                             break;
                     case EXIT            :  close (0); break;
                     default              :  break;
                  }
            }
      }
   // Loads a package, then fills every Lists tab except Font faces, the summary and the menu
   // states. The result is null only when the ODTPackage constructor itself fails; if a later step
   // throws, the error is reported and the package is still returned. Each failure is logged and
   // sent to the Notifier as an error, and the divider is reset in every case.
   protected ODTPackage open (File selected)
      {  notifyUser ("\n" + selected.getPath () + " opened");
         ODTPackage odt = null;
         try
            {  odt = new ODTPackage (selected);
               // clear runs only after the package has been built, so a file that fails to load
               // leaves the previous lists on screen.
               clear ();
               containerDisplay (odt);
               metaDisplay (odt);
               stylesUsedDisplay (odt);
               stylesDeclaredDisplay (odt);
               imagesDisplay (odt);
               notifyUser (true, "lists extracted");
               String mimetype = odt.getMimeType ();
               if (mimetype == null) { notifyUser ("Package has no mime type specified", Notification.WARNING); }
               else if (!mimetype.endsWith (MIMETYPE)) { notifyUser (mimetype + " is not an expected mime type", Notification.WARNING); }
               // The Edited entry joins the date and the time read from the same Dublin Core date
               // item, giving for example "5-March-" plus the year, a space and "09:07".
               fillSummary (new JTextField (selected.getPath ()),
                  mimetype,
                  odt.getDublinCoreItem ("creator"),
                  extractDate (odt.getDublinCoreItem ("date")) + " " + extractTime (odt.getDublinCoreItem ("date")),
                  extractDate (odt.getMetaItem ("creation-date")),
                  odt.getMetaItem ("generator"),
                  odt.getMetaItem ("word-count"),
                  odt.getMetaItem ("table-count"),
                  odt.getMetaItem ("image-count"),
                  odt.getMetaItem ("object-count"));
               notifyUser (true, "summary complete");
               // Enables every menu action, then sets Part titling to follow
               // Exporter.isSplitRequested again.
               for (MenuAction action: MenuAction.values ()) { action.setEnabled (true); }
               MenuAction.TITLING.setEnabled (Exporter.isSplitRequested ());
               for (CheckBoxAction action: CheckBoxAction.values ()) { action.setEnabled (true); }
               // Later Open dialogs start in this document's folder.
               userPath = selected.getParent ();
            }
         catch (ZipException x) { notifyUser ("Failed to read document (" + selected.getName () + ")", false, Notification.ERROR, x); }
         catch (IOException x) { notifyUser ("Failed to read document (" + selected.getName () + ")", false, Notification.ERROR, x); }
         catch (XMLException x) { notifyUser ("Failed to read document entry (" + selected.getName () + ")", false, Notification.ERROR, x); }
         information.setDividerLocation (-1); // sets divider optimally
         return odt;
      }
   // Rebuilds the summary from scratch: the file name component first, then nine labelled strings
   // in a fixed order, then a filler. paintImmediately shows the summary at once while the caller
   // still holds the event thread.
   private void fillSummary (JTextComponent documentName,
                             String mimetype,
                             String creator,
                             String editTime,
                             String createTime,
                             String generator,
                             String words,
                             String tables,
                             String images,
                             String objects)
      {  summary.clear ();
         summary.addLabelledText ("File", documentName, false, true);
         summary.addStringItem ("Mimetype", mimetype);
         summary.addStringItem ("Creator", creator);
         summary.addStringItem ("Edited", editTime);
         summary.addStringItem ("Created", createTime);
         summary.addStringItem ("Generated by", generator);
         summary.addStringItem ("Words", words);
         summary.addStringItem ("Tables", tables);
         summary.addStringItem ("Images", images);
         summary.addStringItem ("Objects", objects);
         summary.addFiller ();
         summary.getComponent ().paintImmediately (summary.getComponent ().getVisibleRect ());
      }
   // Fills the titling inputs in order, the first specification into the first input, so the list
   // may hold at most NUMBER_OF_TITLING_SPECS entries. Inputs beyond the end of the list keep what
   // they held, which for newly built inputs is empty fields.
   protected void setTitling (ArrayList <Exporter.TitleSpecification> specifications)
      {  titlingPanel = createTitlingPanel ();
         int spec = 0;
         for (Exporter.TitleSpecification ts: specifications)
            {  titleSpecs [spec++].set (ts);
            }
      }
   // Records the fonts folder, logs it as an inset line and enables the Font folder is shared
   // check box. It loads no fonts; the Link fonts action does that after calling it.
   protected static void setFontsFolder (File folder)
      {  fontsFolder = folder;
         notifyUser (true, "fonts folder set to: " + folder.getPath ());
         CheckBoxAction.SHARED_FONTS.setEnabled (true);
      }
   protected static File getFontsFolder () { return fontsFolder; }
   // Opens a separate window showing a text resource found relative to this class; a failure to
   // read it is logged as a warning rather than thrown.
   private void displayResource (String resourceName)
      {  try
            {  JFrame frame = new JFrame (this.SOFTWARE);
               TextFileViewer viewer = new TextFileViewer (getClass ().getResource (resourceName));
               viewer.setPreferredSize (WINDOW_SIZE);
               frame.getContentPane ().add (viewer);
               frame.pack ();
               frame.setVisible (true);
            }
         catch (IOException x) { notifyUser ("Failed to open resource: " + resourceName, Notification.WARNING); }
      }
   // A titled text area in a scroll pane, coloured from Information's palette, used for each
   // column of the Lists tabs. appendNames and appendAttributes write one entry per line in the
   // sorted order of the TreeSet or TreeMap.
   class HeadedArea extends JPanel
      {  private JTextArea display;
         private HeadedArea (String label) 
            {  setLayout (new BorderLayout ());
               display = new JTextArea ();
               display.setFont (Information.FONT);
               display.setMargin (LIST_INSETS);
               display.setBackground (Information.Colour.BACKGROUND.get ());
               display.setForeground (Information.Colour.FIXED_TEXT.get ());
               add (Information.getLabel (label), BorderLayout.NORTH);
               add (new JScrollPane (display), BorderLayout.CENTER); 
            }
         private void clear () { display.setText (null); }
         private void appendLine (String string) { append (string + "\n"); }
         private void append (String string) { display.append (string); }
         private void appendNames (TreeSet <String> names)
            {  for (String name: names) { appendLine (name); }
            }
         private void appendAttributes (TreeMap <String, String> attributes)
            {  for (Map.Entry <String, String> entry: attributes.entrySet ()) { appendLine (entry.getKey () + " = " + entry.getValue ()); }
            }
      }
   // Each constant owns one panel for the whole run; open's clear empties it, and the display
   // methods set a layout and refill it for each document.
   enum ListTab
      {  CONTAINER,
         META,
         STYLES_USED,
         STYLES_DECLARED,
         FONT_FACES,
         IMAGES;
         private JPanel panel = new JPanel ();
         JPanel getPanel () { return panel; }
         /**
          * Turns the constant's name into a tab label; for example, STYLES_USED gives
          * "styles_used", then "Styles_used", then "Styles used".
          */
         String getLabel ()
            {  StringBuffer result = new StringBuffer (toString ().toLowerCase ());
               result.setCharAt (0, Character.toUpperCase (result.charAt (0))); // may be any length, but it's more than 1
               return result.toString ().replace ('_', ' ');
            }
      }
   }
