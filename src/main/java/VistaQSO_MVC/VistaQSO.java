/*
 * Builds the single main window and runs its actions. The left side holds the station directory
 * list and its edit form; the right side holds the current contest's header fields, the contact
 * table and the ADIF buttons. Each handler reads the form and changes the in-memory station list
 * or contest. It hands saving, ADIF export and import, server download and mail to the
 * ControladorQSO singleton. Two pieces of state are shared: estaciones, whose order must match the
 * rows of listaEstaciones, and contest, whose contact list backs modeloContactos and so the table
 * rows. Most edits end in guardarEstaciones or guardarContest, and closing the window also saves
 * the contest.
 */
package VistaQSO_MVC;

import NorvaZo.CompRadio;
import NorvaZo.ContactTableModel;
import NorvaZo.ContactoRadio;
import NorvaZo.ListContactsForExportXML;

import RalnoTix.ControladorQSO;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Ventana principal de zalteNo: el directorio de estaciones a la izquierda y el
 * contest con sus contactos a la derecha. Forma parte del patrón MVC: recoge lo
 * que hace el usuario y se lo pasa a ControladorQSO.
 */
public class VistaQSO extends JFrame {

	protected static final Logger parentLogger = LogManager.getLogger();
	/**
	 * Instance logger, set to the class logger; inicializaListas and actualizarEstaciones write
	 * their debug messages through it.
	 */
	private Logger logger = parentLogger;

	/**
	 * Como VistaQSO es un Singleton sólo existirá una ventana principal
	 */
	private static final VistaQSO vistaQSO = new VistaQSO();

	/** Botones de la pregunta de continuarCargaSinPreguntar y lo que devuelve cada uno */
	private static final String[] OPCIONES_CARGA = {"Sí", "No", "Cancelar", "Sí a todo"};
	private static final int[] RESPUESTAS_CARGA = {1, 0, 2, -1};

	/** Líneas de la cabecera que escribe AdifFile: el texto, cuatro campos y <eoh> */
	private static final int LINEAS_CABECERA_ADIF = 6;

	/**
	 * Kept sorted by inicializaListas. The index selected in listaEstaciones is used directly as
	 * an index into this list, so the two must always be rebuilt together.
	 */
	private ArrayList<CompRadio> estaciones = new ArrayList<>();
	private ListContactsForExportXML contest = new ListContactsForExportXML();
	/**
	 * Must be declared after contest, because its initializer reads contest's contact list. The
	 * model and contest share that list, so mostrarContest has to point the model at the list of
	 * any new contest.
	 */
	private final ContactTableModel modeloContactos = new ContactTableModel(contest.getListCR());
	/** El último fichero ADIF exportado, que se propone al enviar por correo */
	private File ultimoFicheroAdif;

	// Directorio de estaciones
	final DefaultListModel<String> modeloEstaciones = new DefaultListModel<>();
	final JList<String> listaEstaciones = new JList<>(modeloEstaciones);
	final JTextField campoQrz = new JTextField(12);
	final JTextField campoQra = new JTextField(12);
	final JTextField campoQth = new JTextField(12);
	final JTextField campoLocator = new JTextField(12);
	final JTextField campoRc = new JTextField(12);
	final JTextField campoEmail = new JTextField(12);
	final JTextField campoPobox = new JTextField(12);
	final JButton botonGuardarEstacion = new JButton("Guardar estación");
	final JButton botonBorrarEstacion = new JButton("Borrar estación");
	final JButton botonActualizarEstaciones = new JButton("Actualizar desde servidor");

	// Contest
	final JTextField campoNombre = new JTextField(10);
	final JTextField campoFecha = new JTextField(10);
	final JTextField campoInicio = new JTextField(10);
	final JTextField campoFin = new JTextField(10);
	final JTextField campoOperador = new JTextField(10);
	final JTextField campoBanda = new JTextField(10);
	final JTextField campoFrecuencia = new JTextField(10);
	final JTextField campoModo = new JTextField(10);
	final JTextField campoPotencia = new JTextField(10);
	final JTable tablaContactos = new JTable(modeloContactos);
	/**
	 * The report fields start at R 5 and S 9 and keep whatever the user types between contacts.
	 */
	final JTextField campoR = new JTextField("5", 2);
	final JTextField campoS = new JTextField("9", 2);
	final JCheckBox checkQsl = new JCheckBox("QSL");
	final JCheckBox checkActivador = new JCheckBox("Activador");
	final JTextField campoNotas = new JTextField(15);
	final JButton botonAnadirContacto = new JButton("Añadir contacto");
	final JButton botonBorrarContacto = new JButton("Borrar contacto");
	final JButton botonNuevoContest = new JButton("Nuevo contest");
	final JButton botonExportar = new JButton("Exportar ADIF");
	final JButton botonImportar = new JButton("Importar ADIF");
	final JButton botonEnviar = new JButton("Enviar ADIF por correo");

