/*
 * Builds an OpenDocument text package as a zip archive by writing fixed XML strings and a
 * generated PNG as entries, in a fixed order beginning with the mimetype entry. The public write
 * uses the built-in body, while writeText keeps the built-in automatic styles and replaces only
 * what sits inside office:text. The two private helpers do the work: the private write assembles
 * every entry and entry stores one byte array. The page width passed in replaces the single 21cm
 * value in the styles part, so each call can give a different page layout.
 */
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Builds a small .odt package from XML: outline-numbered headings, a numbered list, a table with a
 * spanned cell, a footnote, an endnote, an annotation, a tab, a picture in a frame, a page break
 * before a heading and a cross reference into the part that it starts.
 */
class TestDocument
{
  /**
   * Namespace declarations added to the root element of META, STYLES and CONTENT, so every prefix
   * those strings use resolves; an element with a new prefix needs its declaration added here.
   */
  private static final String NS = "xmlns:office=\"urn:oasis:names:tc:opendocument:xmlns:office:1.0\""
    + " xmlns:style=\"urn:oasis:names:tc:opendocument:xmlns:style:1.0\""
    + " xmlns:text=\"urn:oasis:names:tc:opendocument:xmlns:text:1.0\""
    + " xmlns:table=\"urn:oasis:names:tc:opendocument:xmlns:table:1.0\""
    + " xmlns:draw=\"urn:oasis:names:tc:opendocument:xmlns:drawing:1.0\""
    + " xmlns:fo=\"urn:oasis:names:tc:opendocument:xmlns:xsl-fo-compatible:1.0\""
    + " xmlns:xlink=\"http://www.w3.org/1999/xlink\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
    + " xmlns:meta=\"urn:oasis:names:tc:opendocument:xmlns:meta:1.0\""
    + " xmlns:svg=\"urn:oasis:names:tc:opendocument:xmlns:svg-compatible:1.0\"";

  /**
   * The picture path listed here must equal both the entry name used in write and the xlink:href
   * in CONTENT, or the picture no longer matches across the package.
   */
  private static final String MANIFEST = "<manifest:manifest"
    + " xmlns:manifest=\"urn:oasis:names:tc:opendocument:xmlns:manifest:1.0\">"
    + "<manifest:file-entry manifest:full-path=\"/\""
    + " manifest:media-type=\"application/vnd.oasis.opendocument.text\"/>"
    + "<manifest:file-entry manifest:full-path=\"content.xml\" manifest:media-type=\"text/xml\"/>"
    + "<manifest:file-entry manifest:full-path=\"Pictures/red.png\" manifest:media-type=\"image/png\"/>"
    + "</manifest:manifest>";

  /**
   * Fixed metadata whose statistics give one table and one image, the same counts as the single
   * table and single picture in CONTENT.
   */
  private static final String META = "<office:document-meta " + NS + "><office:meta>"
    + "<meta:generator>TestSuite/1</meta:generator><dc:title>Sample</dc:title>"
    + "<dc:creator>Ann Author</dc:creator><dc:date>2026-12-01T10:20:30</dc:date>"
    + "<meta:creation-date>2026-11-30T09:00:00</meta:creation-date>"
    + "<meta:document-statistic meta:word-count=\"42\" meta:table-count=\"1\" meta:image-count=\"1\"/>"
    + "</office:meta></office:document-meta>";

