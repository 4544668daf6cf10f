/*
 * Integration tests of ControladorQSO against a temporary directory. Before each test, datosEn
 * points the shared singleton at data files inside dir, so the tests do not see each other's
 * files. The tests export and import contests as ADIF, check the UTC conversion of dates and
 * times, reject badly formed files, and run the station update from a local stub server file while
 * Dialogos answers the per-station prompts.
 */
package RalnoTix;

import static org.junit.jupiter.api.Assertions.*;

import NorvaZo.CompRadio;
import NorvaZo.ContactoRadio;
import NorvaZo.ListContactsForExportXML;
import NorvaZo.ModeloQSO;
import VistaQSO_MVC.Dialogos;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ControladorQSOTest {

    @TempDir
    Path dir;

    final ControladorQSO controlador = ControladorQSO.getInstance();

    /** Los ficheros de datos en dir, con los nombres por defecto de ZalteNo.main */
    public static void datosEn(Path dir) {
        ControladorQSO controlador = ControladorQSO.getInstance();
        controlador.setDirEstaciones(dir.toString());
        controlador.setFichQsoEstaciones("zalteNoEstaciones.xml");
        controlador.setFichQsoContactos("zalteNoContactos.xml");
        controlador.setDirFicherosContest("contest");
        // The contest subdirectory is created up front so that export and the adi helper can write
        // into it.
        new File(controlador.getAbsDirFicherosContest()).mkdirs();
    }

    @BeforeEach
    void datosEn() {
        datosEn(dir);
    }

    /**
     * QSL is always the opposite of the activator flag, so each contact tests one true and one
     * false boolean.
     */
    static ContactoRadio contacto(int num, String qrz, String qra, int hora, boolean activador) {
        ContactoRadio cr = new ContactoRadio(num, qrz, qra, "Toledo", "in80da", "", "luis@correo.example", "",
                "5", "8", !activador, activador, "nota " + num);
        cr.setHoraContacto(LocalTime.of(hora, 0));
        return cr;
    }

    static ListContactsForExportXML contest() {
        ListContactsForExportXML lcfex = new ListContactsForExportXML();
        lcfex.setNameContest("Diploma");
        lcfex.setDateContest("17/12/2026");
        lcfex.setStartContest("10:00");
        lcfex.setEndContest("12:00");
        lcfex.setBandContest("40m");
        lcfex.setFrecContest("7.100");
        lcfex.setModeContest("SSB");
        lcfex.setPowerContest("100");
        lcfex.getListCR().add(contacto(1, "EA4XYZ", "Luis", 10, false));
        lcfex.getListCR().add(contacto(2, "EA1AAA", "Ana", 12, true));
        return lcfex;
    }

    File adi(String nombre, String texto) throws IOException {
        return Files.writeString(dir.resolve("contest").resolve(nombre), texto).toFile();
    }

    @Test
    void exportaEImportaElContest() throws IOException {
        File fichero = new File(controlador.getAbsDirFicherosContest(), "Diploma.adi");
        assertTrue(controlador.guardarContestAdifFile(contest(), fichero));
        // la línea de cabecera, cuatro campos, <eoh> y una línea por contacto
        assertTrue(controlador.verificarNumeroLineasFicheroControlador(fichero, 6 + 2));
        assertFalse(controlador.verificarNumeroLineasFicheroControlador(fichero, 6 + 3));

        ListContactsForExportXML leido = controlador.cargarContestAdifFile(fichero);
        assertEquals(List.of("Diploma", "17/12/2026", "10:00", "12:00", "40m", "7.100", "SSB", "100"),
                List.of(leido.getNameContest(), leido.getDateContest(), leido.getStartContest(), leido.getEndContest(),
                        leido.getBandContest(), leido.getFrecContest(), leido.getModeContest(), leido.getPowerContest()));
        assertEquals(2, leido.getListCR().size());
        for (int i = 0; i < 2; i++) {
            ContactoRadio esperado = contest().getListCR().get(i);
            ContactoRadio cr = leido.getListCR().get(i);
            assertEquals(List.of(esperado.getQrz(), esperado.getQra(), esperado.getQth(), esperado.getLocator(),
                    esperado.getEmail(), esperado.getNotas(), "5", "8", esperado.isQsl(), esperado.isActivador()),
                    List.of(cr.getQrz(), cr.getQra(), cr.getQth(), cr.getLocator(), cr.getEmail(), cr.getNotas(),
                            cr.getSigRadio(), cr.getSigSantiago(), cr.isQsl(), cr.isActivador()));
        }
        // el fichero leído queda cerrado
        try (DirectoryStream<Path> fds = Files.newDirectoryStream(Path.of("/proc/self/fd"))) {
            for (Path fd : fds) {
                assertNotEquals(fichero.getCanonicalFile(), fd.toFile().getCanonicalFile());
            }
        }
    }

    @Test
    void exportaEnUtcAunqueElDiaLocalSeaOtro() throws IOException {
        TimeZone zona = TimeZone.getDefault();
        // a 14 horas al este o 12 al oeste de UTC, el día local no es el de UTC
        boolean este = LocalTime.now(ZoneOffset.UTC).getHour() >= 11;
        TimeZone.setDefault(TimeZone.getTimeZone(este ? "GMT+14" : "GMT-12"));
        try {
            ListContactsForExportXML lcfex = contest();
            lcfex.getListCR().forEach(cr -> cr.setDiaContacto(LocalDateTime.of(2026, 12, 17, 10, 0)));
            File fichero = new File(controlador.getAbsDirFicherosContest(), "Diploma.adi");
            assertTrue(controlador.guardarContestAdifFile(lcfex, fichero));
            String adif = Files.readString(fichero.toPath());
            // 10:00 local is 20:00 UTC the day before in GMT+14 and 22:00 UTC the same day in
            // GMT-12; reading the file back yields the local date again.
            assertTrue(adif.contains(este ? "<created_timestamp:15>20261216 200000" : "<created_timestamp:15>20261217 220000"), adif);
            assertTrue(adif.contains(este ? "<qso_date:8>20261216" : "<qso_date:8>20261217"), adif);
            assertEquals("17/12/2026", controlador.cargarContestAdifFile(fichero).getDateContest());
        } finally {
            TimeZone.setDefault(zona);
        }
    }

    @Test
    void exportacionConFechaOHoraMalEscritas() {
        ListContactsForExportXML lcfex = contest();
        // The date must be dd/MM/yyyy and the start time HH:mm; either mistake alone makes the
        // export return false.
        lcfex.setDateContest("2026-12-17");
        assertFalse(controlador.guardarContestAdifFile(lcfex, new File(controlador.getAbsDirFicherosContest(), "mal.adi")));
        lcfex.setDateContest("17/12/2026");
        lcfex.setStartContest("10h");
        assertFalse(controlador.guardarContestAdifFile(lcfex, new File(controlador.getAbsDirFicherosContest(), "mal.adi")));
    }

    @Test
    void importaFicherosDeOtrosYRechazaLosMalos() throws IOException {
        // A file written by another program: the contest name comes from the file name without its
        // uppercase extension. The date stays empty because the file has no date field, and the
        // start time is taken from the contact's time_on 1430.
        ListContactsForExportXML leido = controlador.cargarContestAdifFile(adi("Otro.ADI",
                "Otro programa\n<adif_ver:5>3.1.0 <eoh>\n<call:6>EA4XYZ<time_on:4>1430<eor>\n"));
        assertEquals("Otro", leido.getNameContest());
        assertEquals("", leido.getDateContest());
        assertEquals(LocalTime.of(14, 30), leido.getListCR().get(0).getHoraContacto());
        assertEquals("14:30", leido.getStartContest());

        String bueno = "x\n<eoh>\n<call:6>EA4XYZ<eor>\n";
        assertEquals("bueno", controlador.cargarContestAdifFile(adi("bueno.adi", bueno)).getNameContest());
        // The same text with a .txt extension is rejected and gives an empty name.
        assertEquals("", controlador.cargarContestAdifFile(adi("sin_extension.txt", bueno)).getNameContest());
        // Cases in order: <eor> never closed, a time_on value that is not a valid time, and an
        // empty file. Each gives an empty contest with no contacts.
        for (String malo : new String[] {"x\n<eoh><call:6>EA4XYZ<eor", "x\n<eoh><time_on:6>25h000<eor>", ""}) {
            ListContactsForExportXML vacio = controlador.cargarContestAdifFile(adi("malo.adi", malo));
            assertEquals("", vacio.getNameContest(), malo);
            assertTrue(vacio.getListCR().isEmpty(), malo);
        }
    }

    /**
     * Writes two local stations as the starting file for the update tests.
     */
    void estacionesLocales() {
        ArrayList<CompRadio> locales = new ArrayList<>();
        locales.add(new CompRadio("EB0ZZZ", "Operador", "Ciudad Ejemplo", "JJ00AA", "", "operador@correo.example", ""));
        locales.add(new CompRadio("EA1AAA", "Ana", "Oviedo", "IN73XX", "", "ana@correo.example", ""));
        controlador.guardarCompXML(locales);
    }

    /** Actualiza como la ventana, contestando las preguntas con los botones dados */
    List<String> actualizar(String url, String... botones) throws Exception {
        // terminar runs in finally so it is called even when the update throws, as it does in
        // rechazaUnFicheroQueNoEsDeZalteNo.
        Dialogos dialogos = Dialogos.responder(botones);
        try {
            controlador.respaldarDBantesdeActualizacion(controlador.generaListaCompDeXML(
                    ModeloQSO.getInstance().getEstaciones(dir.resolve("zalteNoEstaciones.xml").toString())));
            controlador.obtenerEstacionesZalteNoDeServer(url);
            controlador.actualizaListaEstacionesRadioDesdeFicheroDescargado(false);
        } finally {
            dialogos.terminar();
        }
        // Reads the stations file back from disk, so the result shows what was saved, not what is
        // held in memory.
        return controlador.generaListaCompDeXML(ModeloQSO.getInstance().getEstaciones(dir.resolve("zalteNoEstaciones.xml").toString()))
                .stream().map(cr -> cr.getQrz() + " " + cr.getQra()).collect(Collectors.toList());
    }

    /**
     * A file URI relative to the working directory, so the tests must run from the project root.
     */
    static final String SERVIDOR = new File("stubs/zalteNoEstaciones.servidor.xml").toURI().toString();

    @Test
    void actualizaLasEstacionesDesdeElServidor() throws Exception {
        estacionesLocales();
        String antes = Files.readString(dir.resolve("zalteNoEstaciones.xml"));

        assertEquals(List.of("Ea1aaa Ana", "Ea4xyz Luis", "Ea4xyz_1 Marta", "Ea7qrp Carmen", "Eb0zzz Operador"),
                actualizar(SERVIDOR, "Sí a todo"));
        // The dated copy holds the file as it was before the update, and the .bak file equals the
        // updated file.
        assertEquals(antes, Files.readString(dir.resolve("zalteNoEstaciones.xml." + LocalDate.now())));
        assertEquals(Files.readString(dir.resolve("zalteNoEstaciones.xml")),
                Files.readString(dir.resolve("zalteNoEstaciones.xml.bak")));
    }

    @Test
    void respuestasALaPreguntaDeCadaEstacion() throws Exception {
        estacionesLocales();
        // No, Sí, No: only the accepted server station enters the list, next to the kept local
        // ones.
        assertEquals(List.of("Ea1aaa Ana", "Ea4xyz Marta", "Eb0zzz Operador"), actualizar(SERVIDOR, "No", "Sí", "No"));

        String antes = Files.readString(dir.resolve("zalteNoEstaciones.xml"));
        // Cancelling at the second prompt leaves the file unchanged, even though the first prompt
        // was accepted.
        actualizar(SERVIDOR, "Sí", "Cancelar");
        assertEquals(antes, Files.readString(dir.resolve("zalteNoEstaciones.xml")));

        // rechazada la primera repetida de un qrz local, la siguiente se numera
        controlador.guardarCompXML(new ArrayList<>(List.of(new CompRadio("EA4XYZ", "Juan", "Madrid", "", "", "", ""))));
        assertEquals(List.of("Ea4xyz Juan", "Ea4xyz_1 Marta", "Eb0zzz Operador"), actualizar(SERVIDOR, "No", "Sí", "No", "Sí"));
    }

    @Test
    void rechazaUnFicheroQueNoEsDeZalteNo() throws Exception {
        estacionesLocales();
        String antes = Files.readString(dir.resolve("zalteNoEstaciones.xml"));
        // Replacing that marker text makes the file unrecognized, and removing the closing root
        // tag cuts it short. Both must throw IOException and leave the local stations file
        // untouched.
        String ajeno = Files.readString(Path.of("stubs/zalteNoEstaciones.servidor.xml")).replace("EB0ZZZ, Operador", "XX9XXX");
        String url = Files.writeString(dir.resolve("ajeno.xml"), ajeno).toUri().toString();
        assertThrows(IOException.class, () -> actualizar(url));
        String cortado = Files.readString(Path.of("stubs/zalteNoEstaciones.servidor.xml")).replace("</ZalteNo>", "");
        String urlCortado = Files.writeString(dir.resolve("cortado.xml"), cortado).toUri().toString();
        assertThrows(IOException.class, () -> actualizar(urlCortado));
        assertEquals(antes, Files.readString(dir.resolve("zalteNoEstaciones.xml")));
    }
}
