package common.XML;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * A class to write a well-formed XML output stream, in UTF-8 as its declaration says
 *
 */
public class XMLWriter extends OutputStreamWriter {
    private static final String OPEN = "<";
    private static final String CLOSE = ">";
    private static final String END = "/";
    private static final String AMPERSAND = "&";
    private static final String APOSTROPHE = "'";
    private static final String QUOTE = "\"";
    
    /**
     * Constructor for XMLWriter when no document type declarations are needed
     *
     * @param file The file to write to
     * @throws IOException If writing to the file causes an I/O error
     */
    public XMLWriter(File file) throws IOException  {
        super(new FileOutputStream(file), "UTF-8");
        // The declaration must be the first output, so it is written as soon as the file is
        // opened.
        writeln("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
    }
    
    /**
     * Constructor for XMLWriter when a document type declarations are needed
     *
     * @param file The name of file to write to
     * @param docType The document type
     * @param dtd The name of the dtd for this XML document
     * @throws IOException if writing to the file causes an I/O error
     */
    public XMLWriter(File file, String docType, String dtd) throws IOException  {
        // Chaining writes the XML declaration first, since the DOCTYPE must follow it.
        this(file);
        writeln("<!DOCTYPE " + docType + " SYSTEM \"" + dtd + "\">");
    }
    
    /**
     * Write special characters as escaped characters and leave normal characters as
     * is.  This method should be used to write data that may contain XML special
     * characters.
     *
     * @param data The data to write
     * @throws IOException If writing to the file causes an I/O error
     */
    public void escapeWrite(String data) throws IOException  {
        escapeWrite(data, false);
    }
    
    /**
     * Write special characters as escaped characters and leave normal characters as
     * is.  This method should be used to write data that may contain XML special
     * characters.
     *
     * @param data The data to write
     * @param useBrace If the braced form of & is required
     * @throws IOException If writing to the file causes an I/O error
     */
    public void escapeWrite(String data, boolean useBrace) throws IOException  {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < data.length(); i++) {
            char ch = data.charAt(i);
            // Example: 'é' (233) is written as &#233; or, with useBrace, as {#233}. A surrogate
            // pair is written as its code point. Chars up to 127, other than the five specials,
            // pass through unchanged.
            if (ch > 127) {
                /* outside ASCII */
                int codePoint = data.codePointAt(i);
                i += Character.charCount(codePoint) - 1;
                if (useBrace)
                    result.append("{#" + codePoint + "}");
                else
                    result.append("&#" + codePoint + ";");
            }
            else if (ch == AMPERSAND.charAt(0))
                result.append("&amp;");
            else if (ch == APOSTROPHE.charAt(0))
                result.append("&apos;");
            else if (ch == OPEN.charAt(0))
                result.append("&lt;");
            else if (ch == CLOSE.charAt(0))
                result.append("&gt;");
            else if (ch == QUOTE.charAt(0))
                result.append("&quot;");
            else
                result.append(ch);
        };
        write(result.toString());
    }
    
    /**
     * Write plain character data followed by a new line.  This method should not
     * be used to write data that may contain XML special characters.
     *
     * @param data The data to write (no XML special characters)
     * @throws IOException If writing to the file causes an I/O error
     */
    private void writeln(String data) throws IOException  {
        write(data + "\n");
    }
    
    /**
     *  Start a tag defined by name
     *
     * @param name The tag to start
     * @throws IOException If writing to the file causes an I/O error
     */
    public void tag(String name) throws IOException  {
        // Writes a complete start tag; use openTag for a tag with attributes.
        write("<" + name + ">");
    }
    
    /**
     * Open a  tag
     *
     * @param name The tag to be opened
     * @throws IOException If writing to the file causes an I/O error
     */
    public void openTag(String name) throws IOException  {
        // Leaves the tag open for attribute calls, to be finished by closeTag or closeEmptyTag.
        write("<" + name);
    }
    
    /**
     * Write an attribute
     *
     * @param name Attribute name
     * @param value Attribute value
     * @throws IOException If writing to the file causes an I/O error
     */
    public void attribute(String name, String value) throws IOException  {
        // The value is written as given, so it must not contain a double quote, < or &. Each
        // attribute goes on its own line.
        write("\n" + name + "=\"" + value + "\"");
    }
    
    /**
     * End a tag defined by a name
     *
     * @param name The tag to close
     * @throws IOException If writing to the file causes an I/O error
     */
    public void endTag(String name) throws IOException  {
        // A newline follows every end tag, but not a start tag.
        write("</" +  name + ">" + "\n");
    }
    
    /**
     * Close an empty tag
     *
     * @throws IOException If writing to the file causes an I/O error
     */
    public void closeEmptyTag() throws IOException  {
        write(" />\n");
    }
    
    /**
     * Close a tag
     *
     * @throws IOException If writing to the file causes an I/O error
     */
    public void closeTag() throws IOException  {
        write(">");
    }
    
    /**
     * Insert an element into the XML output stream
     *
     * @param name The name to identify the element
     * @param value The textual content of the element (can contain XML special characters)
     * @throws IOException If writing to the file causes an I/O error
     *
     */
    public void textElement(String name, String value) throws IOException  {
        textElement(name, value, false);
    }
    
    /**
     * Insert an element into the XML output stream
     *
     * @param name The name to identify the element
     * @param value The textual content of the element (can contain XML special characters)
     * @param useBrace If the braced version of & is to be used
     * @throws IOException If writing to the file causes an I/O error
     *
     */
    public void textElement(String name, String value, boolean useBrace) throws IOException  {
        // A null value writes no element at all; an empty string writes an empty pair of tags.
        if (value != null) {
            tag(name);
            escapeWrite(value, useBrace);
            endTag(name);
        }
    }
}
