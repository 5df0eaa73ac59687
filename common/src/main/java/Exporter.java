import common.HTML.XHTMLWriter;
import common.XML.XMLException;
import common.XML.XMLTree;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.w3c.dom.Node;

/**
 * Converts an open document text file (ODT) to an HTML file.
 */
class Exporter
{
  // Constants

  private static final int     MAX_TITLE_TEXT             = 40;
  private static final String  SIMPLE_TEXT_ELEMENTS[]     = new String[]
  { "a", "h", "p", "span" };
  private static final String  HTML_TYPE                  = ".html";
  private static final String  FRAGMENT                   = "#";
  private static final String  BOOKMARK                   = "x";
  private static final String  FOOTNOTE                   = "footnote";
  private static final String  ENDNOTE                    = "endnote";
  protected static final char  NBSP                       = 0xA0;

  /**
   * Titling specifications, chosen in setHead by their start part.
   */
  private static ArrayList<TitleSpecification> titling    = 
                                                new ArrayList<TitleSpecification>();

  // Number Formatting
  private static final String  ALPHABET                   = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
  /**
   * These options are static, so every Exporter shares them and they persist between exports. Each
   * setter reports the new value to the user.
   */
  private static final String  DEFAULT_TAB_REPLACEMENT    = " ";
  private static String        tabReplacement             = null;
  private static boolean       noMargins                  = true;
  private static boolean       notesInSuperscript         = true;
  private static boolean       notesInBrackets            = false;
  private static boolean       includeAnnotations         = false;
  private static boolean       splitOnPageBreakBefore     = false;
  private static ArrayList<ODTStyle> splitOnTheseStyles   = new ArrayList<ODTStyle>();

  // Fields

  ODTPackage                   odt;
  TreeMap<String, List>        lists                      = new TreeMap<String, List>();
  // All the HTML files written, main and secondary.
  private TreeSet<String>      htmlFiles                  = new TreeSet<String>();
  private ArrayList<Annotation> annotations               = new ArrayList<Annotation>();
  private ArrayList<Note>      footnotes                  = new ArrayList<Note>();
  private ArrayList<Note>      endnotes                   = new ArrayList<Note>();
  /**
   * True until a non-space character is written to the current part. A split is only made when
   * this is false.
   */
  private boolean              bodyEmpty                  = true;
  private Note                 exportingNote              = null;
  /**
   * Heading counts indexed by outline level, 1 to 10 as in ODF.
   */
  int                          hCount[]                   = new int[11];

  // Initialized at export time

  private XHTMLWriter          html                       = null;
  private String               stylesheetName             = null;
  private String               defaultTitle               = null;
  protected File               folder;
  int                          partNumber                 = 0;
  private CSS                  css                        = null;
  private String               pageLayout                 = null;

  // May be open at split time
  boolean                      paragraphOpen              = false;
  /**
   * Tag name and class of the paragraph element currently open, kept so it can be closed and
   * reopened around a frame.
   */
  String                       paragraph[]                = new String[2];

  // Methods

  Exporter(ODTPackage odt)
  {
    this.odt = odt;
  }

  /**
   * Decides whether the output needs to be split before a paragraph.
   * 
   * @param outlineLevel the outline level of the paragraph.
   * @param style the paragraph style.
   * @return true if the file needs to be split, false otherwise.
   */
  private boolean isSplitRequired(int outlineLevel, ODTStyle style)
  {
    // Paragraphs directly in office:text, or in sections within it, arrive at level 1. Paragraphs
    // in lists and table cells arrive deeper and never split.
    if (outlineLevel != 1)
      return false;
    if (splitOnPageBreakBefore)
      if (style.hasPageBreakBefore())
        return true;
    // See if this style is or inherits from one of the split styles specified
    for (ODTStyle parent : splitOnTheseStyles)
    {
      if (style.hasAncestor(parent))
        return true;
    }
    return false;
  }

  /**
   * Checks whether it has been determined that the output will have to be split
   * into more than one output file.
   * 
   * @return true if split and false otherwise.
   */
  protected static boolean isSplitRequested()
  {
    // Any split option numbers every part file, even when only one part results.
    return !splitOnTheseStyles.isEmpty() || splitOnPageBreakBefore;
  }

  protected static boolean getNoMargins()
  {
    return noMargins;
  }

  protected static void setNoMargins(boolean newWidth)
  {
    noMargins = newWidth;
    ODTConverter.notifyUser(true, (noMargins ? "" : "do not ") + "use full page width");
  }

  protected static boolean getNotesInSuperscript()
  {
    return notesInSuperscript;
  }

  protected static void setNotesInSuperscript(boolean notesInSuperscript)
  {
    Exporter.notesInSuperscript = notesInSuperscript;
    ODTConverter.notifyUser(true, (Exporter.notesInSuperscript ? "" : "do not ")
      + "put note references in superscript");
  }

  protected static boolean getNotesInBrackets()
  {
    return notesInBrackets;
  }

  protected static void setNotesInBrackets(boolean notesInBrackets)
  {
    Exporter.notesInBrackets = notesInBrackets;
    ODTConverter.notifyUser(true, (Exporter.notesInBrackets ? "" : "do not ")
      + "put note references in brackets");
  }

  protected static boolean getIncludeAnnotations()
  {
    return includeAnnotations;
  }

  protected static void setIncludeAnnotations(boolean includeAnnotations)
  {
    Exporter.includeAnnotations = includeAnnotations;
    ODTConverter.notifyUser(true, (Exporter.includeAnnotations ? "" : "do not ")
      + "include annotations");
  }

  /**
   * @return the splitOnPageBreakBefore
   */
  protected static boolean getSplitOnPageBreakBefore()
  {
    return splitOnPageBreakBefore;
  }

