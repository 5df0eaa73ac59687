/*
 * Opens an OpenDocument text package as a zip file, records every entry name and the text of the
 * "mimetype" entry, then fills this object's maps and sets by reading manifest.xml, meta.xml,
 * styles.xml and content.xml. The constructor runs one fixed sequence: manifest, metadata, style
 * declarations, font declarations, and finally a recursive scan of the body that records which
 * styles, images and bookmark references are used. Entries are copied to temporary files only when
 * getXML or Picture asks for them, and getXML returns null for a missing entry, so each reader
 * then leaves its collections empty. The getters hand out the filled collections or sorted name
 * sets built from them, and the nested Picture, FontFace and Xref types hold per-image, per-font
 * and per-reference details.
 */
import common.XML.XMLException;
import common.XML.XMLTree;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingConstants;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

   /**
    * 
    * ODTPackage represents an OpenDocument text package, read from the entries of its zip file.
    *
    */
   class ODTPackage {

      /**
       * Size of the byte buffer and of the output buffer used when copying a zip entry to a
       * temporary file; it is static and not final, so one value serves every package.
       */
      static int BUFFER_LENGTH = 4096;

      /**
       * Kept open after construction so that getXML and Picture can still extract entries from it
       * later.
       */
      ZipFile zipFile;   
      File file;
      /**
       * Stays null when the archive has no entry named "mimetype".
       */
      String mimeType = null;
      /**
       * Names of all entries in the order the zip lists them; getXML consults this list before
       * touching the archive.
       */
      ArrayList<String> entryNames = new ArrayList<String>();

      /**
       * manifest maps manifest:full-path to manifest:media-type; dublinCore is keyed by the local
       * name after "dc:" (for example "title"); meta collects meta: elements, user-defined items
       * under their meta:name, and document-statistic attributes, and a later put with the same
       * key replaces an earlier one.
       */
      TreeMap<String,String>
      manifest = new TreeMap<String,String>(),
      dublinCore = new TreeMap<String,String>(),
      meta = new TreeMap<String,String>();
      
      /**
       * Outline level styles in the order they appear in styles.xml; getOutlineStyle searches them
       * front to back.
       */
      ArrayList<ODTStyle.Outline>
      outlineStyles  = new ArrayList<ODTStyle.Outline>();

      /**
       * automatic receives style:style elements from the automatic-styles of both content.xml and
       * styles.xml; the other sets come only from styles.xml.
       */
      TreeSet<ODTStyle>
      automatic = new TreeSet<ODTStyle>(),
      declared = new TreeSet<ODTStyle>(),
      pageLayout = new TreeSet<ODTStyle>(),
      master = new TreeSet<ODTStyle>(),
      defaultStyles = new TreeSet<ODTStyle>();
      
      TreeSet<ODTStyle.List>
      listStyles = new TreeSet<ODTStyle.List>();
      
      /**
       * One entry per styled element met during the body scan, tagged with a context such as
       * "paragraph", "heading", "list", "character", "section", "table", "table-column",
       * "table-cell" or "graphic".
       */
      TreeSet<ODTStyle.Used> 
      stylesUsed = new TreeSet<ODTStyle.Used>();

      /**
       * Keyed by the image's xlink:href, so an image placed in several frames has a single Picture
       * that gathers all its anchors.
       */
      TreeMap<String,Picture>
      imagesUsed = new TreeMap<String,Picture>();
      
      /**
       * Keyed by style:name; content.xml is read first and styles.xml second, so a styles.xml
       * declaration replaces a content.xml one with the same name.
       */
      TreeMap<String,FontFace> 
      fontFacesDeclared = new TreeMap<String,FontFace>();
      
      /**
       * Bookmark references in first-seen order, one per distinct name; each Xref's index equals
       * its position here.
       */
      ArrayList<Xref> xRefList = new ArrayList<Xref>();
      
      /**
       * The sole constructor
       * 
       * @param odtFile    -- the ODT file to be represented
       * @throws ZipException 
       * @throws IOException 
       * @throws XMLException 
       */

      ODTPackage(File odtFile) throws ZipException, IOException, XMLException {
         // ZipFile throws for a file that is not a readable zip, so nothing below runs for such
         // input.
         this.file = odtFile;
         // A file that isn't a package fails here, before the open document's styles are dropped.
         zipFile = new ZipFile(odtFile);
         // ODTStyle keeps these as static state shared across packages, so they are reset here
         // before any style of this package is built.
         ODTStyle.firstPageStyle = null;
         ODTStyle.list.clear();

         // Raw Enumeration, hence the cast on each element below.
         Enumeration zipEnum = zipFile.entries();
         while (zipEnum.hasMoreElements()) {
            ZipEntry zipEntry = (ZipEntry)zipEnum.nextElement();
            // The mimetype entry is copied to a temporary file and read one char at a time through
            // a FileReader, which decodes with the platform's default charset.
            if (zipEntry.getName().equals("mimetype")) {
               StringBuffer sb = new StringBuffer();
               FileReader in = new FileReader(extractToTempFile(zipEntry));
               int c;
               while ((c = in.read()) >= 0) sb.append((char)c);
               in.close();
               mimeType = (sb.toString());
            }
            // Every name is recorded, the mimetype entry included.
            entryNames.add(zipEntry.getName()); // but don't extract anything unless and until required
         }
         // Each step below calls getXML itself, so content.xml is extracted and parsed separately
         // by setStylesDeclared, setFontsDeclared and scanContent.
         setManifest();
         setMetaData();
         setStylesDeclared(); 
         setFontsDeclared();
         scanContent(); 
      }

      /**
       * 
       * Returns the content of the "mimetype" entry, or null if there is none.
       *
       */
      String getMimeType() {
         return mimeType;
      }

      String getDublinCoreItem(String key) {
         // The key is the element's local name without its "dc:" prefix, so <dc:title> is found
         // under "title"; returns null when absent.
         return dublinCore.get(key);
      }
      
      String getMetaItem(String key) {
         // Keys are meta: element local names, meta:name values of user-defined items, or
         // statistic attribute names such as "page-count" for meta:page-count.
         return meta.get(key);
      }

      /**
       * Returns the file's "dc:title" element.
       * @return the title
       */
      String getTitle() {
         // Present only if dc:title had no attributes and non-empty text, since extractMetadata
         // skips the other cases.
         return dublinCore.get("title");
      }

      /**
       * 
       * Returns the map of FontFace objects extracted from the ODT file, which may
       * be empty.
       *
       */
      TreeMap<String,FontFace> getFontFaces() {
         // The field itself is returned, so a caller's changes show up in this package.
         return fontFacesDeclared; 
      }
      
      /**
       * 
       * Returns the list of Manifest entries extracted from the ODT file, which may be empty.
       *
       */
      TreeMap<String,String> getManifest() {
         // Maps each manifest:full-path to its manifest:media-type; the live field is returned.
         return manifest;
      }
      /**
       * 
       * Returns the map of DublinCore Meta-data extracted from the ODT file, which may be empty.
       * This includes the &lt;dc:title&gt; item if present.
       *
       */
      TreeMap<String,String> getDublinCoreMetaData() {
         return dublinCore;
      }
      /**
       * 
       * Returns the map of OfficeMeta Meta-data extracted from the ODT file, which may be empty.
       *
       */
      TreeMap<String,String> getOfficeMetaData() {
         return meta;
      }
      /**
       * 
       * Returns the map of Images used in the document as TreeMap&lt;RefName,Picture&gt;
       *
       */
      TreeMap<String,Picture> getImagesUsed() {
         return imagesUsed; 
      }
      /**
       * 
       * Returns the set of automatic styleNames
       *
       */
      TreeSet<String> getAutomaticNames() { 
         // Names come from ODTStyle.getName; equal names collapse into one entry and the result is
         // in alphabetical order.
         TreeSet<String> automaticNames = new TreeSet<String>(); 
         Iterator iter = automatic.iterator();
         while (iter.hasNext()) {
            ODTStyle thisOne = (ODTStyle)iter.next();
            automaticNames.add(thisOne.getName());
         }
         return automaticNames;
      }

      /**
       * 
       * Returns the set of declared styleNames
       *
       */
      TreeSet<String> getDeclaredNames() { 
         TreeSet<String> declaredNames = new TreeSet<String>(); 
         Iterator iter = declared.iterator();
         while (iter.hasNext()) {
            ODTStyle thisOne = (ODTStyle)iter.next();
            declaredNames.add(thisOne.getName());
         }
         return declaredNames;
      }

      /**
       * 
       * Returns the set of declared listNames
       *
       */
      TreeSet<String> getListNames() { 
         // List styles from both content.xml and styles.xml appear here, since both feed
         // listStyles.
         TreeSet<String> listNames = new TreeSet<String>(); 
         Iterator iter = listStyles.iterator();
         while (iter.hasNext()) {
            ODTStyle.List thisOne = (ODTStyle.List)iter.next(); 
            listNames.add(thisOne.getName());
         }
         return listNames;
      }

      /**
       * 
       * Returns the set of declared defaultNames
       *
       */
      TreeSet<String> getDefaultNames() { 
         TreeSet<String> defaultNames = new TreeSet<String>(); 
         Iterator iter = defaultStyles.iterator();
         while (iter.hasNext()) {
            ODTStyle thisOne = (ODTStyle)iter.next();                                
            defaultNames.add(thisOne.getName());
         }
         return defaultNames;
      }

      /**
       * 
       * Returns the set of declared page layout names
       *
       */
      TreeSet<String> getPageLayoutNames() { 
         TreeSet<String> pageLayoutNames = new TreeSet<String>(); 
         Iterator iter = pageLayout.iterator();
         while (iter.hasNext()) {
            ODTStyle thisOne = (ODTStyle)iter.next();
            pageLayoutNames.add(thisOne.getName());
         }
         return pageLayoutNames;
      }

      /**
       * 
       * Returns the set of declared master page names
       *
       */
      TreeSet<String> getMasterNames() { 
         TreeSet<String> masterNames = new TreeSet<String>(); 
         Iterator iter = master.iterator();
         while (iter.hasNext()) {
            ODTStyle thisOne = (ODTStyle)iter.next();
            masterNames.add(thisOne.getName());
         }
         return masterNames;
      }

      /**
       * 
       * Returns the set of outline names
       *
       */
      TreeSet<String> getOutlineNames() { 
         TreeSet<String> outlineNames = new TreeSet<String>(); 
         Iterator iter = outlineStyles.iterator();
         while (iter.hasNext()) {
            // Uses the outline's toString rather than a name getter, so each string is whatever
            // ODTStyle.Outline prints.
            ODTStyle.Outline thisOne = (ODTStyle.Outline)iter.next(); 
            outlineNames.add(thisOne.toString());
         }
         return outlineNames;
      }


      /**
       * 
       * Returns the set of associations of codedNames with FontFace names
       *
       */
      TreeSet<String> getDeclaredFontFaceNames() { 
         TreeSet<String> fontFaceNames = new TreeSet<String>(); 
         Iterator<Map.Entry<String,FontFace>> iter = fontFacesDeclared.entrySet().iterator();
         while (iter.hasNext()) {
            Map.Entry<String,FontFace> thisOne = iter.next(); 
            // Each string has the form given by FontFace.toString, for example "F1  >>  Serif".
            fontFaceNames.add(thisOne.getValue().toString());
         }
         return fontFaceNames;
      }

      /**
       * 
       * Returns the set of FontFaces actually used in the document
       *
       */
      TreeSet<String> getUsedFontFaceNames() { 
         TreeSet<String> usedFontFaceNames = new TreeSet<String>(); 
         Iterator<ODTStyle.Used> iter = stylesUsed.iterator();
         while (iter.hasNext()) {
            ODTStyle.Used thisUsed = iter.next();
            // A used style that did not resolve to an ODTStyle is skipped, as it has no font name
            // to look up.
            if (thisUsed.getStyle() == null) continue;
            String fontName = thisUsed.getStyle().getFontName();
            // A font name with no declared font face gives no family.
            if (fontName != null && fontFacesDeclared.containsKey(fontName)) usedFontFaceNames.add(fontFacesDeclared.get(fontName).getFamily());
         }
         
         return usedFontFaceNames;
      }
      
      /**
       * 
       * Returns the names of the styles used in the document in the given context
       * @param as   -- context in which they were used
       *
       */
      TreeSet<String> getUsedNames(String as) { 
         // For example getUsedNames("paragraph") gives the text:style-name of every text:p the
         // body scan reached, each name once.
         TreeSet<String> usedNames = new TreeSet<String>(); 
         Iterator iter = stylesUsed.iterator(); 
         while (iter.hasNext()) {
            ODTStyle.Used thisUsed = (ODTStyle.Used) iter.next();
            if (thisUsed.getContext().equals(as)) usedNames.add(thisUsed.getName());
         }
         return usedNames;
      }

      /**
       * 
       * Extracts the Manifest Meta-data from the ODT file
       * @throws ZipException 
       * @throws XMLException 
       *
       */
      private void setManifest() throws XMLException, ZipException { 
         XMLTree xt = getXML("META-INF/manifest.xml");
         // With no manifest entry the manifest map stays empty.
         if (xt == null) return;       // The file should always be there, but ...
         Node root = xt.getRoot();         
         // Only direct children of the root element are examined.
         Node node = root.getFirstChild();
         while (node != null) {
            if (node.getNodeName().equals("manifest:file-entry")) {               
               // A repeated full-path overwrites the earlier media type.
               manifest.put(XMLTree.attributeValue(node,  "manifest:full-path"), 
                     XMLTree.attributeValue(node,  "manifest:media-type"));
            }      
            node = node.getNextSibling();
         }
      }

      /**
       * 
       * Extracts the MetaData from the ODT file, which may have none.
       * <ul><li>Extracts "dc" elements
       * </li><li>Extracts "meta" elements
       * </li><li>Extracts "user-defined" elements
       * </li><li>Extracts "document-statistic" attributes
       * </li></ul>
       * @throws ZipException 
       * @throws XMLException 
       *
       */
      private void setMetaData() throws XMLException, ZipException { 
         XMLTree xt = getXML("meta.xml");
         if (xt == null) return;

         Node root = xt.getRoot();
         // Any other root element leaves all metadata empty.
         if (root.getNodeName().equals("office:document-meta")) {
            Node node = root.getFirstChild();
            while (node != null) {
               // Each office:meta child gets four passes, in this order, so document statistics
               // written last replace a meta element or user-defined item with the same key.
               if (node.getNodeName().equals("office:meta")) {
                  extractMetadata(node,"dc",dublinCore);
                  extractMetadata(node,"meta",meta);
                  extractNamedMetadata(node,"meta:user-defined",meta);
                  metadataInAttributes(node,"meta:document-statistic",meta);
               }
               node = node.getNextSibling();
            }  
         }
      }

      /**
       * Copies text of child elements named "<context>:..." into results, keyed by the rest of the
       * name.
       */
      private void extractMetadata(Node node,String context, TreeMap<String,String> results) {
         Node n = node.getFirstChild();
         
         while (n != null) {
            String nname = n.getNodeName();
            // Elements carrying attributes, such as meta:user-defined and meta:document-statistic,
            // are left to the two methods below.
            if (nname.startsWith(context + ":") &&
                 n.getAttributes().getLength() == 0) {
               // For context "dc" and element "dc:title" this takes the substring from index 3,
               // giving "title".
               String element = nname.substring(context.length() + 1);
               String value = XMLTree.getText(n);
               // Empty or missing text is not stored, so an empty <dc:title/> leaves no key.
               if (value != null && ! value.equals("") ) results.put(element,value);
            }
            n = n.getNextSibling();
         }       
      }

      /**
       * Stores the text of each child element with the given name under its meta:name attribute.
       */
      private void extractNamedMetadata(Node node,String context, TreeMap<String,String> results) {
         Node n = node.getFirstChild();
         while (n != null) {
            String nname = n.getNodeName();
            if (nname.equals(context)) {               
               String value = XMLTree.getText(n);
               // A second item with the same meta:name replaces the first.
               if (value != null && ! value.equals("") ) results.put(XMLTree.attributeValue(n,"meta:name"),value);
            }
            n = n.getNextSibling();
         }       
      }

      /**
       * Turns the attributes of each matching child element into entries, rather than reading
       * element text.
       */
      private void metadataInAttributes(Node node,String context, TreeMap<String,String> results) {
         Node n = node.getFirstChild();
         while (n != null) {
            String nname = n.getNodeName();
            if (nname.equals(context)) {
               NamedNodeMap nnm = n.getAttributes();
               for (int i = 0; i < nnm.getLength(); ++i) {
                  Node a = nnm.item(i);
                  String element = a.getNodeName();
                  // Attributes without the "meta:" prefix are ignored.
                  if (!element.startsWith("meta:")) continue;
                  // Index 5 is the length of "meta:", so meta:word-count="120" is stored as
                  // "word-count" -> "120".
                  String name = element.substring(5);
                  String value = a.getNodeValue();
                  // Unlike the two text extractors, an empty attribute value is still stored.
                  results.put(name,value);
               }
            }
            n = n.getNextSibling();
         } 
      }

      /**
       * 
       * Extracts the style Meta-data from the ODT file as ODTStyle objects
       * @throws XMLException
       * @throws ZipException 
       *
       */
      private void setStylesDeclared() throws XMLException, ZipException { 
         Node root, node;
         // content.xml is read first, and only its office:automatic-styles section is examined.
         XMLTree xt = getXML("content.xml");
         if (xt != null) {
            root = xt.getRoot();
            if (root.getNodeName().equals("office:document-content")) {
               node = root.getFirstChild();
               while (node != null) {
                  if (node.getNodeName().equals("office:automatic-styles")) {
                     Node child = node.getFirstChild();
                     while (child != null) {
                        // Each ODTStyle is handed this package along with its DOM node.
                        if (child.getNodeName().equals("style:style")) {
                           ODTStyle thisOne = new ODTStyle(child,this);
                           automatic.add(thisOne);
                        } else if (child.getNodeName().equals("text:list-style")) {
                           ODTStyle.List thisList = new ODTStyle.List(child,this);
                           listStyles.add(thisList);
                        }
                        child = child.getNextSibling();
                     }
                  }
                  node = node.getNextSibling();
               }
            }
         }
         // styles.xml supplies declared, list, default and outline styles, plus more automatic
         // styles, page layouts and master pages.
         xt = getXML("styles.xml");
         if (xt != null) {
            root = xt.getRoot();
            if (root.getNodeName().equals("office:document-styles")) {

               node = root.getFirstChild();

               while (node != null) {
                  if (node.getNodeName().equals("office:styles")) {  // Declared
                     Node child = node.getFirstChild();
                     while (child != null) {                              
                        if (child.getNodeName().equals("style:style")) {
                           ODTStyle thisOne = new ODTStyle(child,this);
                           declared.add(thisOne);

                        } else if (child.getNodeName().equals("text:list-style")) {
                           ODTStyle.List thisList = new ODTStyle.List(child,this);
                           listStyles.add(thisList);

                        } else if (child.getNodeName().equals("style:default-style")) {
                           ODTStyle thisOne = new ODTStyle(child,this);
                           defaultStyles.add(thisOne);

                        } else if (child.getNodeName().equals("text:outline-style")) {
                           // Outline level styles sit one level deeper, inside text:outline-style,
                           // and are appended in document order.
                           Node grandchild = child.getFirstChild();
                           while (grandchild != null) {  
                              if (grandchild.getNodeName().equals("text:outline-level-style")) {
                                 ODTStyle.Outline thisOutline = new ODTStyle.Outline(grandchild,this);
                                 outlineStyles.add(thisOutline);
                              }
                              grandchild = grandchild.getNextSibling();
                           }
                        }
                        child = child.getNextSibling();
                     }
                  } else if (node.getNodeName().equals("office:automatic-styles")) {
                     Node child = node.getFirstChild();
                     while (child != null) {
                        if (child.getNodeName().equals("style:style")) {
                           ODTStyle thisOne = new ODTStyle(child,this);
                           automatic.add(thisOne);                           
                        } else if (child.getNodeName().equals("style:page-layout")) {
                           ODTStyle thisOne = new ODTStyle(child,this);
                           pageLayout.add(thisOne);                           
                        }
                        child = child.getNextSibling();
                     }
                  } else if (node.getNodeName().equals("office:master-styles")) {
                     Node child = node.getFirstChild();
                     while (child != null) {                              
                        if (child.getNodeName().equals("style:master-page")) {
                           // Master pages use the three-argument ODTStyle constructor with false.
                           ODTStyle thisOne = new ODTStyle(child,this,false);
                           master.add(thisOne);                           
                        } 
                        child = child.getNextSibling();
                     }
                  }
                  node = node.getNextSibling();
               }
            }
         }
      }
      
      /**
       * Fills fontFacesDeclared from the office:font-face-decls of content.xml and then of
       * styles.xml.
       */
      private void setFontsDeclared() throws XMLException, ZipException { 
         Node root, node;
         XMLTree xt = getXML("content.xml");
         if (xt != null) {
            root = xt.getRoot();
            if (root.getNodeName().equals("office:document-content")) {
               node = root.getFirstChild();
               while (node != null) {
                  if (node.getNodeName().equals("office:font-face-decls")) {
                     Node child = node.getFirstChild();
                     while (child != null) {
                        if (child.getNodeName().equals("style:font-face")) {
                           FontFace thisOne = new FontFace(child);
                           // Keyed by style:name, the name that styles use to refer to the font.
                           fontFacesDeclared.put(XMLTree.attributeValue(child, "style:name"), thisOne);
                        } 
                        child = child.getNextSibling();
                     }
                  }
                  node = node.getNextSibling();
               }
            }
         }
         xt = getXML("styles.xml");
         if (xt != null) {
            root = xt.getRoot();
            if (root.getNodeName().equals("office:document-styles")) {
               node = root.getFirstChild();
               while (node != null) {
                  if (node.getNodeName().equals("office:font-face-decls")) {  // Declared
                     Node child = node.getFirstChild();
                     while (child != null) {                              
                        if (child.getNodeName().equals("style:font-face")) {
                           FontFace thisOne = new FontFace(child);
                           // Same key as above, so a repeated name from styles.xml replaces the
                           // content.xml entry.
                           fontFacesDeclared.put(XMLTree.attributeValue(child, "style:name"), thisOne);
                        } 
                        child = child.getNextSibling();
                     }
                  } 
                  node = node.getNextSibling();
               }
            }
         }
      }

      
      /**
       * Walks office:body and hands each office:text child to scanText; other body kinds are not
       * scanned.
       */
      private void scanContent() throws XMLException, ZipException {
    	  Node root, node;
          XMLTree xt = getXML("content.xml");
          if (xt == null) return;
          root = xt.getRoot();
          if (root.getNodeName().equals("office:document-content")) {
             node = root.getFirstChild();
             while (node != null) {
                if (node.getNodeName().equals("office:body")) {
                   Node child = node.getFirstChild();
                   while (child != null) {
                	   if (child.getNodeName().equals("office:text")) scanText(child);
                	   child = child.getNextSibling();
                   }
                }
                node = node.getNextSibling();
             }
          }
      }

      /**
       * Recursive scan of block-level content, used for office:text and for sections, list items,
       * table cells and text boxes; inline content of paragraphs and headings goes to
       * scanTextElement instead.
       */
      private void scanText(Node textElement) throws ZipException {
    	  Node child = textElement.getFirstChild();
    	  while (child != null) {
    		  String childName = child.getNodeName();
    		  if (childName.equals("text:section")) {
    			  stylesUsed.add(new ODTStyle.Used(XMLTree.attributeValue(child,"text:style-name"),"section"));
    			  scanSection(child);
    		  } else if (childName.equals("text:p")) {
    			  stylesUsed.add(new ODTStyle.Used(XMLTree.attributeValue(child,"text:style-name"),"paragraph"));
    			  scanTextElement(child);
    		  } else if (childName.equals("text:h")) {
    			  stylesUsed.add(new ODTStyle.Used(XMLTree.attributeValue(child,"text:style-name"),"heading"));
    			  scanTextElement(child);
    		  } else if (childName.equals("text:list")) {
    			  // A list's style name is optional, so it is recorded only when present, unlike
    			  // the other elements here.
    			  String liStyleName = ODTStyle.XMLattributeValue(child,"text:style-name");
    			  if (liStyleName != null) stylesUsed.add(new ODTStyle.Used(liStyleName,"list"));
    			  Node li = child.getFirstChild();
    			  while (li != null) {
    				  // Each list item is scanned as block content, which reaches its paragraphs
    				  // and any nested text:list.
    				  if (li.getNodeName().equals("text:list-item")) scanText(li);
    				  li = li.getNextSibling();
    			  }
    		  } else if (childName.equals("draw:frame")) {
    			  scanFrame(child);
    		  } else if (childName.equals(("table:table"))) {
    			  scanTable(child);
    		  }
    		  child = child.getNextSibling();
    	  }
    		  	  

      }
      
      private void scanSection(Node section) throws ZipException {
    	  // A section's content is scanned like body text; its own style was recorded by the
    	  // caller.
    	  scanText(section);     	  
      }
      
      
      /**
       * Scans inline content of a paragraph, heading or span for nested spans, bookmark references
       * and frames.
       */
      private void scanTextElement(Node element) throws ZipException {
    	  Node child = element.getFirstChild();
    	  while (child != null) {
    		  String childName = child.getNodeName();
     		  if (childName.equals("text:span")) {
    			  stylesUsed.add(new ODTStyle.Used(XMLTree.attributeValue(child,"text:style-name"),"character"));
    			  // Recursion picks up spans nested inside spans.
    			  scanTextElement(child);
    		  } else if (childName.equals("text:bookmark-ref")) {
    			  String name = XMLTree.attributeValue(child, "text:ref-name");
    			  // References are deduplicated by name: refs "A", "B", "A" create A with index 0
    			  // and B with index 1, leaving two entries.
    			  Xref xRef = xRef(name);
    			  if (xRef == null) {
    				  xRef = new Xref(name);
    				  xRefList.add(xRef);
    			  }
    		  } else if (childName.equals("draw:frame")) {
    			  scanFrame(child);
    		  }
    		  child = child.getNextSibling();
    	  }
      }

      /**
       * Extracts <table:table> information
       *
       */
      private void scanTable(Node table) throws ZipException {
   		  // Records the table's own style before its columns and cells.
   		  stylesUsed.add(new ODTStyle.Used(XMLTree.attributeValue(table,"table:style-name"),"table"));
    	  Node child = table.getFirstChild();
    	  while (child != null) {
    		  String childName = child.getNodeName();
    		  if (childName.equals("table:table-column")) {
    			  stylesUsed.add(new ODTStyle.Used(XMLTree.attributeValue(child,"table:style-name"),"table-column"));
    		  } else if (childName.equals("table:table-row")) {
    			  // Only rows that are direct children of the table element are scanned here.
    			  scanRow(child);
    		  }
    		  child = child.getNextSibling();
    	  }
      }
      
//    <table:table table:name="Table2" table:style-name="Table2">
//  	<table:table-column table:style-name="Table2.A"/>
//  	<table:table-row table:style-name="Table2.1">
//  		<table:table-cell table:style-name="Table2.A1" office:value-type="string">
//  			<text:p text:style-name="P2">One Cell, One Column</text:p>
//  		</table:table-cell>
//  	</table:table-row>
//  </table:table>

      private void scanRow(Node row) throws ZipException {
    	  Node child = row.getFirstChild();
    	  while (child != null) {
    		  String childName = child.getNodeName();
    		  if (childName.equals("table:table-cell")) {
    			  // Each cell's style is recorded, then its paragraphs and other content are
    			  // scanned as block content.
    			  stylesUsed.add(new ODTStyle.Used(XMLTree.attributeValue(child,"table:style-name"),"table-cell"));
    			  scanText(child);
    		  }
    		  child = child.getNextSibling();
    	  }
      }
      /**
       * Extracts Frame information - images, captions, etc
       * @param frame
       */
    
      private void scanFrame(Node frame) throws ZipException {
    	  // The frame's graphic style is recorded whether or not it holds an image.
    	  stylesUsed.add(new ODTStyle.Used(XMLTree.attributeValue(frame,"draw:style-name"),"graphic"));
    	  // The anchor type is read once per frame and added to each image inside it.
    	  String anchor = ODTStyle.XMLattributeValue(frame, "text:anchor-type");
    	  Node child = frame.getFirstChild();
    	  while (child != null) {
    		  String childName = child.getNodeName();
    		  if (childName.equals("draw:image")) {
    			  String href = ODTStyle.XMLattributeValue(child,"xlink:href");
    			  // The first frame using an href creates the Picture and extracts its file; later
    			  // frames reuse it, so the anchor list grows by one per use.
    			  Picture thisOne = imagesUsed.get(href);
    			  if (thisOne == null) {
    				  thisOne = new Picture(href,this);
    				  imagesUsed.put(href, thisOne);
    			  }
    			  thisOne.addAnchor(anchor);
    			   			  
    			  // Now catch any related caption
    			  StringBuffer caption = new StringBuffer();
    			  // The caption comes from the nearest enclosing text:p, joining its direct
    			  // text-node children with single spaces; text inside spans is not included.
    			  Node paragraph = findAncestor(child,"text:p");  
    			  if (paragraph != null) { 
    				  Node sub = paragraph.getFirstChild();
    				  while (sub != null) {
    					  if (sub.getNodeType() == Node.TEXT_NODE) {

    						  if (caption.length() > 0) caption.append(" ");
    						  // For example direct text nodes whose stripped values are "Figure"
    						  // and "1" give "Figure 1".
    						  caption.append(XMLTree.strippedNodeValue(sub));
    					  }
    					  sub = sub.getNextSibling();
    				  }
    			  }
    			  // Set on every use, so the last frame scanned decides the caption; with no
    			  // enclosing paragraph it is the empty string.
    			  thisOne.setCaption(caption.toString());
    		  } else if (childName.equals("draw:text-box")) {
    			  scanText(child);  // May include images.
    		  }
    		  child = child.getNextSibling();
    	  }
      }

      /**
       * Walks up the parent chain starting from the parent, so the node itself never matches;
       * returns null once the top of the tree is passed.
       */
      private Node findAncestor(Node child, String targetName) {
    	  Node parent = child.getParentNode();
    	  if (parent == null) return null;
    	  String parentName = parent.getNodeName();
    	  if (parentName.equals(targetName)) return parent;
    	  return findAncestor(parent,targetName);
      }
      
      /**
       * Finds and returns the Style associated with codeName and family
       * @param codedName
       * @param family
       *
       */
      protected ODTStyle getStyle(String codedName,String family) {
    	  // Automatic styles are searched before declared ones, so an automatic style with the
    	  // same coded name and family hides a declared one; null when neither matches.
    	  Iterator<ODTStyle> iter = automatic.iterator();
    	  while (iter.hasNext()) {
    		  ODTStyle style = iter.next();
    		  if (style.getCodedName().equals(codedName) && 
    				  style.getFamily().equals(family)) return style;
    	  }
    	  iter = declared.iterator();
    	  while (iter.hasNext()) {
    		  ODTStyle style = iter.next();
    		  if (style.getCodedName().equals(codedName) && 
    				  style.getFamily().equals(family)) return style;
    	  }
    	  return null; 
      }

      /**
       * Finds the active defaultStyle with the specified family
       * @param family
       *
       */
      protected ODTStyle getDefaultStyle(String family) {
    	  // Returns the first default style in set order whose family matches, or null.
    	  Iterator<ODTStyle> iter = defaultStyles.iterator();
    	  while (iter.hasNext()) {
    		  ODTStyle style = iter.next();
    		  if (style.getFamily().equals(family)) return style;
    	  }
    	  return null; 
      }

      /**
       * Finds and returns the listStyle associated with codeName 
       * @param codedName
       *
       */
      protected ODTStyle.List getListStyle(String codedName) {
    	  Iterator<ODTStyle.List> iter = listStyles.iterator();
    	  while (iter.hasNext()) {
    		  ODTStyle.List list = iter.next();
    		  // Only list styles are searched, matched by coded name alone.
    		  if (list.getCodedName().equals(codedName)) return list;
    	  }
    	  return null; 
      }

      /**
       * Finds and returns the Outline Style of the given level
       * @param level
       *
       */
      protected ODTStyle.Outline getOutlineStyle(int level) {
    	  Iterator<ODTStyle.Outline> iter = outlineStyles.iterator();
    	  while (iter.hasNext()) {
    		  ODTStyle.Outline thisOne = iter.next();
    		  try {
    			  // The level is stored as a string and parsed on each call; a level that is not
    			  // an integer ends the search and the method returns null.
    			  int that = Integer.parseInt(thisOne.getLevel());
    			  if (that == level) return thisOne;
    		  } catch (NumberFormatException nfe) {
    			  break;
    		  }
    	  }
    	  return null; 
      }

      /** 
       * Finds and returns the named font face 
       * @param codedName
       *
       */
      protected FontFace getDeclaredFontFace(String codedName) {
    	  // Guarded because TreeMap.get with a null key throws under natural ordering.
    	  if (codedName == null) return null;
    	  return fontFacesDeclared.get(codedName); 
      }
      
      /**
       * Extracts a ZipEntry to a temporary file for processing or viewing.
       * <p>Each extracted file will be deleted when the application terminates.
       * @param zipEntry -- the ZipEntry to be extracted
       * @throws ZipException
       *
       */
      private File extractToTempFile(ZipEntry zipEntry) throws ZipException {
         try {
            File tempFile;
            String name = zipEntry.getName();
            // The suffix keeps the extension from the last dot, so "Pictures/a.png" gives ".png"
            // and "content.xml" gives ".xml"; a name without a dot, like "mimetype", is used whole
            // as the suffix.
            int dotPos = name.lastIndexOf(".");
            // The prefix "odt" meets File.createTempFile's minimum of three characters.
            tempFile = File.createTempFile("odt",(dotPos < 0) ? name : name.substring(dotPos));
            tempFile.deleteOnExit(); 
            BufferedInputStream bufin =
               new BufferedInputStream(zipFile.getInputStream(zipEntry));
            int numRead = 0;
            byte [] readBuffer = new byte[BUFFER_LENGTH];
            BufferedOutputStream bufOut =
               new BufferedOutputStream(new FileOutputStream(tempFile),BUFFER_LENGTH);
            while ((numRead = bufin.read(readBuffer,0,BUFFER_LENGTH)) != -1) bufOut.write(readBuffer,0,numRead); 
            bufOut.flush();
            bufOut.close();
            bufin.close();
            return tempFile;
         } catch (IOException ioe) {
            // Any I/O failure is rethrown as a ZipException naming the entry and the archive, so
            // callers handle a single exception type.
            throw new ZipException("I/O error while extracting " + zipEntry.getName() + " from " + 
                  zipFile.getName() + " - " + ioe.getMessage());
         }
      }
   /**
    * Extracts the named Xml file from the zipFile, parses it and returns the resulting XMLtree.
    * @param fileName -- the name of the file to be extracted and parsed.
    * @throws XMLException
    * @throws ZipException
    *
    */
      protected XMLTree getXML(String fileName) throws XMLException, ZipException {
         // A missing entry gives null rather than an error, and each call extracts and parses the
         // entry anew.
         if (! entryNames.contains(fileName)) return null;
         ZipEntry zipEntry = zipFile.getEntry(fileName);
         return new XMLTree(extractToTempFile(zipEntry));
      }
      
      
      /**
       * Linear search of xRefList by name; null when no reference has that name.
       */
      protected Xref xRef(String name) {
    	  Iterator<Xref> iter = xRefList.iterator();
    	  while (iter.hasNext()) {
    		  Xref ref = iter.next();
    		  if (ref.name.equals(name)) return ref;
    	  }
    	  return null;
      }
      
      

      /**
       * One image referenced from the document, with its extracted file, icon, caption and one
       * anchor string per use.
       */
      static class Picture {
    	  private String href;
    	  private File file = null;
    	  private ArrayList<String> anchors =  new ArrayList<String>();
    	  private ImageIcon image;
    	  private shared.Information panel = null;
    	  private String caption = null;

    	  Picture(String href, ODTPackage odtp) throws ZipException {
    		  this.href = href;
              // Searches the archive for an entry named exactly like the href; when none matches,
              // file and image stay null.
              Enumeration zipEnum = odtp.zipFile.entries();
              ZipEntry zipEntry = null; 
              while (zipEnum.hasMoreElements()) {
                 zipEntry = (ZipEntry)zipEnum.nextElement();
                 if (zipEntry.getName().equals(href)) {
                    file = odtp.extractToTempFile(zipEntry);
                    break;
                 }
              }
              // The icon is loaded from the temporary copy of the entry.
              if (file != null) image = new ImageIcon(file.getPath());
    	  }
    	  
    	  protected File getFile() {return file;}
    	  
    	  private void addAnchor(String anchor) {
    		  anchors.add(anchor);
    	  }
    	  
    	  /**
    	   * With no image the reported size is 0 x 0.
    	   */
    	  protected int getHeight() {if (image == null) return 0; else return image.getIconHeight();}
    	  protected int getWidth() {if (image == null) return 0; else return image.getIconWidth();}
    	  
    	  protected void setCaption(String caption) {
    		  this.caption = caption;
    	  }
    	  protected String getCaption() {
    		  // An empty caption is shown as "Uncaptioned".
    		  if (caption.length() == 0) return "Uncaptioned";
    		  return caption;
    	  }
    	  
    	  /**
    	   * Adds a left-aligned thumbnail button and then labelled rows for file, caption, size,
    	   * use count and anchors to the given panel.
    	   */
    	  protected void addInformation(shared.Information panel) {
    		  JButton thumb = new JButton(image);
    		  thumb.setHorizontalAlignment(SwingConstants.LEFT);
    		  panel.addLabelledComponent("",thumb);
    		  
    		  panel.addStringItem("File", href);
    		  panel.addStringItem("Caption",getCaption());
    		  panel.addStringItem("Size",Integer.toString(getWidth()) + " x " + Integer.toString(getHeight()));
    		  // Exactly one anchor reads "once"; otherwise the count is shown, as in "3 times".
    		  panel.addStringItem("Used",anchors.size() == 1 ? "once" : Integer.toString(anchors.size()) + " times");
    		  StringBuffer anchorBuf = new StringBuffer();
    		  Iterator<String> iter = anchors.iterator();
    		  while (iter.hasNext()) {
    			  anchorBuf.append(iter.next());
    			  // A comma follows every anchor and the last one is cut below, so ["paragraph",
    			  // "as-char"] becomes "paragraph,as-char".
    			  anchorBuf.append(',');
    		  }
    		  anchorBuf.setLength(anchorBuf.length()-1);
    		  panel.addStringItem("Anchors",anchorBuf.toString());
    	  }


      }
      
      /**
       * Wraps a style:font-face DOM node and reads its attributes afresh on each call.
       */
      protected static class FontFace {
    	  Node node;
    	  
    	  FontFace(Node node){this.node = node;}
    	  
    	  protected String getFamily() {return ODTStyle.XMLattributeValue(node, "svg:font-family");}
    	  protected String getGenericFamily() {return ODTStyle.XMLattributeValue(node, "style:font-family-generic");}
    	  protected String getPitch() {return ODTStyle.XMLattributeValue(node, "style:font-pitch");}
    	  
    	  /**
    	   * For style:name "F1" and family "Serif" this gives "F1  >>  Serif".
    	   */
    	  public String toString() {return ODTStyle.XMLattributeValue(node,"style:name") + "  >>  " + getFamily();}
    	  
      }
      
      /**
       * Inner class, so its constructor can read the enclosing package's xRefList.
       */
      class Xref {
    	  String name;
    	  int index, part = -1;
    	  
    	  private Xref(String name) {
    		  this.name = name;
    		  // The size before the new reference is added, which equals the index it will take in
    		  // xRefList.
    		  this.index =  xRefList.size();
    	  }
    		 
      }

}
      

// End of class ODTPackage
