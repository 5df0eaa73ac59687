/*
 * Drives the Install window on the Swing event thread, reading its private fields by reflection.
 * It sets the destination folder as though one had been chosen, then clicks the left button
 * labelled Confirm. It checks that every entry of the bundled software.zip now exists as a file
 * and that the unpacked jar's manifest names its main class. A second click, on the same button
 * now labelled Cancel, must report each file removed and relabel the right button Close.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JButton;
import javax.swing.JTextArea;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import common.jar.ManifestReader;

public class InstallTest
{
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void confirmUnpacksTheSoftwareAndCancelRemovesIt() throws Exception
  {
    File destination = folder.newFolder();
    // A one-element array lets the lambda hand back the window built on the event thread.
    Install install[] = new Install[1];
    EventQueue.invokeAndWait(() -> install[0] = new Install());
    String shown = ((JTextArea) field(install[0], "display")).getText();
    assertTrue(shown, shown.contains("This installs ODT Converter 1.1.108."));
    JButton left = (JButton) field(install[0], "left");
    // What choosing a folder leaves behind.
    Field chosen = Install.class.getDeclaredField("destinationFolder");
    chosen.setAccessible(true);
    chosen.set(install[0], destination);
    left.setText("Confirm");
    // invokeAndWait does not return until the click has been dispatched on the event thread.
    EventQueue.invokeAndWait(() -> left.doClick(0));
    int entries = 0;
    ZipInputStream zip = new ZipInputStream(Install.class.getResourceAsStream("software.zip"));
    // The count goes up in the update clause, so it counts exactly the entries checked.
    for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry(), entries++)
      assertTrue(entry.getName(), new File(destination, entry.getName()).isFile());
    zip.close();
    assertEquals(2, entries);
    File jar = new File(destination, "odt-converter.jar");
    // A jar: URL reads the manifest from inside the unpacked jar without extracting it.
    assertEquals("ODTConverter", new ManifestReader(new URL("jar:" + jar.toURI()
      + "!/META-INF/MANIFEST.MF")).getMainAttribute("Main-Class"));
    assertEquals("Cancel", left.getText());
    EventQueue.invokeAndWait(() -> left.doClick(0));
    shown = ((JTextArea) field(install[0], "display")).getText();
    assertTrue(shown, shown.contains("odt-converter.jar removed\n   README.md removed\n"
      + "Installation removed"));
    assertEquals("Close", ((JButton) field(install[0], "right")).getText());
  }

  /**
   * Reads a private field of the window, since the test has no other access to its controls.
   */
  private static Object field(Install install, String name) throws Exception
  {
    Field field = Install.class.getDeclaredField(name);
    field.setAccessible(true);
    return field.get(install);
  }
}
