/*
 * Checks the configuration the XML security code reads at start-up. By default, signature
 * algorithm URIs map to JCA names and providers, transform URIs map to classes, a logger has a
 * level and behavior flags have values. A user xmlsec_conf.xml found earlier on the class path
 * overrides the bundled default. Version.main prints the Implementation-Version of its jar's
 * manifest. The last two tests load classes through their own URLClassLoader, so their
 * configuration and Version class are defined apart from the test's own.
 */
package jp.co.obtezo.xml.security;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Provider;
import java.security.Security;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.logging.Level;

import jp.co.obtezo.xml.Version;
import jp.co.obtezo.xml.log.Logger;
import jp.co.obtezo.xml.security.config.BehaviorMapper;
import jp.co.obtezo.xml.security.config.JCEMapper;
import jp.co.obtezo.xml.security.sig.algorithm.TransformerLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigTest {

    /**
     * Namespace that prefixes the algorithm URIs looked up below.
     */
    static final String DS = "http://www.w3.org/2000/09/xmldsig#";

    @Test
    void defaultConfigurationMapsAlgorithmsTransformsAndLogging() throws Exception {
        // The default configuration is expected to give this logger under jp.co.obtezo.xml the
        // WARNING level.
        assertEquals(Level.WARNING, Logger.getLogger("jp.co.obtezo.xml.test").getLevel());
        JCEMapper m = JCEMapper.getInstance();
        // Algorithm name and provider are joined in one string so a failure shows both; the SHA-1
        // digest maps to the JDK's SUN provider, while RSA and X.509 map to MistyProvider.
        assertEquals("SHA-1 SUN", m.getAlgorithmName(DS + "sha1") + " " + m.getProvider(DS + "sha1"));
        assertEquals("RSA MistyProvider", m.getAlgorithmName(DS + "rsa-sha1") + " " + m.getProvider(DS + "rsa-sha1"));
        assertEquals("X.509 MistyProvider", m.getAlgorithmName(DS + "rawX509Certificate") + " " + m.getProvider(DS + "rawX509Certificate"));
        String[][] transforms = {
            { DS + "enveloped-signature", "EnvelopedTransform" }, { DS + "base64", "Base64Transform" },
            { "http://www.w3.org/TR/1999/REC-xpath-19991116", "XPathTransform" },
            { "http://www.w3.org/TR/2001/REC-xml-c14n-20010315", "C14NTransform" },
            { "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments", "C14NwithCTransform" },
            { "http://www.w3.org/2001/10/xml-exc-c14n#", "ExcC14NTransform" },
            { "http://www.w3.org/2001/10/xml-exc-c14n#WithComments", "ExcC14NwithCTransform" } };
        // classLoad returns an instance for each transform URI; only its class's simple name is
        // compared.
        for (String[] t : transforms) {
            assertEquals(t[1], TransformerLoader.classLoad(t[0]).getClass().getSimpleName());
        }
        // The next test depends on this flag being written as value="off" in the bundled default
        // file.
        assertEquals("off", BehaviorMapper.getValue("ID_Read"));
    }

    @Test
    void userConfigurationOnTheClassPathTakesPrecedence(@TempDir Path dir) throws Exception {
        // The bundled default configuration, read from the class path root.
        String conf = new String(Init.class.getResourceAsStream("/xmlsec_defaultConf.xml").readAllBytes(), "UTF-8");
        // The copy named xmlsec_conf.xml turns every value="off" into "on", not only ID_Read's.
        Files.writeString(dir.resolve("xmlsec_conf.xml"), conf.replace("value=\"off\"", "value=\"on\""));
        URL classes = Init.class.getProtectionDomain().getCodeSource().getLocation();
        // The temporary directory comes before the compiled classes so its xmlsec_conf.xml is
        // found first. The platform parent hides the test's own copies of the classes, so
        // BehaviorMapper is defined again and reads its configuration afresh.
        try (URLClassLoader cl = new URLClassLoader(new URL[] { dir.toUri().toURL(), classes }, ClassLoader.getPlatformClassLoader())) {
            // Loaded by name through the new loader, this Class differs from the imported
            // BehaviorMapper, so it is called reflectively.
            Class<?> bm = cl.loadClass(BehaviorMapper.class.getName());
            assertEquals("on", bm.getMethod("getValue", String.class).invoke(null, "ID_Read"));
            // Init registers its own MistyProvider; take it out again if it was this loader's
            Provider p = Security.getProvider("MistyProvider");
            // Only a provider whose class came from this loader is removed; a MistyProvider
            // registered by the test's own loader stays for the other tests.
            if (p != null && p.getClass().getClassLoader() == cl) {
                Security.removeProvider("MistyProvider");
            }
        }
    }

    @Test
    void versionPrintsTheManifestsImplementationVersion(@TempDir Path dir) throws Exception {
        Manifest mf = new Manifest();
        mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        // 9.8.7 is the value Version.main must print.
        mf.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_VERSION, "9.8.7");
        Path jar = dir.resolve("v.jar");
        // Path of Version's class file inside the jar, derived from its binary name.
        String name = Version.class.getName().replace('.', '/') + ".class";
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar), mf)) {
            out.putNextEntry(new JarEntry(name));
            // Only Version's class bytes go into the jar, next to the manifest written by
            // JarOutputStream.
            out.write(Version.class.getResourceAsStream("/" + name).readAllBytes());
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        PrintStream old = System.out;
        // A null parent leaves only the bootstrap classes and this jar visible, so Version is
        // defined from the jar and sees its manifest.
        try (URLClassLoader cl = new URLClassLoader(new URL[] { jar.toUri().toURL() }, null)) {
            // The PrintStream auto-flushes so the buffer holds the printed line before it is read.
            System.setOut(new PrintStream(buf, true));
            cl.loadClass(Version.class.getName()).getMethod("main", String[].class).invoke(null, (Object) new String[0]);
        } finally {
            // Restored in finally, so System.out is back even when the reflective call throws.
            System.setOut(old);
        }
        // trim drops the line separator that follows the version.
        assertEquals("9.8.7", buf.toString().trim());
    }
}
