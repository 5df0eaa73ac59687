/*
 * Checks how CSS turns style properties into rules and where it keeps font files, using styles and
 * nodes parsed from small XML snippets written to a temporary folder. One package, read once
 * before the tests, gives the styles their context and supplies the list style L1. Each test
 * builds its own CSS on a new file and reads back what writeFile produced, without the opening
 * comment line. The font-size and font-folder options are static in CSS, so tests that change them
 * set them back to the defaults: medium index 5, no fixed sizes, folder not shared.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.TreeSet;
import java.util.zip.ZipException;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Node;

import common.XML.XMLTree;

/**
 * The rules by which CSS translates styles, and where it keeps font files.
 */
public class CSSTest
{
  @ClassRule
  public static TemporaryFolder folder = new TemporaryFolder();
  private static ODTPackage odt;

  @BeforeClass
  public static void readDocument() throws Exception
  {
    // Its setters report to the converter's window.
    ODTConverter.getInstance();
    // The package is written as doc.odt into a folder of its own, so its files never meet those of
    // other tests.
    odt = new ODTPackage(TestDocument.write(folder.newFolder(), "doc.odt", "21cm"));
  }

  @Test
  public void pointSizesBecomeNearestKeywordsUnlessFixed() throws Exception
  {
    // With the defaults, medium is 12pt and the ratio 1.2, so step = round(log(size/12)/log 1.2)
    // from medium. 5pt gives −4.8, rounded to −5 and clamped to xx-small. 10pt gives −1, small.
    // 40pt gives 6.6, rounded to 7 and clamped to xx-large.
    CSS css = new CSS(folder.newFile("sizes.css"));
    String sizes[] = { "5pt", "10pt", "12pt", "40pt", "80%" };
    for (String size : sizes)
      css.getSelectorClass(style("s" + size.replace('%', 'p'), "fo:font-size=\"" + size + "\""), "p");
    // Index 3 makes medium 10pt, so the same 10pt now falls on step 0, medium.
    CSS.setMediumPointSize(3);
    css.getSelectorClass(style("m10pt", "fo:font-size=\"10pt\""), "p");
    CSS.setMediumPointSize(5);
    CSS.setUseFixedPointSizes(true);
    css.getSelectorClass(style("f40pt", "fo:font-size=\"40pt\""), "p");
    CSS.setUseFixedPointSizes(false);
    assertEquals("p.s5pt { font-size: xx-small; }\np.s10pt { font-size: small; }\n"
      + "p.s12pt { font-size: medium; }\np.s40pt { font-size: xx-large; }\n"
      + "p.s80p { font-size: 80%; }\np.m10pt { font-size: medium; }\n"
      + "p.f40pt { font-size: 40pt; }\n", rules(css));
  }

  @Test
  public void framesAndListsGetClassesOfTheirOwn() throws Exception
  {
    CSS css = new CSS(folder.newFile("frames.css"));
    // No page layout was read, so the page width stays at 17. 8.5cm is 50% of it, and with no
    // style the class starts with frame.
    assertEquals("frame_50", css.getSelectorClass(null, "div", node("<f svg:width=\"8.5cm\"/>")));
    assertNull(css.getSelectorClass(null, "div", node("<f/>")));
    ODTStyle bold = style("b", "fo:font-weight=\"bold\"");
    assertEquals("b_10", css.getSelectorClass(bold, "div", node("<f svg:width=\"1.7cm\"/>")));
    // Without a width, the frame falls back to the style's plain class. The next call for div.b
    // adds nothing, since that selector is already recorded.
    assertEquals("b", css.getSelectorClass(bold, "div", node("<f/>")));
    assertEquals("b", css.getSelectorClass(bold, "div"));
    // The expected rule shows level 2 of L1 as bulleted, so it gets disc.
    assertEquals("L1_2", css.getSelectorClass(odt.getListStyle("L1"), 2, "ul"));
    assertNull(css.getSelectorClass((ODTStyle.List) null, 1, "ol"));
    assertNull(css.getSelectorClass((ODTStyle) null, "p"));
    assertEquals("div.frame_50 { width: 50%; }\ndiv.b_10 { font-weight: bold; width: 10%; }\n"
      + "div.b { font-weight: bold; }\nul.L1_2 { list-style-type: disc; }\n", rules(css));
    // The result holds because extractFloat strips the last ODTStyle.UNITS characters, here the
    // two letters of in.
    assertEquals(0.5F, CSS.extractFloat("0.5in"), 0F);
  }

  @Test
  public void onlyTheDocumentsOwnFontsFolderIsCleared() throws Exception
  {
    File out = folder.newFolder();
    // Unless the folder is shared, the name before the last extension is kept, so the own folder
    // is a_b.odt.fonts.
    CSS css = new CSS(new File(out, "a_b.odt.css"));
    File own = new File(out, "a_b.odt.fonts/old.ttf");
    File shared = new File(out, "fonts/old.ttf");
    own.getParentFile().mkdirs();
    shared.getParentFile().mkdirs();
    assertTrue(own.createNewFile() && shared.createNewFile());
    assertEquals(own.getParentFile(), css.getFontsFolder());
    CSS.setFontFolderShared(true);
    assertEquals(shared.getParentFile(), css.getFontsFolder());
    // With the folder shared, clearing returns at once and the shared file survives. The option
    // goes back to false before the own folder is cleared.
    css.clearFontsFolder();
    CSS.setFontFolderShared(false);
    assertTrue(shared.exists());
    css.clearFontsFolder();
    assertFalse(own.exists());
  }

  @Test(expected = ZipException.class)
  public void aFileThatIsNotAPackageIsRejected() throws Exception
  {
    // An empty file is no zip archive, so the package constructor fails with ZipException.
    new ODTPackage(folder.newFile("plain.odt"));
  }

  /**
   * A text style with the given text properties, in the test document.
   */
  private static ODTStyle style(String name, String properties) throws Exception
  {
    return new ODTStyle(node("<style:style style:name=\"" + name + "\" style:family=\"text\">"
      + "<style:text-properties " + properties + "/></style:style>"), odt, false);
  }

  private static Node node(String xml) throws Exception
  {
    // Each call writes to a fresh temporary file, so snippets never overwrite one another.
    File file = folder.newFile();
    Files.write(file.toPath(), xml.getBytes("UTF-8"));
    return new XMLTree(file).getRoot();
  }

  /**
   * The rules that the stylesheet holds, without its opening comment.
   */
  private static String rules(CSS css) throws Exception
  {
    // An empty set leaves the opening comment on a line of its own, and no font faces were added,
    // so after the first newline only the rules remain.
    css.writeFile(new TreeSet<String>());
    String written = new String(Files.readAllBytes(css.file.toPath()), "UTF-8");
    return written.substring(written.indexOf('\n') + 1);
  }
}
