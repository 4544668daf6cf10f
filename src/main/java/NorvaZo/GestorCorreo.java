/*
 * Sends a file by email as an attachment, with a fixed body text and a subject built from the file
 * name. The constructor only stores the mail properties, the sender account, the password and
 * three addresses; each call to enviarFichero builds its own session and message, logs in over
 * SMTP with the sender account, and sends the message. Failures are reported as a false return
 * value, not as an exception.
 */
package NorvaZo;

import java.io.File;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Esta clase implementa un gestor de correo electrónico en cuyo constructor se nos debe pasar:
 * 	- El objeto Properties con la configuración de la sesión de correo
 * 	- El email del usuario
 * 	- La clave
 * 	- El email para destinatario en TO
 * 	- El email para destinatario en BCC
 * 	- El email para destinatario en CC
**/
public class GestorCorreo {
    protected static final Logger parentLogger = LogManager.getLogger();
    private Logger logger = parentLogger;
    private Properties mailQsoProperties;
    private String senderMailAcount;
    private String senderPassword;
    private String adminAccount;
    private String controlAccount;
    private String emailConfirm;

    public GestorCorreo(Properties mailQsoProperties, String senderMailAcount, String senderPassword, String adminAccount, String controlAccount, String emailConfirm) {
        this.mailQsoProperties = mailQsoProperties;
        this.senderMailAcount = senderMailAcount;
        this.senderPassword = senderPassword;
        this.adminAccount = adminAccount;
        this.controlAccount = controlAccount;
        this.emailConfirm = emailConfirm;
    }
    
    /**
     * Envía fichero adif a administrador de la applicación
    */
    public boolean enviarFichero(File file) {
        boolean resultado = true;
		// No Authenticator is given; the credentials are supplied later, to Transport.connect.
		Session session = Session.getInstance(mailQsoProperties);
		BodyPart texto = new MimeBodyPart();

        try {
            texto.setText("Log de actividad enviado desde la aplicación zalteNo por: " + this.emailConfirm);
            BodyPart adjunto = new MimeBodyPart();           
			// Only the file's name, not its path, becomes the attachment name and part of the
			// subject.
			adjunto.setDataHandler (new DataHandler(new FileDataSource(file)));
			adjunto.setFileName(file.getName());	    
            MimeMultipart multiParte = new MimeMultipart();
			multiParte.addBodyPart(texto);
			multiParte.addBodyPart(adjunto);	    		
			MimeMessage message = new MimeMessage(session);
			message.setFrom(new InternetAddress(this.senderMailAcount));
			// Sets three recipients: admin in TO, control in BCC and the confirming address in CC;
			// a malformed address throws AddressException, a MessagingException, and so ends in
			// the catch below.
			message.addRecipient(Message.RecipientType.TO, new InternetAddress(this.adminAccount));
			message.addRecipient(Message.RecipientType.BCC, new InternetAddress(this.controlAccount));
			message.addRecipient(Message.RecipientType.CC, new InternetAddress(this.emailConfirm));
			message.setSubject("Fichero Adif zalteNo: " + file.getName());
			message.setContent(multiParte);			
	        
            // Try-with-resources closes the transport even when sendMessage throws.
            try (Transport t = session.getTransport("smtp")) {
                t.connect(this.senderMailAcount, this.senderPassword);
                // getAllRecipients includes the BCC address, so the control account receives the
                // message without appearing in the visible headers.
                t.sendMessage(message, message.getAllRecipients());
            }            
        }     
        catch (MessagingException ex) {
            logger.debug("Excepción lanzada al enviar mail fichero");
            resultado = false;
        }
        return resultado;
    }    
}
