package RalnoTix;

import NorvaZo.CompRadio;
import NorvaZo.CompRadioQrzQra;
import NorvaZo.ContactoRadio;
import NorvaZo.GestorCorreo;
import NorvaZo.ListContactsForExportXML;
import NorvaZo.ListForExportXML;
import NorvaZo.ModeloQSO;

import VistaQSO_MVC.ComboItem;
import VistaQSO_MVC.VistaQSO;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;
import java.util.stream.Collectors;

import javax.swing.DefaultComboBoxModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
* Esta clase forma parte del patrón de diseño MVC y es la que
* contiene la lógica de la aplicación. Controla los accesos al
* modelo y envía información a la vista.
*/
public class ControladorQSO {

	protected static final Logger parentLogger = LogManager.getLogger();
	
	/**
	 * Logger de Log4j 2 utilizado para registrar la actividad de la aplicación.
	 */
	private Logger logger = parentLogger;

	/**
	 * Como ControladorQSO es un Singleton sólo existirá una instancia de esta clase
	 * durante toda la vida útil de la aplicación
	 */
	private static final ControladorQSO controladorQSO = new ControladorQSO();
	
	private String dirEstaciones;
	private String fichQsoEstaciones;
	private String fichQsoContactos;
	private String dirFicherosContest;
	private String systemFileEncoding;
	private boolean ignorarEncoding;
	
	/** 
	 * Objeto Properties con las credenciales y configuración 
	 * necesarias para conectarse a un servidor de correo 
	 * saliente.
	 */
	private Properties m_properties;
	
	/** 
	 * Objeto Properties con las urls de servidor de BBDD 
	 * desde donde actualizar las estaciones.
	 */
	private Properties urlServerDBproperties;

	/**
	 * Constructor vacío y privado para que ControladorQSO acepte el patrón Singleton. 
	 * 
	 */
	private ControladorQSO() {
		
	}

	/** 
	* Si se tiene diseñada la clase como un Singleton, con este método se 
	* obtiene la instancia
	*
	* @return Devuelve la instancia de ControladorQSO
	*/
	public static ControladorQSO getInstance() {
		return controladorQSO;
	}
	

	/** 
	* Devuelve el directorio donde se almacenan los ficheros propios de la aplicación.
	* 
	* 
	* @return Devuelve un String con la ruta al directorio de estaciones
	*/
	public String getDirEstaciones() {
		return dirEstaciones;
	}
	

	/** 
	* Devuelve el nombre del fichero con las estaciones agregadas por el usuario.
	* 
	* 
	* @return Devuelve un String con el nombre del fichero de estaciones
	*/
	public String getFichQsoEstaciones() {
		return fichQsoEstaciones;
	}

	/** 
	* Devuelve el nombre del fichero con los contactos seleccionados por el usuario.
	* 
	* 
	* @return Devuelve un String con el nombre del fichero de contactos
	*/
	public String getFichQsoContactos() {
		return fichQsoContactos;
	}
	
	/** 
	* Devuelve el nombre del directorio donde se almacenan los ficheros de contest seleccionados por el usuario.
	* 
	* 
	* @return Devuelve un String con el nombre del directorio de ficheros cargados en contest
	*/
	public String getDirFicherosContest() {
		return dirFicherosContest;
	}
	
	/** 
	* Devuelve la ruta absoluta del directorio donde se almacenan los ficheros de contest seleccionados por el usuario.
	* 
	* 
	* @return Devuelve un String con la ruta absoluta del directorio de ficheros cargados en contest
	*/
	public String getAbsDirFicherosContest() {
		// This is the same path that startApplication creates under the stations directory.
		return dirEstaciones+System.getProperty("file.separator")+dirFicherosContest;
	}
	

	/** 
	* Devuelve el correo electrónico desde el que se envía el fichero contest.
	* 
	* 
	* @return Devuelve un String con el correo a usar para el envío de ficheros contest
	*/
	public String getMailUser() {
		// m_properties is null until leerPropiedades has run, so this getter and the combo
		// builders below depend on startApplication having reached that call.
		return m_properties.getProperty("mail.user.contest");
	}
	
	/** 
	* Devuelve la contraseña del correo desde el que se envía el fichero contest.
	* En el fichero de propiedades se guarda invertida.
	* 
	* @return Devuelve un String con la contraseña del correo desde el que se envían los ficheros de contest
	*/
	public String getMailPasswd() {
		// The passwd key is stored reversed, so "dcba" in the file yields "abcd". If the key is
		// missing, getProperty returns null and the StringBuilder constructor throws
		// NullPointerException.
		String pwd = m_properties.getProperty("mail.user.passwd");
		StringBuilder stringBuilderPasswd = new StringBuilder(pwd);
		return stringBuilderPasswd.reverse().toString();
	}
	
