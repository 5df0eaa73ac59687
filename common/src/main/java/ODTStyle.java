import common.XML.XMLTree;

import java.util.TreeMap;

import org.w3c.dom.Node;

/* *********************************************************
*
* class: ODTStyle
*
* This class instances represent styles contained in a .odt package.
* Inner classes are:
*   class Used
*   class Outline
*   class List
*
*********************************************************** */

class ODTStyle implements Comparable
{
   // ==============================================
   // Constants.
   // ==============================================
   static final int      UNITS = 2;

   // ==============================================
   // Private data of ODTStyle.
   // ==============================================
   private static final String TRUE =           "true";
   private static final String NONE =           "none";

   protected static ODTStyle firstPageStyle = null;

   private              Node            node;

   // The following property node references may not exist.
   private              Node            textProperties = null;
   private              Node            paragraphProperties = null;
   private              Node            pageLayoutProperties = null;
   private              Node            graphicProperties = null;
   private              Node            tableProperties = null;                   // May not exist.
   private              Node            tableCellProperties = null;
   private              Node            sectionProperties = null;             // May not exist.

   private              ODTPackage      odt;
   private              ODTStyle        parentStyle = null;

   private              boolean         defaultStyle = false;
   private              boolean         pageLayoutStyle = false;

   // ================================================
   // Class static method's and variables.
   // ================================================
   protected static TreeMap<String, ODTStyle> list = new TreeMap<String, ODTStyle>();  // List of all style references.

   // ===================================
   // Constructor methods.
   // ===================================
   ODTStyle(Node node, ODTPackage odt, boolean register)
   {
      this.node = node;
      this.odt = odt;
      Node childNodeReference;
      
      // Node names are compared with their prefixes, so the document must use the "style:" prefix
      // literally.
      defaultStyle = node.getNodeName().equals("style:default-style");
      
      pageLayoutStyle = node.getNodeName().equals("style:page-layout");

      // Each new ODTPackage resets this, so it holds the first page layout of the package read.
      if(pageLayoutStyle && firstPageStyle == null)
         firstPageStyle = this;

      // Search for required 'properties' nodes in this style node.
      childNodeReference = node.getFirstChild();
      while(childNodeReference != null)
      {
         // When several children share the same properties name, the last one wins.
         if(childNodeReference.getNodeName().equals("style:text-properties"))
            textProperties = childNodeReference;
         else if(childNodeReference.getNodeName().equals("style:paragraph-properties"))
            paragraphProperties = childNodeReference;
         else if(childNodeReference.getNodeName().equals("style:page-layout-properties"))
            pageLayoutProperties = childNodeReference;
         else if(childNodeReference.getNodeName().equals("style:graphic-properties"))
            graphicProperties = childNodeReference;
         else if(childNodeReference.getNodeName().equals("style:table-properties"))
            tableProperties = childNodeReference;
         else if(childNodeReference.getNodeName().equals("style:table-cell-properties"))
            tableCellProperties = childNodeReference;
         else if(childNodeReference.getNodeName().equals("style:section-properties"))
            sectionProperties = childNodeReference;

         childNodeReference = childNodeReference.getNextSibling();
      }

      if(register)
      {
         // Insert style name into the cross-reference list with a reference to this structure.
         String codedName = getCodedName();
         // Each new ODTPackage clears the list, so a coded name repeated within the document is
         // only reported. The put below then replaces the earlier entry and the later style wins.
         if(list.containsKey(codedName))
            ODTConverter.notifyUser("Style name '" + codedName + "' repeated");
         list.put(codedName, this);
      }
   }

   ODTStyle(Node node, ODTPackage odt)
   {
      // Constructing through this form always registers the style in ODTStyle.list.
      this(node, odt, true);  // TRUE adds it to list.
   }

   // ===============================================
   // General extraction of style properties as HTML information.
   // ===============================================
   protected boolean isParagraphStyle()
   {return ( getFamily().equals("paragraph") );}

   protected boolean isTextStyle()
   {return ( getFamily().equals("text") );}

   protected boolean isGraphicStyle()
   {return ( getFamily().equals("graphic") );}

