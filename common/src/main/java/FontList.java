/*
 * Gives lazy access to the fonts in one directory. The constructor only records the directory's
 * entries, and the first call to getNames or getFonts loads every recorded file as a TrueType
 * font. Fonts are kept in a map keyed by font name, and their display names are kept in a sorted
 * set of "name [file]" strings. A file that is not a valid font is reported to the user and
 * skipped.
 */
import java.awt.Font;
import java.awt.FontFormatException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.TreeSet;

class FontList {

	private ArrayList<File> fontFiles = new ArrayList<File>();
	private TreeMap<String,FontFile> fonts = null;
    private TreeSet<String> names = null;

	protected FontList (File dir) {
		File [] files = dir.listFiles();
		for (int i = 0; i < files.length; i++)
			fontFiles.add(files[i]);
    }
	
	protected TreeSet<String> getNames() throws IOException{
		buildLists();
		return names;
	}
	
    private void buildLists() throws IOException {
    	// A null map means the lists are not built yet, so files are read on the first call only
    	// and later calls return the cached results.
    	if (fonts == null) {
    		fonts = new TreeMap<String,FontFile>();
    		names = new TreeSet<String>();
    		Iterator<File> it = fontFiles.iterator();
    		while (it.hasNext()) {
    			File file = it.next();
    			// The stream is closed whether or not the file holds a font.
    			try (FileInputStream in = new FileInputStream(file)) {
	    			Font font = Font.createFont(Font.TRUETYPE_FONT,in);
	    			FontFile fontFile = new FontFile(font,file);
	    			// Two files with the same font name leave only the later one in the map, but
	    			// both display names stay in the set because the file names differ.
	    			fonts.put(font.getName(),fontFile);
	    			names.add(fontFile.toString());
    			} catch (FontFormatException e) {
    				ignore(file);
    			}
    		}
    	}
    }
	
	private void ignore (File file) {
		ODTConverter.notifyUser(true,"font in file "+file.getName()+" has been ignored");
	}
	
	protected TreeMap<String,FontFile> getFonts() throws IOException {
		buildLists();
		return fonts;
	}

	class FontFile {
		
		private File file;
		private Font font;
		
		FontFile (Font font, File file) {
			this.font = font;
			this.file = file;
		}
		
		protected File getFile() {
			return file;
		}
		
		protected String getFontFamily() {
			return font.getFamily();
		}
		
		protected Font getFont() {
			return font;
		}
		
		public String toString() {
			return font.getName()+" ["+file.getName()+"]"; 
		}
	}
}
