import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;

import org.w3c.dom.Node;

import shared.FileUtilities;

/**
 * Builds the cascading style sheet (CSS) of an export, whose class names the XHTML uses.
 */
class CSS
{
  // Constants

  /**
   * Point sizes offered for the HTML "medium" size and ratios between adjacent HTML sizes. The
   * options hold indices into these arrays.
   */
  protected static final int   MEDIUM_OPTIONS[]           = new int[]
  { 7, 8, 9, 10, 11, 12, 13, 14 };
  protected static final float RATIO_OPTIONS[]            = new float[]
  { 1.1F, 1.15F, 1.2F, 1.25F, 1.3F, 1.5F };
  /**
   * HTML sizes from the smallest to the largest, with medium in the middle.
   */
  private static final String  SIZE_KEYWORDS[]            = new String[]
  { "xx-small", "x-small", "small", "medium", "large", "x-large", "xx-large" };
  private static final String  POINTS                     = "pt";
  // ODF generic font families and list number formats, with the CSS values at the same index.
  private static final String  GENERIC_FAMILIES[]         = new String[]
  { "roman", "swiss", "modern", "script", "decorative" };
  private static final String  CSS_FAMILIES[]             = new String[]
  { "serif", "sans-serif", "monospace", "cursive", "fantasy" };
  private static final String  NUMBER_STYLES[]            = new String[]
  { "1", "a", "A", "i", "I" };
  private static final String  LIST_STYLE_TYPES[]         = new String[]
  { "decimal", "lower-alpha", "upper-alpha", "lower-roman", "upper-roman" };
  /**
   * Properties of table, table-cell and graphic styles that are written as the style gives them.
   */
  private static final String  BOX_PROPERTIES[]           = new String[]
  { "fo:background-color", "fo:border", "fo:border-top", "fo:border-bottom", "fo:border-left",
    "fo:border-right", "fo:padding", "fo:padding-top", "fo:padding-bottom", "fo:padding-left",
    "fo:padding-right" };
  /**
   * The text width in cm of an A4 page with 2cm margins, used without a page layout.
   */
  private static final float   DEFAULT_PAGE_WIDTH         = 17F;
  private static final String  PAGE_CLASS                 = "page";
  static final String          NOTE_CLASS                 = "note";
  private static final String  WARNING_CLASS              = "warning";
  private static final String  FRAME_CLASS                = "frame";
  private static final String  SHARED_FONTS_FOLDER        = "fonts";
  private static final String  FONTS_TYPE                 = ".fonts";

  /**
   * These options are static, so every CSS shares them and they persist between exports. Each
   * setter reports the new value to the user.
   */
  private static int           mediumPointSize            = 5;
  private static int           fontSizeRatio              = 2;
  private static boolean       useFixedPointSizes         = false;
  private static boolean       fontFolderShared           = false;

  // Fields

  File                         file;
  /**
   * The text width of the first page layout, in the page's own unit.
   */
  float                        pageWidth                  = DEFAULT_PAGE_WIDTH;
  /**
   * Rule declarations keyed by selector, in the order recorded.
   */
  private LinkedHashMap<String, String> rules             = new LinkedHashMap<String, String>();
  private ArrayList<FontFace>  fontFaces                  = new ArrayList<FontFace>();

  // Methods

  CSS(File file)
  {
    this.file = file;
  }

  protected static int getMediumPointSize()
  {
    return mediumPointSize;
  }

  protected static void setMediumPointSize(int mediumPointSize)
  {
    CSS.mediumPointSize = mediumPointSize;
    ODTConverter.notifyUser(true, "medium HTML size is " + MEDIUM_OPTIONS[mediumPointSize]
      + POINTS);
  }

  protected static int getFontSizeRatio()
  {
    return fontSizeRatio;
  }

  protected static void setFontSizeRatio(int fontSizeRatio)
  {
    CSS.fontSizeRatio = fontSizeRatio;
    ODTConverter.notifyUser(true, "ratio between adjacent HTML sizes is "
      + RATIO_OPTIONS[fontSizeRatio]);
  }

