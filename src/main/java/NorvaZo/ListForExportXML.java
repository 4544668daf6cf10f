package NorvaZo;

import java.util.ArrayList;

/**
 * Esta clase implementa la lista de estaciones que será exportada a fichero xml
**/
public class ListForExportXML {
    private final String autor;    
    /**
     * Stays null until setListCR is called, and the getter returns it as is.
     */
    private ArrayList<CompRadio> listCR;
    
    public ListForExportXML() {
        this.autor = "EB0ZZZ, Operador Ejemplo";
    }
    
    public void setListCR(ArrayList<CompRadio> listCR) {
        this.listCR = listCR;
    }

    public ArrayList<CompRadio> getListCR() {
        return listCR;
    }
}