  /**
   * @param splitOnPageBreakBefore the splitOnPageBreakBefore to set
   */
  protected static void setSplitOnPageBreakBefore(boolean splitOnPageBreakBefore)
  {
    Exporter.splitOnPageBreakBefore = splitOnPageBreakBefore;
    ODTConverter.notifyUser(true, (Exporter.splitOnPageBreakBefore ? "" : "do not ")
      + "split on page breaks");
  }

  /**
   * Adds a style on which the output is split.
   * 
   * @param style the style to split on.
   */
  protected static void addSplitOnStyle(ODTStyle style)
  {
    splitOnTheseStyles.add(style);
    ODTConverter.notifyUser(true, "split on style: " + style.getName());
  }

  protected static void clearSplitOnTheseStyles()
  {
    splitOnTheseStyles.clear();
  }

  /**
   * @return the splitOnTheseStyles
   */
  static ArrayList<ODTStyle> getSplitOnTheseStyles()
  {
    return splitOnTheseStyles;
  }

  /**
   * Specifies a titling scheme.
   * 
   * @param titling the titling specification to add.
   */
  protected static void addTitling(TitleSpecification titling)
  {
    Exporter.titling.add(titling);
    ODTConverter.notifyUser(true, "added titling specification " 
      + titling.toString());
  }

  protected static void clearTitling()
  {
    titling.clear();
  }

  protected static ArrayList<TitleSpecification> getTitling()
  {
    return Exporter.titling;
  }

  private void split(Node nodeWithTitle) throws IOException
  {
    // Close the current exporting file.
    exportNotes();
    html.writeCloseTag("body");
    html.close();
    // Start a new file
    partNumber++;
    html = new XHTMLWriter(partFile(partNumber));
    // Set head values
    setHead(defaultTitle, makeTitle(nodeWithTitle));
    html.writeOpenTag("body", pageLayout);
    // The new part counts as empty until visible text is written. Consecutive split points with no
    // text between them therefore produce a single part.
    setBodyEmpty(true);
    // The new file starts with no paragraph element open.
    paragraphOpen = false;
  }

  /**
   * Returns a sensible title for the node. Starting at the node and moving on
   * through its following siblings, the text of the first simple text node
   * that yields any text is returned, up to MAX_TITLE_TEXT characters.
   * 
   * @param node the node whose title we should find.
   * @return the simple text.
   */
  private String makeTitle(Node node)
  {
    StringBuffer returnValue = new StringBuffer();

    // Siblings are tried in turn until one yields text. Elements that are not simple text
    // contribute nothing.
    while (node != null && returnValue.length() == 0)
    {
      if (isSimpleTextNode(node))
        extractText(returnValue, node);
      node = node.getNextSibling();
    }
    return returnValue.toString();
  }

  /**
   * Builds a returnValue out of the string contained within simple text
   * elements.
   * 
   * @param returnValue the StringBuffer to add the text to.
   * @param node the node from which to extract text.
   */
  private void extractText(StringBuffer returnValue, Node node)
  {
    for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
    {
      String childName = child.getNodeName();
      if (childName.equals("#text"))
        returnValue.append(child.getNodeValue());
      else
        if (isSimpleTextNode(child))
          extractText(returnValue, child);
      // Length is checked after each child, so the result is at most 40 characters plus "...". A
      // 50-character heading is cut at 40.
      if (returnValue.length() > MAX_TITLE_TEXT)
      {
        returnValue.setLength(MAX_TITLE_TEXT);
        returnValue.append("...");
        return;
      }
    }
  }

  private boolean isSimpleTextNode(Node node)
  {
    if (node == null)
      return false;
    String nodeName = node.getNodeName();
    // Only elements with the "text" prefix and a local name of a, h, p or span count. "#text"
    // nodes fail the prefix test.
    String nameParts[] = nodeName.split(":");
    if (!nameParts[0].equals("text"))
      return false;
    for (int i = 0; i < SIMPLE_TEXT_ELEMENTS.length; i++)
    {
      if (nameParts[1].equals(SIMPLE_TEXT_ELEMENTS[i]))
        return true;
    }
    return false;
  }

  /**
   * Writes a string with HTML escapes. Sets bodyEmpty false if any character
   * other than a space character is written.
   * 
   * @param xhtml the HTML stream.
   * @param string the string to write.
   * @throws IOException if some IO failure occurs.
   */
  private void writeString(XHTMLWriter xhtml, String string) throws IOException
  {
    if (string == null)
      return;
    if (isBodyEmpty())
    {
      // The text is only scanned while the body is still empty. U+00A0 counts as a space
      // character, so tab replacements alone leave the body empty. Output written through
      // html.write directly, such as frames and heading numbers, never clears the flag.
      for (int i = 0; i < string.length(); i++)
      {
        if (!Character.isSpaceChar(string.charAt(i)))
          setBodyEmpty(false);
      }
    }
    xhtml.write(string, true);
  }

  private void setBodyEmpty(boolean isBodyEmpty)
  {
    bodyEmpty = isBodyEmpty;
  }

  private boolean isBodyEmpty()
  {
    return bodyEmpty;
  }

  /**
   * Returns the output file for a part and records its name. The name is the
   * input file name with spaces replaced by underscores, followed by '.html';
   * when the output is split, or for parts other than 0, a three-digit part
   * number is inserted before the '.html' extension.
   * 
   * @param part the part number.
   * @return the part file, or null if the part number is negative.
   */
  private File partFile(int part)
  {
    // A negative part marks a bookmark not yet placed. The caller then links within the current
    // file.
    if (part < 0)
      return null;
    String name = replaceSpaces(odt.file.getName());
    if (part == 0 && !isSplitRequested())
    {
      name = name + HTML_TYPE;
    }
    else
    {
      // With splitting configured, every part is numbered, including part 0. An input named "a
      // b.odt" gives "a_b.odt.000.html", then "a_b.odt.001.html".
      name = name + "." + pad(part) + HTML_TYPE;
    }
    // Every name handed out is recorded, including names computed for cross-part links. The set
    // ignores repeats and is later passed to the stylesheet writer.
    htmlFiles.add(name);
    return new File(folder, name);
  }