	/**
	 * Private, so the static vistaQSO field holds the only instance, built when the class is
	 * initialized. It lays out the panels and connects each button to its handler. It loads no
	 * data: the public methods inicializaListas and recuperarSesionContest fill the window
	 * afterwards.
	 */
	private VistaQSO() {
		super("zalteNo");

		// Directorio de estaciones
		JPanel formEstacion = new JPanel(new GridLayout(0, 2, 4, 4));
		// In the two-column grid each fila call fills one row with a label and its field; the two
		// buttons that follow share the last row.
		fila(formEstacion, "QRZ", campoQrz);
		fila(formEstacion, "QRA", campoQra);
		fila(formEstacion, "QTH", campoQth);
		fila(formEstacion, "Locator", campoLocator);
		fila(formEstacion, "RC", campoRc);
		fila(formEstacion, "Email", campoEmail);
		fila(formEstacion, "Apartado", campoPobox);
		formEstacion.add(botonGuardarEstacion);
		formEstacion.add(botonBorrarEstacion);

		JPanel panelEstaciones = new JPanel(new BorderLayout(4, 4));
		panelEstaciones.setBorder(BorderFactory.createTitledBorder("Estaciones"));
		listaEstaciones.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		panelEstaciones.add(new JScrollPane(listaEstaciones), BorderLayout.CENTER);
		JPanel surEstaciones = new JPanel(new BorderLayout(4, 4));
		surEstaciones.add(formEstacion, BorderLayout.CENTER);
		surEstaciones.add(botonActualizarEstaciones, BorderLayout.SOUTH);
		panelEstaciones.add(surEstaciones, BorderLayout.SOUTH);

		// Contest
		JPanel formContest = new JPanel(new GridLayout(0, 4, 4, 4));
		// The four-column grid takes two label-field pairs per row, so the nine pairs below give
		// five rows, and the last row is half full.
		fila(formContest, "Nombre", campoNombre);
		fila(formContest, "Fecha (dd/MM/yyyy)", campoFecha);
		fila(formContest, "Operador", campoOperador);
		fila(formContest, "Inicio (HH:mm)", campoInicio);
		fila(formContest, "Fin (HH:mm)", campoFin);
		fila(formContest, "Banda", campoBanda);
		fila(formContest, "Frecuencia", campoFrecuencia);
		fila(formContest, "Modo", campoModo);
		fila(formContest, "Potencia", campoPotencia);

		JPanel formContacto = new JPanel(new FlowLayout(FlowLayout.LEFT));
		formContacto.add(new JLabel("R"));
		formContacto.add(campoR);
		formContacto.add(new JLabel("S"));
		formContacto.add(campoS);
		formContacto.add(checkQsl);
		formContacto.add(checkActivador);
		formContacto.add(new JLabel("Notas"));
		formContacto.add(campoNotas);
		formContacto.add(botonAnadirContacto);
		formContacto.add(botonBorrarContacto);

		JPanel botonesContest = new JPanel(new FlowLayout(FlowLayout.LEFT));
		botonesContest.add(botonNuevoContest);
		botonesContest.add(botonExportar);
		botonesContest.add(botonImportar);
		botonesContest.add(botonEnviar);

		JPanel surContest = new JPanel(new GridLayout(0, 1));
		surContest.add(formContacto);
		surContest.add(botonesContest);

		JPanel panelContest = new JPanel(new BorderLayout(4, 4));
		panelContest.setBorder(BorderFactory.createTitledBorder("Contest"));
		panelContest.add(formContest, BorderLayout.NORTH);
		tablaContactos.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		panelContest.add(new JScrollPane(tablaContactos), BorderLayout.CENTER);
		panelContest.add(surContest, BorderLayout.SOUTH);

		getContentPane().add(panelEstaciones, BorderLayout.WEST);
		getContentPane().add(panelContest, BorderLayout.CENTER);

		// The listener also fires when the list is cleared and rebuilt;
		// mostrarEstacionSeleccionada ignores the -1 index it then sees.
		listaEstaciones.addListSelectionListener(e -> mostrarEstacionSeleccionada());
		botonGuardarEstacion.addActionListener(e -> guardarEstacion());
		botonBorrarEstacion.addActionListener(e -> borrarEstacion());
		botonActualizarEstaciones.addActionListener(e -> actualizarEstaciones());
		botonAnadirContacto.addActionListener(e -> anadirContacto());
		botonBorrarContacto.addActionListener(e -> borrarContacto());
		botonNuevoContest.addActionListener(e -> nuevoContest());
		botonExportar.addActionListener(e -> exportarAdif());
		botonImportar.addActionListener(e -> importarAdif());
		botonEnviar.addActionListener(e -> enviarAdif());

		// Los campos del contest se guardan también al cerrar
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// JFrame runs window listeners before it applies EXIT_ON_CLOSE, so the contest is written
		// before the process ends.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				guardarContest();
			}
		});
		setSize(1150, 650);
		setLocationRelativeTo(null);
	}

	/**
	 * Si se tiene diseñada la clase como un Singleton, con este método se
	 * obtiene la instancia
	 *
	 * @return Devuelve la instancia de VistaQSO
	 */
	public static VistaQSO getInstance() {
		return vistaQSO;
	}

	/**
	 * Adds the label and then the field, filling two consecutive cells of the panel's grid.
	 */
	private static void fila(JPanel panel, String etiqueta, JComponent campo) {
		panel.add(new JLabel(etiqueta));
		panel.add(campo);
	}

	private void aviso(String mensaje) {
		JOptionPane.showMessageDialog(this, mensaje, "zalteNo", JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Muestra las estaciones ordenadas como dice CompRadio.
	 *
	 * @param listCR las estaciones; null (un fichero sin estaciones) se muestra vacío
	 */
	public void inicializaListas(ArrayList<CompRadio> listCR) {
		// A null list becomes an empty one. Otherwise the caller's own list is kept and sorted in
		// place by CompRadio's natural ordering, so the caller sees the new order too.
		estaciones = (listCR == null) ? new ArrayList<>() : listCR;
		Collections.sort(estaciones);
		// Clearing the model drops the selection, so the form keeps its last text until another
		// station is picked.
		modeloEstaciones.clear();
		for (CompRadio cr : estaciones) {
			modeloEstaciones.addElement(cr.getQrz() + " - " + cr.getQra() + " (" + cr.getQth() + ")");
		}
		logger.debug("Estaciones en la vista: " + estaciones.size());
	}

	private void mostrarEstacionSeleccionada() {
		int index = listaEstaciones.getSelectedIndex();
		// The index is -1 when nothing is selected; in that case the form fields are left as they
		// were.
		if (index >= 0) {
			CompRadio cr = estaciones.get(index);
			campoQrz.setText(cr.getQrz());
			campoQra.setText(cr.getQra());
			campoQth.setText(cr.getQth());
			campoLocator.setText(cr.getLocator());
			campoRc.setText(cr.getRc());
			campoEmail.setText(cr.getEmail());
			campoPobox.setText(cr.getPobox());
		}
	}

	/**
	 * Añade la estación del formulario, o la cambia si ya hay una con su qrz.
	 */
	private void guardarEstacion() {
		String qrz = campoQrz.getText().trim();
		// The check runs on the trimmed text, so a QRZ made only of spaces is rejected as well.
		if (qrz.isEmpty()) {
			aviso("El QRZ de la estación no puede estar vacío.");
			return;
		}
		CompRadio cr = new CompRadio(qrz, campoQra.getText().trim(), campoQth.getText().trim(),
				campoLocator.getText().trim(), campoRc.getText().trim(),
				campoEmail.getText().trim(), campoPobox.getText().trim());
		// indexOf relies on CompRadio.equals. A match is replaced in its current slot, and
		// anything else is appended; guardarEstaciones then re-sorts the list.
		int index = estaciones.indexOf(cr);
		if (index >= 0) {
			estaciones.set(index, cr);
		} else {
			estaciones.add(cr);
		}
		guardarEstaciones();
	}

	private void borrarEstacion() {
		int index = listaEstaciones.getSelectedIndex();
		if (index < 0) {
			aviso("Seleccione la estación a borrar.");
			return;
		}
		// Valid only because the list model was built from estaciones in the same order.
		estaciones.remove(index);
		guardarEstaciones();
	}

	private void guardarEstaciones() {
		// A failed save only warns the user. The in-memory list is redisplayed either way.
		if (!ControladorQSO.getInstance().guardarCompXML(estaciones)) {
			aviso("No se pudo guardar el fichero de estaciones.");
		}
		inicializaListas(estaciones);
	}

	/**
	 * Pide la url del servidor, respalda las estaciones, descarga las del
	 * servidor y las une a las locales (o las sustituye).
	 */
	private void actualizarEstaciones() {
		ControladorQSO controlador = ControladorQSO.getInstance();
		// The combo shows each ComboItem's label, and getValue gives the server URL that is passed
		// on to the download.
		JComboBox<ComboItem> comboUrl = new JComboBox<>(controlador.getValuesComboBoxUrlDBserver());
		JCheckBox checkSobreescribir = new JCheckBox("Sobreescribir las estaciones locales");
		int opcion = JOptionPane.showConfirmDialog(this,
				new Object[] {"Servidor de estaciones:", comboUrl, checkSobreescribir},
				"Actualizar estaciones", JOptionPane.OK_CANCEL_OPTION);
		// Cancelling, closing the dialog or having no server in the combo returns before anything
		// is backed up or downloaded.
		if (opcion != JOptionPane.OK_OPTION || comboUrl.getSelectedItem() == null) {
			return;
		}
		try {
			// Order matters: the local stations are backed up first, then the server file is
			// downloaded, then it is merged. An IOException at any step skips the steps after it;
			// for example, a failed download leaves the backup already written but merges nothing.
			controlador.respaldarDBantesdeActualizacion(estaciones);
			controlador.obtenerEstacionesZalteNoDeServer(((ComboItem) comboUrl.getSelectedItem()).getValue());
			controlador.actualizaListaEstacionesRadioDesdeFicheroDescargado(checkSobreescribir.isSelected());
		} catch (IOException ex) {
			logger.debug("No se pudo actualizar desde el servidor: " + ex);
			aviso("No se pudieron actualizar las estaciones: " + ex.getMessage());
		}
	}

	/**
	 * Pregunta si se carga una estación descargada del servidor.
	 *
	 * @return 1 (sí), 0 (no), 2 (cancelar la actualización) o -1 (sí a todo)
	 */
	public int continuarCargaSinPreguntar(String qrz, String qra) {
		// showOptionDialog returns the index of the chosen button, or -1 when the dialog is closed
		// without choosing.
		int opcion = JOptionPane.showOptionDialog(this,
				"¿Cargar la estación " + qrz + " (" + qra + ") descargada del servidor?",
				"Actualizar estaciones", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE,
				null, OPCIONES_CARGA, OPCIONES_CARGA[0]);
		// Cerrar la pregunta cancela la actualización
		return (opcion < 0) ? 2 : RESPUESTAS_CARGA[opcion];
	}

	/**
	 * Avisa si la codificación del sistema no es UTF-8, salvo que se ignore.
	 */
	public void comprobarEncoding() {
		ControladorQSO controlador = ControladorQSO.getInstance();
		String encoding = controlador.getSystemFileEncoding();
		// A null encoding also triggers the warning, because "UTF-8".equalsIgnoreCase(null) is
		// false.
		if (!controlador.isIgnorarEncoding() && !"UTF-8".equalsIgnoreCase(encoding)) {
			aviso("La codificación del sistema es " + encoding + " y no UTF-8: "
					+ "los ficheros de datos pueden leerse mal.\n"
					+ "Para no ver este aviso, ponga ignorarEncoding=true en zalteno.properties.");
		}
	}

	/**
	 * Muestra el contest guardado en el xml de contactos.
	 */
	public void recuperarSesionContest(String xml) {
		mostrarContest(ControladorQSO.getInstance().generaListaContactosDeXML(xml));
	}

	/**
	 * Replaces the contest object, fills the header fields from it, and repoints the table model
	 * at its contact list.
	 */
	private void mostrarContest(ListContactsForExportXML lcfex) {
		contest = lcfex;
		campoNombre.setText(contest.getNameContest());
		campoFecha.setText(contest.getDateContest());
		campoInicio.setText(contest.getStartContest());
		campoFin.setText(contest.getEndContest());
		campoOperador.setText(contest.getOperatorContest());
		campoBanda.setText(contest.getBandContest());
		campoFrecuencia.setText(contest.getFrecContest());
		campoModo.setText(contest.getModeContest());
		campoPotencia.setText(contest.getPowerContest());
		modeloContactos.setListaContactos(contest.getListCR());
		modeloContactos.fireTableDataChanged();
	}

	/**
	 * Pasa los campos al contest y lo guarda como sesión actual.
	 */
	private void guardarContest() {
		// The form is the source of truth: every header field is copied back, trimmed, before
		// saving.
		contest.setNameContest(campoNombre.getText().trim());
		contest.setDateContest(campoFecha.getText().trim());
		contest.setStartContest(campoInicio.getText().trim());
		contest.setEndContest(campoFin.getText().trim());
		contest.setOperatorContest(campoOperador.getText().trim());
		contest.setBandContest(campoBanda.getText().trim());
		contest.setFrecContest(campoFrecuencia.getText().trim());
		contest.setModeContest(campoModo.getText().trim());
		contest.setPowerContest(campoPotencia.getText().trim());
		// Needed because borrarContacto and nuevoContest change the contact list without going
		// through the model, so the table would otherwise show stale rows.
		modeloContactos.fireTableDataChanged();
		// Failure only warns; the contest in memory keeps the changes either way.
		if (!ControladorQSO.getInstance().guardarContactosXML(contest)) {
			aviso("No se pudo guardar el fichero de contactos.");
		}
	}

	/**
	 * Añade como contacto la estación seleccionada en el directorio.
	 */
	private void anadirContacto() {
		int index = listaEstaciones.getSelectedIndex();
		if (index < 0) {
			aviso("Seleccione en el directorio la estación del contacto.");
			return;
		}
		CompRadio cr = estaciones.get(index);
		// A non-null result means a contact with this qrz and qra is already in the log, so the
		// same station is never logged twice in one contest.
		if (modeloContactos.getContactoRadio(cr.getQrz(), cr.getQra()) != null) {
			aviso(cr.getQrz() + " (" + cr.getQra() + ") ya está en el log del contest.");
			return;
		}
		ArrayList<ContactoRadio> contactos = contest.getListCR();
		// The number continues from the last contact rather than from the list size. For example,
		// contacts numbered 1, 2 and 5 give 6 as the next number; after the last contact is
		// deleted, its number is handed out again.
		int num = contactos.isEmpty() ? 1 : contactos.get(contactos.size() - 1).getNum() + 1;
		// Added through the model so the table is notified. The station's directory data is
		// combined with the current report, QSL, activator and notes fields.
		modeloContactos.add(new ContactoRadio(num, cr.getQrz(), cr.getQra(), cr.getQth(),
				cr.getLocator(), cr.getRc(), cr.getEmail(), cr.getPobox(),
				campoR.getText().trim(), campoS.getText().trim(),
				checkQsl.isSelected(), checkActivador.isSelected(), campoNotas.getText().trim()));
		guardarContest();
	}

	private void borrarContacto() {
		int fila = tablaContactos.getSelectedRow();
		if (fila < 0) {
			aviso("Seleccione el contacto a borrar.");
			return;
		}
		// The table row is used as a list index; this works because the table has no row sorter,
		// so its rows follow the order of the list.
		contest.getListCR().remove(fila);
		guardarContest();
	}

	private void nuevoContest() {
		contest.clear();
		// Saving right away makes the cleared contest the stored session; guardarContest also
		// copies the form fields' current text into it.
		guardarContest();
	}

	/**
	 * Escribe el contest en <directorio de contest>/<nombre>.adi y comprueba que
	 * el fichero tiene la cabecera y una línea por contacto.
	 */
	private void exportarAdif() {
		// Saved first so the export uses exactly what is in the form, including the trimmed name
		// that is checked next.
		guardarContest();
		if (contest.getNameContest().isEmpty()) {
			aviso("Escriba el nombre del contest: es el nombre del fichero ADIF.");
			return;
		}
		ControladorQSO controlador = ControladorQSO.getInstance();
		// The file name is the contest name plus ".adi"; for example, "Diploma" is written to
		// <contest directory>/Diploma.adi.
		File fichero = new File(controlador.getAbsDirFicherosContest(), contest.getNameContest() + ".adi");
		if (!controlador.guardarContestAdifFile(contest, fichero)) {
			aviso("No se pudo escribir el fichero ADIF. Revise la fecha (dd/MM/yyyy) "
					+ "y la hora de inicio (HH:mm) del contest.");
			return;
		}
		// Recorded as soon as the write succeeds, even if the line count below fails, so
		// enviarAdif still offers this file.
		ultimoFicheroAdif = fichero;
		// Each contact is expected on its own line after the header. For example, 3 contacts must
		// give 6 + 3 = 9 lines.
		if (controlador.verificarNumeroLineasFicheroControlador(fichero,
				LINEAS_CABECERA_ADIF + contest.getListCR().size())) {
			aviso("Fichero ADIF escrito completo:\n" + fichero.getAbsolutePath());
		} else {
			aviso("El fichero ADIF " + fichero.getAbsolutePath() + " no está completo.");
		}
	}

	private JFileChooser selectorAdif() {
		// The chooser opens in the contest directory and shows only .adi files, which both import
		// and send use.
		JFileChooser selector = new JFileChooser(ControladorQSO.getInstance().getAbsDirFicherosContest());
		selector.setFileFilter(new FileNameExtensionFilter("Ficheros ADIF (*.adi)", "adi"));
		return selector;
	}

	private void importarAdif() {
		JFileChooser selector = selectorAdif();
		if (selector.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		ListContactsForExportXML leido = ControladorQSO.getInstance().cargarContestAdifFile(selector.getSelectedFile());
		// leerFichero devuelve un contest vacío si no puede leer el fichero
		if (leido.getNameContest().isEmpty()) {
			aviso("No se pudo leer el fichero ADIF " + selector.getSelectedFile().getName()
					+ ". El contest actual no cambia.");
			return;
		}
		// The imported contest replaces the current one and is then saved as the session, so the
		// previous contest survives only in its own exported files.
		mostrarContest(leido);
		guardarContest();
	}

	/**
	 * Envía un fichero ADIF al administrador elegido, con copia al correo de confirmación.
	 */
	private void enviarAdif() {
		ControladorQSO controlador = ControladorQSO.getInstance();
		JFileChooser selector = selectorAdif();
		// Null until the first successful export in this run; until then the chooser starts with
		// no file selected.
		if (ultimoFicheroAdif != null) {
			selector.setSelectedFile(ultimoFicheroAdif);
		}
		if (selector.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		JComboBox<String> comboAdmin = new JComboBox<>(controlador.getValuesComboBoxEmailAdmin());
		JComboBox<String> comboConfirm = new JComboBox<>(controlador.getValuesComboBoxConfirmEmail());
		int opcion = JOptionPane.showConfirmDialog(this,
				new Object[] {"Correo del administrador:", comboAdmin, "Correo de confirmación:", comboConfirm},
				"Enviar fichero ADIF", JOptionPane.OK_CANCEL_OPTION);
		if (opcion != JOptionPane.OK_OPTION) {
			return;
		}
		// Either combo may be empty, which gives a null selected item. The check below catches
		// that case as well as blank entries.
		String admin = (String) comboAdmin.getSelectedItem();
		String confirm = (String) comboConfirm.getSelectedItem();
		if (admin == null || admin.isBlank() || confirm == null || confirm.isBlank()) {
			aviso("Elija un correo de administrador y uno de confirmación.");
			return;
		}
		// The mail user and password come from the controller; only the two addresses are chosen
		// in the dialog.
		if (controlador.enviarCorreosConAdifFile(selector.getSelectedFile(), controlador.getMailUser(),
				controlador.getMailPasswd(), admin, confirm)) {
			aviso("Fichero " + selector.getSelectedFile().getName() + " enviado a " + admin + ".");
		} else {
			aviso("No se pudo enviar el fichero. Revise mailjavaqso.properties.");
		}
	}
}