  protected static boolean getUseFixedPointSizes()
  {
    return useFixedPointSizes;
  }

  protected static void setUseFixedPointSizes(boolean useFixedPointSizes)
  {
    CSS.useFixedPointSizes = useFixedPointSizes;
    ODTConverter.notifyUser(true, (CSS.useFixedPointSizes ? "" : "do not ")
      + "use fixed point sizes");
  }

  protected static boolean isFontFolderShared()
  {
    return fontFolderShared;
  }

  protected static void setFontFolderShared(boolean fontFolderShared)
  {
    CSS.fontFolderShared = fontFolderShared;
    ODTConverter.notifyUser(true, "font folder is " + (CSS.fontFolderShared ? "" : "not ")
      + "shared");
  }

  /**
   * Returns the number that starts an ODF length, whose last ODTStyle.UNITS characters are its
   * unit: "4cm" gives 4.0 and "0.5in" gives 0.5.
   * 
   * @param length the length.
   * @return the number.
   */
  static float extractFloat(String length)
  {
    return Float.parseFloat(length.substring(0, length.length() - ODTStyle.UNITS));
  }

  /**
   * Returns the class of a style, recording its rule for the element on first use.
   * 
   * @param style the style, or null.
   * @param element the element that the class is used on.
   * @return the class, or null for a null style.
   */
  String getSelectorClass(ODTStyle style, String element)
  {
    if (style == null)
      return null;
    record(element + "." + style.getCSSName(), declarations(style));
    return style.getCSSName();
  }

  /**
   * Returns the class of a frame or its text. Where the node has an svg:width, the rule also gets
   * that width in whole percent of the page width, and the class the percentage as a suffix:
   * style fr1, 4cm wide on a 17cm page, gives "fr1_24".
   * 
   * @param style the style, or null.
   * @param element the element that the class is used on.
   * @param node the node that may have a width.
   * @return the class, or null with neither a style nor a width.
   */
  String getSelectorClass(ODTStyle style, String element, Node node)
  {
    String width = ODTStyle.XMLattributeValue(node, "svg:width");
    if (width == null)
      return getSelectorClass(style, element);
    int percent = Math.round(extractFloat(width) / pageWidth * 100);
    String selectorClass = (style == null ? FRAME_CLASS : style.getCSSName()) + "_" + percent;
    record(element + "." + selectorClass, (style == null ? "" : declarations(style)) + "width: "
      + percent + "%; ");
    return selectorClass;
  }

  /**
   * Returns the class of a list level, recording its list-style-type on first use.
   * 
   * @param list the list style, or null.
   * @param level the list level.
   * @param element the list element, ol or ul.
   * @return the class, or null for a null list.
   */
  String getSelectorClass(ODTStyle.List list, int level, String element)
  {
    if (list == null)
      return null;
    String selectorClass = list.getCodedName() + "_" + level;
    StringBuffer declarations = new StringBuffer();
    declare(declarations, "list-style-type", list.isBulleted(level) ? "disc"
      : translate(String.valueOf(list.getNumberStyle(level)), NUMBER_STYLES, LIST_STYLE_TYPES));
    record(element + "." + selectorClass, declarations.toString());
    return selectorClass;
  }

  /**
   * Records the rule of the body and sets the page width from the first page layout.
   * 
   * @param defaultStyle the default paragraph style, or null.
   * @param element the body element.
   * @param noMargins true to let the body fill the window, false to keep the page's measure.
   * @return the class of the body.
   */
  String addPageLayoutBlock(ODTStyle defaultStyle, String element, boolean noMargins)
  {
    StringBuffer declarations = new StringBuffer();
    if (defaultStyle != null)
      declareFont(declarations, defaultStyle);
    ODTStyle page = ODTStyle.firstPageStyle;
    if (page != null)
    {
      String width = page.getPageLayoutProperty("fo:page-width");
      String left = page.getPageLayoutProperty("fo:margin-left");
      String right = page.getPageLayoutProperty("fo:margin-right");
      pageWidth = extractFloat(width) - extractFloat(left) - extractFloat(right);
      if (!noMargins)
      {
        declare(declarations, "width", pageWidth
          + width.substring(width.length() - ODTStyle.UNITS));
        declare(declarations, "margin-left", left);
        declare(declarations, "margin-right", right);
      }
    }
    record(element + "." + PAGE_CLASS, declarations.toString());
    return PAGE_CLASS;
  }

