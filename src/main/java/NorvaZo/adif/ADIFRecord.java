package NorvaZo.adif;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Registro ADIF: los campos de un contacto hasta la etiqueta {@code <eor>}.
 */
public class ADIFRecord {

    private static final String END_OF_RECORD = "eor";

    private final ArrayList<ADIFField> fields = new ArrayList<>();

    public void add(ADIFField field) {
        fields.add(field);
    }

    public int getFieldCount() {
        return fields.size();
    }

    public ADIFField getField(int index) {
        return fields.get(index);
    }

    /**
     * @param name nombre del campo, sin distinguir mayúsculas
     * @return el campo, o null si el registro no lo tiene
     */
    public ADIFField getField(String name) {
        for (ADIFField field : fields) {
            if (field.getName().equalsIgnoreCase(name)) {
                return field;
            }
        }
        return null;
    }

    /**
     * Lee los campos hasta {@code <eor>}.
     *
     * @param in el Reader del que se lee
     * @return el registro, o null al final del fichero
     * @throws ADIFException si un campo está mal formado, el registro acaba sin {@code <eor>} o
     * falla la lectura (la IOException queda como causa)
     */
    public static ADIFRecord read(BufferedReader in) throws ADIFException {
        ADIFRecord record = new ADIFRecord();
        try {
            ADIFField field;
            while ((field = ADIFField.read(in)) != null) {
                if (field.getName().equalsIgnoreCase(END_OF_RECORD)) {
                    return record;
                }
                record.add(field);
            }
        } catch (IOException ex) {
            throw new ADIFException("Error al leer el registro ADIF", ex);
        }
        if (record.getFieldCount() == 0) {
            return null;
        }
        throw new ADIFException("Registro ADIF sin <eor>");
    }

    /**
     * Escribe los campos y {@code <eor>}, y termina la línea del registro.
     *
     * @param out el Writer donde se escribe
     * @throws IOException
     */
    public void write(BufferedWriter out) throws IOException {
        for (ADIFField field : fields) {
            field.write(out);
        }
        out.write("<" + END_OF_RECORD + ">");
        out.newLine();
    }
}