   protected boolean isTableStyle()
   {return ( getFamily().equals("table") );}

   protected boolean isTableCellStyle()
   {return ( getFamily().equals("table-cell") );}

   protected boolean isSectionStyle()
   {return ( getFamily().equals("section") );}

   protected String getTextProperty(String name)
   {
      if( textProperties != null )
         return( XMLattributeValue(textProperties, name) );

      else return( null );
   }

   protected String getParagraphProperty(String name)
   {
      if( paragraphProperties != null )
         return( XMLattributeValue(paragraphProperties, name) );

      else return( null );
   }

   protected String getPageLayoutProperty(String name)
   {
      if( pageLayoutProperties != null )
         return( XMLattributeValue(pageLayoutProperties, name) );

      else return( null );
   }

   protected String getGraphicProperty(String name)
   {
      if( graphicProperties != null )
         return( XMLattributeValue(graphicProperties, name) );

      else return( null );
   }

   protected String getTableProperty(String name)
   {
      if( tableProperties != null )
         return( XMLattributeValue(tableProperties, name) );

      else return( null );
   }

   protected String getTableCellProperty(String name)
   {
      if( tableCellProperties != null )
         return( XMLattributeValue(tableCellProperties, name) );

      else return( null );
   }

   protected String getSectionProperty(String name)
   {
      if( sectionProperties != null )
         return( XMLattributeValue(sectionProperties, name) );

      else return( null );
   }

   // Extract paragraph text alignment or indent property
   // from the style or most recent ancestor style which
   // possesses it.
   protected String getTextAlign()
   {
      String align = getParagraphTextProperty("align");

      // Only "start" is translated. Other values such as "end" or "center" pass through unchanged.
      if( align != null && align.equals("start") )
         return "left";

      else return( align );
   }

   protected String getTextIndent()
   {
      return( getParagraphTextProperty("indent") );
   }

   private String getParagraphTextProperty(String name)
   {
      String result;

      result = getParagraphProperty("fo:text-"+name);
      if( result != null )
         return( result );

      else if( getParentStyle() != null )
         return( parentStyle.getParagraphTextProperty(name) );

      else return( null );
   }

   // Extract paragraph margin property from the style
   // or most recent ancestor style which possesses it.
   protected String getMarginLeft()
   {
      return( getParagraphMarginProperty("left") );
   }

   protected String getMarginRight()
   {
      return( getParagraphMarginProperty("right") );
   }

   protected String getMarginTop()
   {
      return( getParagraphMarginProperty("top") );
   }

   protected String getMarginBottom()
   {
      return( getParagraphMarginProperty("bottom") );
   }

   private String getParagraphMarginProperty(String edge)
   {
      String result;

      result = getParagraphProperty("fo:margin-"+edge);
      if( result != null )
         return( result );

      else if( getParentStyle() != null )
         return( parentStyle.getParagraphMarginProperty(edge) );

      else return( null );
   }

   // ==============================================
   // Extract a font style, size or variant
   // value from the style or most recent ancestor
   // style which possesses it.
   // ==============================================
   protected String getFontStyle()
   {
      return( getTextFontProperty("style") );
   }

   protected String getFontSize()
   {
      return( getTextFontProperty("size") );
   }

   String getFontVariant()
   {
      return( getTextFontProperty("variant") );
   }

   String getFontWeight()
   {
      return( getTextFontProperty("weight") );
   }

   private String getTextFontProperty(String name)
   {
      String result;

      result = getTextProperty("fo:font-"+name);
      if( result != null )
         return( result );

      else if( getParentStyle() != null )
         return( parentStyle.getTextFontProperty(name) );

      else return( null );
   }

   protected String getTextShadow()
   {
      String result;

      result = getTextProperty("fo:text-shadow");
      if( result != null )
         return( result );

      else if( getParentStyle() != null )
         return( parentStyle.getTextShadow() );

      else return( null );
   }