	/** 
	* Nombre de la cadena de texto que representa el tipo de encoding
	* del sistema.
	* 
	* 
	* @return Nombre de la cadena de texto que representa el tipo de encoding del sistema
	*/
	public String getSystemFileEncoding() {
		return systemFileEncoding;
	}
	
	/** 
	* Devuelve true si la opción de ignorar los ficheros que no estén en el mismo formato de encoding
	* que el sistema está activada, en caso contrario devolverá false.
	* 
	* 
	* @return valor booleano para ignorar o no diferencias en el formato de encoding del sistema
	*/
	public boolean isIgnorarEncoding() {
		return ignorarEncoding;
	}

	/** 
	* Establece el directorio donde se almacenan los ficheros propios de la aplicación.
	* 
	* 
	* @param dirEstaciones String con el nombre del directorio propio de la aplicación
	*/
	public void setDirEstaciones(String dirEstaciones) {
		this.dirEstaciones = dirEstaciones;
	}
	
	/** 
	* Establece el nombre del fichero con las estaciones agregadas por el usuario.
	* 
	* 
	* @param fichQsoEstaciones String con el nombre del fichero de estaciones.
	*/
	public void setFichQsoEstaciones(String fichQsoEstaciones) {
		this.fichQsoEstaciones = fichQsoEstaciones;
	}
	
	/** 
	* Establece el nombre del fichero con los contactos seleccionados por el usuario.
	* 
	* 
	* @param fichQsoContactos String con el nombre del fichero de contactos.
	*/
	public void setFichQsoContactos(String fichQsoContactos) {
		this.fichQsoContactos = fichQsoContactos;
	}
	
	/** 
	* Establece el nombre del directorio donde se almacenan los ficheros de contest seleccionados por el usuario.
	* 
	* 
	* @param dirFicherosContest String con el nombre del directorio de ficheros cargados en contest.
	*/
	public void setDirFicherosContest(String dirFicherosContest) {
		this.dirFicherosContest = dirFicherosContest;
	}
	
	/** 
	* Establece el nombre del tipo de encoding del sistema.
	* 
	* 
	* @param systemFileEncoding String con el nombre del tipo de encoding del sistema.
	*/
	public void setSystemFileEncoding(String systemFileEncoding) {
		this.systemFileEncoding = systemFileEncoding;
	}
	
	/** 
	* Establece si se deben o no ignorar las incompatibilidades con el formato de encoding del sistema.
	* 
	* 
	* @param ignorarEncoding "true" para ignorar incompatibilidades con el formato de encoding del sistema.
	*/
	public void setIgnorarEncoding(String ignorarEncoding) {
		// Only the exact, case-sensitive "true" enables the option, and any other text disables
		// it. A null argument throws NullPointerException.
		if (ignorarEncoding.equals("true")) {
			this.ignorarEncoding=true;
		}else {
			this.ignorarEncoding=false;
		}
	}

	/** 
	* Crea los directorios de la aplicación, carga las estaciones y los
	* contactos guardados, muestra la vista y lee los ficheros de
	* configuración de correo y de urls de servidores de estaciones.
	* 
	*/
	public void startApplication() {
		// dirEstaciones, fichQsoEstaciones, fichQsoContactos and dirFicherosContest must be set
		// through the setters before this runs. The singleton is built with them null. The mkdirs
		// results are ignored, so an existing directory is not an error.
		new File(getDirEstaciones()).mkdirs(); // Crea el directorio si no existe
		
		/*
		 * Crea el directorio de ficheros contest si no existe,
		 * bajo el directorio de estaciones. 
		 */
		new File(getDirEstaciones()+System.getProperty("file.separator")+getDirFicherosContest()).mkdirs();
		
	
		// Pedir al modelo los ficheros XML
		ArrayList<CompRadio> listCR=generaListaCompDeXML( ModeloQSO.getInstance().getEstaciones(getDirEstaciones()+System.getProperty("file.separator")+getFichQsoEstaciones()) );
		String contactos=ModeloQSO.getInstance().getContactos(getDirEstaciones()+System.getProperty("file.separator")+getFichQsoContactos());
		// The contest session is restored before the station lists are loaded and before the
		// window is shown.
		VistaQSO.getInstance().recuperarSesionContest(contactos); // Ya puedo recuperar contactos en el contester
		VistaQSO.getInstance().inicializaListas(listCR);
		// Crear vista
		VistaQSO.getInstance().setVisible(true);
		
		/*
		 * Leo la configuración de correo para tener 
		 * parametrizado en un fichero las credenciales del 
		 * proveedor de correo electrónico, el usuario y la
		 * contraseña.
		 */
		leerPropiedades();
		// This runs after leerPropiedades, so the encoding check sees the mail settings already
		// loaded.
		VistaQSO.getInstance().comprobarEncoding();
		
		/*
		 * Leo la configuración de las url de DBservers 
		 * parametrizadas en un fichero. 
		 */
		leerPropiedadesUrlDBserver();
		
	}
	