  /**
   * Records the rule of the note links.
   */
  void addAnchorBlocks()
  {
    record("a." + NOTE_CLASS, "text-decoration: none; ");
  }

  /**
   * Records the rule of warnings shown in the output.
   * 
   * @param element the element that the class is used on.
   * @return the class.
   */
  String addWarningBlock(String element)
  {
    record(element + "." + WARNING_CLASS, "color: red; ");
    return WARNING_CLASS;
  }

  void add(FontFace fontFace)
  {
    fontFaces.add(fontFace);
  }

  /**
   * Returns the fonts folder beside the stylesheet: "fonts" when it is shared, otherwise one named
   * after the stylesheet, so "a_b.odt.css" gives "a_b.odt.fonts".
   */
  File getFontsFolder()
  {
    if (isFontFolderShared())
      return new File(file.getParentFile(), SHARED_FONTS_FOLDER);
    return new File(file.getParentFile(), FileUtilities.splitName(file)[0] + FONTS_TYPE);
  }

  /**
   * Deletes the files of the document's own fonts folder. A shared folder is left alone.
   */
  void clearFontsFolder()
  {
    if (isFontFolderShared())
      return;
    File fontFiles[] = getFontsFolder().listFiles();
    if (fontFiles != null)
      for (File fontFile : fontFiles)
        fontFile.delete();
  }

  /**
   * Copies the file of each font face added into the fonts folder.
   * 
   * @throws IOException in the event of an IO failure of some kind.
   */
  void copyFontFiles() throws IOException
  {
    for (FontFace fontFace : fontFaces)
    {
      File fontFile = fontFace.fontFile.getFile();
      FileUtilities.copyFile(fontFile, new File(getFontsFolder(), fontFile.getName()));
    }
  }

  /**
   * Writes the stylesheet: a comment naming the HTML files that use it, the font faces, then the
   * rules in the order recorded.
   * 
   * @param htmlFiles the names of the HTML files.
   * @throws IOException in the event of an IO failure of some kind.
   */
  void writeFile(TreeSet<String> htmlFiles) throws IOException
  {
    Writer css = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
    css.write("/* Stylesheet of");
    for (String htmlFile : htmlFiles)
      css.write(" " + htmlFile);
    css.write(" */\n");
    for (FontFace fontFace : fontFaces)
      css.write("@font-face { font-family: \"" + fontFace.fontFile.getFontFamily()
        + "\"; src: url(\"" + getFontsFolder().getName() + "/"
        + fontFace.fontFile.getFile().getName() + "\"); }\n");
    for (Map.Entry<String, String> rule : rules.entrySet())
      css.write(rule.getKey() + " { " + rule.getValue() + "}\n");
    css.close();
  }

  /**
   * Records a rule, unless its selector has one already.
   */
  private void record(String selector, String declarations)
  {
    if (!rules.containsKey(selector))
      rules.put(selector, declarations);
  }

