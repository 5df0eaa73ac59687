package common.XML;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Construct an XML document structure.
 */
public class XMLTree {

  /**
   * Null until a parse succeeds; isUsable tests only this field.
   */
  private Document document = null;
  private File file = null;
  /**
   * Set when a parse from a File or a URL succeeds; getRoot returns null while it is false.
   */
  private boolean parsed = false;

  /**
   * Parse an XML file. External general entities are not resolved.
   *
   * @param file
   *            The document to be parsed
   * @param features
   *            Features required over and above non-validation
   * @param validating
   *            true/false depending on whether description is to be validated
   *            and default attribute values inserted
   * @throws XMLException
   *             If the document does not parse
   */
  public void parse(File file, boolean validating, ArrayList<Feature> features)
      throws XMLException {
    // The file is recorded before parsing, so getFile reports it even when parsing throws.
    try {
      this.file = file;
      DocumentBuilderFactory df = DocumentBuilderFactory.newInstance();
      df.setValidating(validating);
      // Set before the caller's features, so a Feature with the same name overrides it. An
      // unsupported feature name surfaces as ParserConfigurationException.
      df.setFeature("http://xml.org/sax/features/external-general-entities", false);
      if (features != null) {
        for (Feature feature : features) {
          df.setFeature(feature.name, feature.on);
        }
      }
      DocumentBuilder db = df.newDocumentBuilder();
      // Warnings and recoverable errors also abort the parse through this handler.
      db.setErrorHandler(new ErrorHandler());
      db.setEntityResolver(null);
      document = db.parse(file);
      parsed = true;
    } catch (IOException e) {
      throw new XMLException(e.getMessage());
    } catch (SAXException e) {
      // The message names the file and, where the handler wrapped a SAXParseException, its line
      // and column.
      throw new XMLException(parseError(e, file.getPath()));
    } catch (ParserConfigurationException e) {
      throw new XMLException("Cannot build XML parser");
    }
  }

  /**
   * Construct from an XMLTree file. External general entities are not
   * resolved.
   *
   * @param file
   *            The document to be parsed
   * @param validating
   *            true/false depending on whether description is to be validated
   *            and default attribute values inserted
   * @param features
   *            Features required over and above non-validation
   * @throws XMLException
   *             If the document does not parse
   */
  public XMLTree(File file, boolean validating, ArrayList<Feature> features)
      throws XMLException {
    parse(file, validating, features);
  }

  /**
   * @see XMLTree#XMLTree(File file, boolean validating, ArrayList features)
   *      The document is not validated.
   *      @param file The document to be parsed
   */
  public XMLTree(File file) throws XMLException {
    this(file, false, null);
  }

  /**
   * @see XMLTree#XMLTree(File file, boolean validating, ArrayList features)
   *      Parse an XMLTree as determined by the validating flag
   */
  public XMLTree(File file, boolean validating) throws XMLException {
    this(file, validating, null);
  }

  /**
   * @see XMLTree#XMLTree(File file, boolean validating, ArrayList features)
   */
  public XMLTree(URL url, boolean validating, ArrayList<Feature> features)
      throws XMLException {
    String fullName = fullURLName(url);
    String baseUrl = fullName.substring(0, fullName.lastIndexOf("/") + 1);
    try {
      DocumentBuilderFactory df = DocumentBuilderFactory.newInstance();
      df.setValidating(validating);
      df.setFeature("http://xml.org/sax/features/external-general-entities", false);
      if (features != null) {
        for (Feature feature : features) {
          df.setFeature(feature.name, feature.on);
        }
      }
      DocumentBuilder db = df.newDocumentBuilder();
      db.setErrorHandler(new ErrorHandler());
      document = db.parse(url.openStream(), baseUrl);
      parsed = true;
    } catch (IOException e) {
      throw new XMLException(e.getMessage());
    } catch (SAXException e) {
      throw new XMLException(parseError(e, fullName));
    } catch (ParserConfigurationException e) {
      throw new XMLException("Cannot build XML parser");
    }
  }