  /**
   * Replaces spaces in a string with underscores.
   * 
   * @param string the string to modify.
   * @return the modified string.
   */
  private String replaceSpaces(String string)
  {
    return string.replace(' ', '_');
  }

  private void setHead(String title, String nodeTitle)
  {
    html.setStylesheet(stylesheetName);
    html.setGenerator(ODTConverter.SOFTWARE);
    // Choose the right title specification.
    TitleSpecification choice = null;
    for (TitleSpecification titling : titling)
    {
      // The specification with the largest start not beyond the current part wins. With starts 0
      // and 3, parts 0 to 2 use the first and parts from 3 on use the second.
      if (titling.start <= partNumber && 
          (choice == null || titling.start > choice.start))
        choice = titling;
    }
    // Number the title with the chosen specification, if any.
    if (choice != null)
    {
      boolean appendText = choice.isTextAppended();
      title = (choice != null)
        ? choice.getHeadingNumber(partNumber)
        : title + (isSplitRequested() ? " (Part " + partNumber + ")" : "");
      // With appendText set, the title becomes, for example, "Part II : Introduction", using the
      // first text found from the split point on.
      if (appendText && nodeTitle != null)
        title += " : " + nodeTitle;
    }
    // Without an applicable specification, this is the document title, or "Untitled".
    html.setTitle(title);
    ODTConverter.notifyUser(true, html.getFile().getName() + " - " + title);
  }

  /**
   * Exports the project to the specified destination.
   * 
   * @param destination the location of the HTML to write.
   * @param fontList the font repository.
   * @throws IOException in the event of an IO failure of some kind.
   * @throws XMLException if the XML is malformed in a relevant way.
   */
  void export(File destination, FontList fontList) 
    throws IOException, XMLException
  {
    ODTConverter.notifyUser("Exporting conversion to: " + destination.getPath());
    folder = destination;
    // Heading counters restart for each export.
    for (int i = 0; i < hCount.length; i++)
      hCount[i] = 0;
    // Part 0 is opened before any content is read. Later parts are opened by split.
    html = new XHTMLWriter(partFile(partNumber));
    // The stylesheet shares the input's name: "a b.odt" gives "a_b.odt.css".
    stylesheetName = replaceSpaces(odt.file.getName()) + ".css";
    css = new CSS(new File(destination, stylesheetName));
    defaultTitle = odt.getTitle();
    if (defaultTitle == null)
      defaultTitle = "Untitled";
    // The part being written is closed even when the export fails.
    try
    {
      export(odt.getXML("content.xml"));
    }
    finally
    {
      html.close();
    }
    ODTConverter.notifyUser("Exported conversion "
        + (isSplitRequested()
          ? "in " + (partNumber + 1) + " parts to " +  destination.getPath()
          : "to " + html.getFile().getPath()));
    TreeSet<String> fontNames = odt.getUsedFontFaceNames();
    if (fontList != null)
    {
      for (Map.Entry<String, FontList.FontFile> entry : fontList.getFonts().entrySet())
      {
        for (String oneFontName : fontNames)
        {
          // Each used font face that matches a font file's family adds a FontFace to the
          // stylesheet.
          if (stripQuotes(oneFontName).equals(entry.getValue().getFontFamily()))
            css.add(new CSS.FontFace(entry.getValue()));
        }
      }
    }
    // The stylesheet is written after every part, so it receives the full set of HTML file names.
    css.writeFile(htmlFiles);
    ODTConverter.notifyUser(css.file.getPath() + " created");
    css.clearFontsFolder();
    if (ODTConverter.fontList != null)
    {
      ODTConverter.notifyUser("Copying font files to " 
        + css.getFontsFolder().getPath() + " ...");
      css.copyFontFiles();
      ODTConverter.notifyUser(true, "done");
    }
  }

  private static String stripQuotes(String family)
  {
    // Only a leading single quote triggers stripping, and then a trailing one is dropped too: "'My
    // Font'" gives "My Font".
    if (family.startsWith("'"))
    {
      family = family.substring(1);
      if (family.endsWith("'"))
        family = family.substring(0, family.length() - 1);
    }
    return family;
  }

  private void export(XMLTree xml) throws IOException
  {
    Node root = xml.getRoot();
    // A root other than office:document-content produces no body.
    if (!root.getNodeName().equals("office:document-content"))
      return;
    Node level1 = root.getFirstChild();
    Node body;
    while (level1 != null)
    {
      if (level1.getNodeName().equals("office:body"))
      {
        body = level1.getFirstChild();
        while (body != null)
        {
          if (body.getNodeName().equals("office:text"))
          {
            // The body layout is computed once and reused for every part's body.
            pageLayout = css.addPageLayoutBlock(odt.getDefaultStyle("paragraph"),
              "body", noMargins);
            // The first part's title comes from the first text found in office:text.
            setHead(defaultTitle, makeTitle(body.getFirstChild()));
            html.writeOpenTag("body", pageLayout);
            exportText(0, body, 1, null);
            exportNotes();
            html.writeCloseTag("body");
          }
          body = body.getNextSibling();
        }
      }
      level1 = level1.getNextSibling();
    }
  }

  private void exportNotes() throws IOException
  {
    // Footnotes come first, then endnotes, then annotations, each after a horizontal rule. All
    // three lists are emptied even when annotations are excluded, so nothing carries into the next
    // part.
    if (!footnotes.isEmpty() || !endnotes.isEmpty())
      css.addAnchorBlocks();
    if (!footnotes.isEmpty())
    {
      html.writeEmpty("hr");
      for (Note footnote : footnotes)
        footnote.export();
    }
    footnotes.clear();
    if (!endnotes.isEmpty())
    {
      html.writeEmpty("hr");
      for (Note endnote : endnotes)
        endnote.export();
    }
    endnotes.clear();
    if (!annotations.isEmpty() && getIncludeAnnotations())
    {
      html.writeEmpty("hr");
      for (Annotation annotation : annotations)
        annotation.export();
    }
    annotations.clear();
  }

