/*
 * Holds one logged contact: a number, a CompRadio with the station data, two signal strings, the
 * time and date of contact, two flags and free notes. Getters and setters for the seven station
 * fields pass straight through to the held CompRadio, so those values live only there and not in
 * this object. Ordering looks only at qrz, while equality and hashing look at qrz and qra
 * together. Notes are normalized by capitalizeFirstLetter in setNotas and in the copy and full
 * constructors; the default constructor sets them to "" directly.
 */
package NorvaZo;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Objects;

public class ContactoRadio implements Comparable<ContactoRadio>, Serializable {
	private Integer num;
	private CompRadio compRadio;
	private String sigRadio;
	private String sigSantiago;
	private LocalTime horaContacto;
	private LocalDateTime diaContacto;
	private boolean qsl;
	private boolean activador;
	private String notas;
	
	//Getters of the entire class	
	public Integer getNum() {return num;}
	/**
	 * Each station getter reads through compRadio, so after setCompRadio(null) these calls throw
	 * NullPointerException.
	 */
	public String getQrz() {return compRadio.getQrz();}	
	public String getQra() {return compRadio.getQra();}
	public String getQth() {return compRadio.getQth();}
	public String getLocator() {return compRadio.getLocator();}
	public String getRc() {return compRadio.getRc();}
	public String getEmail() {return compRadio.getEmail();}
	public String getPobox() {return compRadio.getPobox();}
	public String getSigRadio() {return sigRadio;}
	public String getSigSantiago() {return sigSantiago;}
	public LocalTime getHoraContacto() {return horaContacto;}
	public LocalDateTime getDiaContacto() {return diaContacto;}
	public boolean isQsl() {return this.qsl;}
	public boolean isActivador() {return this.activador;}
	public String getNotas() {return notas;}
	public CompRadio getCompRadio(){return this.compRadio;}
	
	//Setters of the entire class
	public void setNum(Integer num) {this.num = num;}
	public void setQrz(String qrz) {compRadio.setQrz(qrz);}	
	public void setQra(String qra) {compRadio.setQra(qra);}
	public void setQth(String qth) {compRadio.setQth(qth);}
	public void setLocator(String locator) {compRadio.setLocator(locator);}
	public void setRc(String rc) {compRadio.setRc(rc);}
	public void setEmail(String email) {compRadio.setEmail(email);}
	public void setPobox(String pobox) {compRadio.setPobox(pobox);}
	public void setSigRadio(String sigRadio) {this.sigRadio = sigRadio;}
	public void setSigSantiago(String sigSantiago) {this.sigSantiago = sigSantiago;}
	public void setHoraContacto(LocalTime horaContacto) {this.horaContacto = horaContacto;}
	public void setDiaContacto(LocalDateTime diaContacto) {this.diaContacto = diaContacto;}
	public void setQsl(boolean qsl) {this.qsl = qsl;}
	public void setActivador(boolean activador) {this.activador = activador;}
	/**
	 * Notes are normalized on the way in, so "hOLA mundo" is stored as "Hola mundo".
	 */
	public void setNotas(String notas) {this.notas = capitalizeFirstLetter(notas);}
	/**
	 * Keeps the caller's reference, so later setQrz and similar calls on this contact also change
	 * that CompRadio object.
	 */
	public void setCompRadio(CompRadio compRadio){this.compRadio = compRadio;}
	
	@SuppressWarnings("empty-statement") 
	public ContactoRadio(){	
		this.num = 0;
		this.compRadio = new CompRadio();
		this.sigRadio = "";
		this.sigSantiago = "";
		// Time and date come from two separate now() calls, so they can differ by the instant
		// between them.
		this.horaContacto = LocalTime.now();
		this.diaContacto = LocalDateTime.now();
		this.qsl = false;
		this.activador = false;
		this.notas = "";
	}
	/**
	 * Builds a fresh CompRadio and copies the seven station fields one by one, so the copy does
	 * not share station data with cAux; the time values are immutable and can be shared. A null
	 * cAux throws NullPointerException.
	 */
	public ContactoRadio(ContactoRadio cAux) {
		this.compRadio = new CompRadio();
		this.num = cAux.getNum();
		this.compRadio.setQrz(cAux.getCompRadio().getQrz());		
		this.compRadio.setQra(cAux.getCompRadio().getQra());	
		this.compRadio.setQth(cAux.getCompRadio().getQth());		
		this.compRadio.setLocator(cAux.getCompRadio().getLocator());		
		this.compRadio.setRc(cAux.getCompRadio().getRc());		
		this.compRadio.setEmail(cAux.getCompRadio().getEmail());
		this.compRadio.setPobox(cAux.getCompRadio().getPobox());
		this.sigRadio = cAux.getSigRadio();
		this.sigSantiago = cAux.getSigSantiago();
		this.horaContacto = cAux.getHoraContacto();
		this.diaContacto = cAux.getDiaContacto();
		this.qsl = cAux.isQsl();
		this.activador = cAux.isActivador();
		this.notas = capitalizeFirstLetter(cAux.getNotas());
	}
	public ContactoRadio(Integer num, String qrz, String qra, String qth, String locator, String rc, String email, String pobox, String sigRadio, String sigSantiago, boolean qsl, boolean activador, String notas){
		this.compRadio = new CompRadio();
		this.num = num;
		this.compRadio.setQrz(qrz);
		this.compRadio.setQra(qra);
		this.compRadio.setQth(qth);
		this.compRadio.setLocator(locator);
		this.compRadio.setRc(rc);
		this.compRadio.setEmail(email);
		this.compRadio.setPobox(pobox);
		this.sigRadio = sigRadio;
		this.sigSantiago = sigSantiago;
		// The constructor does not take the contact time; it stamps the moment of construction.
		this.horaContacto = LocalTime.now();
		this.diaContacto = LocalDateTime.now();
		this.qsl = qsl;
		this.activador = activador;
		this.notas = capitalizeFirstLetter(notas);
	}
	@Override
	public int compareTo(ContactoRadio cr) {
		// Orders by qrz alone, case-sensitively; two contacts with the same qrz but different qra
		// compare as 0 while equals returns false.
		return this.getQrz().compareTo(cr.getQrz());
	}

	@Override
	public int hashCode() {
		// Qrz and qra feed the hash, as they decide equals.
		int hash = 7;
		// Uses the same two fields as equals so equal contacts get equal hashes; Objects.hashCode
		// yields 0 for a null field.
		hash = 79 * hash + Objects.hashCode(this.getQrz());
		hash = 79 * hash + Objects.hashCode(this.getQra());
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Exact class match, so an instance of a subclass never equals a ContactoRadio.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final ContactoRadio other = (ContactoRadio) obj;
		// Compares qrz and qra, each on its own. Num, times and notes play no part.
		return Objects.equals(this.getQrz(), other.getQrz()) && Objects.equals(this.getQra(), other.getQra());
	}
	
	/*
	 *método que pone la primera letra de una cadena en mayúsculas y el resto en minúsculas
	 */
	private String capitalizeFirstLetter(String original) {
		// Null and empty strings come back unchanged rather than throwing.
		if (original == null || original.length() == 0){
			return original;
		}
		// Case conversion uses the default locale; for example "eA4 cONTEST" becomes "Ea4
		// contest".
		return original.substring(0, 1).toUpperCase() + original.substring(1).toLowerCase();
	}

}
