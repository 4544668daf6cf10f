package NorvaZo.adif;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

/**
 * Campo ADIF con la forma {@code <nombre:longitud>valor}, o una etiqueta sin valor como
 * {@code <eoh>} o {@code <eor>}. Dos campos son iguales si su nombre coincide sin distinguir
 * mayúsculas, así sirve de clave de búsqueda.
 */
public class ADIFField {

    private final String name;
    private final String value;

    private ADIFField(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public static ADIFField create(String name, String value) {
        return new ADIFField(name, value);
    }

    /**
     * Campo sin valor: una clave de búsqueda o una etiqueta como eoh
     */
    public static ADIFField create(String name) {
        return new ADIFField(name, null);
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * Lee el siguiente campo; lo anterior al primer "<" se salta.
     *
     * @param in el Reader del que se lee
     * @return el campo leído, o null al final del fichero
     * @throws IOException
     * @throws ADIFException si la etiqueta está mal formada o el valor cortado
     */
    public static ADIFField read(BufferedReader in) throws IOException, ADIFException {
        int c;
        do {
            c = in.read();
        } while (c != -1 && c != '<'); // saltar hasta la etiqueta
        if (c == -1) {
            return null;
        }

        StringBuilder etiqueta = new StringBuilder();
        while ((c = in.read()) != '>') {
            if (c == -1 || c == '<') {
                throw new ADIFException("Etiqueta ADIF sin cerrar: <" + etiqueta);
            }
            etiqueta.append((char) c);
        }

        // nombre[:longitud[:tipo]]
        String[] partes = etiqueta.toString().split(":");
        if (partes[0].trim().isEmpty() || partes.length > 3) {
            throw new ADIFException("Etiqueta ADIF mal formada: <" + etiqueta + ">");
        }
        if (partes.length == 1) {
            return create(partes[0].trim());
        }

        int longitud;
        try {
            longitud = Integer.parseInt(partes[1].trim());
        } catch (NumberFormatException ex) {
            throw new ADIFException("Longitud ADIF no válida: <" + etiqueta + ">", ex);
        }
        if (longitud < 0) {
            throw new ADIFException("Longitud ADIF no válida: <" + etiqueta + ">");
        }
        char[] valor = new char[longitud];
        int leidos = 0;
        while (leidos < longitud) {
            int n = in.read(valor, leidos, longitud - leidos);
            if (n == -1) {
                throw new ADIFException("Valor ADIF incompleto en <" + etiqueta + ">");
            }
            leidos += n;
        }
        return create(partes[0].trim(), new String(valor));
    }

    /**
     * Escribe el campo como {@code <nombre:longitud>valor}
     *
     * @param out el Writer donde se escribe
     * @throws IOException
     */
    public void write(BufferedWriter out) throws IOException {
        out.write("<" + name + ":" + value.length() + ">" + value);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return name.equalsIgnoreCase(((ADIFField) obj).name);
    }

    @Override
    public int hashCode() {
        return name.toLowerCase().hashCode();
    }
}
