import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class Install extends JFrame implements ActionListener {
	// buffer for copying files from Jar
	private static final int BUFFER_LENGTH = 2048;

	private File destinationFolder = null;
	private JPanel buttons = new JPanel(new GridLayout(1, 2));
	private JButton left = new JButton();
	private JButton right = new JButton();
	private JTextArea display = new JTextArea();
	private File temp = null;
	private int lines = 1;
	private ArrayList<File> installed = new ArrayList<File>();

	Install() {
		JPanel panel= new JPanel(new BorderLayout());
		panel.setPreferredSize(new Dimension(420, 560));
		setTitle("Installing ...");
		display.setEditable(false);		
		display.setFont(display.getFont().deriveFont(Font.BOLD));
		display.setMargin(new Insets(10, 10, 10, 10));
		setLayout(new BorderLayout(10, 10));
		addLineToDisplay("Installer 1.1");
		displayTextFile("software.txt");
		boolean failed = false;
		try {
			display.setPreferredSize(new Dimension(400,600));
			panel.add(new JScrollPane(display),  BorderLayout.CENTER);
			URL u = getClass().getResource("software.zip");
			// With no bundled archive there is nothing to install, which is reported below.
			if (u != null) { // there is a Zip file
				// copy to temporary file
				temp = File.createTempFile("Install", ".zip", new File(System.getProperty("user.dir")));
				// The extracted archive copy lasts only as long as this JVM.
				temp.deleteOnExit();
				StreamToFile(u.openStream(), temp);
			}
			else
				throw new IOException("software.zip is not bundled");
		} catch (IOException e1) {
			addLineToDisplay("*** Error while copying installation package");
			addLineToDisplay("*** " + e1.getMessage(), true);
			failed = true;
		}
		panel.add(buttons, BorderLayout.SOUTH);
		// buttons
		left.setText("Choose installation folder ...");
		left.addActionListener(this);
		right.setText("Cancel");
		right.addActionListener(this);
		buttons.add(left);
		add(panel);
		buttons.add(right);
		// With the left button gone, a failed copy leaves Close as the only choice.
		if (failed)
			cancel();
	}

	// a few simple ways to add lines
	void addLineToDisplay(String line) {addLineToDisplay(line, false);}
	void addLineToDisplay(String line, boolean scrollDown) {
		// the display window appears tiny if it is written to immediately
		// after creating frame and calling pack()
		// size it properly if less than 10 lines
		int displayRows = (lines<10) ? 10 : lines;
		display.setRows(displayRows);
		display.append("\n" + line);
		// I would like it to be possible to show the first line at the top of 
		// the display -if it is longer than the display, the rest can be shown 
		// using the scrollbar. Set caret to follow displayed information if the second 
		// argument to this method is true.
		display.setCaretPosition(scrollDown ? display.getDocument().getLength() : 0);
		// This counts calls, not text lines. A string with an embedded newline counts once.
		lines ++;
	}
	
	void displayTextFile(String resourceName) {
		URL u = getClass().getResource(resourceName);
		if (u != null) {
			// read it and display it
			try (BufferedReader br = new BufferedReader(new InputStreamReader(u.openStream()))) {
				while (br.ready())
					addLineToDisplay(br.readLine());
			} catch (IOException e) {
				addLineToDisplay("Error while trying to read " + resourceName
						+ " - " + e.getMessage());
			}
		}
	}
	
	public void actionPerformed(ActionEvent ae) {
		// Dispatch uses the first three letters of the clicked button's label, so the labels drive
		// the whole flow. Renaming a button changes what it does.
		String button = ((JButton)ae.getSource()).getText().substring(0,3).toUpperCase();
		if (button.equals("CHO")) { // Choose ...
			JFileChooser jfc = new JFileChooser();
			jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			int c = jfc.showDialog(this, "Install");
			if (c == JFileChooser.APPROVE_OPTION) {
				destinationFolder = jfc.getSelectedFile();
				addLineToDisplay("\nInstall to:");
				addLineToDisplay("   " + destinationFolder.getPath(), true);
				// The next click on this button runs the extraction branch.
				left.setText("Confirm");
			}
		}
		else if (button.equals("CON")) { // Confirm
			// The archive is closed even when unpacking fails.
			try (ZipFile zf = new ZipFile(this.temp)) {
				int directories = 0;
				addLineToDisplay("Installing ...");
				for (Enumeration entries = zf.entries(); entries.hasMoreElements();) {
					ZipEntry ze = (ZipEntry)entries.nextElement();
					// Directory entries are not created here. Files create their own parent
					// folders instead.
					if (!ze.isDirectory()) {
						// make file and its parents
						File f = new File(this.destinationFolder, ze.getName());
						f.getParentFile().mkdirs();
						addLineToDisplay("   " + ze.getName());
						// copy file 
						StreamToFile(zf.getInputStream(ze), f);
						installed.add(f);
					}
					else // directories go first, parents before their children, when uninstalling
						installed.add(directories++,new File(this.destinationFolder, ze.getName()));
				}
				// From here, Cancel removes what was just unpacked and Finish exits with it kept.
				left.setText("Cancel");
				right.setText("Finish");
				addLineToDisplay("Installation complete");
			}
			catch (IOException e) {
				addLineToDisplay("*** Error while unpacking");
				addLineToDisplay("***" + e.getMessage(), true);
			}
		}
		else if (button.equals("CAN"))	// Cancel
			cancel();
		else if (button.equals("FIN") || button.equals("CLO")) // Finish or Close
			System.exit(0);
	}

	void cancel() {
		// Directories sit at the head of the list, so they are registered for deletion before
		// their files. Pending deletes run in reverse order of registration, so files go first and
		// directories are then empty.
		if (!installed.isEmpty()) {// installation in progress, remove it
			addLineToDisplay("\nUninstalling ...");
			for (File f : installed) {
				// The JVM deletes these only at exit, not here.
				f.deleteOnExit();// delete on exit in case there are problems
				addLineToDisplay("   " + f.getName() + " removed");
			}
			addLineToDisplay("Installation removed", true);
		}
		else
			addLineToDisplay("Installation cancelled", true);
		// Only the right button, now labelled Close, is left, and it exits with status 0.
		buttons.remove(left);
		right.setText("Close");
	}

	// write the output from an input stream to a file
	// need the full name of the File, not just the directory
	// closes input stream, so don't use for any more
	void StreamToFile(InputStream is, File f) throws IOException {
		BufferedInputStream bis = new BufferedInputStream(is);
		int n = 0;
		byte[] buffer = new byte[BUFFER_LENGTH];
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(f), BUFFER_LENGTH);
			// Each pass writes exactly the n bytes read, up to BUFFER_LENGTH, until read returns -1.
			while ((n = bis.read(buffer, 0, BUFFER_LENGTH)) != -1)
				bos.write(buffer,0,n);
			bos.flush();
		} finally {
			// Both are closed even when the copy fails.
			if (bos != null)
				bos.close();
			// This closes the caller's stream as well.
			bis.close();
		}
	}

	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				final Install frame = new Install();
				frame.addWindowListener(new WindowAdapter() {
					public void windowClosing(WindowEvent we) {
						// Closing the window undoes any partial install before exiting with status
						// 1.
						frame.cancel();
						System.exit(1);
					}
				});
				// The listener alone decides what closing does.
				frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
				// centre reads the frame's size, so the frame must be packed first.
				frame.pack();
				centre(frame);
				frame.setVisible(true);
			}
		});
	}
	
    /**
     * centres a frame on the screen
     * 
     * @param f
     *            the frame to centre
     */
    static void centre(JFrame f) {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // A 1920-wide screen and a 440-wide frame give x = (1920 - 440) / 2 = 740.
        f.setLocation((int)java.lang.Math.floor((screenSize.getWidth() - f.getWidth())
                / 2), (int)java.lang.Math.floor((screenSize.getHeight() - f.getHeight())
                / 2));
    }
}
