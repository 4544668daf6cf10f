/*
 * Unit tests for the ADIF reader and writer. They cover ADIFField.read on tags with and without a
 * length and type, the rejection of malformed tags, the write and read round trip of ADIFRecord up
 * to <eor>, and the wrapping of a failing Reader.
 */
package NorvaZo.adif;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;

import org.junit.jupiter.api.Test;

class ADIFFieldTest {

    static BufferedReader de(String texto) {
        return new BufferedReader(new StringReader(texto));
    }

    @Test
    void leeLongitudTipoYEtiquetasSinValor() throws Exception {
        // The text before the first "<" is skipped. The notes value is read by its length of 9, so
        // the "<b>" inside it stays part of the value. Only whitespace follows <eoh>, so the last
        // read returns null.
        BufferedReader in = de("cabecera\n<CALL:6>EA1ABC<notes:9:S>a <b> c d <eoh>\n  ");
        ADIFField call = ADIFField.read(in);
        assertEquals("CALL", call.getName());
        assertEquals("EA1ABC", call.getValue());
        assertEquals("a <b> c d", ADIFField.read(in).getValue());
        ADIFField eoh = ADIFField.read(in);
        // Equality ignores case and value, so "EOH" equals the lowercase tag that was read.
        assertEquals(ADIFField.create("EOH"), eoh);
        assertNull(eoh.getValue());
        assertNull(ADIFField.read(in));
    }

    @Test
    void etiquetaMalFormada() {
        // Each input fails for a different reason: a non-numeric length, 6 characters requested
        // when only 3 remain, a tag left unclosed, an empty name, and a negative length.
        for (String mal : new String[] {"<call:x>EA1", "<call:6>EA1", "<call:3", "<:3>abc", "<call:-1>"}) {
            assertThrows(ADIFException.class, () -> ADIFField.read(de(mal)), mal);
        }
    }

    @Test
    void registrosHastaEor() throws Exception {
        ADIFRecord escrito = new ADIFRecord();
        escrito.add(ADIFField.create("call", "EA1ABC"));
        escrito.add(ADIFField.create("name", "ANA"));
        StringWriter texto = new StringWriter();
        try (BufferedWriter out = new BufferedWriter(texto)) {
            escrito.write(out);
        }
        assertEquals("<call:6>EA1ABC<name:3>ANA<eor>" + System.lineSeparator(), texto.toString());

        // Two copies of the record and a trailing newline: two reads return records, and the third
        // finds no field and returns null.
        BufferedReader in = de(texto + texto.toString() + "\n");
        ADIFRecord leido = ADIFRecord.read(in);
        assertEquals(2, leido.getFieldCount());
        assertEquals("ANA", leido.getField("NAME").getValue());
        assertNull(leido.getField("qth"));
        assertNotNull(ADIFRecord.read(in));
        assertNull(ADIFRecord.read(in));

        // Fields without a closing <eor> are an error, not an end of file.
        assertThrows(ADIFException.class, () -> ADIFRecord.read(de("<call:3>EA1")));
    }

    @Test
    void unErrorDeLecturaQuedaComoCausa() {
        // Every read throws, so ADIFRecord.read must wrap the IOException as the cause of an
        // ADIFException.
        Reader roto = new Reader() {
            @Override
            public int read(char[] cbuf, int off, int len) throws IOException {
                throw new IOException("disco");
            }

            @Override
            public void close() {
            }
        };
        ADIFException ex = assertThrows(ADIFException.class, () -> ADIFRecord.read(new BufferedReader(roto)));
        assertInstanceOf(IOException.class, ex.getCause());
    }
}