   // ==============================================
   // Navigation through heirarchy of ancestor styles
   // extracts text font family name.
   // ==============================================
   protected String getFontName()                   // Return a font family name.
   {
      String result;

      result = getTextProperty("style:font-name");
      if( result != null )
         return( result );

      else if( getParentStyle() != null )
         return( parentStyle.getFontName() );

      else return( null );
   }

   protected String getTextPosition()
   {
      String result;

      result = getTextStyleProperty("position");
      if( result != null )
         return( result );

      else if( getParentStyle() != null )
         return( parentStyle.getTextPosition() );

      else return( null );
   }

   // todo Could return decoration style.
   protected boolean getTextUnderlined()
   {
      String decoration;

      decoration = getTextStyleProperty("underline-style");
      if( decoration != null )
         return( !(decoration.equals(NONE)) );  // todo could return UNDERLINE or DOUBLE UNDERLINE.

      else if( getParentStyle() != null )
         return( parentStyle.getTextUnderlined() );

      else return( false );
   }

   // todo Could return decoration style.
   protected boolean getTextOverlined()
   {
      String decoration;

      decoration = getTextStyleProperty("overline-style");
      if( decoration != null )
         return( !(decoration.equals(NONE)) );  // todo could return ABOVE or DOUBLE ABOVE.

      else if( getParentStyle() != null )
         return( parentStyle.getTextOverlined() );

      else return( false );
   }

   // todo Could return decoration style.
   protected boolean getTextStricken()
   {
      String decoration;

      decoration = getTextStyleProperty("line-through-style");
      if( decoration != null )
         return( !(decoration.equals(NONE)) );  // todo could return STROKE or DOUBLE STROKE.

      else if( getParentStyle() != null )
         return( parentStyle.getTextStricken() );

      else return( false );
   }

   protected boolean getTextOutlined()
   {
      String outline;

      outline = getTextStyleProperty("outline");
      // Only the exact string "true" counts. Any other defined value gives false without
      // consulting ancestors.
      if( outline != null )
         return( outline.equals(TRUE) );

      else if( getParentStyle() != null )
         return( parentStyle.getTextOutlined() );

      else return( false );
   }

   protected boolean getTextBlinking()
   {
      String blinking;

      blinking = getTextStyleProperty("blinking");
      if( blinking != null )
         return( blinking.equals(TRUE) );

      else if( getParentStyle() != null )
         return( parentStyle.getTextBlinking() );

      else return( false );
   }

   private String getTextStyleProperty(String name)
   {
      String result;

      result = getTextProperty("style:text-"+name);
      if( result != null )
         return( result );

      else if( getParentStyle() != null )
         return( parentStyle.getTextStyleProperty(name) );

      else return( null );
   }

   // ==============================================
   // Find most recently defined font-face
   // for this or an ancestor style.
   // ==============================================
   protected ODTPackage.FontFace getFontFace()
   {
      ODTPackage.FontFace result;

      // Only this style's own font name is looked up. If it has no text properties, or no declared
      // face matches, the search moves to the parent.
      result = odt.getDeclaredFontFace( getTextProperty("style:font-name") );
      if( result != null )
         return( result );

      else if( getParentStyle() != null )
         return( parentStyle.getFontFace() );

      else return( null );
   }

   // ==============================================
   //        Other HTML styling properties.
   // ==============================================
   protected boolean hasPageBreakBefore()
   {
      String pageBreakBefore;

      pageBreakBefore = getParagraphProperty("fo:break-before");
      if( pageBreakBefore != null )
         return( pageBreakBefore.equals("page") ); // Will ignore column breaks.

      else if( getParentStyle() != null )
         return( parentStyle.hasPageBreakBefore() );

      else return( false );
   }

   // =================================================
   // Extract values of the style property attributes.
   // =================================================
   static String XMLattributeValue(Node node, String qualifiedName)
   {
      Node attr = XMLTree.attribute(node, qualifiedName);
      // Returns null for an absent attribute, which is why getParentStyle uses this to test for a
      // missing parent name.
      if(attr == null) return(null); else return(attr.getNodeValue());
   }

