/*
 * Starts the QSO application: main logs the platform encoding, hands the default charset to the
 * ControladorQSO singleton, and calls leerProperties to build zaltenoProperties from an optional
 * zalteno.properties file beside the jar. It then copies directory and file names from those
 * properties into the same singleton, each falling back to a fixed default when its key is absent,
 * and only then calls startApplication. The order matters because leerProperties creates the
 * shared static properties object and records pathToJarDirectory in it, and the default stations
 * directory is built from that value.
 */
package zalteno;

import RalnoTix.ControladorQSO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.Properties;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.status.StatusLogger;

/**
 * aplicación para gestionar QSOs
 *
 */
public class ZalteNo {

    /* logging */
    protected static final Logger parentLogger;

    static {
        // Runs before parentLogger is assigned, so Log4j's internal status messages are already
        // silenced when LogManager first configures itself.
        StatusLogger.getLogger().setLevel(Level.OFF);
        parentLogger = LogManager.getLogger();
    }
    private Logger logger = parentLogger;

    /**
     * Null until leerProperties assigns it, so every getProperty call in main depends on that call
     * coming first.
     */
    private static Properties zaltenoProperties;

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        parentLogger.traceEntry();

        // cual es el file.encoding de esta máquina?
        String defaultSystemPropertyEncoding
                = System.getProperty("file.encoding");
        parentLogger.debug("defaultSystemPropertyEncoding: "
                + defaultSystemPropertyEncoding);

        // This charset, not the file.encoding value logged above, is what the controller receives.
        final String charsetdefaultcharset = Charset.defaultCharset().name();
        parentLogger.debug("charsetdefaultcharset: "
                + charsetdefaultcharset);

        ControladorQSO.getInstance().setSystemFileEncoding(
                charsetdefaultcharset);

        final String userHome = System.getProperty("user.home");
        parentLogger.debug("System property userHome: " + userHome);

        //
        // cargar el fichero de propiedades
        //
        leerProperties();
        // pathToJarDirectory is written by leerProperties from the code location, but a key of
        // that name in the file replaces it because load runs afterwards.
        parentLogger.debug("property pathToJarDirectory: "
                + zaltenoProperties.getProperty("pathToJarDirectory"));

        // The default directory is the jar directory plus ".zalteNo", e.g. /opt/app/.zalteNo when
        // the jar sits in /opt/app.
        ControladorQSO.getInstance().setDirEstaciones(
                zaltenoProperties.getProperty("pathDirEstacionesRadio",
                        zaltenoProperties.getProperty("pathToJarDirectory")
                        + System.getProperty("file.separator")
                        + ".zalteNo"));
        ControladorQSO.getInstance().setFichQsoEstaciones(
                zaltenoProperties.getProperty("ficheroEstacionesRadio",
                        "zalteNoEstaciones.xml"));
        ControladorQSO.getInstance().setFichQsoContactos(
                zaltenoProperties.getProperty("ficheroContactosRadio",
                        "zalteNoContactos.xml"));
        ControladorQSO.getInstance().setDirFicherosContest(
                zaltenoProperties.getProperty("dirFicherosContest",
                        "contest"));
        // The setting is passed on as the raw string, defaulting to false when the file lacks it.
        ControladorQSO.getInstance().setIgnorarEncoding(
                zaltenoProperties.getProperty("ignorarEncoding",
                        "false"));

        parentLogger.debug("pathDirEstacionesRadio: "
                + ControladorQSO.getInstance().getDirEstaciones());
        parentLogger.debug("dirFicherosContest: "
                + ControladorQSO.getInstance().getDirFicherosContest());
        parentLogger.debug("ficheroEstacionesRadio: "
                + ControladorQSO.getInstance().getFichQsoEstaciones());
        parentLogger.debug("ignorarEncoding: "
                + ControladorQSO.getInstance().isIgnorarEncoding());
        //
        // arrancar la aplicación
        //
        ControladorQSO.getInstance().startApplication();

        parentLogger.traceExit();
    }

    /**
     * lee zalteno.properties del directorio del jar, si existe
     */
    public static void leerProperties() {
        String filename = "zalteno.properties";

        zaltenoProperties = new Properties();
        FileInputStream input = null;

        try {
            String pathToJar = null;
            try {
                // Converts the code source URL to a File through a URI so that escaped characters
                // are decoded, then takes its parent: a jar at /opt/app/zalteno.jar gives
                // /opt/app.
                pathToJar = new File(ZalteNo.class.getProtectionDomain().
                        getCodeSource().getLocation().toURI())
                        .getParentFile().getPath();

                parentLogger.debug("pathToJar: " + pathToJar);
                zaltenoProperties.setProperty("pathToJarDirectory", pathToJar);
            } catch (URISyntaxException ex) {
                // pathToJar stays null here, and pathToJarDirectory is not recorded.
                parentLogger.debug("URISyntaxException en leerProperties");
            }
            try {
                input = new FileInputStream(pathToJar
                        + System.getProperty("file.separator")
                        + filename);
            } catch (FileNotFoundException ex) {
                // A missing file is not an error; main then uses its defaults.
                input = null;
            }
            if (input != null) {
                // Properties.load on a byte stream reads ISO-8859-1 text; loaded keys add to or
                // overwrite the one set above.
                zaltenoProperties.load(input);
            } else {
                parentLogger.debug("input es null. No hay fichero "
                        + "zalteno.properties");
            }
        } catch (IOException ex) {
            parentLogger.error("failed! ", ex);
        } finally {
            // Closing in finally releases the stream whether load succeeded or threw.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    parentLogger.error("failed! ", e);
                }
            }
        }
    }

}
