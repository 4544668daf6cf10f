/*
 * Extends CompRadio so that identity and order use qrz together with qra, both ignoring case. A
 * successful equals also merges the two objects: for qth, locator, rc, email and pobox, whichever
 * side is empty takes the other's value. Searches such as List.indexOf therefore fill in missing
 * data as they match. Each instance also carries a boolean old flag, which is false unless given.
 */
package NorvaZo;

import java.util.Objects;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CompRadioQrzQra extends CompRadio
{
    protected static final Logger parentLogger  = LogManager.getLogger(); 
    // Declaramos un logger 
    private Logger logger  = CompRadioQrzQra.parentLogger; 
    
    //Indicador de registro antiguo
    private boolean old;
    
    public CompRadioQrzQra(CompRadio cmpr)
    {
        super(cmpr);
        old = false;
        
    }

    public CompRadioQrzQra(CompRadio cmpr,boolean old)
    {
        super(cmpr);
        this.old = old;
        
    }
    
    //
    // Rellenar los datos en CompRadio cr, aquellos campos que estén vacios
    //
    private boolean populateData(CompRadio cr)
    {
        // Assumes all five fields are non-null. When both sides have a value nothing changes, e.g.
        // qth "A" and "B" stay as they are, and qrz and qra are never touched. Always returns
        // true.
        if(this.getQth().length() != 0)
        {
            if(cr.getQth().length() == 0)
                cr.setQth(this.getQth());
        }
        else
        {
            if(cr.getQth().length() != 0)
                this.setQth(cr.getQth());
        }
        
        if(this.getLocator().length() != 0)
        {
            if(cr.getLocator().length() == 0)
                cr.setLocator(this.getLocator());
        }
        else
        {
            if(cr.getLocator().length() != 0)
                this.setLocator(cr.getLocator());
        }

        if(this.getRc().length() != 0)
        {
            if(cr.getRc().length() == 0)
                cr.setRc(this.getRc());
        }
        else
        {
            if(cr.getRc().length() != 0)
                this.setRc(cr.getRc());
        }


        if(this.getEmail().length() != 0)
        {
            if(cr.getEmail().length() == 0)
                cr.setEmail(this.getEmail());
        }
        else
        {
            if(cr.getEmail().length() != 0)
                this.setEmail(cr.getEmail());
        }

        if(this.getPobox().length() != 0)
        {
            if(cr.getPobox().length() == 0)
                cr.setPobox(this.getPobox());
        }
        else
        {
            if(cr.getPobox().length() != 0)
                this.setPobox(cr.getPobox());
        }

        return true;
    }
    
    @Override
    public boolean equals(Object obj) 
    {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // The classes must match exactly, so a plain CompRadio never equals this subclass, even
        // with the same qrz and qra.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final CompRadio other = (CompRadio) obj;

        String qrz1 = this.getQrz().toUpperCase();
        String qra1 = this.getQra().toUpperCase();
        String qrz2 = other.getQrz().toUpperCase();
        String qra2 = other.getQra().toUpperCase();
        
        boolean resultado = java.util.Objects.equals(qrz1, qrz2) && 
               java.util.Objects.equals(qra1, qra2);
        
        // Merging happens only on a match, and it may change both this object and the one passed
        // in.
        if(resultado)
        {
            populateData(other);
        }
        return resultado;
    }
    
    @Override
    public int hashCode() 
    {
        int hash = 3;
        //Coherente con equals: qrz y qra sin distinguir mayúsculas
        hash = 47 * hash + Objects.hashCode(getQrz() == null ? null : getQrz().toUpperCase());
        hash = 47 * hash + Objects.hashCode(getQra() == null ? null : getQra().toUpperCase());
        return hash;
    }
    
    @Override
    public int compareTo(CompRadio cr) 
    {
        // Orders by qrz first, then by qra, both upper-cased; unlike CompRadio, a qrz that starts
        // with a digit gets no special place, e.g. "1A" sorts before "ZZ".
        if( (this.getQrz().toUpperCase().compareTo(cr.getQrz().toUpperCase()) == 0) && 
            (this.getQra().toUpperCase().compareTo(cr.getQra().toUpperCase()) == 0))
        {
            logger.debug("compareTo:  iguales");
            return 0;
        }
        else if(this.getQrz().toUpperCase().compareTo(cr.getQrz().toUpperCase()) > 0)
            return 1;
        else if(this.getQrz().toUpperCase().compareTo(cr.getQrz().toUpperCase()) < 0)
            return -1;
        else
            return this.getQra().toUpperCase().compareTo(cr.getQra().toUpperCase());
    }

    public boolean getOld() 
    {
        return old;
    }

    public void setOld(boolean old) 
    {
        this.old = old;
    }
}
