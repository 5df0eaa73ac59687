package common.jar;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

/**
 * 
 * <code>ManifestReader</code> allows user to read attributes listed
 * in a MANIFEST.MF file.
 *
 */
public class ManifestReader
{
    /**
     * The manifest file of this jar.
     */
    Manifest manifest = null;

    /**
     * The main attributes of the manifest file.
     */
    Attributes main = null;

    /**
     * <code>Map</code> of section <code>Attributes</code> referenced by section name.
     */
    Map<String, Attributes> entries = null;

    /**
     * Reads the manifest at the specified URL. An IOException is reported
     * and otherwise ignored.
     */
    public ManifestReader(URL url)
    {
        // A null URL or a read failure leaves manifest null, and every lookup then returns null.
        // The stream is closed once read.
        try (InputStream in = (url == null) ? null : url.openStream())
        {
            if (url != null)
                manifest = new java.util.jar.Manifest(in);
        }
        catch (IOException ioe)
        {
            // The failure is only printed. The reader stays usable but finds nothing.
            System.out.println("Failed to open manifest file");
        }
    }

    /**
     * <p>
     * Returns the particular (name) attribute specified in "main" section of
     * the manifest file.
     * </p>
     * <p>
     * For example, the following returns the application version
     * </p>
     * <p>
     * <pre>
     *      String strApplicationVersion = getMainAttribute(&quot;Application-Version&quot;);
     * </pre>
     * </p>
     * 
     * @see java.util.jar.Attributes
     * 
     * @param name
     *                of attribute
     * @return value of attribute - null if not found
     */
    public String getMainAttribute(String name)
    {
        String value = null;
        if (manifest != null)
        {

            // The main attributes are fetched once on first use and then reused.
            if (main == null) main = manifest.getMainAttributes();

            // Attribute names match without regard to case.
            value = main.getValue(name);
        }
        return value;
    }

    /**
     * returns the value of particular attribute (name) for specified section.
     * <p>
     * For example, the following returns the specification version
     * </p>
     * <p>
     * <pre>
     *   String strVersion = getAttribute(&quot;VENDOR&quot;, &quot;Specification-Version&quot;);
     * </pre>
     * 
     * returns <code>null</code> if no value can be found under the section
     * with specified name or if the attribute name does not exist within the
     * section.
     * 
     * @param section
     *                name of section of properties
     * @param name
     *                of attribute
     */
    public String getAttribute(String section, String name)
    {
        String value = null;
    
        // Every section lookup is echoed to standard output as section::name.
        System.out.println(section + "::" + name);

        if (manifest != null)
        {
            // This is null when the manifest has no section of that name.
            Attributes attrs = manifest.getAttributes(section);
            if (attrs != null) value = attrs.getValue(name);
        }
        return value;
    }

}
