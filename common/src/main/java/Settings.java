import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import shared.FileUtilities;

/**
 * Saves and restores converter options as an XML properties file with the suffix ebc. Restoring
 * also updates the matching check boxes, menus and style buttons so the window shows the loaded
 * values.
 */
class Settings {
    
    /**
     * Starting directory for the file dialogs. It is null until a load or save succeeds, and is
     * shared by all instances.
     */
    protected static String userPath = null;
    
    // Set up names of settings properties
    
    private static String FONTS_FOLDER = "fonts_folder";
    private static String FONT_CONVERSION = "font_conversion";
    private static String USED_FIXED = "used_fixed";
    private static String LOAD_FONTS = "load_fonts";
    private static String SHARE_FONTS = "share_fonts";
    private static String NO_MARGINS = "no_margins";
    private static String NOTES_SUPERSCRIPT = "notes_superscript";
    private static String NOTES_BRACKETS = "notes_brackets";
    private static String ANNOTATIONS = "annotations";
    private static String SPLIT_ON_PAGE_BREAK_BEFORE = "split_on_page_break_before";
    /**
     * The trailing underscore gives keys such as split_on_style_0 and split_on_style_count.
     */
    private static String SPLIT_ON_STYLE = "split_on_style_";
    private static String TAB_REPLACEMENT = "tab_replacement";
    /**
     * Keys take the form titling_before0, titling_after0, titling_options0 and titling_count.
     */
    private static String TITLING_PREFIX = "titling_";
    private static String AFTER = "after";
    private static String BEFORE = "before";
    private static String COUNT = "count";
    private static String OPTIONS = "options";
    /**
     * Fallback for titling options that do not split into three parts. The empty middle part fails
     * to parse, so the increment becomes -1 and an extra warning is issued.
     */
    private static final String[] DEFAULT_OPTIONS={"-", "", "false"};
 
    // Define file suffix and filter to use in file selection dialogs
    
    protected final static String FILE_TYPE = "ebc";
    final static FileNameExtensionFilter FILTER =
            new FileNameExtensionFilter
                ("ODTConverter settings (." + Settings.FILE_TYPE + ")",
                 Settings.FILE_TYPE);
    
    // Set up instance variables
    
    private boolean saveAs=false;  // No save as specified
    private boolean saveWith=false;  // No save with specified
    private boolean loadFontsOnOpen=false;  // Start by assuming not to load fonts
    
    /**
     * Static, so every instance shares it. A plain save overwrites this file without asking.
     */
    private static File currentSettings=null;
           // settings file last loaded or stored
           
    private ODTPackage odt;
           // package associated with this settings file
    
    Settings(ODTPackage odt){
        
        this.odt=odt;
        
    }
    
    /**
     * With no package, the save-with-document branch of save is never taken.
     */
    Settings(){
        
        this(null);
        
    }
    
    protected void setSaveAs(boolean b){
        
        saveAs=b;
        
    }
    
    protected void setSaveWith(boolean b){
        
        saveWith=b;
        
    }
    
