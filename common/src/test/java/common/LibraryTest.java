/*
 * Checks the shared library classes through their public calls. Text written with XMLWriter is
 * read back with XMLTree, with escaping preserved, and XHTMLWriter output is compared with the
 * exact bytes expected. A malformed file must raise XMLException naming the file and the line.
 * FileUtilities copying and retyping and Information.ItemList insertion and removal are checked
 * last.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Node;

import common.HTML.XHTMLWriter;
import common.XML.XMLException;
import common.XML.XMLTree;
import common.XML.XMLWriter;
import shared.FileUtilities;
import shared.Information;

/**
 * The library classes that other code calls.
 */
public class LibraryTest
{
  /**
   * JUnit gives each test a new temporary folder and deletes it afterwards.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void writtenXMLAndXHTMLReadBack() throws Exception
  {
    File xml = folder.newFile("a.xml");
    XMLWriter writer = new XMLWriter(xml);
    writer.openTag("entry");
    writer.attribute("size", "3");
    writer.closeTag();
    // Ampersand, quotes, angle brackets, an accented letter and a surrogate pair must all come
    // back unchanged, which tests escaping on write and decoding on read together.
    writer.textElement("name", "Tom & \"Jerry\" <é> \uD83D\uDE00");
    writer.endTag("entry");
    writer.close();
    Node root = new XMLTree(xml).getRoot();
    assertEquals("entry", new XMLTree(xml.toURI().toURL(), false).getRoot().getNodeName());
    assertEquals(Integer.valueOf(3), XMLTree.attributeInteger(root, "size"));
    // The attribute is absent, so the default 7 is returned.
    assertEquals(Integer.valueOf(7), XMLTree.attributeInteger(root, "missing", 7));
    assertEquals("Tom & \"Jerry\" <é> \uD83D\uDE00", XMLTree.getTextOfNamedNode(root.getChildNodes(),
      "name"));
    File html = folder.newFile("a.html");
    XHTMLWriter xhtml = new XHTMLWriter(html);
    xhtml.setTitle("T");
    xhtml.writeElement("p", "a < b \uD83D\uDE00", "c");
    xhtml.close();
    String written = new String(Files.readAllBytes(html.toPath()), "UTF-8");
    // The emoji U+1F600 is written as the decimal reference &#128512;, the less-than sign as &lt;,
    // and the third argument becomes the class attribute.
    assertTrue(written, written.contains("<head><title>T</title>")
      && written.endsWith("</head>\n<p class=\"c\">a &lt; b &#128512;</p>\n</html>\n"));
  }

  @Test
  public void malformedXMLIsReportedWithItsPlace() throws Exception
  {
    File xml = folder.newFile("bad.xml");
    Files.write(xml.toPath(), "<a>\n<b></a>".getBytes("UTF-8"));
    try
    {
      new XMLTree(xml);
      fail();
    }
    catch (XMLException x)
    {
      assertTrue(x.getMessage(), x.getMessage().startsWith(xml.getPath() + " contains unacceptable XML")
        && x.getMessage().contains(" of line 2"));
    }
  }

  @Test
  public void filesAreCopiedIntoNewFoldersAndRetyped() throws Exception
  {
    File source = folder.newFile("a.b.txt");
    Files.write(source.toPath(), "text".getBytes("UTF-8"));
    File copy = new File(folder.getRoot(), "x/y/c.txt");
    FileUtilities.copyFile(source, copy);
    assertEquals("text", new String(Files.readAllBytes(copy.toPath()), "UTF-8"));
    // Only the last extension is replaced: a.b.txt becomes a.b.ebc, in the same folder.
    assertEquals(new File(folder.getRoot(), "a.b.ebc"), FileUtilities.forceToType(source, "ebc"));
    assertEquals("a.b.zip", FileUtilities.copyFile(source, copy.getParent(), "zip").getName());
    Information.ItemList list = new Information.ItemList("Items");
    list.addItem("one");
    // Inserting at index 0 puts two in front of one, so removing index 0 returns two and leaves
    // one item.
    list.addItem(0, "two");
    assertEquals("two", list.removeItem(0));
    assertEquals(1, list.getListSize());
  }
}