  /**
   * Holds the only 21cm in the package styles, in fo:page-width, and write replaces every
   * occurrence of that text, so adding another 21cm here would change with the page width too.
   * Outline level 1 numbers with digits and a trailing dot, while level 2 uses capital letters and
   * shows two levels.
   */
  private static final String STYLES = "<office:document-styles " + NS + ">"
    + "<office:font-face-decls><style:font-face style:name=\"DejaVu Sans\""
    + " svg:font-family=\"'DejaVu Sans'\" style:font-family-generic=\"swiss\"/></office:font-face-decls>"
    + "<office:styles>"
    + "<style:default-style style:family=\"paragraph\"><style:text-properties fo:font-size=\"12pt\"/>"
    + "</style:default-style>"
    + "<style:style style:name=\"Standard\" style:family=\"paragraph\"><style:text-properties"
    + " style:font-name=\"DejaVu Sans\" fo:font-size=\"10pt\"/></style:style>"
    + "<style:style style:name=\"Heading_20_1\" style:family=\"paragraph\" style:parent-style-name="
    + "\"Standard\"><style:text-properties fo:font-size=\"18pt\" fo:font-weight=\"bold\"/></style:style>"
    + "<style:style style:name=\"Heading_20_2\" style:family=\"paragraph\" style:parent-style-name="
    + "\"Standard\"><style:text-properties fo:font-size=\"150%\"/></style:style>"
    + "<text:outline-style style:name=\"Outline\">"
    + "<text:outline-level-style text:level=\"1\" style:num-format=\"1\" style:num-suffix=\".\"/>"
    + "<text:outline-level-style text:level=\"2\" style:num-format=\"A\" text:display-levels=\"2\"/>"
    + "</text:outline-style></office:styles>"
    + "<office:automatic-styles><style:page-layout style:name=\"pm1\"><style:page-layout-properties"
    + " fo:page-width=\"21cm\" fo:margin-left=\"2cm\" fo:margin-right=\"2cm\"/></style:page-layout>"
    + "</office:automatic-styles><office:master-styles><style:master-page style:name=\"Standard\""
    + " style:page-layout-name=\"pm1\"/></office:master-styles></office:document-styles>";

  /**
   * P1 inherits Heading_20_1 and adds a page break before, so the Second part heading starts a new
   * page. The bookmark-ref in the first paragraph points at the bookmark named target, which
   * starts inside the level 2 heading after that break. The table cell spans two columns and is
   * followed by a covered cell, so the row still holds two cells.
   */
  private static final String CONTENT = "<office:document-content " + NS + ">"
    + "<office:automatic-styles>"
    + "<style:style style:name=\"P1\" style:family=\"paragraph\" style:parent-style-name=\"Heading_20_1\">"
    + "<style:paragraph-properties fo:break-before=\"page\"/></style:style>"
    + "<style:style style:name=\"T1\" style:family=\"text\"><style:text-properties fo:color=\"#c00000\""
    + " style:text-underline-style=\"solid\" style:text-position=\"super 58%\"/></style:style>"
    + "<style:style style:name=\"Tab1\" style:family=\"table\"><style:table-properties"
    + " style:width=\"12cm\"/></style:style>"
    + "<style:style style:name=\"Tab1.A1\" style:family=\"table-cell\"><style:table-cell-properties"
    + " fo:border=\"0.5pt solid #000000\"/></style:style>"
    + "<style:style style:name=\"fr1\" style:family=\"graphic\"/>"
    + "<text:list-style style:name=\"L1\"><text:list-level-style-number text:level=\"1\""
    + " style:num-format=\"i\"/><text:list-level-style-bullet text:level=\"2\"/></text:list-style>"
    + "</office:automatic-styles><office:body><office:text>"
    + "<text:h text:style-name=\"Heading_20_1\" text:outline-level=\"1\">Introduction</text:h>"
    + "<text:p text:style-name=\"Standard\">See <text:bookmark-ref text:ref-name=\"target\">Target"
    + "</text:bookmark-ref> and<text:tab/>tab <text:span text:style-name=\"T1\">red</text:span>"
    + "<text:note text:note-class=\"footnote\"><text:note-citation>1</text:note-citation>"
    + "<text:note-body><text:p text:style-name=\"Standard\">Foot.</text:p></text:note-body></text:note>"
    + "<text:note text:note-class=\"endnote\"><text:note-citation>i</text:note-citation>"
    + "<text:note-body><text:p text:style-name=\"Standard\">End.</text:p></text:note-body></text:note>"
    + "<office:annotation><dc:creator>Ann Author</dc:creator><dc:date>2026-01-01</dc:date>"
    + "<text:p>Remark</text:p></office:annotation></text:p>"
    + "<text:list xml:id=\"list1\" text:style-name=\"L1\"><text:list-item>"
    + "<text:p text:style-name=\"Standard\">One</text:p></text:list-item></text:list>"
    + "<table:table table:name=\"Tab1\" table:style-name=\"Tab1\"><table:table-row>"
    + "<table:table-cell table:style-name=\"Tab1.A1\" table:number-columns-spanned=\"2\">"
    + "<text:p text:style-name=\"Standard\">Wide</text:p></table:table-cell><table:covered-table-cell/>"
    + "</table:table-row></table:table>"
    + "<text:p text:style-name=\"Standard\"><draw:frame draw:style-name=\"fr1\" text:anchor-type="
    + "\"paragraph\" svg:width=\"4cm\"><draw:image xlink:href=\"Pictures/red.png\"/></draw:frame>"
    + "Red square</text:p>"
    + "<text:h text:style-name=\"P1\" text:outline-level=\"1\">Second part</text:h>"
    + "<text:h text:style-name=\"Heading_20_2\" text:outline-level=\"2\">"
    + "<text:bookmark-start text:name=\"target\"/>Target</text:h>"
    + "</office:text></office:body></office:document-content>";

