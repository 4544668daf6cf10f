/*
 * Mutable holder for one export: nine contest header strings (name, date, start, end, band,
 * frequency, mode, power, operator), each starting as "", plus a list of ContactoRadio. The author
 * string is fixed at construction. ModeloQSO hands an instance to AdifFile for writing and
 * receives one back when an ADIF file is read.
 */
package NorvaZo;

import java.util.ArrayList;

/**
 * Esta clase implementa la lista de contactos y estaciones que será exportada a fichero xml.
 * Usado por AdifFile
**/
public class ListContactsForExportXML {
    private final String autor;    

   
    public String getNameContest() {
        return nameContest;
    }

    public String getDateContest() {
        return dateContest;
    }

    public String getStartContest() {
        return startContest;
    }

    public String getEndContest() {
        return endContest;
    }

    public String getBandContest() {
        return bandContest;
    }

    public String getFrecContest() {
        return frecContest;
    }

    public String getModeContest() {
        return modeContest;
    }

    public String getPowerContest() {
        return powerContest;
    }

    public String getOperatorContest() {
        return operatorContest;
    }

    public void setNameContest(String nameContest) {
        this.nameContest = nameContest;
    }

    public void setDateContest(String dateContest) {
        this.dateContest = dateContest;
    }

    public void setStartContest(String startContest) {
        this.startContest = startContest;
    }

    public void setEndContest(String endContest) {
        this.endContest = endContest;
    }

    public void setBandContest(String bandContest) {
        this.bandContest = bandContest;
    }

    public void setFrecContest(String frecContest) {
        this.frecContest = frecContest;
    }

    public void setModeContest(String modeContest) {
        this.modeContest = modeContest;
    }

    public void setPowerContest(String powerContest) {
        this.powerContest = powerContest;
    }

    public void setOperatorContest(String operatorContest) {
        this.operatorContest = operatorContest;
    }

    /**
     * Empties the list in place, so any caller holding the same list sees it emptied; after
     * setListCR(null) this throws NullPointerException.
     */
    public void clear() {
        this.listCR.clear();
    }
            
    public ListContactsForExportXML() {
        this.autor = "EB0ZZZ, Operador Ejemplo";       
        this.listCR = new ArrayList<>();
    }
    
    /**
     * Stores the caller's list itself, not a copy, so later changes on either side are shared.
     */
    public void setListCR(ArrayList<ContactoRadio> listCR) {
        this.listCR = listCR;
    }

    /**
     * Replaces a null list with a new empty one, so this getter never returns null.
     */
    public ArrayList<ContactoRadio> getListCR() {
        if (this.listCR == null) {
            this.listCR = new ArrayList<>();
        }
        return listCR;
    }   
       
    /**
     * These initializers run before the constructor body, even though they are declared after it.
     */
    private String nameContest = "";
    private String dateContest = "";
    private String startContest = "";
    private String endContest = "";
    private String operatorContest = "";
    private String bandContest = "";
    private String frecContest = "";
    private String modeContest = "";
    private String powerContest = "";     
    private ArrayList<ContactoRadio> listCR;
}
