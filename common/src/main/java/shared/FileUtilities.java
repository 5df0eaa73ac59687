package shared;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TreeSet;

/**
 * FileUtilities.java
 * 
 * Static methods for the manipulation of Files.
 */

public class FileUtilities {
    private static final int BUFFER_SIZE=4096;
    private static final String DOT=".";
    
    /*
     * Copy the contents of an InputStream into an OutputStream, closing both, even if the copy fails
     */
    private static void pipe(InputStream source, OutputStream sink) throws IOException {
        byte[] buffer=new byte[BUFFER_SIZE];
        int n;
        try {
            while ( (n = source.read(buffer))!=-1 ) {
               // Writes only the n bytes just read, so a short final read adds no stale buffer bytes.
               sink.write(buffer,0,n);
            }
        }
        finally {
            source.close();
            sink.close();
        }
    }
    
    /**
     * Splits the name of a file at the last '.'.
     * @param file
     * @return the name and the extension of the file eg 'Foo.txt' returns 'Foo' and 'txt'
     */
    public static String[] splitName(File file) {
        return splitOnLast(file.getName(),DOT,true);
    }

    /**
     * Returns the components of a string, split at the last occurrence of delimiter
     * @param fileName the string to be split. 
     * @param sep the delimiter
     * @param keepSep if the delimiter is absent, whether the whole string goes first (true) or second (false)
     * @return two strings; if the string doesn't contain the delimiter, one of them is empty.
     */
    public static String[] splitOnLast(String fileName, String sep, boolean keepSep) {
        String[] result = new String[2];
        // The last occurrence is used, so "a.tar.gz" split on "." gives "a.tar" and "gz".
        int splitPoint = fileName.lastIndexOf(sep);
        // Without the delimiter, "Foo" gives {"Foo",""} when keepSep is true and {"","Foo"} when
        // false.
        if (splitPoint<0){ //no fileType
            result[0]=keepSep?fileName:"";
            result[1]=keepSep?"":fileName;
        }
        else {
            result[0]=fileName.substring(0,splitPoint);
            // Skipping sep.length() allows delimiters longer than one character; "Foo." gives
            // {"Foo",""} and ".txt" gives {"","txt"}.
            result[1]=fileName.substring(splitPoint+sep.length());
        }
        return result;
    }    
    /**
     * forceToType creates a File with the same path and name as the
     * input File, but with the extension changed
     * @param file File to be changed
     * @param type new File extension
     * @return a File with a changed extension
     */
    
    public static File forceToType(File file, String type){
        String path = file.getParent();
        String[] name=splitName(file);
        // A bare name has a null parent, which File treats as no parent; "dir/Foo.txt" with "bak"
        // gives "dir/Foo.bak", and "Foo" gives "Foo.bak".
        return new File(path,name[0]+DOT+type);
    }
    
    /**
     * Copies the contents of source File to sink File. This does not worry about
     * linefeed details, and so is only suitable for a straight picture-type copy.
     * 
     * @param source the existing File to be copied
     * @param sink the new File to be written; its parent folder is created if needed
     * @throws IOException
     */
    public static void copyFile(File source, File sink)
    throws IOException {
       // The sink's folder is registered as intermediate even when it already exists. It is made
       // first, so the source is not left open when that fails.
       makeFolder(sink.getParentFile());
       InputStream in = new FileInputStream(source);
       copyInputStreamToFile(in, sink, source.getName());
    }
    

    /**
     * Create a File and write to it the contents of an InputStream
     * @param in InputStream 
     * @param file File to be written
     * @param inputName source of the InputStream, for inclusion in error messages
     * @return the created File
     * @throws IOException
     */
    public static File copyInputStreamToFile(InputStream in, File file, String inputName)
      throws IOException {
       OutputStream out=null;
       try {
          makeFolder(file.getParentFile());
          out = new FileOutputStream(file); 
       }
       catch (FileNotFoundException e) {
           throw new IOException(file.getName()+" cannot be created in "+file.getParent());
       }
       finally {
           // The input is closed here only when there is no output to pipe it to.
           if (out==null) in.close();
       }
       try {
           pipe(in,out);
           return file;
       }
       catch (IOException e) {
           throw new IOException("Failed to create "+file.getName()+" from "+inputName);
       }
    }