  /**
   * Exports the children of a node, dispatching on the element type.
   * 
   * @param outlineLevel the current outline level.
   * @param node the node whose contents are to be exported.
   * @param listLevel the current list level.
   * @param currentList the current list style, or null.
   * @throws IOException in the event of an IO problem.
   */

  private void exportText(int outlineLevel, Node node, int listLevel,
                          ODTStyle.List currentList)
    throws IOException
  {
    for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
    {
      if (child.getNodeName().equals("text:section"))
        exportSection(outlineLevel, child, listLevel, currentList);
      else 
        if (child.getNodeName().equals("text:p"))
          exportParagraph(outlineLevel + 1, child, listLevel, currentList, false);
        else 
          if (child.getNodeName().equals("text:h"))
            exportParagraph(outlineLevel + 1, child, listLevel, currentList, true);
          else 
            if (child.getNodeName().equals("text:list"))
              exportList(outlineLevel + 1, child, listLevel, currentList, false);
            else 
              if (child.getNodeName().equals("text:span"))
                exportSpan(outlineLevel, child, listLevel, currentList);
              else 
                if (child.getNodeName().equals("text:a"))
                {
                  html.writeOpenTag("a", "href", XMLTree.attributeValue(child,
                    "xlink:href"));
                  exportText(outlineLevel + 1, child, listLevel, currentList);
                  html.writeCloseTag("a");
                }
                else 
                  if (child.getNodeName().equals("draw:frame"))
                  {
                    // The frame is written between paragraph elements. The open paragraph is
                    // closed first, then reopened afterwards with the tag and class saved in
                    // paragraph[].
                    if (paragraphOpen)
                      html.writeCloseTag(paragraph[0]);
                    ODTFrame frame = new ODTFrame(child, odt, css);
                    frame.export(html, folder);
                    if (paragraphOpen)
                      html.writeOpenTag(paragraph[0], paragraph[1]);
                  }
                  else 
                    if (child.getNodeName().equals("table:table"))
                      exportTable(outlineLevel + 1, child, listLevel, currentList);
                    else 
                      if (child.getNodeType() == Node.TEXT_NODE)
                        writeString(html, child.getNodeValue());
                      else 
                        exportTextElements(child);
    }
  }

  private void exportSection(int outlineLevel, Node node, int listLevel,
                             ODTStyle.List currentList)
    throws IOException
  {
    exportText(outlineLevel, node, listLevel, currentList);
  }

  /**
   * Exports a header or a paragraph.
   * 
   * @param outlineLevel the outline level.
   * @param node the text:p or text:h node.
   * @param listLevel the current list level.
   * @param currentList the current list style, or null.
   * @param header true for a heading, false for a paragraph.
   * @throws IOException
   */

  private void exportParagraph(int outlineLevel, Node node, int listLevel,
                               ODTStyle.List currentList, boolean header)
    throws IOException
  {
    int hLevel = 0;

    if (header)
    {
      // Headings without text:outline-level count as level 1. Plain paragraphs keep hLevel 0.
      hLevel = XMLTree.attributeInteger(node, "text:outline-level", 1);
      // Counters deeper than this heading restart. After 1.1 and 1.2, a new level-1 heading brings
      // the next level-2 heading back to 1. The outline level indexes hCount directly, and hCount
      // has an entry for each ODF outline level.
      for (int i = hLevel + 1; i < hCount.length; i++)
        hCount[i] = 0;
      hCount[hLevel]++;
    }
    String styleName = ODTStyle.XMLattributeValue(node, "text:style-name");
    ODTStyle style = null;
    if (styleName != null)
    {
      style = odt.getStyle(styleName, "paragraph");
      // The split happens before the paragraph's opening tag, so this paragraph starts the new
      // file. A non-empty body is required, so a split style on the first paragraph does not
      // produce an empty part. Only paragraphs with a style name are checked.
      if (isSplitRequired(outlineLevel, style) && !isBodyEmpty())
        split(node);
    }
    // HTML has no heading below h6, so outline levels 7 to 10 are written as h6.
    int tagLevel = Math.min(hLevel, XHTMLWriter.HEADING.length - 1);
    String selectorClass = css.getSelectorClass(style, XHTMLWriter.HEADING[tagLevel]);
    html.writeOpenTag(XHTMLWriter.HEADING[tagLevel], selectorClass);
    paragraphOpen = true;
    paragraph[0] = XHTMLWriter.HEADING[tagLevel];
    paragraph[1] = selectorClass;
    // Export any references.
    if (exportingNote != null)
    {
      // Only the first paragraph of a note body carries the note's anchor and citation.
      insertFragmentID(html, exportingNote.getID());
      exportingNote.exportReference(false);
      exportingNote = null;
    }
    // Export the heading number.
    if (header)
      writeHeadingNumber(hCount, hLevel);
    // And the remaining text.
    exportText(outlineLevel, node, listLevel, currentList);
    html.writeCloseTag(XHTMLWriter.HEADING[tagLevel]);
    paragraphOpen = false;
  }

  private void exportSpan(int outlineLevel, Node node, int listLevel,
                          ODTStyle.List currentList)
    throws IOException
  {
    String styleName = XMLTree.attributeValue(node, "text:style-name");
    ODTStyle style = odt.getStyle(styleName, "text");
    String selectorClass = css.getSelectorClass(style, "span");
    html.writeOpenTag("span", selectorClass);
    exportText(outlineLevel, node, listLevel, currentList);
    html.writeCloseTag("span");
  }

