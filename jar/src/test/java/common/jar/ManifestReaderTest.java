/*
 * Writes a small manifest with a main section and one named section, then checks lookups in each.
 * Names are matched regardless of case, and an attribute from one section is not returned for
 * another. A reader built from a null URL answers null to every lookup.
 */
package common.jar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ManifestReaderTest
{
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void mainAndSectionAttributesAreFoundAndAbsentOnesAreNull() throws Exception
  {
    File manifest = folder.newFile("MANIFEST.MF");
    // The blank line ends the main section; the Name line starts the common/jar/ section.
    Files.write(manifest.toPath(), ("Manifest-Version: 1.0\nMain-Class: Install\n\n"
      + "Name: common/jar/\nSpecification-Version: 1.1\n").getBytes("UTF-8"));
    ManifestReader reader = new ManifestReader(manifest.toURI().toURL());
    // The lower-case name still finds Main-Class.
    assertEquals("Install", reader.getMainAttribute("main-class"));
    assertEquals("1.1", reader.getAttribute("common/jar/", "Specification-Version"));
    assertNull(reader.getMainAttribute("Class-Path"));
    // Main-Class is only in the main section, so a lookup in the named section does not fall back
    // to it.
    assertNull(reader.getAttribute("common/jar/", "Main-Class"));
    assertNull(reader.getAttribute("other/", "Specification-Version"));
    ManifestReader none = new ManifestReader(null);
    assertNull(none.getMainAttribute("Main-Class"));
    assertNull(none.getAttribute("common/jar/", "Specification-Version"));
  }
}
