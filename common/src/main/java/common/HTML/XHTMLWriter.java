/*
 * Builds an XHTML 1.1 file by streaming markup straight to a UTF-8 writer opened on the given
 * file. The head is deferred: the title, stylesheet and meta entries must be set before the first
 * write, because the first call to write(...) emits the XML declaration, doctype, html start tag
 * and head, unless setContentOnly() was called. Every tag and element helper funnels through
 * write(...), and closing tags of block elements get a trailing newline. close() writes the html
 * end tag by default and then closes the writer.
 */
package common.HTML;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.TreeSet;

public class XHTMLWriter {

    public static final String TITLE = "title";
    public static final String HEAD = "head";
    public static final String BODY = "body";
    public static final String NAME = "name";
    public static final String CONTENT = "content";
    public static final String OPEN = "<";
    public static final String CLOSE = ">";
    public static final String END = "/";
    public static final String TABLE = "table";
    public static final String TABLE_HEAD = "thead";
    public static final String TABLE_HEADING = "th";
    public static final String TABLE_BODY = "tbody";
    public static final String ROW = "tr";
    public static final String DATA = "td";
    public static final String ANCHOR = "a";
    public static final String DIV = "div";
    public static final String PARA = "p";
    public static final String BREAK = "br";
    public static final String RULE = "hr";
    public static final String ORDERED_LIST = "ol";
    public static final String UNORDERED_LIST = "ul";
    public static final String LIST_ITEM = "li";
    public static final String SPAN = "span";
    public static final String STRONG = "strong";
    public static final String EMPHASIS = "em";
    public static final String IMAGE = "img";
    public static final String SUBSCRIPT = "sub";
    public static final String SUPERSCRIPT = "sup";
    /**
     * Index 0 is a paragraph, so HEADING[n] is hn for n from 1 to 6.
     */
    public static final String[] HEADING = {"p", "h1", "h2", "h3", "h4", "h5", "h6"};

    private static final String[] NOT_BLOCKS ={SPAN, STRONG, EMPHASIS, ANCHOR, SUBSCRIPT, SUPERSCRIPT, "i", "b", "u"};  // These elements should not be followed by a newline character


    // Variables that hold relevant information

    private File file;
    private String title = null;
    private Writer writer;
    private String stylesheet = null;
    /**
     * Ordered by Attribute.compareTo, so meta tags come out alphabetically by name. A second entry
     * whose name is already present leaves the first one in place, since TreeSet.add ignores an
     * element that compares equal.
     */
    private TreeSet<Attribute> meta = new TreeSet<Attribute>();

    private boolean generateApos = true;  // Generate &apos;?

    /**
     * True until the head has been written or suppressed; write(...) checks it to emit the head
     * lazily.
     */
    private boolean noHeadWritten = true;

    public XHTMLWriter(File file) throws IOException {

        // The file is opened for writing here and truncated if it exists, but no markup is
        // produced until the first write call.
        this.writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");

        this.file = file;

    }


    /**
     * Clearing the flag means no declaration, doctype, html start tag or head is ever generated,
     * leaving only the markup the caller writes; close(true) would still add a closing html tag,
     * so close(false) matches this mode.
     */
    public void setContentOnly() {

        noHeadWritten = false;

    }

    public void writeHead() throws IOException {

        writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");

        writer.write("<!DOCTYPE html\n");
        writer.write("PUBLIC \"-//W3C//DTD XHTML 1.1//EN\" \"http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd\">\n");
        writer.write("<html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"en\">\n");

        // Cleared before the head tags go out, because writeOpenTag and writeln call write(...),
        // which would otherwise call writeHead again and recurse.
        noHeadWritten = false;

        writeOpenTag(HEAD);

        if (title != null)
            writeElement(TITLE, title);

        writeln("<meta http-equiv=\"Content-Type\" content=\"application/xhtml+xml; charset=utf-8\"/>");


        if (stylesheet != null)
            writeln("<link rel=\"stylesheet\" href=\"" + stylesheet + "\" type=\"text/css\" />");

        // Meta entries follow the content-type and stylesheet lines, in name order.
        for (Attribute a : meta)
            writeAttributeAsMeta(a);

        writeCloseTag(HEAD);

    }

    public File getFile(){

        return file;

    }

    public void setStylesheet(String path){

        stylesheet = path;

    }

    public void setTitle(String title){

        this.title = title;

    }

    public void setGenerator(String generator) {

        addMeta("generator", generator);

    }

    public void setID(String pubLabel, String pubID){

        addMeta(pubLabel,pubID);

    }

    public void addMeta(String name, String content) {

        meta.add(new Attribute(name, content));

    }