  /**
   * Writes the contents of a simple text element or other inline element.
   * 
   * @param node the node to export.
   */
  private void exportTextElements(Node node) throws IOException
  {
    // Possible recognised non-text elements.
    String nodeName = node.getNodeName();
    if (nodeName.equals("text:line-break"))
      html.writeEmpty("br");
    else 
      if (nodeName.equals("text:soft-page-break"))
      {
        // A soft page break is written as a single space.
        html.write(" ");
      }
      else 
        if (nodeName.equals("text:s"))
        {
          // Written as a non-breaking space.
          html.write("&nbsp;");
        }
        else 
          if (nodeName.equals("text:tab"))
            writeString(html, getTabReplacement().replace(DEFAULT_TAB_REPLACEMENT.charAt(0), NBSP));
          else 
            if (nodeName.equals("text:sequence"))
            {
              // Could be number, could be string.
              writeString(html, XMLTree.getText(node));
            }
            else 
              if (nodeName.equals("text:note"))
              {
                Note note = new Note(node);
                note.exportReference(true);
              }
              else 
                if (nodeName.equals("text:bookmark-start"))
                {
                  String bookmarkName = XMLTree.attributeValue(node, "text:name");
                  ODTPackage.Xref xref = odt.xRef(bookmarkName);
                  if (xref != null)
                  {
                    insertFragmentID(html, BOOKMARK + xref.index);
                    // The first bookmark start seen fixes the part that holds the bookmark.
                    if (xref.part < 0)
                      xref.part = partNumber;
                  }
                }
                else 
                  if (nodeName.equals("text:bookmark-ref"))
                  {
                    String refName = XMLTree.attributeValue(node, "text:ref-name");
                    ODTPackage.Xref xref = odt.xRef(refName);
                    if (xref != null)
                    {
                      File refFile = partFile(xref.part);
                      // The file name is dropped when the target is in this part or not yet
                      // placed, giving "#x" plus the index. Otherwise the link reads, for example,
                      // "a_b.odt.002.html#x7".
                      html.writeElementSingleAttribute("a", "href", 
                          (refFile == null || xref.part == partNumber ? "" 
                            : refFile.getName())
                              + FRAGMENT + BOOKMARK + xref.index, XMLTree.getText(node));
                    }
                  }
                  else 
                    if (nodeName.equals("text:bookmark-end"))
                    {
                    }
                    else 
                      if (nodeName.equals("office:annotation"))
                      {
                        Annotation annotation = new Annotation(
                          node);
                        if (getIncludeAnnotations())
                          annotation.exportReference(true);
                      }
                      else 
                        if (nodeName.startsWith("text:"))
                          writeString(html, XMLTree.getText(node));
                        else 
                          html.write("\n<!-- " + nodeName + " not handled. -->\n");
  }

  private void insertFragmentID(XHTMLWriter html, String id)
    throws IOException
  {
    html.writeEmpty("a", XHTMLWriter.getAttribute("id", id));
  }

  private void writeHeadingNumber(int counters[], int currentLevel)
    throws IOException
  {
    // Nothing is written when the current level has no outline style or its format is '-'.
    ODTStyle.Outline currentOutline = odt.getOutlineStyle(currentLevel);
    if (currentOutline == null)
      return;
    if (currentOutline.getFormat() == '-')
      return;
    int levelsToDisplay = currentOutline == null ? -1 : currentOutline.getDisplayLevels();
    // A negative display count means every level from 1 down to the current one is shown.
    if (levelsToDisplay < 0)
      levelsToDisplay = currentLevel;
    if (currentOutline != null)
      writeString(html, currentOutline.getBefore());
    for (int i = 0; i < levelsToDisplay; i++)
    {
      // Shows the last levelsToDisplay levels, ending at the current one. With currentLevel 3 and
      // 2 levels to display, i = 0 and 1 give levels 2 and 3. With counters 2, 1 and 3 at levels 1
      // to 3 and decimal formats, the text is "1.3".
      int numberToDisplay = currentLevel - (levelsToDisplay - 1) + i;
      // Levels below 1 are skipped when the display count exceeds the current level.
      if (numberToDisplay <= 0)
        continue;
      ODTStyle.Outline thisOutline = odt.getOutlineStyle(numberToDisplay);
      char drawThis = thisOutline == null ? '-'
        : thisOutline.getFormat();
      if (drawThis == '-')
        continue;
      html.write(styledNumber(drawThis, counters[numberToDisplay]));
      // The dot follows each shown position except the last one in the loop. A level skipped for a
      // '-' format writes neither its number nor its dot.
      if (i < levelsToDisplay - 1)
        writeString(html, ".");
    }
    if (currentOutline != null)
      writeString(html, currentOutline.getAfter());
  }

  /**
   * Exports a table with its header rows and rows.
   * 
   * @param node the table:table node.
   * @throws IOException
   */
  private void exportTable(int outlineLevel, Node node, int listLevel,
                           ODTStyle.List currentList)
    throws IOException
  {
    String styleName = ODTStyle.XMLattributeValue(node, "table:style-name");
    ODTStyle style = odt.getStyle(styleName, "table");
    String selectorClass = css.getSelectorClass(style, "table");
    html.writeOpenTag("table", selectorClass);
    Node child = node.getFirstChild();
    while (child != null)
    {
      String nodeName = child.getNodeName();
      // Header rows are written as ordinary rows.
      if (nodeName.equals("table:table-header-rows"))
        exportTableHeader(outlineLevel, child, listLevel, currentList);
      else 
        if (nodeName.equals("table:table-row"))
          exportRow(outlineLevel + 1, child, listLevel, currentList);
      child = child.getNextSibling();
    }
    html.writeCloseTag("table");
  }

  private void exportTableHeader(int outlineLevel, Node node, int listLevel,
                                 ODTStyle.List currentList)
    throws IOException
  {
    Node child = node.getFirstChild();
    while (child != null)
    {
      if (child.getNodeName().equals("table:table-row"))
        exportRow(outlineLevel + 1, child, listLevel, currentList);
      child = child.getNextSibling();
    }

  }

