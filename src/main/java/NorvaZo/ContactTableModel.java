/*
 * Adapts a list of ContactoRadio to a Swing table, one row per contact. The list is held by
 * reference, so add and the caller's own changes alter the rows directly, and this model fires no
 * row-deletion events. Rows are read by position for display and searched by qrz and qra through
 * getContactoRadio.
 */
package NorvaZo;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class ContactTableModel extends AbstractTableModel 
{
    
    /**
     * This order fixes the indexes used by getValueAt and getColumnClass; getColumnCount returns
     * its length, 10.
     */
    private String[] columnNames = { "N", "QRZ", "QRA", "QTH","Locator","R","S","Hora","QSL","Act"};
    //Lista de contactos que se muestran en la tabla
    private ArrayList<ContactoRadio> listaContactos;

    public ContactTableModel(ArrayList<ContactoRadio> listaContactos) 
    {
        this.listaContactos = listaContactos;
    }
    
    /**
     * Leaves the list null: getRowCount reports 0, but add and getValueAt throw until
     * setListaContactos is called.
     */
    public ContactTableModel()
    {
        
    } 

    public String[] getColumnNames() {
        return columnNames;
    }

    public ArrayList<ContactoRadio> getListaContactos() {
        return listaContactos;
    }

    public void setListaContactos(ArrayList<ContactoRadio> listaContactos) {
        this.listaContactos = listaContactos;
    }
    
    /**
     * Appends to the shared list but fires no table event.
     */
    public boolean add(ContactoRadio e)
    {
        return listaContactos.add(e);
    }
    
    //Localiza un contacto radio dada sus 2 propiedades qra y qrz 
    public ContactoRadio getContactoRadio(String qrz,String qra)
    {
        // The probe carries only qrz and qra; indexOf relies on ContactoRadio.equals and gives the
        // first match, or null when there is none.
        ContactoRadio crAux = new ContactoRadio();
        crAux.setQrz(qrz);
        crAux.setQra(qra);
        
        int index = listaContactos.indexOf(crAux);
        if(index >=0)
        {      
            return listaContactos.get(index);
        }
        
        return null;
    }
    
    @Override
    public int getRowCount() 
    {
        int size;
        
        if (listaContactos == null) 
        {
            size = 0;
        } 
        else 
        {
            size = listaContactos.size();
        }

        return size;

    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) 
    {
        Object tmp = null;

        switch (columnIndex) 
        {
           case 0:
               tmp = listaContactos.get(rowIndex).getNum();
               break;
           case 1:
               tmp = listaContactos.get(rowIndex).getQrz();
               break;
           case 2:
               tmp = listaContactos.get(rowIndex).getQra();
               break;
           case 3:
               tmp = listaContactos.get(rowIndex).getQth();
               break;
           case 4:
               tmp = listaContactos.get(rowIndex).getLocator();
               break;
           case 5:
               tmp = listaContactos.get(rowIndex).getSigRadio();
               break;
           case 6:
               tmp = listaContactos.get(rowIndex).getSigSantiago();
               break;
           case 7:
               // The time is turned into an HH:mm string here.
               tmp = listaContactos.get(rowIndex).getHoraContacto().format(DateTimeFormatter.ofPattern("HH:mm"));
               break;
           case 8:
               tmp = listaContactos.get(rowIndex).isQsl();
               break;
           case 9:
               tmp = listaContactos.get(rowIndex).isActivador();
               break;
           case 10:
               tmp = listaContactos.get(rowIndex).getNotas();
               break;
        }
       return tmp;
    }

    @Override
    public String getColumnName(int col) {
        return columnNames[col];
    }

    @Override
    public Class getColumnClass(int col) 
    {
        // Integer for the number, Boolean for QSL and Act so that JTable shows check boxes,
        // LocalTime for the time column, and String for the rest.
        Class classAux;
        
        switch(col)
        {
           case 0:
                classAux = Integer.class;
                break;
           case 8:  
           case 9:
                classAux = Boolean.class;
            break;
           case 7:
            classAux = LocalTime.class;
            break;
            default:
                classAux = String.class;
        }

       return classAux;
    }

    @Override
    public void fireTableRowsDeleted(int firstRow, int lastRow) 
    {
        //No notifica el borrado de filas
    }
    
       
}
