package NorvaZo.adif;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ADIFReader implements Closeable {

    /* logging */
    protected static final Logger parentLogger = LogManager.getLogger();
    private Logger logger = parentLogger;

    private BufferedReader in; // el Reader que lee el fichero
    private static final String END_OF_HEADER = "eoh";

    /**
     * Constructor de la clase
     *
     * @param reader el Reader del que se lee
     * @throws IOException
     */
    public ADIFReader(BufferedReader reader) throws IOException {
        in = new BufferedReader(reader);
    }

    /**
     * Constructor de la clase a partir del nombre de un fichero
     *
     * @param fileName el fichero ADIF a leer
     * @throws IOException si el fichero no existe o está vacío
     */
    public ADIFReader(String fileName) throws IOException {
        File file = new File(fileName);
        // A missing or zero-length file is rejected before opening.
        boolean empty = !file.exists() || (file.length() == 0);
        if (empty) {
            throw new IOException("El fichero no existe o está vacío"); // una IOException
        }
        in = new BufferedReader(new FileReader(file));
    }

    /**
     * leer una línea de texto de la cabecera; devuelve null si lo siguiente
     * tras los blancos es un campo ("<")
     *
     * @return la línea leída, o null
     * @throws java.io.IOException
     */
    public String ADIFReadHeaderLine() throws IOException {
        int c;
        String line = "";
        logger.debug("mark support: " + in.markSupported());
        // Peek ahead: reset pushes the skipped blanks back, so readLine returns the whole line. A
        // run of blanks longer than 1000 chars may make reset fail.
        in.mark(1000);
        do {
            c = in.read();
        } while (Character.isWhitespace((char) c)); // saltar los blancos 
        in.reset();
        if (c == '<') {
            line = null;
        } else {
            line = in.readLine();
        }
        return line;
    }

    /**
     * leer el campo de la cabecera
     *
     * @return
     * @throws IOException
     * @throws ADIFException
     */
    public ADIFField ADIFReadHeaderField() throws IOException, ADIFException {
        ADIFField af = ADIFField.read(in);
        if (af != null) {
            String nameAF = af.getName();
            logger.debug("af.getName() = " + nameAF);
            // The match ignores case and is only logged. The field is returned either way, so
            // callers must detect end of header.
            if (af.getName().equalsIgnoreCase(END_OF_HEADER)) {
                logger.debug("af contiene eor ");
            }
        }

        return af;
    }

    /**
     * lectura de cada Record
     *
     * @return un Record
     * @throws ADIFException
     */
    public ADIFRecord ADIFReadRecord() throws ADIFException {
        return ADIFRecord.read(in);
    }

    /**
     * cerrar el Reader del que se lee
     *
     * @throws IOException
     */
    @Override
    public void close() throws IOException {
        in.close();
    }
}