  /**
   * @see XMLTree#XMLTree(URL url, boolean validating, ArrayList features)
   *      @param url The document to be parsed
   *      @param validating Whether the document is to be validated
   */
  public XMLTree(URL url, boolean validating) throws XMLException {
    this(url, validating, null);
  }

  /**
   * Construct without parsing; use parse to load a document.
   */
  public XMLTree() {

  }

  /**
   * Check that this XML file has been parsed
   *
   * @return true if it has been OK
   */
  public boolean isUsable() {
    return document != null;
  }

  /**
   * Return the XML document node of an XMLTree file.
   *
   * @return If valid the node iff the XMLTree file; else null
   */
  public Node getRoot() {
    if (!parsed) {
      return null;
    }
    return document.getDocumentElement();
  }

  /**
   * Get the file of the XMLTree
   *
   * @return The file
   */
  public File getFile() {
    return file;
  }

  /**
   * Used to provide a display output for analysing XMLTree structure.
   *
   */
  public interface Writer {

    public void write(String record);

  }

  /**
   * Represent the tree as a text file for browsing purposes in an editor.
   *
   * @param node
   *            The node to represent as XML
   * @param indent
   *            The current level of indent
   * @param writer
   *            The Writer to which the output is sent
   */
  public static void writeTree(Node node, int indent, Writer writer) {
    // Attributes are listed at the element's own indent, before its children.
    if (node.getNodeType() == Node.ELEMENT_NODE) {
      NamedNodeMap map = node.getAttributes();
      if (map != null) {
        for (int i = 0; i < map.getLength(); i++) {
          Node attribute = map.item(i);
          writer.write(dots(indent) + attribute.getNodeName() + "="
              + attribute.getNodeValue() + "\n");
        }
      }
    }
    NodeList children = node.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      Node child = children.item(i);
      // Every child gets a line. Element children show <null> as their value and then recurse one
      // level deeper.
      writer.write(dots(indent) + child.getNodeName() + " "
          + normalised(child.getNodeValue()) + "\n");
      if (child.getNodeType() == Node.ELEMENT_NODE) {
        writeTree(child, indent + 1, writer);
      }
    }
  }

  /**
   * Normalized copy of an input string sans terminal whitespace.
   *
   * @param text
   *            The text to be normalized
   * @return The normalized text
   */
  static String normalised(String text) {
    // Null is shown as <null> so that it differs from an empty quoted string.
    if (text == null) {
      return "<null>";
    }
    // Example: "  a\nb \n" becomes "\"a b\"". Only line feeds inside the text are replaced; tabs
    // and carriage returns stay.
    String textNorm = text.trim().replace('\n', ' ');
    return "\"" + textNorm + "\"";
  }

  /**
   * Dots representing a concrete indent in the tree.
   *
   * @param indent
   *            The number of indent levels
   * @return The string representing the levels of indent
   */
  static String dots(int indent) {
    // Example: dots(3) is "..."; zero or a negative indent gives an empty string.
    String s = "";
    for (int i = 0; i < indent; i++) {
      s += ".";
    }

    return s;
  }

  /**
   * Get the node for a named attribute
   *
   * @param node The node with the attribute
   * @param attributeName the attribute name
   * @return pair which is the node (null if the node does not exist).
   */
  public static Node attribute(Node node, String attributeName) {
    // A null node, a non-element node and a missing attribute all give null.
    if (node != null && node.getNodeType() == Node.ELEMENT_NODE) {
      NamedNodeMap mp = node.getAttributes();
      if (mp != null) {
        Node at = mp.getNamedItem(attributeName);
        if (at != null) {
          return at;
        }
      }
    }
    return null;
  }

  /**
   * Get the value of a named attribute
   *
   * @param node The node with the attribute
   * @param attributeName the attribute name
   * @return pair which is the value (if the attribute exists else "").
   */
  public static String attributeValue(Node node, String attributeName) {
    Node at = attribute(node, attributeName);
    if (at != null) {
      return at.getNodeValue();
    }
    // A missing attribute and an empty one both give "", so callers cannot tell them apart.
    return "";
  }

  /**
   * Get the value of a named attribute as an Integer
   *
   * @param n The node with the attribute
   * @param ats the attribute name
   * @param dflt If the attribute is missing or not an integer
   * @return pair which is the value (if the attribute exists) else the default.
   */
  public static Integer attributeInteger(Node n, String ats, int dflt) {
    try {
      // A missing attribute yields "", which fails to parse and so returns the default.
      return new Integer(attributeValue(n, ats));
    } catch (NumberFormatException e) {
      return new Integer(dflt);
    }
  }

  /**
   * Get the value of a named attribute as an Integer
   *
   * @param n The node with the attribute
   * @param ats the attribute name
   * @return pair which is the value (if the attribute exists) else null.
   */
  public static Integer attributeInteger(Node n, String ats) {
    try {
      // A missing attribute yields "", which fails to parse and so returns null.
      return new Integer(attributeValue(n, ats));
    } catch (NumberFormatException e) {
      return null;
    }
  }

  /**
   * Parse error message is common to more than one object so put code in
   * central place.
   *
   * @param e
   *            Error used to generate result
   * @param filePath
   *            The file in error (for message purposes)
   * @return The message
   */
  static String parseError(SAXException e, String filePath) {
    Exception ex = null;
    int column = -1;
    int line = -1;
    // Only the wrapped exception carries a position. Without it, line and column stay -1 and the
    // At clause is left out.
    if (e.getException() != null) {
      System.out.println("Exc = " + e.getException());
      SAXParseException spe = (SAXParseException) e.getException();
      line = spe.getLineNumber();
      column = spe.getColumnNumber();
    }

    // Example: "f.xml contains unacceptable XML.\nFatal error: ...\nAt position 5 of line 12".
    return filePath
        + " contains unacceptable XML.\n"
        + e.getMessage()
        + ((line >= 0 | column >= 0) ? "\nAt"
            + ((column >= 0) ? " position " + column + " of" : "")
            + ((line >= 0) ? " line " + line : "") : "");
  }

  /**
   * Get a named node in a node list
   *
   * @param list
   *            The list in which to find the named node
   * @param name
   *            The name of the node to find
   * @return The named node - null if it does not exist
   */
  public static Node getNamedNode(NodeList list, String name) {
    // The first match in list order wins; only the listed nodes are searched, not their
    // descendants.
    for (int i = 0; i < list.getLength(); i++) {
      if (list.item(i).getNodeName().equals(name)) {
        return list.item(i);
      }
    }
    return null;
  }

  /**
   * Get the value of a node stripped of white space.
   *
   * @param node
   *            The node get the stripped value of
   * @return The stripped value
   */
  public static String strippedNodeValue(Node node) {
    return strip(node.getNodeValue());
  }

  /**
   * Leading and trailing whitespace that is not a space character (tab, line feed) is cut.
   * Ordinary edge spaces survive as a single space. Example: "\n  a\t\tb \n" becomes " a b ".
   */
  static private String strip(String value) {
    if (value == null) {
      return null;
    }
    StringBuffer sb = new StringBuffer(value);
    while (sb.length() > 0 && isFormatChar(sb.charAt(0))) {
      sb.deleteCharAt(0);
    }
    while (sb.length() > 0 && isFormatChar(sb.charAt(sb.length() - 1))) {
      sb.deleteCharAt(sb.length() - 1);
    }
    for (int i = 0; i < sb.length(); i++) {
      if (Character.isWhitespace(sb.charAt(i))) {
        sb.setCharAt(i, ' ');
      }
    }
    // Walks backwards so that deleting a character does not shift the ones still to be checked.
    for (int i = sb.length() - 1; i > 0; i--) {
      if (sb.charAt(i) == ' ' && sb.charAt(i - 1) == ' ') {
        sb.deleteCharAt(i);
      }
    }
    // A value of only spaces has collapsed to one space, which is returned as empty.
    if (sb.length() == 1 && sb.charAt(0) == ' ') {
      return "";
    } else {
      return sb.toString();
    }
  }

  static private boolean isFormatChar(char ch) {
    // True for tab, line feed and carriage return; false for the ordinary space.
    return Character.isWhitespace(ch) & !Character.isSpaceChar(ch);
  }

  /**
   * Supports working with undocumented text in a node
   *
   * @param node
   *            The node from which to get its containing text
   * @return In order of priority: (1) The text node descended from this node;
   *         (2) null
   */
  public static Node getTextNode(Node node) {
    if (node == null) {
      return null;
    }
    // Only direct children are checked, and the first text node wins. CDATA sections are a
    // different node type and are skipped.
    NodeList list = node.getChildNodes();
    for (int i = 0; i < list.getLength(); i++) {
      Node child = list.item(i);
      if (child.getNodeType() == Node.TEXT_NODE) {
        return child;
      }
    }
    return null;
  }

  /**
   * Supports working with undocumented text in a node
   *
   * @param node
   *            The node from which to get its containing text
   * @return In order of priority: (1) The stripped text of the text node
   *         descended from this node; (2) null
   */
  public static String getText(Node node) {
    if (node == null) {
      return null;
    }
    Node child = getTextNode(node);
    if (child != null) {
      return strippedNodeValue(child);
    }
    return null;
  }

  /**
   * Supports working with undocumented text in a node
   *
   * @param node
   *            The node in which to set a text node
   * @param value
   *            The new text
   */
  public static void setText(Node node, String value) {
    // Does nothing when the node has no text child; no text node is created.
    Node child = getTextNode(node);
    if (child != null) {
      child.setNodeValue(value);
    }
  }

  /**
   * Supports working with undocumented text in a named node
   *
   * @param list
   *            The list in which to find the named node
   * @param name The name of the node from which to get containing text
   * @return textContainer If the named node exists with (1) The text node
   *         descended from this node; (2) null
   */
  public static String getTextOfNamedNode(NodeList list, String name) {
    return getText(getNamedNode(list, name));
  }

  /**
   * Get the full name of a URL including protocol, with %xx escapes decoded
   *
   * @param url
   *            The url to convert to a URL name
   * @return The converted URL name
   */
  public static String fullURLName(URL url) {
    return normaliseURLName(url.getProtocol() + "://" + url.getHost()
        + (url.getPort() < 0 ? "" : ":" + url.getPort()) + url.getFile());
  }

  /**
   * Escapes of the form %xx translated to the characters they stand for
   *
   * @param url URL to normalise
   * @return The normalised string
   */
  public static String normaliseURLName(String url) {
    if (url == null) {
      return null;
    }
    StringBuffer decoded = new StringBuffer();
    // Each '%' must be followed by two hex digits, or substring or parseInt throws. Each escape
    // decodes to a single char.
    for (int i = 0; i < url.length(); i++) {
      if (url.charAt(i) == '%') {
        decoded.append((char) Integer.parseInt(url.substring(i + 1, i + 3), 16));
        i += 2;
      } else {
        decoded.append(url.charAt(i));
      }
    }
    return decoded.toString();
  }

  /**
   * Error handler that turns every parser report into an exception
   *
   */
  class ErrorHandler implements org.xml.sax.ErrorHandler {

    /**
     * The cause is kept so that parseError can read line and column from it.
     */
    @Override
    public void error(SAXParseException e) throws SAXException {
      throw new SAXException("Error: " + e.getMessage(), e);
    }

    @Override
    public void fatalError(SAXParseException e) throws SAXException {
      throw new SAXException("Fatal error: " + e.getMessage(), e);
    }

    @Override
    public void warning(SAXParseException e) throws SAXException {
      // Even warnings stop the parse.
      throw new SAXException("Warning: " + e.getMessage(), e);
    }
  }

  /**
   * XML parser features required
   *
   */
  public static class Feature {

    /**
     * Passed unchanged to DocumentBuilderFactory.setFeature.
     */
    String name;
    boolean on;

    public Feature(String name, boolean on) {
      this.name = name;
      this.on = on;
    }
  }
}
