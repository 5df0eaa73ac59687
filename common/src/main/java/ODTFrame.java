/*
 * Turns one ODF draw:frame DOM node into an XHTML div. The constructor walks the frame's subtree
 * once to collect its text and to pick out the frame's own image, embedded object and text box,
 * then reads the width and the graphic style. export writes the div in a fixed order: frames
 * nested in the text box, the text box paragraphs, the image (copied into the output folder), then
 * a warning for any object. Nested frames are built recursively and marked as sub-frames, so their
 * images are sized in percent of their container.
 */
import common.HTML.XHTMLWriter;
import common.XML.XMLTree;

import java.io.File;
import java.io.IOException;

import org.w3c.dom.Node;

import shared.FileUtilities;

class ODTFrame {

    private Node outerFrame;
    private boolean subFrame = false;
    private StringBuffer collectedText = null;
    private Node image = null;
    private Node textBox = null;
    private Node objectFrame = null;
    private String outerCSSBlock;
    private ODTPackage odt;
    private CSS css;
    private String caption = null;
    private String svgWidth;
    private boolean skipObjectReplacementImage = false;

    ODTFrame(Node node, ODTPackage odt, CSS css) {
        outerFrame = node;
        this.odt = odt;
        this.css = css;
        // Level 0 is the frame node itself, so the frame's direct children are analysed at level
        // 1.
        analyse(0, node);
        svgWidth = ODTStyle.XMLattributeValue(node, "svg:width");
        outerCSSBlock = css.getSelectorClass(odt.getStyle(ODTStyle.XMLattributeValue(node, "draw:style-name"), "graphic"), "div", node);
    }

    protected void export(XHTMLWriter out, File folder)
            throws IOException {
        out.writeOpenTag("div", outerCSSBlock);
        if (textBox != null) {
            // Nested frames are written before the paragraphs, so their images appear above the
            // text box's text.
            extractAndExportImage(out, textBox, folder);
            exportText(out, textBox);
        }

        if (image != null) {
            exportImage(out, image, folder);
        }

        if (objectFrame != null) {
            exportObject(out, objectFrame);
        }

        out.writeCloseTag("div");
        String type = ODTStyle.XMLattributeValue(outerFrame, "text:anchor-type");
        // A page-anchored frame is followed by a horizontal rule. A frame may have no anchor type.
        if ("page".equals(type)) {
            out.writeEmpty("hr");
        }
    }

    private void exportImage(XHTMLWriter out, Node imageNode, File folder)
            throws IOException {
        String imageFileName = ODTStyle.XMLattributeValue(imageNode, "xlink:href");
        ODTPackage.Picture picture = odt.imagesUsed.get(imageFileName);
        // The href is resolved against the output folder, and a name that resolves outside that
        // folder raises an IOException before anything is copied.
        File toFile = fileInside(folder, imageFileName);
        FileUtilities.copyFile(picture.getFile(), toFile);
        if (caption == null) {
            // A caption set by an enclosing frame wins. Otherwise the frame's own collected text
            // is used, which starts with a space, and "Uncaptioned" is used when it has none.
            caption = collectedText == null ? "Uncaptioned" : collectedText.toString();
        }

        // Example: a 400x200 picture gives heightToWidth 0.5. If svg:width yields 8 and
        // css.pageWidth is 16, widthProportion is 0.5, so a sub-frame image gets width "100%" and
        // height "25.0%".
        float heightToWidth = (float) picture.getHeight() / picture.getWidth();
        float widthProportion = 1.0F;
        if (svgWidth != null) {
            widthProportion = CSS.extractFloat(svgWidth) / css.pageWidth;
        }

        // images inside a text box are sized relative to their container
        out.writeEmpty("img", new XHTMLWriter.Attribute[]{new XHTMLWriter.Attribute("src", imageFileName), XHTMLWriter.getAttribute("width", (subFrame) ? "100%" : Integer.toString(picture.getWidth())),
                XHTMLWriter.getAttribute("height", (subFrame) ? Float.toString(widthProportion * heightToWidth * 100.0F) + "%" : Integer.toString(picture.getHeight())), XHTMLWriter.getAttribute("alt", caption)});
    }

    /**
     * Both paths are made canonical, so ".." segments and links are resolved before the
     * comparison. A trailing separator is added so that a sibling folder such as "out2" does not
     * pass a prefix check for "out". Example: folder /x/out with name "../a.png" resolves to
     * /x/a.png, which does not start with "/x/out/", so the method throws.
     */
    private static File fileInside(File dir, String name) throws IOException {
        File file = new File(dir, name);
        String dirPath = dir.getCanonicalPath();
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        if (!file.getCanonicalPath().startsWith(dirPath)) {
            throw new IOException("image file " + name + " lies outside the output directory");
        }
        return file;
    }

