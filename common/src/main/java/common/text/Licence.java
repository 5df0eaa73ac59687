/*
 * Builds the licence texts for a Swing application and offers them in an About menu. The
 * constructor puts together a splash text, an About text and a name-plus-version string, so it
 * must run before the getters or the menu are used. Choosing a menu item or a dialog button opens
 * one of two bundled text resources in a new centred window. If a resource can't be read, an error
 * dialog is shown instead.
 */
package common.text;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class Licence {     
    static final String NO_WARRANTY="No Warranty";
    static final String CONDITIONS="Conditions";
    static final String NO_WARRANTY_FILE="nowarranty.txt";
    static final String CONDITIONS_FILE="gpl-3.0.txt";
    static final String CONDITIONS_TEXT="This is free software, and you are welcome to redistribute it\n"+
                                         "under the conditions of the GNU General Public License.\n";
               
    String about;
    String splash;
    String full;
    JFrame frame;
    String name;
    
    /**
     * Constructor for Licence that builds various licence-related text strings 
     * 
     * @param frame the main JFrame of the application; used (as parent) in 
     * modal dialogs thrown up to display about information.
     * @param name the name of the application
     * @param year the year date for the copyright to be displayed
     * @param version 	the version number, placed after the name
     * @param suffix 	appended to the version after a dot
     */
    public Licence(JFrame frame, String name, String year, String version, String suffix){
        this.frame=frame;
        this.name=name;
        String copyright="\u00A9"+year+" Alex Sample";
        full=name+" "+version+"."+suffix;
        // Each button hint names the same label string used for an option in the About dialog, so
        // the text matches the buttons the user sees.
        about=full+" "+copyright+"\n"
                     +    noWarranty() + button(NO_WARRANTY)+"\n"
                     +CONDITIONS_TEXT+button(CONDITIONS);
        // Unlike the About text, this one has no button hints, because it is shown without those
        // buttons. It points the reader to the About menu instead.
        splash=full+" "+copyright+"\n"
                     +    noWarranty()
                     +CONDITIONS_TEXT+
                          "(More information will be found by selecting the About menu.)";                   
    }
    public String getShortConditions(){
        return splash;
    }
    
    
    public String getFullSpec(){
        return full;
    }
    
    public String noWarranty(){
        return name+" comes with ABOLUTELY NO WARRANTY.\n";
    }
 
    private String button(String button){
        return "     (Click the "+button+" button for details.)";
    }
    
    /**
     * @return a JMenu with the licence details, to be added to a JMenubar
     */
    public JMenu getAboutMenu(){
        JMenu menu = new JMenu("About");
        JMenuItem version = new JMenuItem(full);
        version.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                   Object[] options = {"OK",NO_WARRANTY,CONDITIONS};
                   // showOptionDialog returns the index of the chosen option: 0 for OK, 1 for No
                   // Warranty, 2 for Conditions. Closing the dialog returns -1, so OK and closing
                   // both fall through without opening anything.
                   switch(
                       JOptionPane.showOptionDialog(
                      frame,
                      about,
                      "About "+name,
                      JOptionPane.DEFAULT_OPTION,
                      JOptionPane.INFORMATION_MESSAGE,
                      null,
                      options,
                      options[0]) ) {
                         case 1: viewFile(NO_WARRANTY_FILE); break;
                         case 2: viewFile(CONDITIONS_FILE); break;
                   }
               }
        });
        menu.add(version);
        
        JMenuItem nowarranty = new JMenuItem("No warranty");
        nowarranty.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                  viewFile(NO_WARRANTY_FILE);
               }
        });
        menu.add(nowarranty);
        JMenuItem conditions = new JMenuItem("Conditions");
        conditions.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                  viewFile(CONDITIONS_FILE);
               }
        });
        menu.add(conditions);
        return menu;
    }
    private void viewFile(String file){
        try {
            JFrame gpl = new JFrame(full);
            // getResource resolves the bare file name against this class's package folder. If
            // nothing is found, the null URL makes TextFileViewer throw an IOException, which the
            // catch below reports.
            TextFileViewer viewer = new TextFileViewer(getClass().getResource(file));
            viewer.setColumns(80);
            viewer.setRows(30);
            gpl.getContentPane().add(viewer);
            gpl.pack();
            gpl.setVisible(true);
            // Centring only works after pack, because before that the window's size is still zero.
            centre(gpl);
        }
        catch (IOException e){
            JOptionPane.showMessageDialog(
               frame,
               "Failed to open file "+file+"\n"+e.getMessage(),
               "Error",JOptionPane.ERROR_MESSAGE);
        }  
    }
     
    /*Centers the parameter frame on the screen*/
    private void centre(JFrame frame){
         Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
         Dimension frameSize = frame.getSize();
         // For example, a 1920x1080 screen and an 800x600 window give the position (560, 240). A
         // window larger than the screen gets negative coordinates.
         frame.setLocation((int)Math.floor((screenSize.getWidth()-frameSize.getWidth())/2.0),
                      (int)Math.floor((screenSize.getHeight()-frameSize.getHeight())/2.0));
    }
}