	/** 
	 * Método que obtiene de las propiedades de correo los correos de
	 * administrador y los añade a un combobox model.
	 * 
	 * 
	 * @return Devuelve un ComboBoxModel con los elementos mail.adminX.contest
	 */
	public DefaultComboBoxModel<String> getValuesComboBoxEmailAdmin() {
		DefaultComboBoxModel<String> dcbm = new DefaultComboBoxModel<>();
		// getProperty returns null for absent keys, and the defaults define only admin1 and
		// admin2. Missing admin3 to admin5 are added as null items.
		dcbm.addElement(m_properties.getProperty("mail.admin1.contest"));
		dcbm.addElement(m_properties.getProperty("mail.admin2.contest"));
		dcbm.addElement(m_properties.getProperty("mail.admin3.contest"));
		dcbm.addElement(m_properties.getProperty("mail.admin4.contest"));
		dcbm.addElement(m_properties.getProperty("mail.admin5.contest"));
		return dcbm;
	}
	
	/** 
	 * Método que obtiene de las propiedades de correo los correos de
	 * confirmación y los añade a un combobox model.
	 * 
	 * 
	 * @return Devuelve un ComboBoxModel con los elementos mail.confirmX.contest
	 */
	public DefaultComboBoxModel<String> getValuesComboBoxConfirmEmail() {
		DefaultComboBoxModel<String> dcbm = new DefaultComboBoxModel<>();
		// The defaults define only confirm1, so confirm2 to confirm5 are added as null unless the
		// file sets them.
		dcbm.addElement(m_properties.getProperty("mail.confirm1.contest"));
		dcbm.addElement(m_properties.getProperty("mail.confirm2.contest"));
		dcbm.addElement(m_properties.getProperty("mail.confirm3.contest"));
		dcbm.addElement(m_properties.getProperty("mail.confirm4.contest"));
		dcbm.addElement(m_properties.getProperty("mail.confirm5.contest"));
		return dcbm;
	}
	
	/** 
	 * Método que obtiene las urls de servidores de estaciones leídas del
	 * fichero urlupdate.properties y las añade a un combobox model.
	 * 
	 * 
	 * @return Devuelve un ComboBoxModel con los elementos url.estaciones
	 */
	public DefaultComboBoxModel<ComboItem> getValuesComboBoxUrlDBserver() {
		DefaultComboBoxModel<ComboItem> dcbm = new DefaultComboBoxModel<>();
		// Properties iterates in hash order, so combo items do not follow file order. Each item
		// gets the URL first and the key second.
		for (Object key : urlServerDBproperties.keySet()) {
			dcbm.addElement(new ComboItem(urlServerDBproperties.getProperty(key.toString()),(String)key));
		}

		return dcbm;
	}
	
	 /**
	 * Método que recibe un File con los datos a enviar, las credenciales del correo,
	 * el correo de administrador y el correo confirm.
	 * 
	 * 
	 * @param fichero el File que contiene los datos de los contactos con formato ADIF
	 * @param user el correo utilizado como user para el envío del correo.
	 * @param password la contraseña utilizada para ser autenticado.
	 * @param emailAdmin el correo de administrador.
	 * @param emailConfirm el correo al que debe confirmarse el correo de administrador.
	 * @return Devuelve true si el fichero se envía correctamente o false en caso contrario.
	 */
	public boolean enviarCorreosConAdifFile(File fichero,String user, String password,String emailAdmin,
			String emailConfirm) {
		
		// The password itself is never logged, only a mask.
		logger.debug("Enviando fichero: " +fichero.getAbsolutePath() +
				" user: "+user+" password: **** :-) " );
		logger.debug("Email Admin: " +emailAdmin);
		logger.debug("Email Confirm: " +emailConfirm);
		
		GestorCorreo gc = new GestorCorreo(m_properties, user, password,
				emailAdmin,"remitente@correo.example",emailConfirm);
		boolean enviado = gc.enviarFichero(fichero);
		
		return enviado;
	}
	