    private void extractAndExportImage(XHTMLWriter out, Node node, File folder)
            throws IOException {

        // Only draw:frame elements that are direct children of the text box's text:p paragraphs
        // are exported. Frames nested deeper are not reached here.
        Node child = node.getFirstChild();
        while (child != null) {
            if (child.getNodeName().equals("text:p")) {
                Node grandchild = child.getFirstChild();
                while (grandchild != null) {
                    if (grandchild.getNodeName().equals("draw:frame")) {
                        ODTFrame frame = new ODTFrame(grandchild, odt, css);
                        // Nested frames take the outer frame's text as their caption. It is set
                        // before export so exportImage keeps it. Without text, the nested frame
                        // falls back to its own.
                        frame.setCaption(collectedText == null ? null : collectedText.toString());
                        frame.subFrame = true;
                        frame.export(out, folder);
                    }
                    grandchild = grandchild.getNextSibling();
                }
            }
            child = child.getNextSibling();
        }
    }

    /**
     * Each text:p becomes a p whose class comes from its paragraph style. Only direct text nodes
     * and text:span children are written, each followed by a space. Other elements, such as nested
     * frames, are skipped here because extractAndExportImage handles them.
     */
    private void exportText(XHTMLWriter out, Node node)
            throws IOException {

        Node child = node.getFirstChild();
        while (child != null) {
            if (child.getNodeName().equals("text:p")) {
                ODTStyle style = odt.getStyle(ODTStyle.XMLattributeValue(child, "text:style-name"), "paragraph");
                out.writeOpenTag("p", css.getSelectorClass(style, "p", child));
                Node grandchild = child.getFirstChild();
                while (grandchild != null) {
                    String name = grandchild.getNodeName();
                    if (name.equals("#text")) {
                        out.write(grandchild.getNodeValue() + ' ');
                    } else if (name.equals("text:span")) {
                        ODTStyle textStyle = odt.getStyle(ODTStyle.XMLattributeValue(grandchild, "text:style-name"), "text");
                        out.writeOpenTag("span", css.getSelectorClass(textStyle, "span"));
                        out.write(XMLTree.getText(grandchild) + ' ');
                        out.writeCloseTag("span");
                    }
                    grandchild = grandchild.getNextSibling();
                }
                out.writeCloseTag("p");
            }
            child = child.getNextSibling();
        }
    }

    private void exportObject(XHTMLWriter out, Node node)
            throws IOException {
        // An embedded object cannot be rendered, so a warning-styled paragraph naming its href is
        // written in its place.
        String blockAttr = css.addWarningBlock("p");
        out.writeElement("p", "Object " + ODTStyle.XMLattributeValue(node, "xlink:href") + " cannot be converted.", blockAttr);
    }

    /**
     * Depth-first walk over the whole subtree, so text from nested frames is also collected into
     * this frame's caption text. An image or object is taken only at level 1, and only the first
     * one. The first text box is taken at any depth. The skip flag is cleared by the next
     * draw:image reached in traversal order, whatever its level. Example: a frame holding
     * draw:object followed by draw:image records the object and ignores the image.
     */
    private void analyse(int level, Node node) {
        String nodeName = node.getNodeName();
        if (nodeName.equals("#text")) {
            addText(node.getNodeValue());
        } else if (nodeName.equals("draw:image")) {
            // an image following an object is only its replacement picture
            if ((level == 1) && (!skipObjectReplacementImage) && (image == null)) {
                image = node;
            }
            skipObjectReplacementImage = false;
        } else if (nodeName.equals("draw:object")) {
            // an object in a nested frame is that frame's to export
            if ((level == 1) && (objectFrame == null)) {
                objectFrame = node;
                skipObjectReplacementImage = true;
            }
        } else if ((nodeName.equals("draw:text-box")) && (textBox == null)) {
            textBox = node;
        }

        Node child = node.getFirstChild();
        while (child != null) {
            analyse(level + 1, child);
            child = child.getNextSibling();
        }
    }

    /**
     * Every piece is preceded by a space, so that adjacent text nodes do not run together.
     */
    private void addText(String text) {
        if (collectedText == null) {
            collectedText = new StringBuffer();
        }
        collectedText.append(' ');
        collectedText.append(text);
    }

    private void setCaption(String caption) {
        this.caption = caption;
    }

    private String dots(int n) {
        StringBuffer value = new StringBuffer();
        for (int i = 0; i < n; i++) {
            value.append('.');
        }
        return value.toString();
    }
}