  private void exportRow(int outlineLevel, Node node, int listLevel,
                         ODTStyle.List currentList)
    throws IOException
  {
    html.writeOpenTag("tr");
    Node child = node.getFirstChild();
    while (child != null)
    {
      if (child.getNodeName().equals("table:table-cell"))
      {
        String styleName = ODTStyle.XMLattributeValue(child, "table:style-name");
        ODTStyle style = odt.getStyle(styleName, "table-cell");
        Integer colSpan = XMLTree.attributeInteger(child,
          "table:number-columns-spanned");
        Integer rowSpan = XMLTree.attributeInteger(child,
          "table:number-rows-spanned");
        XHTMLWriter.Attribute clas = null, colspan = null, rowspan = null;
        // Cells without a found style get no class.
        if (style != null)
          clas = XHTMLWriter.getAttribute("class", css.getSelectorClass(style,
            "td"));
        // An absent span or a span of 1 adds no attribute.
        if (colSpan != null && colSpan > 1)
          colspan = XHTMLWriter.getAttribute("colspan", colSpan.toString());
        if (rowSpan != null && rowSpan > 1)
          rowspan = XHTMLWriter.getAttribute("rowspan", rowSpan.toString());
        html.writeOpenTag("td", clas, colspan, rowspan);
        exportText(outlineLevel + 1, child, listLevel, currentList);
        html.writeCloseTag("td");
      }
      child = child.getNextSibling();
    }
    html.writeCloseTag("tr");
  }

  private void exportList(int outlineLevel, Node node, int listLevel,
                          ODTStyle.List currentList, boolean continueNumbering)
    throws IOException
  {
    String listClass, numberedlist, xmlID, continueID, listLabel;
    Node child;
    // Make sure that the list class is correct.
    xmlID = ODTStyle.XMLattributeValue(node, "xml:id");
    continueID = null;
    if (!continueNumbering)
    {
      continueID = ODTStyle.XMLattributeValue(node, "text:continue-numbering");
      if (continueID != null)
        continueNumbering = continueID.equals("true");
    }
    List thisList = null;
    ODTStyle.List newList = currentList;
    List baseList = null;
    if (xmlID != null)
    {
      thisList = new List(node);
      lists.put(xmlID, thisList);
      String listStyleName = ODTStyle.XMLattributeValue(node,
        "text:style-name");
      // Resets the list style item count unless numbering is continued.
      newList = odt.getListStyle(listStyleName);
      // A list that starts afresh resets the count for this level. Continued numbering keeps the
      // running count.
      if (!continueNumbering)
        newList.setItemCount(listLevel, 0);
      newList.getTextStyle(listLevel);
    }
    numberedlist = newList == null 
      ? "ul"
      : (newList.isNumbered(listLevel) ? "ol" : "ul");
    html.writeOpenTag(numberedlist, css.getSelectorClass(newList, listLevel,
      numberedlist));
    child = node.getFirstChild();
    int listItemCount = 0;
    while (child != null)
    {
      if (child.getNodeName().equals("text:list-item"))
      {
        // An item whose only child is another list adds a nesting level without its own li. The
        // inner list is exported one level deeper.
        if (isVoidLevel(child))
        {
          exportList(outlineLevel + 1, child.getFirstChild(),
            listLevel + 1, newList, continueNumbering);
        }
        else 
        {
          listItemCount++;
          // Do the global list count.
          if (thisList != null)
            thisList.incItemCount();
          // Do the newList list count, if there is one.
          listLabel = null;
          if (newList != null)
          {
            newList.incItemCount(listLevel);
            listLabel = newList.getStartValue(listLevel);
          }
          // Manage the start-value attribute of the first item.
          String value = null;
          continueID = ODTStyle.XMLattributeValue(node, "text:continue-list");
          List continuedList = (continueID == null ? null : lists.get(continueID));
          // Only the first item carries a value attribute. Continuing a list whose count is 3
          // gives value="4". The style's start value is used when numbering is not continued, and
          // the style's running count when it is.
          if (listItemCount == 1)
          {
            // First, handle continuation value. This may be
            // overridden by a subsequent start value.
            if (continuedList != null)
              value = Integer.toString(continuedList.getItemCount() + 1);
            if (listLabel != null && !continueNumbering)
            {
              value = listLabel;
              if (thisList != null)
                thisList.setItemCount(Integer.parseInt(listLabel));
              // The start value must be a decimal integer here, or parseInt throws. It also sets
              // both counts, so later items follow on from it.
              newList.setItemCount(listLevel, Integer.parseInt(listLabel));
            }
            if (newList != null && continueNumbering)
              value = Integer.toString(newList.getItemCount(listLevel));
          }
          else 
          {
            // Later items advance the continued list's count, so a third list continuing the same
            // list picks up after them.
            if (continuedList != null)
              continuedList.incItemCount();
          }
          // The item is opened once, with the value that was set last.
          if (value == null)
            html.writeOpenTag("li");
          else
            html.writeOpenTag("li", XHTMLWriter.getAttribute("value", value));
          exportText(outlineLevel + 1, child, listLevel + 1, newList);
          html.writeCloseTag("li");
        }
      }
      child = child.getNextSibling();
    }
    html.writeCloseTag(numberedlist);
  }

  private void exportRef(boolean export, String id, String citation)
    throws IOException
  {
    if (getNotesInBrackets())
      writeString(html, "[");
    if (export)
    {
      XHTMLWriter.Attribute href = XHTMLWriter.getAttribute("href", FRAGMENT + id);
      XHTMLWriter.Attribute noteClass = XHTMLWriter.getAttribute("class", CSS.NOTE_CLASS);
      html.writeOpenTag("a", href, noteClass);
    }
    if (getNotesInSuperscript())
      html.writeElement("sup", citation);
    else
      writeString(html, citation);
    if (getNotesInBrackets())
      writeString(html, "]");
    if (export)
      html.writeCloseTag("a");
    else
      if (!getNotesInSuperscript())
        html.write(" ");
  }