  /**
   * Translates a style's text and paragraph properties, and the box properties of table,
   * table-cell and graphic styles, into declarations. What the style doesn't set is left out.
   */
  private String declarations(ODTStyle style)
  {
    StringBuffer declarations = new StringBuffer();
    declareFont(declarations, style);
    declare(declarations, "font-style", style.getFontStyle());
    declare(declarations, "font-variant", style.getFontVariant());
    declare(declarations, "font-weight", style.getFontWeight());
    declare(declarations, "text-shadow", style.getTextShadow());
    declare(declarations, "color", style.getTextProperty("fo:color"));
    String decoration = (style.getTextUnderlined() ? " underline" : "")
      + (style.getTextOverlined() ? " overline" : "")
      + (style.getTextStricken() ? " line-through" : "")
      + (style.getTextBlinking() ? " blink" : "");
    if (decoration.length() > 0)
      declare(declarations, "text-decoration", decoration.substring(1));
    // A position such as "super 58%" raises the text, "sub 58%" lowers it.
    String position = style.getTextPosition();
    if (position != null && (position.startsWith("super") || position.startsWith("sub")))
      declare(declarations, "vertical-align", position.split(" ")[0]);
    declare(declarations, "text-align", style.getTextAlign());
    declare(declarations, "text-indent", style.getTextIndent());
    declare(declarations, "margin-top", style.getMarginTop());
    declare(declarations, "margin-bottom", style.getMarginBottom());
    declare(declarations, "margin-left", style.getMarginLeft());
    declare(declarations, "margin-right", style.getMarginRight());
    if (style.hasPageBreakBefore())
      declare(declarations, "page-break-before", "always");
    if (style.isTableStyle() || style.isTableCellStyle() || style.isGraphicStyle())
    {
      for (int i = 0; i < BOX_PROPERTIES.length; i++)
        declare(declarations, BOX_PROPERTIES[i].substring(3), style.isTableStyle()
          ? style.getTableProperty(BOX_PROPERTIES[i])
          : (style.isTableCellStyle() ? style.getTableCellProperty(BOX_PROPERTIES[i])
            : style.getGraphicProperty(BOX_PROPERTIES[i])));
      if (style.isTableStyle())
        declare(declarations, "width", style.getTableProperty("style:width"));
    }
    return declarations.toString();
  }

  /**
   * Declares the font family, then the generic family, and the font size of a style.
   */
  private void declareFont(StringBuffer declarations, ODTStyle style)
  {
    ODTPackage.FontFace fontFace = style.getFontFace();
    if (fontFace != null)
    {
      String family = fontFace.getFamily();
      String generic = translate(fontFace.getGenericFamily(), GENERIC_FAMILIES, CSS_FAMILIES);
      declare(declarations, "font-family", family == null ? generic
        : (generic == null ? family : family + ", " + generic));
    }
    declare(declarations, "font-size", fontSize(style.getFontSize()));
  }

  /**
   * Returns a font size for CSS. A size in points becomes the nearest HTML size keyword, unless
   * fixed point sizes are used: each step up from the medium size multiplies it by the ratio, so
   * with medium 12 and ratio 1.2, 18pt gives x-large and 10pt small. Other sizes, such as
   * percentages, are written as they are.
   */
  private static String fontSize(String size)
  {
    if (size == null || getUseFixedPointSizes() || !size.endsWith(POINTS))
      return size;
    int step = (int) Math.round(Math.log(extractFloat(size) / MEDIUM_OPTIONS[mediumPointSize])
      / Math.log(RATIO_OPTIONS[fontSizeRatio]));
    int keyword = SIZE_KEYWORDS.length / 2 + step;
    return SIZE_KEYWORDS[Math.max(0, Math.min(SIZE_KEYWORDS.length - 1, keyword))];
  }

  private static String translate(String value, String from[], String to[])
  {
    for (int i = 0; i < from.length; i++)
    {
      if (from[i].equals(value))
        return to[i];
    }
    return null;
  }

  private static void declare(StringBuffer declarations, String property, String value)
  {
    if (value != null)
      declarations.append(property + ": " + value + "; ");
  }

  /**
   * A font file linked from the stylesheet by an @font-face rule.
   */
  static class FontFace
  {
    private FontList.FontFile fontFile;

    FontFace(FontList.FontFile fontFile)
    {
      this.fontFile = fontFile;
    }
  }

}
