package NorvaZo.adif;

import java.io.BufferedWriter;
import java.io.IOException;

public class ADIFWriter {

    private static final String END_OF_HEADER = "<eoh>";

    private final BufferedWriter bw;

    /**
     * Constructor de la clase
     *
     * @param out el fichero ADIF a escribir
     */
    public ADIFWriter(BufferedWriter out) {
        bw = out;
    }

    /**
     * Escribir una string en la cabecera del fichero ADIF
     * @param sHeader : la string
     * @throws IOException
     */
    public void writeHeaderString(String sHeader) throws IOException {
        // A null string writes nothing, not even a line break.
        if (sHeader != null) {
            bw.write(sHeader);
            bw.newLine();
        }
    }

    /**
     * escribir un campo en la cabecera del fichero ADIF
     *
     * @param af
     * @throws IOException
     */
    public void writeHeaderField(ADIFField af) throws IOException {
        af.write(bw);
        bw.newLine();
    }

    /**
     * escritura del final de la cabecera
     *
     * @throws IOException
     */
    public void writeEOH() throws IOException {
        // Must follow all header strings and fields and precede the first record.
        bw.write(END_OF_HEADER);
        bw.newLine();
    }

    /**
     * escritura de cada record
     *
     * @param record a escribir
     * @throws java.io.IOException
     */
    public void writeRecord(ADIFRecord record) throws IOException {
        // No newline is added here, unlike the header methods. Nothing is flushed, so the caller
        // must flush or close the writer.
        record.write(bw);
    }
}