	/** 
	 * Este método crea un objeto properties con unas propiedades de conexión 
	 * por defecto para el proveedor de correo "smtp.gmail.com", el puerto 
	 * "587" y la autenticación activada.
	 * Luego carga las propiedades del fichero "mailjavaqso.properties".
	 * En caso de no existir el fichero, el método lo crea con las 
	 * propiedades por defecto.
	 * 
	 * 
	 */
	public void leerPropiedades() {
		Properties defaultProp = new Properties();
		defaultProp.setProperty("mail.smtp.host", "smtp.gmail.com");
		defaultProp.setProperty("mail.smtp.starttls.enable", "true");
		defaultProp.setProperty("mail.smtp.port", "587");
		defaultProp.setProperty("mail.smtp.auth", "true");
		defaultProp.setProperty("mail.user.contest",
				"remitente@correo.example");
		
		// La contraseña se guarda invertida, ver getMailPasswd()
		defaultProp.setProperty("mail.user.passwd", 
				"CONTRASENA_INVERTIDA");
		defaultProp.setProperty("mail.admin1.contest",
				"admin1@contest.example");
		defaultProp.setProperty("mail.admin2.contest",
				"admin2@contest.example");
		defaultProp.setProperty("mail.confirm1.contest",
				"tuCorreo1@tuDominio");
		
		m_properties = new Properties();
 
        // A file that exists replaces the defaults entirely. The defaults are not a fallback, so a
        // key missing from the file stays missing.
        try (FileInputStream input = new FileInputStream(getDirEstaciones() + System.getProperty("file.separator")+"mailjavaqso.properties")) {
			m_properties.load(input);
		} catch (FileNotFoundException ex) {
			// Only a missing file falls back to the defaults, and those defaults are then written
			// out for the user to edit.
			m_properties=defaultProp;
			try (FileOutputStream output = new FileOutputStream(getDirEstaciones() + System.getProperty("file.separator")+"mailjavaqso.properties"))  {
				m_properties.store(output, "Editar este fichero con datos de su proveedor, por defecto tiene los de gmail.");
	
			} catch (IOException e) {
				logger.debug("Excepción lanzada en leerPropiedades para mail: " +e.getMessage());
			}
		}catch (Exception e){
			// Any other load failure leaves m_properties as an empty Properties, not the defaults,
			// and nothing is written.
			logger.error("Failed! ", e);
			}
	}
	
	/** 
	 * Este método crea un objeto properties con unas urls por defecto de
	 * servidores de estaciones y luego carga las del fichero 
	 * "urlupdate.properties". En caso de no existir el fichero, el método
	 * lo crea con las urls por defecto.
	 * 
	 * 
	 */
	public void leerPropiedadesUrlDBserver() {
		Properties defaultProp = new Properties();
		defaultProp.setProperty("url.estaciones.lrcb",
				"https://estaciones.example/download/zalteNoEstaciones.lrcb.xml");
		
		defaultProp.setProperty("url.estaciones.servidor.lrcb",
				"https://estaciones.example/download/zalteNoEstaciones.lrcb.xml");
		
		
		urlServerDBproperties = new Properties();
 
        // The same rule applies here: an existing file is used as it is, and only a missing one is
        // replaced by the two default URLs.
        try (FileInputStream input = new FileInputStream(getDirEstaciones() + System.getProperty("file.separator")+"urlupdate.properties")) {
			urlServerDBproperties.load(input);
		} catch (FileNotFoundException ex) {
			urlServerDBproperties=defaultProp;
			try (FileOutputStream output = new FileOutputStream(getDirEstaciones() + System.getProperty("file.separator")+"urlupdate.properties"))  {
				// Each embedded line break is followed by "#", so store writes every extra line as
				// a commented example entry.
				urlServerDBproperties.store(output, " Editar este fichero con las url de servidor de BD estaciones. \n"
						+ "# url.estaciones.cqbreico=https://\n"
						+ "# url.estaciones.ure=https:// \n"
						+ "# url.estaciones.otro=https:// \n"
						+ "# url.local.file.linux=file:///home/.../.xml \n"
						+ "# url.local.file.windows=file:///C:\\\\Users\\\\...\\\\.xml ");
	
			} catch (IOException e) {
				logger.debug("Excepción lanzada en leerPropiedadesUrlDBserver: " +e.getMessage());
			}
		}catch (Exception e){
			logger.error("Failed! ", e);
			}
	}
	