   // ===================================
   // Extract specific style properties.
   // ===================================
   protected String getName()                          // Return style's name.
   {
      // Default styles display as their bare family, for example "paragraph", while the registry
      // key keeps the "default$" prefix.
      return( normalise( defaultStyle ? getFamily() : getCodedName()) );
   }

   String getCodedName()                          // Return style's coded name.
   {
      // Default styles have no style:name. Keying them as "default$" plus the family keeps them in
      // the registry apart from named styles of the same family.
      if(defaultStyle)
         return "default$" + getFamily();

      else return( XMLTree.attributeValue(node, "style:name") ); // Name is how other styles refer to it.
   }

   protected String getCSSName()                       // Return style name suitable for CSS styles. 
   {
      // A dot inside a CSS class selector would start a new class name, so dots are replaced.
      return( getCodedName().replaceAll("\\.", "_46_") ); // Replace dots with coded value.
   }

   protected String getParent()                        // Return style's parent's name.
   {
      return( normalise( XMLTree.attributeValue(node, "style:parent-style-name") ));
   }

   protected ODTStyle getParentStyle()                 // Return style's parent's structure.
   {
      if(parentStyle == null)
      {
         String parentName = XMLattributeValue(node, "style:parent-style-name");
         if(parentName != null)
            parentStyle = odt.getStyle(parentName, getFamily());
      }
      return(parentStyle);
   }

   protected boolean hasAncestor(ODTStyle ancestor)
   {
      // Identity comparison. A style counts as its own ancestor.
      if(this == ancestor) return true;
      else
      {
         if(getParentStyle() == null) return(false);
         else return(parentStyle.hasAncestor(ancestor));
      }
   }

   protected String getFamily()                        // Return style's family.
   {
      // Page layouts carry no style:family attribute, so they get a fixed family string.
      return( pageLayoutStyle ? "page layout" : XMLTree.attributeValue(node, "style:family") );
   }

   public int compareTo(Object obj)                    // Comparable interface implementation.
   {
      // Ordering uses normalised names, so a default style sorts by its bare family name.
      return getName().compareTo( ((ODTStyle)obj).getName() );
   }

   // ==============================================
   // Diagnostics
   // ==============================================
   protected String toBriefString()
   {
      return getName() + "[" + getFamily() + "] -> " + getParent();
   }

   public String toString()
   {
      // Printing the parent calls its toString in turn, so the whole ancestor chain is printed,
      // indented one step.
      return getName() + "[" + getFamily() + "] ->\n   " + getParentStyle();
   }

   // ==============================================
   // Method to normalise a style name by converting
   // '_XX_' hexadecimal codes to UNICODE characters.
   // ==============================================
   protected static String normalise(String name)
   {
      StringBuffer normalised = new StringBuffer();
      for(int i = 0; i < name.length(); i++)
      {
         char c = name.charAt(i);
         if(c == '_')
         {
            // Two hex digits after '_' become one character, so "_20_" parses "20" base 16 to 32,
            // a space. The i++ below then skips whatever character follows the two digits,
            // expecting the closing underscore.
            String code = "" + name.charAt(++i) + name.charAt(++i);
            try
            {
               normalised.append((char)Integer.parseInt(code, 16));
               i++;  // Skip the closing underscore.
            }
            catch(NumberFormatException e)
            {
               // Any non-hex code abandons decoding and returns the whole undecoded name with a
               // note appended, so the result is never partly decoded.
               return name + " ( invalid character code : " + code + ")";
            }
         }
         else
         {
            normalised.append(c);
         }
      }
      return(normalised.toString());
   } // end normalise static method.



   // ==================================================================
   // class ODTStyle.List : internal class for styled list management.
   // ==================================================================
   protected static class List implements Comparable
   {

      private Node     node;
      private ODTPackage odt;
      private           Node[]   levels = new Node[11];
      private           int[]    itemCount = new int[11];      // Number of items at each level.
   
