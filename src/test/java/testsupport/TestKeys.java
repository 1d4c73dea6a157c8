package testsupport;

import java.io.File;
import java.nio.file.Path;

/**
 * Makes a PKCS12 key store with one RSA key and its self-signed certificate, through the JDK's
 * keytool.
 */
public class TestKeys {

    public static Path pkcs12(Path store, String alias, String password) throws Exception {
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", alias, "-keyalg", "RSA",
                "-keysize", "2048", "-dname", "CN=localhost", "-validity", "30", "-storetype", "PKCS12",
                "-keystore", store.toString(), "-storepass", password, "-keypass", password)
                .redirectErrorStream(true).start();
        process.getInputStream().readAllBytes();
        if (process.waitFor() != 0) {
            throw new IllegalStateException("keytool failed for " + store);
        }
        return store;
    }
}