    protected boolean loadFontsOnOpen(){
        
        return loadFontsOnOpen;
        
    }
    
    
    /**
     * LOAD_FONTS is written only when fonts are loaded, and restore tests only whether the key is
     * present, never its value.
     */
    private void store(File settings) throws IOException, FileNotFoundException{
      
        Properties p = new Properties();
        
        // Set up the settings and write to disk
       
        
        // Store the font folder (path)
        
        File f = ODTConverter.getFontsFolder();
        if (f!=null) p.setProperty(FONTS_FOLDER, f.getPath());
        
        // Store indication that fonts should be loaded
        
        if (ODTConverter.fontList!=null)
            p.setProperty(LOAD_FONTS, "yes");
        
        // Set whether to remove margins
        
        p.setProperty(NO_MARGINS, Boolean.toString(Exporter.getNoMargins()));
        
        // Set note in brackets
        
        p.setProperty(NOTES_BRACKETS, Boolean.toString(Exporter.getNotesInBrackets()));
        
        // Set note in superscript
        
        p.setProperty(NOTES_SUPERSCRIPT, Boolean.toString(Exporter.getNotesInSuperscript()));
        
        // Set annotations
        
        p.setProperty(ANNOTATIONS, Boolean.toString(Exporter.getIncludeAnnotations()));
        
        // Set split on page break before
        
        p.setProperty(SPLIT_ON_PAGE_BREAK_BEFORE, Boolean.toString(Exporter.getSplitOnPageBreakBefore()));
        
        
        // Set whether to share fonts
        
        p.setProperty(SHARE_FONTS, Boolean.toString(CSS.isFontFolderShared()));
        
        
        // Set whether to use fixed point sizes
        
        p.setProperty(USED_FIXED, Boolean.toString(CSS.getUseFixedPointSizes()));
        
        // Set medium point size
        
        p.setProperty(FONT_CONVERSION, Integer.toString(CSS.getMediumPointSize())+","
                +Integer.toString(CSS.getFontSizeRatio()));
        
        // Store tab replacement (converting spaces to non-breaking spaces)
        
        p.setProperty(TAB_REPLACEMENT, Exporter.getTabReplacement().replace(' ', '\u00A0'));
        
        // Store chapter titling settings
        
        int n=0;
        
        // Entries are indexed from 0 with no gaps and the count is written last. Restore reads
        // exactly count entries by index.
        for (Exporter.TitleSpecification t : Exporter.getTitling()){
            
            p.setProperty(TITLING_PREFIX+BEFORE+n, t.getBefore());
            p.setProperty(TITLING_PREFIX+AFTER+n, t.getAfter());
            p.setProperty(TITLING_PREFIX+OPTIONS+n, t.getOptions());
            
            n++;
            
        }
        
        p.setProperty(TITLING_PREFIX+COUNT, Integer.toString(n));
        
        // Store split on these styles
        
        n=0;
        
        for (ODTStyle s : Exporter.getSplitOnTheseStyles()){
            
            // On restore, coded names are matched against the style buttons.
            p.setProperty(SPLIT_ON_STYLE+n, s.getCodedName());
            
            n++;
            
        }
        
        p.setProperty(SPLIT_ON_STYLE+COUNT, Integer.toString(n));
        
        // Create the settings file
        
        try (FileOutputStream out = new FileOutputStream(settings)) {
            p.storeToXML(out, "ODTConverter Settings");
        }
        
    }
    
    
    /**
     * The file must hold tab_replacement, since replace is called on the value before anything
     * else is restored. Missing boolean keys parse as false.
     */
    protected void restore(File settings)  throws IOException, FileNotFoundException{
        
        Properties p = new Properties();
        
        // Read the properties from disk
       
        p.loadFromXML(new FileInputStream(settings));
        
        // Reset tab replacement (converting non-breaking spaces)
        
        Exporter.setTabReplacement(p.getProperty(TAB_REPLACEMENT).replace('\u00A0', ' '));
        
        // Get the font folder and restore it from the settings
        
        String path = p.getProperty(FONTS_FOLDER);
        
        // A missing folder entry leaves the current fonts folder unchanged.
        if (path!=null)
            ODTConverter.setFontsFolder(path==null ? null : new File(path));
        
        // Load fonts on open (if requested)
        
        loadFontsOnOpen = (p.getProperty(LOAD_FONTS)!=null);
        
        // Set no margins

        Exporter.setNoMargins(Boolean.parseBoolean(p.getProperty(NO_MARGINS)));
        // Each check box is set from the exporter value after it is restored, so the two stay in
        // step.
        ODTConverter.CheckBoxAction.NO_MARGINS.
             setSelected(Exporter.getNoMargins());
        
        // Set notes in brackets

        Exporter.setNotesInBrackets(Boolean.parseBoolean(p.getProperty(NOTES_BRACKETS)));
        ODTConverter.CheckBoxAction.NOTES_BRACKETS.
             setSelected(Exporter.getNotesInBrackets());
        
        // Set notes in superscript

        Exporter.setNotesInSuperscript(Boolean.parseBoolean(p.getProperty(NOTES_SUPERSCRIPT)));
        ODTConverter.CheckBoxAction.NOTES_SUPERSCRIPT.
           setSelected(Exporter.getNotesInSuperscript());
        
        // Set annotations

        Exporter.setIncludeAnnotations(Boolean.parseBoolean(p.getProperty(ANNOTATIONS)));
        ODTConverter.CheckBoxAction.ANNOTATIONS.
          setSelected(Exporter.getIncludeAnnotations());
        
        // Set split on page break before

        Exporter.setSplitOnPageBreakBefore(Boolean.parseBoolean(p.getProperty(SPLIT_ON_PAGE_BREAK_BEFORE)));
ODTConverter.CheckBoxAction.PAGE_BREAK.
          setSelected(Exporter.getSplitOnPageBreakBefore());
        
      // Set whether fonts are shared

        CSS.setFontFolderShared(
                Boolean.parseBoolean(p.getProperty(SHARE_FONTS)));
        ODTConverter.CheckBoxAction.SHARED_FONTS.
                setSelected(CSS.isFontFolderShared());
        
        // Set medium point size
        
        String ftc = p.getProperty(FONT_CONVERSION);
                
        if (ftc!=null){
        
            String s[] = ftc.split(",");
        
            // A value without exactly two parts is ignored without a warning. If only the second
            // number is bad, the medium size has already been applied.
            if (s.length==2)
        
                try{
                
                    CSS.setMediumPointSize(Integer.parseInt(s[0]));
                    CSS.setFontSizeRatio(Integer.parseInt(s[1]));
                
                } catch (NumberFormatException e){
                
                    ODTConverter.message.warning("Incorrectly formatted number in " + FONT_CONVERSION);
                
                }
        
        }
        
      // Set whether to use fixed size
        
        CSS.setUseFixedPointSizes(Boolean.parseBoolean(p.getProperty(USED_FIXED)));
        ODTConverter.CheckBoxAction.USE_FIXED_POINT_SIZES.
                setSelected(CSS.getUseFixedPointSizes());
      
      // Set titling
        
        int n=-1;
        
        // A missing count also lands here, because Integer.parseInt(null) throws
        // NumberFormatException. n then stays -1.
        try{
            
            n = Integer.parseInt(p.getProperty(TITLING_PREFIX+COUNT));
        
        } catch (NumberFormatException e){
                    
            ODTConverter.message.
                    warning("Incorrectly formatted number for "+TITLING_PREFIX+COUNT);
                    
        }
        
        // A count of zero or less keeps the existing titling. It is cleared only when replacements
        // follow.
        if (n>0){
                    
            Exporter.clearTitling();
            
            for (int i=0; i<n; i++){
                
                // Options are "char,increment,flag". For example "A,1,true" gives 'A', increment 1
                // and true.
                String s[] = p.getProperty(TITLING_PREFIX+OPTIONS+i).split(",");
                
                if (s.length!=3){
                    
                    ODTConverter.message.
                            warning
                          ("Invalid value for "+TITLING_PREFIX+OPTIONS+i);
                    
                    s=DEFAULT_OPTIONS;
                    
                }
                
                // Stays -1 when the number cannot be parsed.
                int increment=-1;
                
                try{
                    
                    increment = Integer.parseInt(s[1]);
                    
                }  catch (NumberFormatException e){
                    
                ODTConverter.message.warning("Incorrectly formatted number in " + 
                           TITLING_PREFIX+OPTIONS+i);
                
                }
                
                Exporter.addTitling(new Exporter.TitleSpecification
                    (p.getProperty(TITLING_PREFIX+BEFORE+i),
                     p.getProperty(TITLING_PREFIX+AFTER+i),
                     s[0].charAt(0), increment, Boolean.parseBoolean(s[2])));
                
            }
                        
            ODTConverter.getInstance().setTitling(Exporter.getTitling());
            
        }
       
        // Get the set of heading styles
        
        n=-1;
        
        try{
            
            n = Integer.parseInt(p.getProperty(SPLIT_ON_STYLE+COUNT));
        
        } catch (NumberFormatException e){
                    
            ODTConverter.message.
                    warning("Incorrectly formatted number for "+SPLIT_ON_STYLE+COUNT);
                    
        }
        
        // Unlike titling, the split styles are always cleared, so a file with no styles turns
        // splitting off.
        Exporter.clearSplitOnTheseStyles();
        
        if (n>0){
            
            // Get all the styles (or reset)
            
            ODTConverter.getInstance().createStyleList(ODTConverter.odt);
            
            // The style buttons were just rebuilt for the current document. A name with no
            // matching button is dropped without a warning.
            for (int i=0; i<n; i++){
                
                String s = p.getProperty(SPLIT_ON_STYLE+i);
                
                // Locate the named style in the list of buttons
                
                for (ODTConverter.StyleButton b : ODTConverter.getInstance().styleButtons){
                    
                    // If match is found, select the button and notify the exporter
                    
                    ODTStyle ss=b.getStyle();
                    
                    if (ss.getCodedName().equals(s)){
                        
                        Exporter.addSplitOnStyle(ss);
                        b.setSelected(true);
                        
                    }
                    
                }
                
            }
            
        }
        
        // Titling is only available when splitting is requested
        
        ODTConverter.MenuAction.TITLING.setEnabled(Exporter.isSplitRequested());
        
        // Save the location of the reloaded settings file
        
        currentSettings=settings;
        
    }
    
