package VistaQSO_MVC;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Contesta en las pruebas los diálogos modales de la vista: pulsa, en orden, un botón por
 * diálogo y guarda el mensaje de cada uno. Ningún diálogo se queda esperando.
 */
public class Dialogos extends Thread {

    private final List<String> mensajes = new CopyOnWriteArrayList<>();
    private final String[] botones;

    private Dialogos(String[] botones) {
        this.botones = botones;
        setDaemon(true);
    }

    /** Empieza a contestar, antes de la acción que abre los diálogos */
    public static Dialogos responder(String... botones) {
        Dialogos dialogos = new Dialogos(botones);
        dialogos.start();
        return dialogos;
    }

    /** Tras la acción: deja de esperar diálogos y devuelve los mensajes de los contestados */
    public List<String> terminar() throws InterruptedException {
        interrupt();
        join();
        return mensajes;
    }

    @Override
    public void run() {
        try {
            for (String boton : botones) {
                JDialog dialogo = null;
                AbstractButton pulsar = null;
                while (pulsar == null) {
                    Thread.sleep(30);
                    for (Window w : Window.getWindows()) {
                        if (w instanceof JDialog && w.isShowing()) {
                            dialogo = (JDialog) w;
                            pulsar = (AbstractButton) buscar(dialogo,
                                    c -> c instanceof AbstractButton && boton.equals(((AbstractButton) c).getText()));
                            if (pulsar != null) {
                                break;
                            }
                        }
                    }
                }
                // JOptionPane borra la respuesta al recibir el aviso de que se muestra: pulsar después
                Thread.sleep(100);
                JOptionPane panel = (JOptionPane) buscar(dialogo, c -> c instanceof JOptionPane);
                mensajes.add(String.valueOf(panel.getMessage()));
                SwingUtilities.invokeAndWait(pulsar::doClick);
                while (dialogo.isShowing()) {
                    Thread.sleep(10);
                }
            }
        } catch (InterruptedException ex) {
            // la acción ya terminó
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static Component buscar(Container contenedor, Predicate<Component> condicion) {
        for (Component c : contenedor.getComponents()) {
            if (condicion.test(c)) {
                return c;
            }
            if (c instanceof Container) {
                Component encontrado = buscar((Container) c, condicion);
                if (encontrado != null) {
                    return encontrado;
                }
            }
        }
        return null;
    }
}
