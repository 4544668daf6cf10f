package VistaQSO_MVC;

/**
 * Elemento de un combo: muestra su etiqueta y devuelve su valor.
 */
public class ComboItem {

    private final String value;
    private final String label;

    /**
     * @param value el valor, p. ej. la url de un servidor de estaciones
     * @param label el texto que muestra el combo, p. ej. la clave de la url
     */
    public ComboItem(String value, String label) {
        this.value = value;
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return label;
    }
}