      List(Node listNode, ODTPackage document)
      {
         Node childNode;
         String nodeName;
         Integer levelNumber;
         this.odt = document;
         this.node = listNode;
   
         // Enter pointers to level styles into the array.
         childNode = listNode.getFirstChild();
         while(childNode != null)
         {
            nodeName = childNode.getNodeName();
            if( nodeName.equals("text:list-level-style-bullet") || nodeName.equals("text:list-level-style-number") )
            {
               levelNumber = XMLTree.attributeInteger(childNode, "text:level");                   // Which level does this style apply.
               // text:level indexes the array directly. Levels 1 to 10 fit, index 0 stays empty
               // unless a level 0 appears, and any level above 10 throws.
               if(levelNumber != null) levels[levelNumber.intValue()] = childNode;
            }
   
            childNode = childNode.getNextSibling();             // Examine all remaining child nodes until EO list.
         }
         
         for(int i = 0; i < 11; i++) itemCount[i] = 0;        // Initialise counts of each list item by level.

      }  // end constructor.


      public String getName()                             // Return list's name.
      { return normalise( getCodedName() ); }

      String getCodedName()                          // Return list's coded name.
      { return XMLTree.attributeValue(node, "style:name"); }

      ODTStyle getTextStyle(int level)                    // Return the list's text style reference for this level.
      { return odt.getStyle(XMLattributeValue(levels[level], "text:style-name"), "text"); }

      boolean isNodeName(int level, String name)
      { return levels[level].getNodeName().equals(name); }

      boolean isBulleted(int level)
      { return isNodeName(level, "text:list-level-style-bullet"); }

      boolean isNumbered(int level)
      { return isNodeName(level, "text:list-level-style-number"); }

      char getNumberStyle(int level)
      {
         String style = XMLattributeValue(levels[level], "style:num-format");
         // A level without style:num-format is treated as "1", and only the first character of a
         // longer format is kept.
         if(style == null) return('1');
         else return(style.charAt(0));
      }

      String getStartValue(int level)
      { return XMLattributeValue(levels[level], "text:start-value"); }

      int getStartInt(int level)
      { return XMLTree.attributeInteger(levels[level], "text:start-value", 1); }

      int getItemCount(int level)
      { return itemCount[level]; }
      
      void setItemCount(int level, int count)
      { itemCount[level] = count; }

      void incItemCount(int level)
      { itemCount[level]++; }
      
      public int compareTo(Object obj)
      { return getName().compareTo( ((List)obj).getName() ); }
      
      public String toString()
      { return getName(); }

   }  // end class List.


// ========================================================
// class Used : list of used styles, including nesting.
// ========================================================
protected static class Used implements Comparable
{

   private String name;
   private String context;
   
   Used(String name, String context)    // Constructor.
   {
      this.name = name;
      this.context = context;
   }
             
   ODTStyle getStyle()
   {return(ODTStyle.list.get(name));}  // Cross-reference to ODTStyle.list.
   
   String getName()
   {return(ODTStyle.normalise(name));}
                     
   String getContext()
   {return(context);}

   public int compareTo(Object obj)       // Comparable interface implementation.
   {
      return getName().compareTo(((Used)obj).getName());
   }
   
}  //end class Used.


// ================================================
// class Outline : Outline Styles internal class.
// ================================================
protected static class Outline
{
   
   private Node         node;
   private ODTPackage   odt;

   Outline(Node outlineNode, ODTPackage document)
   {
      this.odt = document;
      this.node = outlineNode;
   }
   
   String getLevel()
   {return( getAttribute("text:level") );}

   int getDisplayLevels()
   {return XMLTree.attributeInteger(node, "text:display-levels", -1);}  // -1 when omitted.

   String getBefore()
   {return( "  " + getAttribute("style:num-prefix") );}  // Padding before list item text.

   String getAfter()
   {return( getAttribute("style:num-suffix") + "  ");}    // Padding after list item text.

   char getFormat()
   {
      String format = getAttribute("style:num-format");
      // An empty num-format is shown as '-'; otherwise only its first character is kept.
      if(format.equals(""))
         return('-');
      else
         return( format.charAt(0) );
   }

   private String getAttribute(String attrName)
   {return( XMLTree.attributeValue(node, attrName));}

                               
   public String toString()
   {
      return( getLevel() + " -> " + getBefore() + getFormat() + getAfter() );
   }

} //end class Outline.

}