	/** 
	 * Este método descarga el fichero xml con las estaciones de DBserver 
	 * cuya url recibe como parámetro y lo guarda en la ruta
	 * getDirEstaciones()+ System.getProperty("file.separator")+"zalteNoEstaciones.download.xml"
	 * Luego comprueba que el fichero es correcto verificando si contiene 
	 * la marca de autor y /ZalteNo.
	 * 
	 * 
	 * @param url con la url destino donde se encuentra el fichero .xml DataBase de estaciones
	 */
	public void obtenerEstacionesZalteNoDeServer(String url) throws IOException{
		
		String fileToDownload = getDirEstaciones()+ 
				System.getProperty("file.separator")+"zalteNoEstaciones.download.xml";
		
		logger.debug("Url en obtenerEstacionesZalteNoDeServer:" +url);
		
		try (InputStream entrada = new URL(url).openStream()) {
			// The download overwrites any earlier copy. Only MalformedURLException is logged here.
			// Other IOExceptions from opening or copying propagate to the caller unlogged.
			Files.copy(entrada, Paths.get(fileToDownload), StandardCopyOption.REPLACE_EXISTING);
		} catch (MalformedURLException ex) {
			logger.debug("Excepción lanzada en obtenerEstacionesZalteNoDeServer: " +ex.getMessage());
			throw ex;
		}

		// Scanner.next() splits on whitespace, so each marker has to fall inside a single token to
		// be counted.
		Scanner scanner = new Scanner(new File(fileToDownload));
		int contador=0;
		while (scanner.hasNext())

		{
			String currentLine = scanner.next();

			if (currentLine.contains("<autor>EB0ZZZ")) {
				contador++;
			}
			// This matches the closing </ZalteNo> root tag written through the "ZalteNo" alias,
			// which shows the file was not cut short.
			if (currentLine.contains("/ZalteNo")) {
				contador++;
			}
		}
		// Exactly 2 is required. A marker that appears twice gives 3 and the file is rejected too.
		// A rejected file stays on disk under the download name.
		if(contador != 2) {
			scanner.close();
			throw new IOException ("El fichero no es de zalteNo o está incompleto");
		}
		else  {
			logger.debug("Hemos encontrado <autor>EB0ZZZ y /ZalteNo, el fichero es de zalteNo y está entero.");
			}
		scanner.close();
	}

	/** 
	 * Este método actualiza el fichero de estaciones con la localización getDirEstaciones()+
	 * System.getProperty("file.separator")+getFichQsoEstaciones(), para ello lee el 
	 * fichero zalteNoEstaciones.download.xml que es de donde se actualiza.
         *
         * El objetivo final es crear una lista ordenada de las estaciones existentes en 
         * el fichero local y en el descargado del servidor DBserver, numerando los qrz
         * repetidos.
	 * 
	 * @param sobreescribir si es true se descartan las estaciones locales y sólo se usan las descargadas.
         */
        