  private static boolean isVoidLevel(Node listitem)
  {
    Node child = listitem.getFirstChild();
    if (child == null)
      return false;
    return listitem.getChildNodes().getLength() == 1
      && child.getNodeName().equals("text:list");
  }

  /**
   * Returns the tab replacement string.
   */
  protected static String getTabReplacement()
  {
    // A null replacement falls back to a single space.
    if (tabReplacement == null)
      return DEFAULT_TAB_REPLACEMENT;
    return tabReplacement;
  }

  /**
   * Sets the tab replacement string.
   */
  protected static void setTabReplacement(String tabReplacement)
  {
    Exporter.tabReplacement = tabReplacement;
    ODTConverter.notifyUser(true, "tab replacement string is '" 
      + getTabReplacement() + "'");
  }

  /**
   * Returns a decimal string from an integer, padded with leading zeros to at
   * least three digits. Negative numbers return ---.
   * 
   * @param toPad the integer to pad.
   * @return the padded string.
   */
  private static String pad(int toPad)
  {
    // Pads to at least three digits: 7 gives "007", while 1234 stays "1234".
    if (toPad < 0)
      return "---";
    String returnStr = Integer.toString(toPad);
    while (returnStr.length() < 3)
    {
      returnStr = "0" + returnStr;
    }
    return returnStr;
  }

  /**
   * Returns a numeral translated as roman, alphabetic, etc.
   * 
   * @param numberType the type of numbering.
   * @param number the number to code.
   * @return the coded number.
   */
  private static String styledNumber(char numberType, int number)
  {
    // Negative numbers give "*", and 0 is shown as 1. 'A' and 'a' give letters, 'I' and 'i' give
    // roman numerals, and any other code gives decimal digits.
    if (number < 0)
      return "*";
    if (number == 0)
      number = 1;
    switch (numberType)
    {
      case 'A' :
        return letter(number);
      case 'I' :
        return roman(number);
      case 'a' :
        return letter(number).toLowerCase();
      case 'i' :
        return roman(number).toLowerCase();
      default :
        return Integer.toString(number);
    }
  }

  /**
   * Converts a number into its roman numeral.
   * 
   * @param toRom the number to convert.
   * @return the converted number.
   */
  private static String roman(int toRom)
  {
    // Only 0 to 899 are converted; other values give "*". For example, 47 gives "XL" + roman(7),
    // which is "XLVII".
    if (toRom < 0 || toRom > 899)
      return "*";
    if (toRom > 499)
      return "D" + roman(toRom - 500);
    if (toRom > 399)
      return "CD" + roman(toRom - 400);
    if (toRom > 299)
      return "CCC" + roman(toRom - 300);
    if (toRom > 199)
      return "CC" + roman(toRom - 200);
    if (toRom > 99)
      return "C" + roman(toRom - 100);
    if (toRom > 89)
      return "XC" + roman(toRom - 90);
    if (toRom > 49)
      return "L" + roman(toRom - 50);
    if (toRom > 39)
      return "XL" + roman(toRom - 40);
    if (toRom > 29)
      return "XXX" + roman(toRom - 30);
    if (toRom > 19)
      return "XX" + roman(toRom - 20);
    if (toRom > 9)
      return "X" + roman(toRom - 10);
    if (toRom == 9)
      return "IX";
    if (toRom > 4)
      return "V" + roman(toRom - 5);
    if (toRom == 4)
      return "IV";
    if (toRom == 3)
      return "III";
    if (toRom == 2)
      return "II";
    if (toRom == 1)
      return "I";
    return "";
  }

  /**
   * Converts a number into an alphabetic string as a list numberer would expect
   * to see it.
   * 
   * @param toAlp the number to convert.
   * @return the converted number.
   */
  private static String letter(int toAlp)
  {
    // Subtract so we can use modulo 26.
    --toAlp;
    // toAlp is now 0-based: 1 gives "A" and 26 gives "Z".
    if (toAlp < ALPHABET.length())
      return ALPHABET.substring(toAlp, toAlp + 1);
    // Both halves are passed back 1-based, so 27 gives "AA" and 52 gives "AZ".
    if (toAlp < 676)
      return letter(toAlp / 26) + letter(toAlp % 26 + 1);
    return "*";
  }

  class List
  {
    // Fields
    private Node node;
    /**
     * Items counted so far, used when a later list continues this one.
     */
    private int  itemCount = 0;

    // Methods

    protected List(Node node)
    {
      this.node = node;
    }

    protected void incItemCount()
    {
      itemCount++;
    }

    protected int getItemCount()
    {
      return itemCount;
    }

    protected void setItemCount(int itemCount)
    {
      this.itemCount = itemCount;
    }

  }

  /*
   * A note describes the note content, not the note reference.
   */
  class Note
  {
    private Node   node;
    private Node   citation = null;
    private Node   body     = null;
    private String type     = null;
    private int    number   = 0;
    // Methods

    protected Note(Node node)
    {
      this.node = node;
      // Each note adds itself to its list on construction. Its number is its 1-based position in
      // that list, so IDs run "f1", "f2" or "e1" within a part. A class other than footnote or
      // endnote leaves the note unlisted, with ID "?".
      String cl = ODTStyle.XMLattributeValue(node, "text:note-class");
      if (cl != null)
      {
        if (cl.equals(FOOTNOTE))
        {
          footnotes.add(this);
          type = FOOTNOTE;
          number = footnotes.size();
        }
        if (cl.equals(ENDNOTE))
        {
          endnotes.add(this);
          type = ENDNOTE;
          number = endnotes.size();
        }
      }
      // Get other node content.
      Node child = node.getFirstChild();
      while (child != null)
      {
        if (child.getNodeName().equals("text:note-citation"))
          citation = child;
        if (child.getNodeName().equals("text:note-body"))
          body = child;
        child = child.getNextSibling();
      }
    }