    /**
     * Copy a File to a new location, using the same name
     * @param copy The existing file to be copied
     * @param newPath The path of the new File, or null for the path of the existing File
     * @return the copied file
     * @throws IOException
     */
    public static File copyFile(File copy, String newPath)
        throws IOException {
        return copyFile(copy,newPath,null);
    }
    
    
    /**
     * Copy a File to a new location, giving it the same name (optionally with a new 
     * extension), and return a File object 
     * @param copy
     * @param newPath can be null, implying the same path as the copy
     * @param newExtension can be null
     * @return the copied file
     * @throws IOException
     * 
     * Uses a FileInputStream as input, InputStream could be more general but no pb yet
     */
	public static File copyFile(File copy, String newPath, String newExtension)
        throws IOException {
        InputStream in;
        try {
            in = new FileInputStream(copy); 
        }
        catch (FileNotFoundException e) {
            throw new IOException(copy.getPath()+" not found"); 
        }
        
        //construct the filename for the destination
        if (newPath==null) newPath=copy.getParent();
        String newFileName = copy.getName();
        if (newExtension!=null){
            String[] oldName=splitName(copy);
            // Only the text after the last dot changes: "a.tar.gz" with "zip" becomes "a.tar.zip".
            newFileName = oldName[0]+DOT+newExtension;
        }
        File file = new File(newPath,newFileName);
        //use copyInputStreamToFile to do the hard work, then return the file
        copyInputStreamToFile(in, file, copy.getName());
        return file;
    }
        
	 /**
	  * Creates a folder, together with any missing parent folders, but only if it
	  * isn't already there. The folder is recorded as intermediate either way.
	  * @param f the folder to be created
	  * @throws IOException
	  */
    public static void makeFolder(File f) throws IOException {
        // A null folder is the parent of a bare file name, meaning the working directory, so there
        // is nothing to create.
        if (f==null) //silently pass null references along
            return;
        if (f.exists()){
            // Existing folders are registered too, so markIntermediateForDeletion asks for their
            // deletion as well; deleteOnExit removes a folder only if it is empty.
            intermediate(f);//note this is already there
            return;
        }
        if (!f.mkdirs())
            throw new IOException("Failed to create folder "+f.getPath());
        else
            intermediate(f); //it is now there and needs to be deleted
    }

    /**
     * Ordered by IntermediateFile.compareTo; a path registered twice is kept once because equal
     * paths compare as 0.
     */
    private static TreeSet intermediateFiles = new TreeSet();
    private static class IntermediateFile implements Comparable {
        File file;
        IntermediateFile(File file){
            // Holds its own File built from the path, and the constructor itself adds the entry to
            // intermediateFiles.
            this.file = new File(file.getPath());
            intermediateFiles.add(this);
        }
        /* Compare File objects by path length, then alphabetically.
         * 
         * @see java.lang.Comparable#compareTo(java.lang.Object)
         */
        public int compareTo(Object o) {
            String mine = file.getPath();
            String his = ((IntermediateFile)o).file.getPath();
            int mineLength = mine.length();
            int hisLength = his.length();
            // Shorter paths sort first, so a parent such as "a" precedes "a/b".
            return mineLength==hisLength ? mine.compareTo(his): mineLength-hisLength;
        }
    }
    
    /**
     * Add a file to the list of intermediate files
     * @param f File on which to declare the intention to mark for deletion
     */
    public static void intermediate(File f){
        new IntermediateFile(f);
    }
    
    /**
     * Mark all intermediate Files in the list as destined for deletion on exit
     */
    public static void markIntermediateForDeletion(){
        // Parents are registered before their children, and deleteOnExit deletes in reverse order
        // of registration, so children are removed before the folders holding them.
        for (Object o:intermediateFiles){
            IntermediateFile intermediateFile = (IntermediateFile) o;
            try {
                intermediateFile.file.deleteOnExit();
            } catch (SecurityException e) {
                // A refused file is reported and the loop goes on with the rest.
                System.out.println(intermediateFile.file.getName()+"..."+e.getMessage());
            }
        }

    }
}