	public void actualizaListaEstacionesRadioDesdeFicheroDescargado (boolean sobreescribir) throws IOException {
		
		// Starts in the keep mode so the first local entries are accepted.
		int procesar = 1;
		
		ArrayList<CompRadio> listCR = new ArrayList<CompRadio>();
		if(!sobreescribir) {
			listCR = generaListaCompDeXML(ModeloQSO.getInstance().getEstaciones(getDirEstaciones()+System.getProperty("file.separator")+getFichQsoEstaciones()));
		}
		
		// Trimming and then cutting at the first "_" removes the numbering written by an earlier
		// update, so names are renumbered from scratch. For example " ABC_2 " becomes "ABC".
		// Anything after the first underscore is lost.
		listCR.forEach(cr -> {
			cr.setQrz(cr.getQrz().trim());
			cr.setQra(cr.getQra().trim());
		});
		listCR.forEach(cr -> {
			cr.setQrz(cr.getQrz().split("_")[0]);
		});
		ArrayList<CompRadioQrzQra> listCrQrzQra = new ArrayList<CompRadioQrzQra>();
		/*
		 * Creo una lista equivalente a listCR para
		 * poder después ordenarlas por qrz.
		 */
		for (CompRadio cmpr : listCR)  {
			
			logger.debug("cmpr.qrz =  "+cmpr.getQrz());
			// true marks local entries as old, so the loop below keeps them without asking.
			listCrQrzQra.add(new CompRadioQrzQra(cmpr, true)); // es antiguo.
			
		}
		logger.debug("listCrQrzQra.size() 1 =  "+listCrQrzQra.size());
		
		// This reads the file left by obtenerEstacionesZalteNoDeServer, so a successful download
		// must come before this call.
		ArrayList<CompRadio> listCR_new = generaListaCompDeXML(ModeloQSO.getInstance().getEstaciones(getDirEstaciones()+System.getProperty("file.separator")+"zalteNoEstaciones.download.xml"));
		
		listCR_new.forEach(cr ->{
			cr.setQrz(cr.getQrz().trim());
			cr.setQra(cr.getQra().trim());
		});
		listCR_new.forEach(cr -> {
			cr.setQrz(cr.getQrz().split("_")[0]);
		});
		ArrayList<CompRadioQrzQra> listCrQrzQra_new = new ArrayList<CompRadioQrzQra>();
		/*
		 * Creo una lista equivalente a listCR_new para
		 * poder después ordenarlas por qrz.
		 */
		for (CompRadio cmpr : listCR_new)  {
			
			logger.debug("cmpr.qrz =  "+cmpr.getQrz());
			// Without the flag the entry counts as new, and the user is asked whether to load it.
			listCrQrzQra_new.add(new CompRadioQrzQra(cmpr)); // no es antiguo.

		}
		logger.debug("listCrQrzQra_new.size() =  "+listCrQrzQra_new.size());
		
		// Local and downloaded entries share one list so sorting and distinct can work across both
		// sources.
		listCrQrzQra.addAll(listCrQrzQra_new);
		
		logger.debug("listCrQrzQra.size() 2 =  "+listCrQrzQra.size());
		
		// sorted and distinct use the natural ordering and equality of CompRadioQrzQra. Duplicate
		// qrz values left after distinct must end up adjacent for the numbering loop to catch
		// them.
		List<CompRadioQrzQra> listTmp =	listCrQrzQra.stream()
				.sorted()
				.distinct()
				.collect(Collectors.toList());
		
		listCrQrzQra.clear();
		listCrQrzQra.addAll(listTmp);
		
		logger.debug("listCrQrzQra.size() 3 =  "+listCrQrzQra.size());
		
		
		int indexRep=0;
		int tamLista = listCrQrzQra.size();
		logger.debug("tamLista =  "+tamLista);
		
		for (int index = 0; index < tamLista ; index++) {
			logger.debug("index =  "+index);
			CompRadioQrzQra compRadio = listCrQrzQra.get(index);
			logger.debug("qrz = " +compRadio.getQrz());
			logger.debug("qra = " +compRadio.getQra());
			String qrz=compRadio.getQrz();
			// procesar is a mode carried across iterations: 1 keeps the entry, 0 drops it, 2
			// aborts the whole update, and -1 stops all further questions, so every remaining
			// entry is kept. Once it is -1 this block is skipped for good.
			if (procesar != -1) {
				// Entries built with the old flag come from the local file and are kept without
				// asking. Only downloaded entries are offered to the user.
				if (compRadio.getOld()) {
					procesar = 1;
				}else {
					procesar =VistaQSO.getInstance().continuarCargaSinPreguntar(compRadio.getQrz().split("_")[0], compRadio.getQra());
				}
			}
			// Returning here skips guardarCompXML and inicializaListas, so neither the stations
			// file nor the view changes.
			if( procesar == 2) {
				return;
			}
			if( procesar == 0) {
				// Removing at index shifts the next entry into the same slot. Decrementing index
				// and tamLista makes the loop look at that slot again and keeps the successor
				// lookup in range. procesar goes back to 1 so the next downloaded entry is asked
				// about again.
				listCrQrzQra.remove(index);
				logger.debug("index borrado  = "+ index);
				tamLista--;
				// The shifted entry takes the number of the removed one when it repeats the
				// preceding kept qrz; otherwise the run of equal names ends here.
				if (indexRep > 0 && index < tamLista && listCrQrzQra.get(index).getQrz().equals(qrz.split("_")[0])) {
					listCrQrzQra.get(index).setQrz(qrz);
				} else {
					indexRep = 0;
				}
				index--;
				procesar=1;
			}else {
				
				// When indexRep > 0 the current qrz was already renamed with a "_n" suffix in the
				// previous step. It is cut back to the base name so the next entry is compared
				// against the real callsign.
				if (indexRep >0) {
					qrz=qrz.split("_")[0];
				}
				
				// The last entry has no successor to compare with. Numbering only works if equal
				// qrz values sit next to each other, which the sort above must provide.
				if (index < tamLista-1) {
					CompRadioQrzQra crAux = listCrQrzQra.get(index + 1);
					logger.debug("qrz siguiente= "+ crAux.getQrz());
					if (crAux.getQrz().equals(qrz)) {						
						logger.debug("index repetido =  " + (index+1));
						logger.debug("qrz anterior = "+qrz);
						indexRep++;
						// Example: sorted A, A, A becomes A, A_1, A_2. The first keeps the bare
						// name, and indexRep counts up while the run of equal names lasts.
						crAux.setQrz(qrz + "_" + Integer.toString(indexRep));
						logger.debug("qrz nuevo = "+crAux.getQrz());
					}
					else {
						
						// A different successor ends the run, so the next group starts numbering
						// from 1 again.
						indexRep = 0;
					}
				}
			}
		}
		
		ArrayList<CompRadio> listCR_aux = new ArrayList<CompRadio>();
		for(CompRadioQrzQra cmprAux : listCrQrzQra) {
			// Entries are rebuilt as plain CompRadio because only the NorvaZo classes listed
			// in generaXMLdeCompRadio are aliased and allowed. That keeps the saved file readable
			// by generaListaCompDeXML.
			CompRadio cr =new CompRadio(cmprAux.getQrz(),
					cmprAux.getQra(),
					cmprAux.getQth(),
					cmprAux.getLocator(),
					cmprAux.getRc(),
					cmprAux.getEmail(),
					cmprAux.getPobox()
					);
			listCR_aux.add(cr);
		}
		
		logger.debug("listCrQrzQra.size() 4 =  "+listCrQrzQra.size());
		logger.debug("listCR_aux.size()  =  "+listCR_aux.size());
		
		// This writes the .bak copy first and then the main stations file, and the view is
		// refreshed only afterwards.
		guardarCompXML(listCR_aux);
		
		VistaQSO.getInstance().inicializaListas(listCR_aux);
	}