    /**
     * Returns the citation of this Note.
     * 
     * @return the citation of this note.
     */
    String getCitation()
    {
      if (citation == null)
        return "?";
      return XMLTree.getText(citation);
    }

    String getID()
    {
      if (type == null)
        return "?";
      // The first letter of the type plus the number, for example "f3" or "e1".
      return type.substring(0, 1) + number;
    }

    /**
     * Exports the reference to this note.
     */
    void exportReference(boolean export) throws IOException
    {
      exportRef(export, getID(), getCitation());
    }

    /**
     * Exports the body of this note.
     */
    void export() throws IOException
    {
      if (body == null)
        return;
      // The first paragraph of the note body sees exportingNote, writes the note's anchor and an
      // unlinked citation, then clears it. Later paragraphs therefore do not repeat them.
      exportingNote = this;
      exportText(0, body, 1, null);
    }
  }

  /**
   * Recovers and exports an annotation.
   */
  class Annotation
  {
    Node   node;
    String creator = null,
        date = null;
    ArrayList<Node> paras = new ArrayList<Node>();
    int number;

    Annotation(Node node)
    {
      this.node = node;
      Node child = node.getFirstChild();
      while (child != null)
      {
        if (child.getNodeName().equals("dc:creator"))
          creator = XMLTree.getText(child);
        if (child.getNodeName().equals("dc:date"))
          date = XMLTree.getText(child);
        if (child.getNodeName().equals("text:p"))
          paras.add(child);
        child = child.getNextSibling();
      }
      annotations.add(this);
      // The number is the 1-based position in the current part's list, giving IDs "a1", "a2".
      number = annotations.size();
    }

    /**
     * Returns the initials of the creator of this annotation.
     * 
     * @return the initials of the creator.
     */
    private String getInitials()
    {
      StringBuffer returnVal = new StringBuffer();
      // The initials are the first character of each space-separated word. A creator "ab cd" gives
      // "ac", and the second annotation's reference reads "ac/2". Without a creator there are none.
      String words[] = creator == null ? new String[0] : creator.split(" ");
      for (int i = 0; i < words.length; i++)
        if (words[i].length() > 0)
          returnVal.append(words[i].charAt(0));
      return returnVal.toString();
    }

    private String getID()
    {
      return "a" + number;
    }

    /**
     * Exports the reference to this annotation.
     */
    private void exportReference(boolean export) throws IOException
    {
      exportRef(export, getID(), getInitials() + "/" + number);
    }

    /**
     * Exports the body of this annotation.
     */
    private void export() throws IOException
    {
      // Annotation bodies borrow the "Footnote" paragraph style, or "Endnote" when there is no
      // Footnote style.
      ODTStyle style = odt.getStyle("Footnote", "paragraph");
      if (style == null)
        style = odt.getStyle("Endnote", "paragraph");
      String selectorClass = css.getSelectorClass(style, "p");
      insertFragmentID(html, getID());
      html.writeOpenTag("p", selectorClass);
      exportReference(false);
      writeString(html, (creator == null ? "" : creator + " ") + "(" + date + ")");
      html.writeCloseTag("p");
      for (Node para : paras)
      {
        html.writeOpenTag("p", selectorClass);
        exportText(0, para, 1, null);
        html.writeCloseTag("p");
      }
      html.writeEmpty("hr");
    }
  }
  
  /**
   * A helper class that holds the start value and style of a sequence of
   * titles.
   * 
   */
  protected static class TitleSpecification
  {
    private String before;
    private String after;
    private char model;
    private int start;
    private boolean appendText;
    
    /**
     * Creates a titling specification.
     * 
     * @param before the text placed before the number.
     * @param after the text placed after the number.
     * @param model the numbering format code, or '-' for no number.
     * @param start the part number at which the sequence number is 1.
     * @param appendText <code>true</code> if the text of the first heading after
     * the numbered title will become part of the title, <code>false</code>
     * otherwise.
     */
    protected TitleSpecification(String before, String after, char model, int start, 
                                 boolean appendText)
    {
      this.after = after;
      this.before = before;
      this.model = model;
      this.start = start;
      this.appendText = appendText;
    }
    
    protected boolean isTextAppended()
    {
      return appendText;
    }
    
    protected char getModel()
    {
      return model;
    }
    
    protected int getStart()
    {
      return start;
    }
    
    protected String getBefore()
    {
      return before;
    }
    
    protected String getAfter()
    {
      return after;
    }
    
    protected String getOptions()
    {
      // The format is "model,start,appendText", for example "I,2,true".
      StringBuffer buffer = new StringBuffer();
      buffer.append(model);
      buffer.append(',');
      buffer.append(start);
      buffer.append(',');
      buffer.append(appendText);
      return buffer.toString();
    }
    
    /**
     * Returns the title for a part number according to the model and start
     * point of this specification, or null before the start point.
     * 
     * @param sequenceNumber the part number.
     */
    protected String getHeadingNumber(int sequenceNumber)
    {
      // setHead only uses specifications whose start has been reached, so it never receives null
      // here.
      if (sequenceNumber < start)
        return null;
      // Numbering counts from start. With start 3, part 4 is numbered 2, so before "Part ", model
      // 'I' and after "" give "Part II". With model '-', the title is just before plus after.
      StringBuffer buffer = new StringBuffer(before);
      if (model != '-')
        buffer.append(styledNumber(model, sequenceNumber - start + 1));
      buffer.append(after);
      return buffer.toString();
    }
    
    public String toString()
    {
      return before + model + after + " [Start at " + start
        + (appendText ? " and text will be appended" : "") + "]";
    }
  }

}
