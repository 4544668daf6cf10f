/*
 * Tests sending an ADIF file by mail through the shared controller, against a GreenMail SMTP
 * server started on a free local port before each test and stopped after it. Each test writes a
 * mail properties file into the temporary stations directory and has the controller reload it. It
 * then calls the send method with the user and password the controller loaded and the first admin
 * and confirm addresses. One test checks the delivered copies, subject, recipients and attachment;
 * the other expects false, and no delivery, for a wrong password or a port with no server.
 */
package RalnoTix;

import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EnvioCorreoTest {

    @TempDir
    Path dir;

    /**
     * The controller is a singleton shared by every test, so each setup points its stations
     * directory at the fresh temporary one.
     */
    final ControladorQSO controlador = ControladorQSO.getInstance();
    GreenMail servidor;
    /** la cuenta que envía, que recibe también en BCC */
    GreenMailUser control;
    int puerto;
    File fichero;

    /**
     * Binding to port 0 makes the system pick an unused port, and closing the socket frees it for
     * the server or leaves it with nothing listening.
     */
    static int puertoLibre() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @BeforeEach
    void arrancarServidor() throws Exception {
        puerto = puertoLibre();
        servidor = new GreenMail(new ServerSetup(puerto, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        control = servidor.setUser("remitente@correo.example", "remitente@correo.example", "secreto");
        servidor.start();
        controlador.setDirEstaciones(dir.toString());
        // The ADIF file sits in the same directory, and its name is expected in the subject and as
        // the attachment name.
        fichero = Files.writeString(dir.resolve("Diploma.adi"), "zalteNo\n<eoh>\n").toFile();
    }

    @AfterEach
    void pararServidor() {
        servidor.stop();
    }

    /** mailjavaqso.properties apuntando al servidor local, con la contraseña invertida */
    void ajustesDeCorreo(int puertoSmtp, String passwdInvertida) throws Exception {
        Files.writeString(dir.resolve("mailjavaqso.properties"), String.join("\n",
                "mail.smtp.host=127.0.0.1", "mail.smtp.port=" + puertoSmtp, "mail.smtp.auth=true",
                "mail.smtp.starttls.enable=false", "mail.user.contest=remitente@correo.example",
                "mail.user.passwd=" + passwdInvertida, "mail.admin1.contest=admin1@contest.example",
                "mail.confirm1.contest=confirma@correo.example"));
        // Reloading is needed after each rewrite, since the send call takes the user, password and
        // addresses from the controller's loaded settings.
        controlador.leerPropiedades();
    }

    boolean enviar() {
        return controlador.enviarCorreosConAdifFile(fichero, controlador.getMailUser(), controlador.getMailPasswd(),
                controlador.getValuesComboBoxEmailAdmin().getElementAt(0),
                controlador.getValuesComboBoxConfirmEmail().getElementAt(0));
    }

    @Test
    void enviaElFicheroAdifAlAdministrador() throws Exception {
        // The properties hold the account password reversed, so this value logs in and the plain
        // one in the other test does not.
        ajustesDeCorreo(puerto, "oterces");
        assertTrue(enviar());

        MimeMessage[] recibidos = servidor.getReceivedMessages();
        // una copia para TO, CC y la cuenta de control en BCC
        assertEquals(3, recibidos.length);
        // Only the sending account's inbox gets a copy, the BCC one, so the three deliveries are
        // separate recipients.
        assertEquals(1, servidor.getManagers().getImapHostManager().getInbox(control).getMessageCount());
        MimeMessage mensaje = recibidos[0];
        assertEquals("Fichero Adif zalteNo: Diploma.adi", mensaje.getSubject());
        assertEquals("admin1@contest.example", mensaje.getRecipients(Message.RecipientType.TO)[0].toString());
        assertEquals("confirma@correo.example", mensaje.getRecipients(Message.RecipientType.CC)[0].toString());
        MimeMultipart partes = (MimeMultipart) mensaje.getContent();
        assertEquals("Diploma.adi", partes.getBodyPart(1).getFileName());
    }

    @Test
    void noEnviaConContrasenaMalaNiSinServidor() throws Exception {
        ajustesDeCorreo(puerto, "secreto");
        assertFalse(enviar());
        // A freshly freed port has no server listening, so the connection fails rather than the
        // login.
        ajustesDeCorreo(puertoLibre(), "oterces");
        assertFalse(enviar());
        assertEquals(0, servidor.getReceivedMessages().length);
    }
}