	/** 
	 * Este método crea un objeto XStream con los permisos adecuados y 
	 * serializa la lista de estaciones a XML con toXML(Object).
	 * 
	 * @param lcr ArrayList del tipo CompRadio que contiene la información
	 * a guardar en el posterior fichero XML
	 * @return Un string con el contenido del fichero XML que se corresponde con la estructura de la clase "ListForExportXML".
	 */
	public String generaXMLdeCompRadio(ArrayList<CompRadio> lcr) {
		
		ListForExportXML listComp= new ListForExportXML();
		listComp.setListCR(lcr);
		
		XStream xstream = new XStream(new DomDriver());
		String[] classes = new String[] 
				{"NorvaZo.ContactoRadio", 
						"NorvaZo.CompRadio", 
						"NorvaZo.ListForExportXML",
						"NorvaZo.ListContactsForExportXML"}; 
		// allowTypes limits deserialization to these four model classes. Other types found in XML
		// are refused.
		xstream.allowTypes(classes);
		
		// "Estacion", "ZalteNo" and the implicit listCR must match generaListaCompDeXML exactly,
		// or saved files will not read back. The download check also relies on the "ZalteNo" root
		// name.
		xstream.alias("Estacion",CompRadio.class); 
		xstream.alias("ZalteNo",ListForExportXML.class);
		// With an implicit collection, each Estacion sits directly under the root with no listCR
		// wrapper element.
		xstream.addImplicitCollection(ListForExportXML.class, "listCR");
		
		String xml =  xstream.toXML(listComp);
		logger.debug("xml en generaXMLdeCompRadio = " +xml);
		return xml;
	}
	
	/** 
	 * Este método crea un objeto XStream con los permisos adecuados y 
	 * lee el .xml para convertirlo a objeto Java por medio de la 
	 * función fromXML.
	 * 
	 * @param xml contiene la información del fichero .xml con el contenido de ListForExportXML
	 * @return un ArrayList con las estaciones recuperadas del objeto ListForExportXML.
	 */
	public ArrayList<CompRadio> generaListaCompDeXML(String xml) {
		
		XStream xstream = new XStream(new DomDriver());
		
		String[] classes = new String[] {"NorvaZo.ContactoRadio", 
				"NorvaZo.CompRadio", 
				"NorvaZo.ListForExportXML",
				"NorvaZo.ListContactsForExportXML"}; 
		xstream.allowTypes(classes);
		
		xstream.alias("Estacion",CompRadio.class); 
		xstream.alias("ZalteNo",ListForExportXML.class);
		xstream.addImplicitCollection(ListForExportXML.class, "listCR");
		
		// The root element has to map to ListForExportXML, or this cast throws ClassCastException.
		ListForExportXML listComp = (ListForExportXML)xstream.fromXML(xml);

		return listComp.getListCR();
	}

