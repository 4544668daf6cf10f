/*
 * Drives the singleton view and controller in-process, with data prepared in a temporary directory
 * before each test. The tests cover startup from zalteno.properties, the file-encoding warning,
 * editing the station directory and keeping a contest log. Dialogos is started before any action
 * that opens modal dialogs and stopped after it, returning the messages it answered. Saved state
 * is checked by parsing the XML files in the directory back through ModeloQSO and the controller,
 * not only by reading the view.
 */
package VistaQSO_MVC;

import static org.junit.jupiter.api.Assertions.*;

import NorvaZo.CompRadio;
import NorvaZo.ContactoRadio;
import NorvaZo.ListContactsForExportXML;
import NorvaZo.ModeloQSO;
import RalnoTix.ControladorQSO;
import RalnoTix.ControladorQSOTest;
import zalteno.ZalteNo;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.UIManager;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VistaQSOTest {

    /**
     * The OK label comes from the look and feel, so Dialogos finds the button whatever the locale.
     */
    static final String OK = UIManager.getString("OptionPane.okButtonText");

    @TempDir
    Path dir;

    final ControladorQSO controlador = ControladorQSO.getInstance();
    /**
     * View and controller outlive each test, so every test sets the fields and lists it asserts
     * on.
     */
    final VistaQSO vista = VistaQSO.getInstance();

    @BeforeEach
    void datosEn() {
        ControladorQSOTest.datosEn(dir);
    }

    /**
     * Parses the stations file written to disk, so assertions check what was persisted rather than
     * the on-screen model.
     */
    ArrayList<CompRadio> estacionesGuardadas() {
        return controlador.generaListaCompDeXML(ModeloQSO.getInstance().getEstaciones(dir.resolve("zalteNoEstaciones.xml").toString()));
    }

    ListContactsForExportXML contestGuardado() {
        return controlador.generaListaContactosDeXML(ModeloQSO.getInstance().getContactos(dir.resolve("zalteNoContactos.xml").toString()));
    }

    @Test
    void arrancaConLosAjustesDeZaltenoProperties() throws Exception {
        ListContactsForExportXML guardado = new ListContactsForExportXML();
        guardado.setNameContest("Sesion anterior");
        // A saved contest gives startup a session to restore; its name is asserted once the view
        // is up.
        controlador.guardarContactosXML(guardado);

        // zalteno.properties se lee del directorio del jar, aquí target/
        File ajustes = new File(ZalteNo.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                .getParentFile().toPath().resolve("zalteno.properties").toFile();
        try (FileWriter w = new FileWriter(ajustes)) {
            w.write("pathDirEstacionesRadio=" + dir + "\nignorarEncoding=true\n");
        }
        try {
            ZalteNo.main(new String[0]);
        } finally {
            ajustes.delete();
        }

        assertTrue(vista.isVisible());
        // Startup is expected to create the contest directory and default mail and update
        // properties files in the configured directory.
        assertTrue(dir.resolve("contest").toFile().isDirectory());
        assertTrue(Files.readString(dir.resolve("mailjavaqso.properties")).contains("mail.admin1.contest"));
        assertTrue(Files.readString(dir.resolve("urlupdate.properties")).contains("url.estaciones.lrcb"));
        assertEquals("EB0ZZZ - Operador (Ciudad Ejemplo)", vista.modeloEstaciones.get(0));
        assertEquals("Sesion anterior", vista.campoNombre.getText());
        assertTrue(controlador.isIgnorarEncoding());
    }

    @Test
    void avisaSiLaCodificacionNoEsUtf8() throws Exception {
        // Of the three cases, only a non-UTF-8 encoding with ignoring switched off shows a dialog,
        // and its message names the encoding.
        controlador.setSystemFileEncoding("ISO-8859-1");
        controlador.setIgnorarEncoding("false");
        Dialogos dialogos = Dialogos.responder(OK);
        vista.comprobarEncoding();
        assertTrue(dialogos.terminar().get(0).contains("ISO-8859-1"));

        controlador.setIgnorarEncoding("true");
        dialogos = Dialogos.responder(OK);
        vista.comprobarEncoding();
        assertEquals(List.of(), dialogos.terminar());

        controlador.setSystemFileEncoding("UTF-8");
        controlador.setIgnorarEncoding("false");
        dialogos = Dialogos.responder(OK);
        vista.comprobarEncoding();
        assertEquals(List.of(), dialogos.terminar());
    }

    /**
     * Lowercase locator and mixed-case email are entered on purpose: the saved station is expected
     * with an uppercase locator, a lowercase email and a capitalised QRZ.
     */
    void escribirEstacion(String qrz, String qra, String qth) {
        vista.campoQrz.setText(qrz);
        vista.campoQra.setText(qra);
        vista.campoQth.setText(qth);
        vista.campoLocator.setText("in80da");
        vista.campoRc.setText("");
        vista.campoEmail.setText("Luis@Correo.example");
        vista.campoPobox.setText("");
        vista.botonGuardarEstacion.doClick();
    }

    @Test
    void directorioDeEstaciones() throws Exception {
        vista.inicializaListas(null);
        assertTrue(vista.modeloEstaciones.isEmpty());

        escribirEstacion("ea4xyz", "luis", "toledo");
        escribirEstacion("EA1AAA", "Ana", "Oviedo");
        // Ana is first although added second, in the view and, per the next checks, at index 0 of
        // the saved list too.
        assertEquals("Ea1aaa - Ana (Oviedo)", vista.modeloEstaciones.get(0));
        ArrayList<CompRadio> guardadas = estacionesGuardadas();
        assertEquals(2, guardadas.size());
        assertEquals("luis@correo.example", guardadas.get(1).getEmail());
        assertEquals("IN80DA", guardadas.get(1).getLocator());

        // mismo qrz: cambia la estación
        escribirEstacion("EA4XYZ", "Luis", "Madrid");
        // Saving an existing QRZ replaces that entry instead of adding a third.
        assertEquals(List.of("Ea1aaa - Ana (Oviedo)", "Ea4xyz - Luis (Madrid)"), List.of(vista.modeloEstaciones.toArray()));
        assertEquals("Madrid", estacionesGuardadas().get(1).getQth());

        Dialogos dialogos = Dialogos.responder(OK);
        // A blank QRZ is rejected with a dialog naming the QRZ, and nothing is saved.
        escribirEstacion("  ", "Nadie", "");
        assertTrue(dialogos.terminar().get(0).contains("QRZ"));
        assertEquals(2, estacionesGuardadas().size());

        vista.listaEstaciones.setSelectedIndex(0);
        vista.botonBorrarEstacion.doClick();
        vista.listaEstaciones.setSelectedIndex(0);
        vista.botonBorrarEstacion.doClick();
        // Both stations are deleted through index 0, and reloading from the file shows the
        // deletions were saved.
        vista.inicializaListas(estacionesGuardadas());
        assertTrue(vista.modeloEstaciones.isEmpty());
    }

    @Test
    void logDelContest() throws Exception {
        ArrayList<CompRadio> estaciones = new ArrayList<>();
        estaciones.add(new CompRadio("EA4XYZ", "Luis", "Toledo", "IN80DA", "", "luis@correo.example", ""));
        estaciones.add(new CompRadio("EA1AAA", "Ana", "Oviedo", "IN73XX", "", "ana@correo.example", ""));
        vista.inicializaListas(estaciones);
        // Recovering from a file that does not exist leaves the name empty and the table without
        // rows.
        vista.recuperarSesionContest(ModeloQSO.getInstance().getContactos(dir.resolve("no-existe.xml").toString()));
        assertEquals("", vista.campoNombre.getText());
        assertEquals(0, vista.tablaContactos.getRowCount());

        vista.campoNombre.setText("Diploma");
        vista.campoFecha.setText("17/12/2026");
        vista.campoBanda.setText("40m");
        vista.listaEstaciones.setSelectedIndex(0);
        vista.campoR.setText("4");
        vista.campoS.setText("7");
        vista.checkQsl.setSelected(true);
        vista.campoNotas.setText("buena senal");
        vista.botonAnadirContacto.doClick();
        vista.listaEstaciones.setSelectedIndex(1);
        vista.checkActivador.setSelected(true);
        // The selection at index 1 is EA4XYZ, as the remaining contact shows, and the QSL checkbox
        // is still set from the first add.
        vista.botonAnadirContacto.doClick();

        Dialogos dialogos = Dialogos.responder(OK);
        vista.listaEstaciones.setSelectedIndex(0);
        // Index 0 again is a station already logged, so a dialog warns and the row count stays at
        // 2.
        vista.botonAnadirContacto.doClick();
        assertTrue(dialogos.terminar().get(0).contains("ya está en el log"));
        assertEquals(2, vista.tablaContactos.getRowCount());

        vista.tablaContactos.setRowSelectionInterval(0, 0);
        // Deleting row 0 removes the first contact; the one left keeps number 2, so numbers are
        // not reassigned after a delete.
        vista.botonBorrarContacto.doClick();
        ListContactsForExportXML guardado = contestGuardado();
        assertEquals("Diploma", guardado.getNameContest());
        assertEquals("40m", guardado.getBandContest());
        assertEquals(1, guardado.getListCR().size());
        ContactoRadio contacto = guardado.getListCR().get(0);
        assertEquals(2, contacto.getNum());
        assertEquals("Ea4xyz", contacto.getQrz());
        assertEquals("7", contacto.getSigSantiago());
        assertTrue(contacto.isQsl() && contacto.isActivador());
        // Notes are saved with their first letter capitalised.
        assertEquals("Buena senal", contacto.getNotas());

        // la sesión vuelve al arrancar
        vista.campoNombre.setText("");
        // Reading the saved contacts file brings back the name, date and table as at startup.
        vista.recuperarSesionContest(ModeloQSO.getInstance().getContactos(dir.resolve("zalteNoContactos.xml").toString()));
        assertEquals("Diploma", vista.campoNombre.getText());
        assertEquals("17/12/2026", vista.campoFecha.getText());
        assertEquals("Ea4xyz", vista.tablaContactos.getValueAt(0, 1));

        // A new contest clears the table and the saved contact list.
        vista.botonNuevoContest.doClick();
        assertEquals(0, vista.tablaContactos.getRowCount());
        assertTrue(contestGuardado().getListCR().isEmpty());
    }
}