    public void write(String s, boolean automatic) throws IOException{  // Writes string, escaping markup and non-ASCII characters if requested

        // Returns before the lazy head check, so a null string produces no output at all, not even
        // the head.
        if(s == null) return;

        if (noHeadWritten) writeHead();

        if (automatic){  // Modify string

            StringBuffer sb = new StringBuffer();

            char c;

            for (int i=0; i<s.length(); i++){

                c=s.charAt(i);

                // Each char above 127 becomes a decimal reference, so 'é' (233) becomes "&#233;". A
                // surrogate pair becomes one reference to its code point.
                if (c>127) {
                    int codePoint = s.codePointAt(i);
                    // For a pair such as U+1F600, codePointAt returns 128512 and charCount is 2,
                    // so i skips the low surrogate and the output is "&#128512;".
                    i += Character.charCount(codePoint) - 1;
                    sb.append("&#"+codePoint + ";");
                }
                else if (c=='&')
                    sb.append("&amp;");
                else if (c=='<')
                    sb.append("&lt;");
                else if (c=='>')
                    sb.append("&gt;");
                else if (c=='\"')
                    sb.append("&quot;");
                else if (c=='\'' && generateApos)
                    sb.append("&apos;");
                else
                    sb.append(c);

            }

            writer.write(sb.toString());

        } else
            writer.write(s);

    }


    public void setGenerateApos(boolean b){

        generateApos=b;

    }

    public void write(String s) throws IOException{  // Plain output

        write(s,false);

    }

    private void writeMeta(String name, String content) throws IOException{

        // Produces, for example, <meta name="generator" content="..." /> followed by a newline,
        // through the attribute form of writeEmpty.
        writeEmpty("meta", new Attribute(XHTMLWriter.NAME, name), new Attribute(XHTMLWriter.CONTENT, content));

        write("\n");

    }

    private void writeAttributeAsMeta(Attribute a) throws IOException{

        writeMeta(a.name, a.value);

    }

    public void writeEmpty(String e) throws IOException {

        // For "br" this writes "<br />", with a space before the slash.
        write(OPEN + e + " " + END + CLOSE);

    }

    public void writeEmpty(String e, Attribute... attributes) throws IOException {

        write(OPEN + e);

        for (int i=0; i<attributes.length; i++)
            write(" " + attributes[i].toString());

        write(" " + END + CLOSE);

    }

    public void writeElement(String e, String content) throws IOException {

        writeOpenTag(e);

        // Only the content is escaped; element names and attribute values are written verbatim.
        write(content,true);

        writeCloseTag(e);

    }

    public void writeElementSingleAttribute(String e, String name, String value, String content) throws IOException {

        writeOpenTag(e,new Attribute(name,value));

        write(content,true);

        writeCloseTag(e);

    }

    public void writeElement(String e, String content, String clss) throws IOException {

        writeOpenTag(e, clss);

        write(content,true);

        writeCloseTag(e);

    }

    public void writeOpenTag(String e, Attribute... attributes) throws IOException {

        write(OPEN + e);

        // Null entries are skipped, so callers can pass optional attributes without filtering them
        // first.
        for (int i=0; i<attributes.length; i++)
            if(attributes[i] != null)
                write(" " + (attributes[i].toString()));

        write(CLOSE);

    }

    public void writeOpenTag(String e) throws IOException {

        write(OPEN + e + CLOSE);

    }

    public void writeOpenTag(String e, String clss) throws IOException {

        // A null class gives a bare tag rather than class="null".
        if(clss == null)
            writeOpenTag(e);
        else
            writeOpenTag(e, "class", clss);

    }

    public void writeOpenTag(String e, String name, String value) throws IOException {

        Attribute a = new Attribute(name, value);

        write(OPEN + e + " " + a.toString() + CLOSE);

    }

    public void writeCloseTag(String e) throws IOException {

        // With the exception of the elements in NOT_BLOCKS, all block elements are followed by a newline character

        writeOpenTag(END + e);

        if (!notBlock(e))
            write("\n");
    }

    /**
     * Linear scan with exact, case-sensitive matching, so "SPAN" counts as a block element and is
     * followed by a newline.
     */
    private boolean notBlock(String e){

        for (int k=0; k<NOT_BLOCKS.length; k++)
            if (e.equals(NOT_BLOCKS[k]))
                return true;

        return false;

    }

    public void writeln(String s) throws IOException {

        write(s + "\n");

    }

    // Specialist routines

    public void writeFragmentStart(String name) throws IOException{

        // Writes an empty named anchor, for example <a name="ch1" />, to serve as a link target.
        writeEmpty(ANCHOR, new Attribute(NAME, name));

    }

    public void close() throws IOException {

        close(true);

    }

    public void close(boolean end) throws IOException {

        // The closing html tag is written only when end is true; the writer is closed either way,
        // which also flushes buffered output to the file.
        if (end)
            writeCloseTag("html");

        writer.close();

    }

    public static Attribute getAttribute(String name, String value) {

        return new Attribute(name, value);

    }

    public static class Attribute implements Comparable{

        String name;
        String value;

        public Attribute(String name, String value){

            this.name = name;
            this.value = value;

        }

        // Used to order attributes in a meta set
        public int compareTo(Object o){

            // Compares names only, so two attributes with the same name but different values count
            // as equal; the cast throws ClassCastException for a non-Attribute argument.
            return name.compareTo(((Attribute) o).name);

        }

        public String toString(){

            // The value is wrapped in double quotes exactly as given, for example name="x".
            return name + "=\"" + value + "\"";

        }
    }

}
