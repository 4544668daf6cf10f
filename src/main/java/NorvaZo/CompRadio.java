/*
 * Holds one station's contact data, with identity given by qrz alone. The full constructor and the
 * setters normalise text as it is stored: qrz, qra and qth get one leading capital, locator is
 * upper-cased and email lower-cased, while rc and pobox are kept as given. Equality ignores the
 * case of qrz, and ordering puts any qrz that starts with a digit after all others.
 */
package NorvaZo;

import java.io.Serializable;
import java.util.Objects;

public class CompRadio implements Comparable<CompRadio>,Serializable
{       
    private String qrz;
    private String qra;
    private String qth;
    private String locator;   
    private String rc;
    private String email;
    private String pobox;
    
    public CompRadio()
    {
        this.qrz = "";
        this.qra = "";
        this.qth = "";
        this.locator = "";
        this.rc = "";
        this.email = "";
        this.pobox = "";
    }
    
    /**
     * Copies the stored values without normalising them again.
     */
    public CompRadio(CompRadio cmpr)
    {
        this.qrz = cmpr.getQrz();
        this.qra = cmpr.getQra();
        this.qth = cmpr.getQth();
        this.locator = cmpr.getLocator();
        this.rc = cmpr.getRc();
        this.email = cmpr.getEmail();
        this.pobox = cmpr.getPobox();
    }
    

    /**
     * A null locator or email throws because both are case-converted; a null qrz, qra or qth
     * passes through capitalizeFirstLetter unchanged.
     */
    public CompRadio(String qrz, String qra, String qth, String locator, String rc, String email, String pobox) {

        this.qrz = capitalizeFirstLetter(qrz);
        this.qra = capitalizeFirstLetter(qra);
        this.qth = capitalizeFirstLetter(qth);
        this.locator = locator.toUpperCase();
        this.rc  = rc;
        this.email = email.toLowerCase();
        this.pobox = pobox;
    }

    public String getQth() {
        return qth;
    }

    public void setQth(String qth) {
        this.qth = capitalizeFirstLetter(qth);
    }

    public String getQra() {
        return qra;
    }

    public void setQra(String qra) {
        this.qra = capitalizeFirstLetter(qra);
    }

    public String getQrz() {
        return qrz;
    }

    public void setQrz(String qrz) {
        this.qrz = capitalizeFirstLetter(qrz);
    }

    public String getRc() {
        return rc;
    }

    public void setRc(String rc) {
        this.rc = rc;
    }

    public String getLocator() {
        return locator;
    }

    public void setLocator(String locator) {
        this.locator = locator.toUpperCase();
    }

    public String getEmail() {
        return email;
    }

    public String getPobox() {
        return pobox;
    }

    public void setEmail(String email) {
        this.email = email.toLowerCase();
    }

    public void setPobox(String pobox) {
        this.pobox = pobox;
    }

    //Con este método de comparación conseguiremos que las IDs y estaciones que comience por número vayan
    //al final, en todas las comprobaciones y al hacer Arrays.sort
    @Override
    public int compareTo(CompRadio cr) 
    {
        
        //Si solo uno de los 2 comienza por número, lo enviamos como mayor y por tanto al final
        if(Character.isDigit(this.getQrz().charAt(0)) && Character.isDigit(cr.getQrz().charAt(0)))
        { 
            // Both start with a digit, so plain case-insensitive order applies, e.g. "1B" before
            // "2A". An empty qrz on either side makes charAt(0) throw before any branch is chosen.
            return (this.getQrz().toUpperCase().compareTo(cr.getQrz().toUpperCase()));
        }
        else if(Character.isDigit(this.getQrz().charAt(0)))    
        {
            // Only this one starts with a digit, so it sorts after the other, e.g. "1ABC" after
            // "ZZ".
            return 1;
        }
        else if(Character.isDigit(cr.getQrz().charAt(0)))
        {
            return -1;
        }
        else
        {
            return this.getQrz().toUpperCase().compareTo(cr.getQrz().toUpperCase());
        }
        
    }
    
    
    
    @Override
    public String toString() {
        return "CompRadio{" + "qrz=" + qrz + ", qra=" + qra + ", qth=" + qth + ", locator=" + locator + '}';
    }

    /**
     * The hash depends only on qrz, the one field equals compares.
     */
    @Override
    public int hashCode() {
        int hash = 3;
        hash = 47 * hash + Objects.hashCode(this.qrz);
        return hash;
    }

    //Dos CompRadio son iguales si coincide su qrz sin distinguir mayúsculas
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final CompRadio other = (CompRadio) obj;

        String qrz1 = this.qrz.toUpperCase();
        String qrz2 = other.qrz.toUpperCase();

        return java.util.Objects.equals(qrz1, qrz2);
    }
    
    
    //Metodo para que el nombre salga maysucula/minuscula    
    private String capitalizeFirstLetter(String original) 
    {
        // Null and empty values are returned as they are; otherwise e.g. "mADRID" becomes
        // "Madrid".
        if (original == null || original.length() == 0) 
        {
          return original;
        }
       
        return original.substring(0, 1).toUpperCase() +   original.substring(1).toLowerCase();
    }
    
}