  /**
   * Writes the document, with the given page width, into the folder.
   */
  static File write(File folder, String name, String pageWidth) throws IOException
  {
    // Uses the full built-in body; writeText supplies a different one.
    return write(folder, name, pageWidth, CONTENT);
  }

  private static File write(File folder, String name, String pageWidth, String content)
    throws IOException
  {
    File odt = new File(folder, name);
    ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(odt));
    // The mimetype entry comes before every other entry, where OpenDocument readers look for it.
    entry(zip, "mimetype", "application/vnd.oasis.opendocument.text".getBytes("UTF-8"));
    entry(zip, "META-INF/manifest.xml", MANIFEST.getBytes("UTF-8"));
    entry(zip, "meta.xml", META.getBytes("UTF-8"));
    // For example, a pageWidth of 10cm gives fo:page-width="10cm", while the 2cm margins stay as
    // they are.
    entry(zip, "styles.xml", STYLES.replace("21cm", pageWidth).getBytes("UTF-8"));
    entry(zip, "content.xml", content.getBytes("UTF-8"));
    // The new image starts all black; only the top left pixel of the 8 by 6 picture is set to red.
    BufferedImage image = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
    image.setRGB(0, 0, Color.RED.getRGB());
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    // Encodes the PNG into memory so its bytes can be stored as a zip entry like the XML parts.
    ImageIO.write(image, "png", png);
    entry(zip, "Pictures/red.png", png.toByteArray());
    // Closing writes the zip directory at the end of the file; without it the package cannot be
    // read.
    zip.close();
    return odt;
  }

  /**
   * Writes the document, 21cm wide, with other office:text content in place of its own.
   */
  static File writeText(File folder, String name, String text) throws IOException
  {
    // 13 is the length of <office:text>, so the prefix ends just after that opening tag and keeps
    // the automatic styles P1, T1, Tab1 and L1 available to the supplied text, which must be
    // well-formed office:text content.
    return write(folder, name, "21cm", CONTENT.substring(0, CONTENT.indexOf("<office:text>") + 13)
      + text + "</office:text></office:body></office:document-content>");
  }

  /**
   * Each call opens, fills and closes one entry, so the next putNextEntry starts a new one; the
   * name is the path inside the archive.
   */
  private static void entry(ZipOutputStream zip, String name, byte data[]) throws IOException
  {
    zip.putNextEntry(new ZipEntry(name));
    zip.write(data);
    zip.closeEntry();
  }
}