    /**
     * Cancelling the dialog changes nothing. userPath moves only after restore completes without
     * throwing.
     */
    protected void load() throws IOException, FileNotFoundException{
        
        JFileChooser fc = new JFileChooser(userPath);
        
        // Set up filter and choose file
        
        fc.setFileFilter(FILTER);
        
        int fcResponse = fc.showOpenDialog(ODTConverter.getInstance());
        
        // Retrieve file and restore the settings
        
        if (fcResponse==fc.APPROVE_OPTION){
            
            File settings = fc.getSelectedFile();
            
            ODTConverter.notifyUser("\nLoading settings from "+settings.getName()+" ...");
            
            restore(settings);
            
            userPath=settings.getParent();
            
        }
        
    }
    
    /**
     * Three cases. With saveWith and a package, the settings go beside the document (book.odt
     * becomes book.odt.ebc) with no dialog. With saveAs, or when no file is known yet, a dialog is
     * shown. Otherwise the last file is overwritten.
     */
    protected void save() throws IOException, FileNotFoundException{
        
        // Report
                    
        if (saveWith && odt!=null){
            
            ODTConverter.notifyUser(true, "storing settings with " + odt.file.getPath());
        
        // Build the settings file name from the source file
        
            String name = odt.file.getPath() + "." + FILE_TYPE;
            
            currentSettings = new File(name);
            
            store(currentSettings);  // Store settings in new file
        
            ODTConverter.notifyUser("Settings stored in " + currentSettings.getPath());
            
        
        } else if (saveAs || currentSettings==null){
            
            JFileChooser fc = new JFileChooser(userPath);

            // Set up filter and choose file

            fc.setFileFilter(FILTER);

            // Preselects the last file so Save As starts from it.
            if (currentSettings!=null)
                fc.setSelectedFile(currentSettings);

            int fcResponse = fc.showSaveDialog(ODTConverter.getInstance());

            // Retrieve file and report

            if (fcResponse==fc.APPROVE_OPTION){

                File settings = FileUtilities.forceToType(fc.getSelectedFile(), FILE_TYPE);

                // Only a warning is given; the existing file is still overwritten.
                if (settings.exists())
                    ODTConverter.message.warning("File " + settings.getName() + " already exists");

                userPath=settings.getParent();

                ODTConverter.notifyUser("Saving settings to " + settings.getName() + " ...");

                store(settings);
                
                currentSettings=settings;

                ODTConverter.notifyUser("Settings stored in " + currentSettings.getPath());

            }
            
        } else {
            
            store(currentSettings);
            
            ODTConverter.notifyUser("Settings stored in " + currentSettings.getPath());
            
        }

    }
    
}
