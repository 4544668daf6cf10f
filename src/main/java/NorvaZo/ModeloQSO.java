/*
 * Singleton that loads and saves the station and contact data as XML text files, and hands ADIF
 * writing and reading to AdifFile. The two read methods never fail toward the caller: if the path
 * is not a regular file or reading throws, they return a built-in default document instead. The
 * two write methods truncate the target, write an XML declaration line followed by the given text,
 * and return false on any exception. verificarNumeroLineasFicheroModelo checks that a file has an
 * exact number of lines.
 */
package NorvaZo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Esta clase es la encargada de recuperar y guardar las estaciones y contactos del usuario.
**/
public class ModeloQSO {
    protected static final Logger parentLogger = LogManager.getLogger();
    private Logger logger = parentLogger;    
    /**
     * Eagerly created single instance; the private constructor prevents creating any other.
     */
    private static final ModeloQSO modeloQSO = new ModeloQSO();
    
    private ModeloQSO() {
        
    }
    
    public static ModeloQSO getInstance() {        
        return modeloQSO;
    }
       
    public String getEstaciones(String pathFichXml) {
        String xml = new String();
        String xmlAux = null;
        // isFile is false for directories and missing paths, and both fall to the default
        // document.
        if (new File(pathFichXml).isFile()) {
            try (BufferedReader reader = new BufferedReader(new FileReader(pathFichXml))) {
                do {
                    xmlAux = reader.readLine();
                    if (xmlAux != null) {
                        // readLine drops line terminators and lines are joined with no separator,
                        // so "<a>\n<b/>" becomes "<a><b/>".
                        xml += xmlAux;
                    }
                } while (xmlAux != null);
            } catch (Exception er) {
                // Any text read before the error is discarded and replaced by a default containing
                // one station.
                xml = "<?xml version=\"1.0\" ?><ZalteNo><autor>EB0ZZZ, Operador Ejemplo</autor><Estacion><qrz>EB0ZZZ</qrz><qra>Operador</qra><qth>Ciudad Ejemplo</qth><locator>JJ00AA</locator><rc></rc><email>operador@correo.example</email><pobox></pobox></Estacion></ZalteNo>";
                logger.debug("Excepción al leer fichero, inicializo con algunas estaciones");
            }
        } else {
            xml = "<?xml version=\"1.0\" ?><ZalteNo><autor>EB0ZZZ, Operador Ejemplo</autor><Estacion><qrz>EB0ZZZ</qrz><qra>Operador</qra><qth>Ciudad Ejemplo</qth><locator>JJ00AA</locator><rc></rc><email>operador@correo.example</email><pobox></pobox></Estacion></ZalteNo>";
            logger.debug("El fichero no existe. Inicializado con algunas estaciones");
        }
        // The whole document is logged at debug level on every load.
        logger.debug("xml Estaciones = " + xml);
        return xml;
    }
    
    public String getContactos(String pathFichXml) {
        String xml = new String();
        String xmlAux = null;
        if(new File(pathFichXml).isFile()) {
            try (BufferedReader reader = new BufferedReader(new FileReader(pathFichXml))) {
                do {
                    xmlAux = reader.readLine();
                    if (xmlAux != null) {
                        xml += xmlAux;
                    }
                } while (xmlAux != null);               
            } catch (Exception er) {
                // The default contacts document holds only the autor element, with no contacts.
                xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><ZalteNo><autor>EB0ZZZ, Operador Ejemplo</autor></ZalteNo>";
                logger.debug("Excepción al leer fichero, Inicializo con valor por defecto");
            }
        } else {    
            xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><ZalteNo><autor>EB0ZZZ, Operador Ejemplo</autor></ZalteNo>";
            logger.debug("El fichero no existe. Inicializo con valores por defecto.");
        }
        logger.debug("xml Contactos = " + xml);
        return xml;
    }
    
    public boolean setEstaciones(String xml, String pathFichXml) {      
        // FileWriter creates or truncates the file; the declaration is always written first,
        // whatever the xml argument contains.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(pathFichXml))) {
            writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n");
            writer.write(xml);
        } catch(Exception er) {
            logger.debug("Excepción en setEstaciones()");
            // The writer has already been closed by try-with-resources when false is returned.
            return false;
        }
        return true;
    }
    
    public boolean setContactos(String xml, String pathFichXml) {
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(pathFichXml))) {
            writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n");
            writer.write(xml);
        } catch(Exception er) {
            logger.debug("Excepción en setContactos()");
            return false;
        }
        return true;
    }

    public boolean setAdifRecords(ListContactsForExportXML lcfex, String pathFichAdif) {
        boolean retorno = false;
        AdifFile adifFile = new AdifFile(lcfex);
        // The AdifFile constructor and cargarRegistrosAdif run outside the try, so exceptions they
        // throw reach the caller; only the write step is guarded.
        adifFile.cargarRegistrosAdif();
        try {
            retorno = adifFile.escribirAFichero(pathFichAdif);
        } catch (Exception e) {
            logger.debug("Capturada exception en steAdifRecords");
            retorno = false;
        }
        return retorno;
    }
    
    public ListContactsForExportXML getAdifRecords(String pathFichAdif){
        AdifFile adifFile = new AdifFile();
        // A new AdifFile is used for each read, and its result is returned without any check.
        return adifFile.leerFichero(pathFichAdif);
    }
    
    /**
     * Returns true only if reading and closing both succeed and the counted lines equal numLines;
     * for example, "a\nb\n" counts as 2 lines, so numLines 3 gives false.
     */
    public boolean verificarNumeroLineasFicheroModelo(File file, int numLines){
        boolean retorno = true;
        int lines = 0;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            while (reader.readLine() != null)
                lines++;        
        }
        catch(Exception ex){
            logger.debug("Lanzada excepción al comprobar tamaño fichero");
            // On a read error lines keeps the partial count, but retorno is already false, so the
            // result stays false.
            retorno = false;
        }
        finally{
            try {
                if (reader != null)
                    reader.close();
            } catch (IOException ex) {
                logger.debug("Lanzada IOException al comprobar tamaño fichero");
                retorno = false;
            }
        }
        // Applied after the finally block, so a wrong count gives false even when no exception
        // occurred.
        if (lines != numLines) 
            retorno = false;
        return retorno;
    }
}