	/** 
	 * Este método crea un objeto XStream con los permisos adecuados y 
	 * serializa la lista de contactos a XML con toXML(Object).
	 * 
	 * @param lcfex objeto ListContactsForExportXML que contiene la información
	 * a guardar en el posterior fichero XML
	 * @return Un string con el contenido del fichero XML que se corresponde con la estructura de la clase "ListContactsForExportXML".
	 */
	public String generaXMLdeContactosRadio(ListContactsForExportXML lcfex) {
		
		XStream xstream = new XStream(new DomDriver());
		String[] classes = new String[] 
				{"NorvaZo.ContactoRadio", 
						"NorvaZo.CompRadio", 
						"NorvaZo.ListForExportXML",
						"NorvaZo.ListContactsForExportXML"}; 
		xstream.allowTypes(classes);
		
		// Contacts reuse the same element names but map them to ContactoRadio. Reading a stations
		// file with the contacts reader, or the other way round, binds elements to the wrong
		// class.
		xstream.alias("Estacion",ContactoRadio.class); 
		xstream.alias("ZalteNo",ListContactsForExportXML.class);
		xstream.addImplicitCollection(ListContactsForExportXML.class, "listCR");
		
		String xml =  xstream.toXML(lcfex);
		logger.debug("xml en generaXMLdeContactosRadio = " +xml);
		return xml;
	}
	
	/** 
	 * Este método crea un objeto XStream con los permisos adecuados y 
	 * lee el .xml para convertirlo a objeto Java por medio de la 
	 * función fromXML.
	 * 
	 * @param xml contiene la información del fichero .xml con el contenido de ListContactsForExportXML
	 * @return el objeto ListContactsForExportXML con los contactos recuperados.
	 */
	public ListContactsForExportXML generaListaContactosDeXML(String xml) {
		
		XStream xstream = new XStream(new DomDriver());
		
		String[] classes = new String[] {
				"NorvaZo.ContactoRadio", 
				"NorvaZo.CompRadio", 
				"NorvaZo.ListForExportXML",
				"NorvaZo.ListContactsForExportXML"}; 
		
		xstream.allowTypes(classes);
		xstream.alias("Estacion",ContactoRadio.class); 
		xstream.alias("ZalteNo",ListContactsForExportXML.class);
		xstream.addImplicitCollection(ListContactsForExportXML.class, "listCR");
				
		
		ListContactsForExportXML listContactos = (ListContactsForExportXML)xstream.fromXML(xml);

		return listContactos;
	}
	
	public boolean respaldarDBantesdeActualizacion(ArrayList<CompRadio> lcr) {
		// LocalDate.now() adds an ISO yyyy-MM-dd suffix, which allows at most one backup per day.
		File respaldo= new File(getDirEstaciones()+ System.getProperty("file.separator")+ getFichQsoEstaciones()+"."+ LocalDate.now() );
		if(!respaldo.exists()) {
			return ModeloQSO.getInstance().setEstaciones(generaXMLdeCompRadio(lcr),getDirEstaciones()+ System.getProperty("file.separator")+ getFichQsoEstaciones()+"."+ LocalDate.now() );
		}
        logger.debug("Ya existe el fichero"+ respaldo.getAbsolutePath() + " no hacemos nada, se habrá copiado ya en un intento anterior");
		
		// false means either that today's backup already exists or that the write failed, and
		// callers cannot tell which.
		return false;
	}
	
	public boolean guardarCompXML(ArrayList<CompRadio> lcr) {
		// The .bak copy is written first and its result is ignored. Only the result of writing the
		// main file is returned.
		ModeloQSO.getInstance().setEstaciones(generaXMLdeCompRadio(lcr),getDirEstaciones()+ System.getProperty("file.separator")+ getFichQsoEstaciones()+".bak" );
		return ModeloQSO.getInstance().setEstaciones(generaXMLdeCompRadio(lcr),getDirEstaciones()+ System.getProperty("file.separator")+ getFichQsoEstaciones() );
	}
	
	public boolean guardarContactosXML(ListContactsForExportXML lcfex) {
		// The same order applies to contacts: the backup is written first and only the main write
		// decides the result.
		ModeloQSO.getInstance().setContactos(generaXMLdeContactosRadio(lcfex),getDirEstaciones()+ System.getProperty("file.separator")+ getFichQsoContactos()+".bak" );
		return ModeloQSO.getInstance().setContactos(generaXMLdeContactosRadio(lcfex),getDirEstaciones()+ System.getProperty("file.separator")+ getFichQsoContactos() );
	}
	
	public boolean guardarContestAdifFile(ListContactsForExportXML lcfex,File file) {
		logger.debug("AbsPath of file: " +file.getAbsolutePath());
		return ModeloQSO.getInstance().setAdifRecords(lcfex, file.getAbsolutePath());
	}
	
		
	public ListContactsForExportXML cargarContestAdifFile(File file) {
		logger.debug("AbsPath of file: " +file.getAbsolutePath());
		return ModeloQSO.getInstance().getAdifRecords(file.getAbsolutePath());
	}
	
	public boolean verificarNumeroLineasFicheroControlador (File file, int numLines) {
		return ModeloQSO.getInstance().verificarNumeroLineasFicheroModelo(file, numLines);
	}
}
