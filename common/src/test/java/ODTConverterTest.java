/*
 * Drives the converter end to end through its Swing menus and check boxes on the event thread,
 * answering each file chooser from a helper thread. It checks the XHTML, stylesheet, pictures and
 * font files that each conversion writes to a new temporary folder. One shared window and one
 * document, opened once, serve every test, so an option a test changes is static state that the
 * next test would see. Tests that open another document open the shared one again afterwards. One
 * test starts a second JVM running this class's main, to see the window close and the stored
 * folders written back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import common.message.Notifier;

/**
 * Drives ODT Converter through its menus, as a user would, with a small document built from XML.
 * Each test puts back the options it changes.
 */
public class ODTConverterTest
{
  @ClassRule
  public static TemporaryFolder folder = new TemporaryFolder();
  private static File document;

  @BeforeClass
  public static void openDocument() throws Exception
  {
    // The document is written under in with a 21cm page, so its text width is 21 − 2 − 2 = 17cm,
    // as the body rule checked later shows.
    document = TestDocument.write(folder.newFolder("in"), "doc.odt", "21cm");
    // The window, with its menus, is built when the class loads.
    ODTConverter.getInstance();
    open(document);
  }

  @Test
  public void startShowsTabsAndExitStoresFolders() throws Exception
  {
    // The window has two tabs, whose titles are joined with a space.
    assertEquals("Information Lists", tabTitles(ODTConverter.getInstance()));
    File home = folder.newFolder();
    // The properties file sits under the fake home that the child process gets as user.home, so
    // that run reads and writes it there instead of in the real home.
    File properties = new File(home, "Application Data/Sample Vendor/ODTConv_properties.xml");
    properties.getParentFile().mkdirs();
    Properties stored = new Properties();
    stored.setProperty(ODTConverter.SOURCE_PATH, "/source");
    stored.setProperty(ODTConverter.DESTINATION_PATH, "/destination");
    stored.setProperty(ODTConverter.SETTINGS_PATH, "/settings");
    stored.storeToXML(new FileOutputStream(properties), null);
    // The child runs main below with the same class path. Its stderr is merged into stdout, so the
    // assert messages show all of its output.
    Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java")
      .getPath(), "-Duser.home=" + home, "-cp", System.getProperty("java.class.path"),
      ODTConverterTest.class.getName()).redirectErrorStream(true).start();
    // The \A delimiter makes the whole stream one token. Reading it to the end before waitFor
    // keeps a full pipe from stalling the child.
    String output = new java.util.Scanner(process.getInputStream()).useDelimiter("\\A").next();
    // Exit code 0 means closing the window ended the process, while main's own fallback exits with
    // 2.
    assertEquals(output, 0, process.waitFor());
    assertTrue(output, output.contains("Closing (0)"));
    Properties restored = new Properties();
    restored.loadFromXML(new FileInputStream(properties));
    // The folders read at start must be written back unchanged on exit.
    assertEquals(stored, restored);
  }

  /**
   * Starts the program as its jar does, then closes its window.
   */
  public static void main(String args[]) throws Exception
  {
    ODTConverter.main(args);
    final ODTConverter frame = ODTConverter.getInstance();
    // Polls until the window is on screen, so the closing event reaches a shown frame.
    while (!frame.isShowing())
      Thread.sleep(100);
    // The closing event is sent on the event thread, as a click on the window's close button would
    // send it.
    EventQueue.invokeLater(() -> frame.dispatchEvent(new WindowEvent(frame,
      WindowEvent.WINDOW_CLOSING)));
    // If closing hasn't ended the JVM within 30 seconds, exit code 2 fails the parent's assert
    // instead of leaving it hanging.
    Thread.sleep(30000);
    System.exit(2);
  }

  @Test
  public void openFillsSummaryAndLists() throws Exception
  {
    // The summary is the top half of the information split pane, read as plain text.
    String summary = text(ODTConverter.getInstance().information.getTopComponent());
    for (String item : new String[] { document.getPath(), "application/vnd.oasis.opendocument.text",
      "Ann Author", "2026 10:20", "TestSuite/1", "42" })
      assertTrue(item, summary.contains(item));
    // Panels are gathered by tab ordinal, so each assert below names one list.
    String lists[] = new String[ODTConverter.ListTab.values().length];
    for (ODTConverter.ListTab tab : ODTConverter.ListTab.values())
      lists[tab.ordinal()] = text(tab.getPanel());
    assertTrue(lists[0], lists[0].contains("content.xml\n")
      && lists[0].contains("Pictures/red.png = image/png"));
    assertTrue(lists[1], lists[1].contains("title = Sample") && lists[1].contains("word-count = 42"));
    assertTrue(lists[2], lists[2].contains("Heading 1") && lists[2].contains("Tab1.A1")
      && lists[2].contains("T1") && lists[2].contains("fr1"));
    assertTrue(lists[3], lists[3].contains("Standard") && lists[3].contains("pm1")
      && lists[3].contains("L1") && lists[3].contains("2 ->   A  ") && lists[3].contains("paragraph"));
    assertTrue(lists[4], lists[4].contains("DejaVu Sans  >>  'DejaVu Sans'")
      && lists[4].contains("Used\n'DejaVu Sans'\n"));
    assertTrue(lists[5], lists[5].contains("Pictures/red.png") && lists[5].contains("Red square")
      && lists[5].contains("8 x 6") && lists[5].contains("once") && lists[5].contains("paragraph"));
    // A file that isn't a package is reported, with its dialog kept off here, and the open document
    // stays open and whole.
    File text = folder.newFile("text.odt");
    Files.write(text.toPath(), "text".getBytes("UTF-8"));
    Notifier dialogs = ODTConverter.message;
    // This notifier's error does nothing, so no modal dialog waits for a click. The original
    // notifier goes back right after the open.
    ODTConverter.message = new Notifier(ODTConverter.getInstance())
    {
      public void error(String message, Exception x)
      {
      }
    };
    chooseWhileClicking(ODTConverter.MenuAction.OPEN.menuItem, text);
    ODTConverter.message = dialogs;
    // The failed open leaves the earlier document loaded.
    assertEquals(document, ODTConverter.odt.file);
    // Its styles are still there to split on.
    assertTrue(ODTConverter.getInstance().createStyleList(ODTConverter.odt).getComponentCount() > 0);
  }

  @Test
  public void convertWritesXHTMLStylesheetAndPicture() throws Exception
  {
    // The tab replacement is static, so it is cleared as soon as the conversion is done.
    Exporter.setTabReplacement("-- ");
    File out = convert();
    Exporter.setTabReplacement(null);
    String html = read(new File(out, "doc.odt.html"));
    // The replacement's trailing space appears in the output as &#160;, giving and--&#160;tab.
    for (String part : new String[] { "<title>Sample</title>",
      "<link rel=\"stylesheet\" href=\"doc.odt.css\"", "<body class=\"page\">",
      "<h1 class=\"Heading_20_1\">  1.  Introduction</h1>", "and--&#160;tab",
      "<span class=\"T1\">red</span>", "<a href=\"#f1\" class=\"note\"><sup>1</sup></a>",
      "<a href=\"#e1\" class=\"note\"><sup>i</sup></a>", "<ol class=\"L1_1\"><li>",
      "<td class=\"Tab1_46_A1\" colspan=\"2\">", "<div class=\"fr1_24\"><img src=\"Pictures/red.png\"",
      "<h2 class=\"Heading_20_2\">  2.A  <a id=\"x0\" />Target</h2>",
      "<a id=\"f1\" /><sup>1</sup>Foot.", "<a id=\"e1\" /><sup>i</sup>End." })
      assertTrue(part, html.contains(part));
    // Annotations are off by default, so the annotation text is left out.
    assertFalse(html.contains("Remark"));
    String css = read(new File(out, "doc.odt.css"));
    // In T1, the decorations are joined by spaces, and vertical-align comes from the first word of
    // a super position.
    for (String rule : new String[] { "/* Stylesheet of doc.odt.html */",
      "h1.Heading_20_1 { font-family: 'DejaVu Sans', sans-serif; font-size: x-large;"
        + " font-weight: bold; }",
      "span.T1 { color: #c00000; text-decoration: underline; vertical-align: super; }",
      "ol.L1_1 { list-style-type: lower-roman; }", "td.Tab1_46_A1 { border: 0.5pt solid #000000; }",
      "table.Tab1 { width: 12cm; }", "div.fr1_24 { width: 24%; }",
      "h1.P1 { font-family: 'DejaVu Sans', sans-serif; font-size: x-large; font-weight: bold;"
        + " page-break-before: always; }", "a.note { text-decoration: none; }" })
      assertTrue(rule, css.contains(rule + "\n"));
    // The picture is copied beside the HTML, at the path the img tag uses.
    assertTrue(new File(out, "Pictures/red.png").isFile());
  }

  @Test
  public void documentOpenedSecondSizesFramesByItsOwnPage() throws Exception
  {
    // A second document with a 29.7cm page has a text width of 29.7 − 2 − 2 = 25.7cm. So a 4cm
    // frame, which was 24% of 17cm, becomes 4 / 25.7 ≈ 15.6%, rounded to 16.
    open(TestDocument.write(folder.newFolder(), "doc.odt", "29.7cm"));
    File out = convert();
    // The shared document is reopened before any assert, so a failure here cannot leave later
    // tests on the other document.
    open(document);
    String notes = text(ODTConverter.getInstance().information.getBottomComponent());
    // The notes pane, the bottom half of the information split, must not mention repeated after
    // the reopen.
    assertFalse(notes, notes.contains("repeated"));
    assertTrue(read(new File(out, "doc.odt.css")).contains("div.fr1_16 { width: 16%; }\n"));
  }

  @Test
  public void unusualStructuresConvertWithoutLoss() throws Exception
  {
    // The text holds a level 7 heading, a character outside the basic plane, an unsigned
    // annotation, a frame inside a text box inside a frame, and a list that continues an earlier
    // one.
    open(TestDocument.writeText(folder.newFolder(), "odd.odt", "<text:h text:outline-level=\"7\">Deep"
      + "</text:h><text:p>Smile \uD83D\uDE00<office:annotation><dc:date>2026-01-01</dc:date><text:p>"
      + "Unsigned</text:p></office:annotation></text:p><text:p><draw:frame svg:width=\"8cm\">"
      + "<draw:text-box><text:p><draw:frame text:anchor-type=\"paragraph\" svg:width=\"4cm\">"
      + "<draw:image xlink:href=\"Pictures/red.png\"/></draw:frame></text:p></draw:text-box>"
      + "</draw:frame></text:p><text:list xml:id=\"la\" text:style-name=\"L1\"><text:list-item><text:p>"
      + "A</text:p></text:list-item><text:list-item><text:p>B</text:p></text:list-item></text:list>"
      + "<text:list xml:id=\"lb\" text:style-name=\"L1\" text:continue-list=\"la\""
      + " text:continue-numbering=\"true\"><text:list-item><text:p>C</text:p></text:list-item>"
      + "</text:list>"));
    // No paragraph here has a style to split on.
    assertEquals(0, ODTConverter.getInstance().createStyleList(ODTConverter.odt).getComponentCount());
    // Annotations are turned on for this conversion only, so the annotation is written out.
    click(ODTConverter.CheckBoxAction.ANNOTATIONS.checkBox);
    File out = convert();
    click(ODTConverter.CheckBoxAction.ANNOTATIONS.checkBox);
    open(document);
    String html = read(new File(out, "odd.odt.html"));
    // Level 7 is written as h6, and the surrogate pair as one decimal reference. The continued
    // list's item starts at value 3, after A and B.
    for (String part : new String[] { "<h6>Deep</h6>", "<p>Smile &#128512;<a href=\"#a1\"",
      "<p><sup>/1</sup>(2026-01-01)</p>", "<div class=\"fr", "<img src=\"Pictures/red.png\" width=\"100%\"",
      "<ol class=\"L1_1\"><li value=\"3\"><p>C</p>" })
      assertTrue(part, html.contains(part));
  }

  @Test
  public void titleNumbersCountInRomanAndLetters()
  {
    // The asserts fix the fourth argument as the index's starting value. With 0, index 4 counts as
    // the fifth, V. With 1, 90 gives xc and 27 gives AA, so the letters go on past Z.
    assertEquals("Part V", new Exporter.TitleSpecification("Part ", "", 'I', 0, false)
      .getHeadingNumber(4));
    assertEquals("xc", new Exporter.TitleSpecification("", "", 'i', 1, false).getHeadingNumber(90));
    assertEquals("AA", new Exporter.TitleSpecification("", "", 'A', 1, false).getHeadingNumber(27));
  }

  @Test
  public void splitTitlesPartsAndLinksIntoLaterPart() throws Exception
  {
    // A conversion without a split comes first, so the split one must place the bookmark afresh.
    assertTrue(read(new File(convert(), "doc.odt.html")).contains("<a href=\"#x0\">Target</a>"));
    // Splitting at page breaks before is toggled on for this conversion only.
    click(ODTConverter.CheckBoxAction.PAGE_BREAK.checkBox);
    Exporter.addTitling(new Exporter.TitleSpecification("Part ", "", 'I', 0, true));
    File out = convert();
    click(ODTConverter.CheckBoxAction.PAGE_BREAK.checkBox);
    Exporter.clearTitling();
    // Parts are numbered from 000, and the second starts at the page break before its heading.
    String first = read(new File(out, "doc.odt.000.html"));
    String second = read(new File(out, "doc.odt.001.html"));
    assertTrue(first, first.contains("<title>Part I : Introduction</title>"));
    // A link from the first part to the bookmark names the file of the part that holds it.
    assertTrue(first, first.contains("<a href=\"doc.odt.001.html#x0\">Target</a>"));
    assertTrue(second, second.contains("<title>Part II : Second part</title>"));
    assertTrue(second, second.contains("<a id=\"x0\" />Target"));
    // Only two parts exist, so no third file is written.
    assertFalse(new File(out, "doc.odt.002.html").exists());
    // Both HTML file names appear in the stylesheet comment, in the sorted order of the TreeSet.
    assertTrue(read(new File(out, "doc.odt.css")).startsWith(
      "/* Stylesheet of doc.odt.000.html doc.odt.001.html */"));
  }

  @Test
  public void linkedFontsGetFaceAndFileAndSizes() throws Exception
  {
    File fonts = folder.newFolder("fonts");
    // The font file is taken from a fixed system path, so this test needs that file to exist.
    File dejaVu = new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");
    Files.copy(dejaVu.toPath(), new File(fonts, dejaVu.getName()).toPath());
    // Linking a folder lists each font face with the name of its file.
    chooseWhileClicking(ODTConverter.MenuAction.LINK_FONTS.menuItem, fonts);
    assertTrue(text(ODTConverter.ListTab.FONT_FACES.getPanel()).contains(
      "DejaVu Sans [DejaVuSans.ttf]"));
    File out = convert();
    // Fixed point sizes are toggled on for the second conversion only.
    click(ODTConverter.CheckBoxAction.USE_FIXED_POINT_SIZES.checkBox);
    File fixed = convert();
    click(ODTConverter.CheckBoxAction.USE_FIXED_POINT_SIZES.checkBox);
    // Breaking the link drops the font list.
    click(ODTConverter.MenuAction.BREAK_LINK.menuItem);
    assertEquals(null, ODTConverter.fontList);
    String css = read(new File(out, "doc.odt.css"));
    assertTrue(css, css.contains("@font-face { font-family: \"DejaVu Sans\";"
      + " src: url(\"doc.odt.fonts/DejaVuSans.ttf\"); }"));
    // The document's own font folder, doc.odt.fonts, is used because the folder isn't shared.
    assertTrue(new File(out, "doc.odt.fonts/DejaVuSans.ttf").isFile());
    // With medium 12 and ratio 1.2, Standard's 10pt is one step down, small. Heading 2's 150% is
    // not in points, so it is kept as written.
    assertTrue(css, css.contains("p.Standard { font-family: 'DejaVu Sans', sans-serif;"
      + " font-size: small; }"));
    assertTrue(css, css.contains("h2.Heading_20_2 { font-family: 'DejaVu Sans', sans-serif;"
      + " font-size: 150%; }"));
    css = read(new File(fixed, "doc.odt.css"));
    assertTrue(css, css.contains("p.Standard { font-family: 'DejaVu Sans', sans-serif;"
      + " font-size: 10pt; }"));
    // With fixed sizes, the 18pt heading is kept as 18pt. Without them, log(18/12)/log(1.2) ≈ 2.2
    // rounds to 2 steps, x-large.
    assertTrue(css, css.contains("font-size: 18pt; font-weight: bold;"));
  }

  @Test
  public void optionsChangeNextConversion() throws Exception
  {
    ODTConverter.CheckBoxAction options[] = { ODTConverter.CheckBoxAction.NO_MARGINS,
      ODTConverter.CheckBoxAction.ANNOTATIONS, ODTConverter.CheckBoxAction.NOTES_BRACKETS,
      ODTConverter.CheckBoxAction.NOTES_SUPERSCRIPT };
    // Each option is clicked once before the conversion and once after it, which puts it back.
    for (ODTConverter.CheckBoxAction option : options)
      click(option.checkBox);
    File out = convert();
    for (ODTConverter.CheckBoxAction option : options)
      click(option.checkBox);
    // A conversion after the second clicks has no annotation links again, which shows the options
    // were restored.
    assertFalse(read(new File(convert(), "doc.odt.html")).contains("href=\"#a"));
    // CSS writes width and margins only when noMargins is false, so this rule, from the clicked
    // conversion, shows that the click turned that option off. 17.0 is the float 21 − 2 − 2 as
    // printed.
    assertTrue(read(new File(out, "doc.odt.css")).contains("body.page { font-size: medium;"
      + " width: 17.0cm; margin-left: 2cm; margin-right: 2cm; }"));
    String html = read(new File(out, "doc.odt.html"));
    // Brackets surround the note numbers, and with superscript off no sup tags appear.
    for (String part : new String[] { "[<a href=\"#f1\" class=\"note\">1]</a>",
      "<a href=\"#a1\" class=\"note\">AA/1]</a>", "<a id=\"a1\" /><p>[AA/1] Ann Author (2026-01-01)</p>",
      "<p>Remark</p>" })
      assertTrue(part, html.contains(part));
  }

  @Test
  public void settingsSavedWithDocumentAreRestoredOnOpen() throws Exception
  {
    // The heading style is taken from the open document so that the split choice can be saved.
    ODTStyle heading = ODTConverter.odt.getStyle("Heading_20_1", "paragraph");
    click(ODTConverter.CheckBoxAction.NOTES_BRACKETS.checkBox);
    Exporter.setTabReplacement("->");
    Exporter.addSplitOnStyle(heading);
    CSS.setMediumPointSize(3);
    // Saving writes the settings beside the document, with .ebc added to its name.
    click(ODTConverter.MenuAction.SAVE_WITH.menuItem);
    File settings = new File(document.getPath() + ".ebc");
    assertTrue(settings.isFile());
    // Every option goes back before the reopen, so the asserts see only what the settings
    // restored.
    click(ODTConverter.CheckBoxAction.NOTES_BRACKETS.checkBox);
    Exporter.setTabReplacement(null);
    Exporter.clearSplitOnTheseStyles();
    CSS.setMediumPointSize(5);
    open(document);
    // The settings file is deleted right after the open, so later opens restore nothing.
    settings.delete();
    assertTrue(Exporter.getNotesInBrackets());
    assertTrue(ODTConverter.CheckBoxAction.NOTES_BRACKETS.checkBox.isSelected());
    assertEquals("->", Exporter.getTabReplacement());
    assertEquals("Heading_20_1", Exporter.getSplitOnTheseStyles().get(0).getCodedName());
    // Titling is enabled because a split was restored.
    assertTrue(ODTConverter.MenuAction.TITLING.menuItem.isEnabled());
    // The third component of the font conversion panel is read as the medium-size combo box, whose
    // index should be 3.
    assertEquals(3, ((JComboBox<?>) ODTConverter.getInstance().fontConversionValues()
      .getComponent(2)).getSelectedIndex());
    boolean selected = false;
    // The restored split style shows as a selected button labelled Heading 1.
    for (ODTConverter.StyleButton button : ODTConverter.getInstance().styleButtons)
      selected |= button.isSelected() && button.getText().equals("Heading 1");
    assertTrue(selected);
    // The restored options are reset again, titling included, for the tests that follow.
    click(ODTConverter.CheckBoxAction.NOTES_BRACKETS.checkBox);
    Exporter.setTabReplacement(null);
    Exporter.clearSplitOnTheseStyles();
    CSS.setMediumPointSize(5);
    ODTConverter.MenuAction.TITLING.setEnabled(false);
  }

  @Test
  public void aboutItemsShowTheirTexts() throws Exception
  {
    assertNotNull(common.text.Licence.class.getResource("nowarranty.txt"));
    assertNotNull(common.text.Licence.class.getResource("gpl-3.0.txt"));
    // The sixth menu is the about menu, and its first item shows the program's name.
    JMenu about = ODTConverter.getInstance().getJMenuBar().getMenu(5);
    assertEquals("ODTConverter 1.1.108", about.getItem(0).getText());
    click(about.getItem(1));
    click(about.getItem(2));
    String shown = "";
    // Each about item opens a frame with the program's title. Their texts are collected and the
    // frames disposed so they don't linger.
    for (Frame frame : Frame.getFrames())
    {
      if (frame.isShowing() && frame.getTitle().equals("ODTConverter 1.1.108"))
      {
        shown += text(frame);
        frame.dispose();
      }
    }
    assertTrue(shown, shown.contains("comes with no warranty"));
    assertTrue(shown, shown.contains("GNU General Public License, version 3"));
  }

  private static void open(File odt) throws Exception
  {
    // The file is chosen in the open dialog, then checked as the loaded document.
    chooseWhileClicking(ODTConverter.MenuAction.OPEN.menuItem, odt);
    assertEquals(odt, ODTConverter.odt.file);
  }

  private static File convert() throws Exception
  {
    // Each conversion goes to a new, empty folder, so files from earlier runs can't satisfy an
    // assert.
    File out = folder.newFolder();
    chooseWhileClicking(ODTConverter.MenuAction.CONVERT.menuItem, out);
    return out;
  }

  private static void click(AbstractButton item) throws Exception
  {
    // doClick with no press time runs on the event thread. invokeAndWait returns only after the
    // action has finished, including any modal dialog it shows.
    EventQueue.invokeAndWait(() -> item.doClick(0));
  }

  /**
   * Clicks a menu item that opens a file chooser, and chooses the file in it.
   */
  private static void chooseWhileClicking(JMenuItem item, File choice) throws Exception
  {
    // The click blocks while the modal chooser is open, so a second thread polls all windows every
    // 50ms, up to 600 times or about 30 seconds, for a showing JFileChooser.
    Thread chooser = new Thread(() ->
    {
      for (int wait = 0; wait < 600; wait++)
      {
        for (Window window : Window.getWindows())
        {
          JFileChooser fileChooser = window.isShowing() ? find(window, JFileChooser.class) : null;
          if (fileChooser != null)
          {
            // The selection is made on the event thread. Approving it closes the dialog and lets
            // the click return.
            EventQueue.invokeLater(() ->
            {
              fileChooser.setSelectedFile(choice);
              fileChooser.approveSelection();
            });
            return;
          }
        }
        try
        {
          Thread.sleep(50);
        }
        catch (InterruptedException x)
        {
          return;
        }
      }
    });
    // The thread starts before the click because the click does not return until the chooser has
    // closed.
    chooser.start();
    click(item);
    chooser.join();
  }

  private static <T> T find(Component component, Class<T> type)
  {
    // Searches depth-first, checking the component itself and then each child in order. The first
    // match wins, and null means none was found.
    if (type.isInstance(component))
      return type.cast(component);
    if (component instanceof Container)
      for (Component child : ((Container) component).getComponents())
      {
        T found = find(child, type);
        if (found != null)
          return found;
      }
    return null;
  }

  private static String tabTitles(Container container)
  {
    JTabbedPane tabs = find(container, JTabbedPane.class);
    return tabs.getTitleAt(0) + " " + tabs.getTitleAt(1);
  }

  /**
   * The text of a component and every component in it.
   */
  private static String text(Component component)
  {
    // Labels, text components and buttons each add their text and a newline. Other components add
    // only what their children give.
    String text = component instanceof JLabel ? ((JLabel) component).getText() + "\n"
      : (component instanceof JTextComponent ? ((JTextComponent) component).getText() + "\n"
        : (component instanceof AbstractButton ? ((AbstractButton) component).getText() + "\n" : ""));
    if (component instanceof Container)
      for (Component child : ((Container) component).getComponents())
        text += text(child);
    return text;
  }

  private static String read(File file) throws Exception
  {
    return new String(Files.readAllBytes(file.toPath()), "UTF-8");
  }
}
