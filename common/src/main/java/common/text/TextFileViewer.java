package common.text;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * TextFileViewer
 * 
 * Provides a non-editable JTextArea in a JScrollPane for the
 * display of the contents of a text file.
 */

public class TextFileViewer extends JPanel {

    JTextArea view = new JTextArea();
    JScrollPane pane = new JScrollPane(view);
    String fileName;
    /** 
     * Constructor for an URL. Typically the URL is obtained from 
     * Class.getResource(String)
     * @param url location of the text to display
     * @throws IOException if the URL is null or opening it failed
     */
    public TextFileViewer(URL url)
                     throws IOException {
        super();
        // Class.getResource reports a missing resource as null; turning it into IOException lets
        // callers handle one exception type.
        if (url==null)
            throw new IOException("cannot locate resource");
        fileName = url.getFile(); 
        fillViewer(new InputStreamReader(url.openStream()));
        // Only this constructor sets a margin; the File constructor keeps the default.
        view.setMargin(new Insets(10,10,10,10));
    }
    /**
     * Constructor for a filename.
     * @param fileName filename internal to the application
     * @throws FileNotFoundException
     * @throws IOException
     */
    public TextFileViewer(String fileName)
                     throws FileNotFoundException, IOException {
        this(new File(fileName));
    }
    /**
     * Constructor for a File Object
     * @param file
     * @throws FileNotFoundException
     * @throws IOException
     */
    public TextFileViewer(File file)
                     throws FileNotFoundException, IOException {
        super();
        fileName=file.getPath();
        fillViewer(new FileReader(file));
    }

    /**
     * Adds the scroll pane to this panel, so each constructor must call this exactly once.
     */
    private void fillViewer(Reader f) throws IOException {
        view.setEditable(false);       
        view.setFont(new Font("Monospaced",Font.PLAIN,12));
        add(pane);
        StringBuffer buffer=new StringBuffer();
        BufferedReader r = new BufferedReader(f);
        try {
            while(r.ready()){
                // readLine strips the line terminator and every line is rewritten with "\n", so
                // CRLF text becomes LF and the text always ends in a newline.
                buffer.append(r.readLine());
                buffer.append("\n");
            }
        } finally {
            r.close();
        }
        view.setText(buffer.toString());
        // Puts the caret at the start so the scroll pane opens at the top of the text.
        view.setCaretPosition(0);
   }


    /**
     * Set the preferred size of the scroll pane
     * @param dim Dimension of the panel that will contain the text
     */
    public void setPreferredSize(Dimension dim) {
        // Sizes the scroll pane rather than this panel, which then takes the pane's size.
        pane.setPreferredSize(dim);
    }

    /**
     * Set the initial number of columns to be displayed
     * @param columns int number of columns
     */
    public void setColumns(int columns) {
        view.setColumns(columns);
    }

    /**
     * Set the initial number of rows to be displayed
     * @param rows int number of rows
     */
    public void setRows(int rows) {
        view.setRows(rows);
    }

    public void setText(String t) {
        view.setText(t);
    }
    public void appendText(String t) {
        view.append(t);
    }
    
}
