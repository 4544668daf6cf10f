/*
 * Converts between a contest's contact list and ADIF files. Export takes two calls in order:
 * cargarRegistrosAdif turns each ContactoRadio into an ADIFRecord, shifting local times to UTC by
 * the system's whole-hour offset, and escribirAFichero then writes a header and those stored
 * records. Import is leerFichero. It reads the header and the records, shifts times back by the
 * same offset, appends contacts to alcr, fills the contest fields of lcfex and returns lcfex. The
 * RST pair, the QSL flag and the activator mark are encoded on export and decoded the same way on
 * import.
 */
package NorvaZo;

import NorvaZo.adif.ADIFField;
import NorvaZo.adif.ADIFReader;
import NorvaZo.adif.ADIFRecord;
import NorvaZo.adif.ADIFWriter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AdifFile 
{
   
    protected static final Logger parentLogger  = LogManager.getLogger(); 
    // Declaramos un logger 
    private Logger logger  = AdifFile.parentLogger; 
    
    /**
     * Source of the contest-wide values (band, frequency, mode, power, date and start time) used
     * on export, and the object filled and returned by leerFichero.
     */
    private ListContactsForExportXML lcfex;
    /**
     * Contacts to export, or the list that leerFichero appends imported contacts to; with the
     * first constructor it is whatever lcfex.getListCR() returned.
     */
    private ArrayList<ContactoRadio> alcr;
    /**
     * Records built by cargarRegistrosAdif and written by escribirAFichero; cargarRegistrosAdif
     * only appends, so calling it twice writes every contact twice.
     */
    private ArrayList<ADIFRecord> alAdifRecord;
   
   //Valores de la cabecera del fichero adif: 
   
   private final String adif_adif_ver = "2.2.7";
   //Usados para programid y programversion
   private final String adif_programid = "zalteNo";
   private final String adif_programversion = "1.0";
   
   /**
    * Set only in escribirAFichero, from the contest's local date and start time shifted to UTC.
    */
   private String adif_created_timestamp;     
    
    public AdifFile(ListContactsForExportXML lcfex)
    {
        this.lcfex = lcfex;
        this.alcr = lcfex.getListCR();
        this.alAdifRecord = new ArrayList<ADIFRecord>();
    }
    
    /**
     * Starts with an empty contest object and an empty contact list, which leerFichero then fills.
     */
    public AdifFile()
    {
        this.lcfex = new ListContactsForExportXML();
        this.alcr = new ArrayList<ContactoRadio>();
        this.alAdifRecord = new ArrayList<ADIFRecord>();
    }

    /**
     * Builds one ADIFRecord per contact, in list order, and appends it to alAdifRecord without
     * touching the disk; band, freq, mode and tx_pwr come from lcfex and are repeated in every
     * record.
     */
    public void cargarRegistrosAdif()
    {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("HHmmss");
        
        // Local-minus-UTC offset in whole hours, from the system zone's offset now. Example: UTC+2
        // gives 2, also when local time and UTC fall on different days.
        int diff = OffsetDateTime.now().getOffset().getTotalSeconds() / 3600;
        
        DateTimeFormatter formatterDia = DateTimeFormatter.ofPattern("yyyyMMdd");
        
        for(ContactoRadio cr : alcr)
        {
            ADIFRecord adifRecord = new ADIFRecord();
            
            //Con esto ajustamos el tiempo a UTC según la hora del sistema
            
            LocalDate nowDate = LocalDate.now();
            // The contact holds only a time of day, so it is anchored to today's date, shifted,
            // and the date dropped again, which wraps past midnight; e.g. 01:30 local with diff 2
            // gives 23:30 UTC.
            LocalTime timeInLocal = cr.getHoraContacto();
            LocalDateTime dateTimeFromDateAndTime = LocalDateTime.of(nowDate , timeInLocal);
            LocalDateTime fechaFalsaEnUtc = dateTimeFromDateAndTime.minusHours(diff);
            LocalTime timeInUTC = fechaFalsaEnUtc.toLocalTime();
            
            // The day is a LocalDateTime; subtracting diff undoes the plusHours(diff) applied when
            // leerFichero read it, so an imported day held at 02:00 with diff 2 is written back as
            // the same day.
            LocalDateTime dateInUTC = cr.getDiaContacto().minusHours(diff);
            
            //Desechamos el sufijo de reconocimiento que posea el QRZ
            String qrzAux[] = cr.getQrz().split("_");
            // Keeps only the text before the first underscore, e.g. "ABC_2" becomes "ABC"; a value
            // without an underscore is kept whole.
            String qrzAux2 = qrzAux[0];
            
            adifRecord.add(ADIFField.create("qso_date",dateInUTC.format(formatterDia)));
            adifRecord.add(ADIFField.create("band",lcfex.getBandContest()));
            adifRecord.add(ADIFField.create("freq",lcfex.getFrecContest()));
            adifRecord.add(ADIFField.create("mode",lcfex.getModeContest()));
            adifRecord.add(ADIFField.create("time_on",timeInUTC.format(formatter)));
            adifRecord.add(ADIFField.create("call",qrzAux2.toUpperCase())); 
            adifRecord.add(ADIFField.create("name",cr.getQra().toUpperCase())); 
            adifRecord.add(ADIFField.create("qth",cr.getQth().toUpperCase())); 
            adifRecord.add(ADIFField.create("email",cr.getEmail().toUpperCase())); 
            adifRecord.add(ADIFField.create("notes",cr.getNotas().toUpperCase()));
            adifRecord.add(ADIFField.create("gridsquare",cr.getLocator().toUpperCase()));
            // RST is the two signal values joined, e.g. "5" and "9" give "59"; leerFichero splits
            // it back by its first two characters.
            adifRecord.add(ADIFField.create("rst_sent",cr.getSigRadio() + cr.getSigSantiago()));
            adifRecord.add(ADIFField.create("tx_pwr",lcfex.getPowerContest()));
            adifRecord.add(ADIFField.create("my_name",cr.getQra().toUpperCase())); 
            
            // The QSL flag is written as "R" or "N"; leerFichero treats only "R", ignoring case,
            // as true.
            if(cr.isQsl()) 
                adifRecord.add(ADIFField.create("lotw_qsl_sent","R"));
            else
                adifRecord.add(ADIFField.create("lotw_qsl_sent","N"));
            // The comment field doubles as a marker: "A" flags an activator, otherwise it carries
            // the contact number; leerFichero tests only for "A".
            if(cr.isActivador()) 
                adifRecord.add(ADIFField.create("comment","A"));
            else    
                adifRecord.add(ADIFField.create("comment",Integer.toString(cr.getNum())));
                
            alAdifRecord.add(adifRecord);
        }
    }
    
    /**
     * Writes a fixed description line, adif_ver, created_timestamp, programid and programversion,
     * then the EOH mark and every stored record; any exception, including a date or time parse
     * failure, is logged and turns the result into false.
     */
    public boolean escribirAFichero(String fichero)
    {
        boolean retorno = true;
        
        // Same whole-hour offset as in cargarRegistrosAdif; the division truncates, so UTC+5:30
        // (19800 s) gives 5.
        int diff = OffsetDateTime.now().getOffset().getTotalSeconds() / 3600;
        
        // Opening the FileWriter creates or truncates the file before anything is parsed, so a
        // failure later in the block leaves an empty or partial file; try-with-resources closes it
        // on every path.
        try(BufferedWriter writer = new BufferedWriter(new FileWriter(fichero)))
        {
            DateTimeFormatter formatterDia = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
            
            DateTimeFormatter formatterDateContest = DateTimeFormatter.ofPattern("yyyyMMdd HHmmss");
            // -------------------------------------------------------------------------------------
            
            logger.debug("lcfex.getDateContest()" +" = "+ lcfex.getDateContest());
            // The contest date (dd/MM/yyyy) and start time (HH:mm) logged here are joined, parsed,
            // shifted to UTC and reformatted as yyyyMMdd HHmmss; e.g. a start at 10:00 with diff 2
            // gives 080000 on the same day.
            logger.debug("lcfex.getStartContest()" +" = "+ lcfex.getStartContest());
            // Convertimos la fecha y hora de inicio a UTC restando la diferencia horaria del sistema
            
            
            adif_created_timestamp = LocalDateTime.parse(lcfex.getDateContest()+" "+lcfex.getStartContest(), 
                                                         formatterDia).
                                                   minusHours(diff).
                                                   format(formatterDateContest);
            
            ADIFWriter adifWriter = new ADIFWriter(writer);
            
            // Header text, then header fields, then EOH, then records; leerFichero collects header
            // fields only until it meets eoh.
            adifWriter.writeHeaderString("Fichero ADIF generado por " + adif_programid + " " + adif_programversion);
            adifWriter.writeHeaderField(ADIFField.create("adif_ver",adif_adif_ver));
            adifWriter.writeHeaderField(ADIFField.create("created_timestamp",adif_created_timestamp));
            
            adifWriter.writeHeaderField(ADIFField.create("programid",adif_programid));
            adifWriter.writeHeaderField(ADIFField.create("programversion",adif_programversion));
            
            adifWriter.writeEOH();
            // Empty unless cargarRegistrosAdif ran first, which gives a file with a header only.
            for(ADIFRecord ar: alAdifRecord)
            {
                adifWriter.writeRecord(ar);
            }
            
        }
        catch(Exception er)
        {
            logger.error("Lanzada excepción en AdifFile escribirAFichero() ");
            logger.error("Excepción! ",er);
            retorno = false;
        }
        
        return retorno;
    }
    
    
    
    /**
     * Reads an ADIF file into alcr and lcfex. Each record becomes a ContactoRadio numbered from 1,
     * with times shifted from UTC by the system's whole-hour offset. Band, freq, mode and start
     * come from the first record, power from the last record carrying tx_pwr, and the end time
     * from the last time_on. On any exception a new empty ListContactsForExportXML is returned
     * instead.
     */
    public ListContactsForExportXML leerFichero(String fichero )
    {
        // Leemos y rellenamos el objeto lcfex
        
        //-------------------------------------------
        try (ADIFReader aReader = new ADIFReader(fichero))
        {
            
            //Leemos el Header
            ADIFField af;
            
            boolean haveHeader = false;
            
            // Header lines are consumed until the reader returns null; haveHeader records whether
            // any line came back, and header fields are read only in that case.
            while(aReader.ADIFReadHeaderLine()!=null)
            {
                haveHeader = true;
            }
            
            ArrayList<ADIFField> alHeaderFields = new ArrayList<>();
            if(haveHeader)
            {
                af=aReader.ADIFReadHeaderField();
                // Reads until a field equal to a bare eoh field comes back; every earlier field is
                // kept for the lookups below.
                while (!af.equals(ADIFField.create("eoh")))
                {
                    alHeaderFields.add(af);
                    af=aReader.ADIFReadHeaderField();
                }
            }
            
            String adif_ver = "";
            String created_timestamp = "";
            String programid = "";
            String programversion = "";

            ADIFField adifVer = ADIFField.create("adif_ver");
            // Each value is found through ADIFField.equals against a field built from the name
            // alone; a missing field leaves the empty string.
            int index=alHeaderFields.indexOf(adifVer);
            if(index>=0)
            {
                adif_ver = alHeaderFields.get(index).getValue();
            }
            logger.debug("adif_ver: ["+adif_ver+"]");

            ADIFField createdTimestamp = ADIFField.create("created_timestamp");
            index=alHeaderFields.indexOf(createdTimestamp);
            if(index>=0)
            {
                created_timestamp = alHeaderFields.get(index).getValue();
            }
            logger.debug("created_timestamp: ["+created_timestamp+"]");

            ADIFField programId = ADIFField.create("programid");
            index = alHeaderFields.indexOf(programId);
            if(index>=0)
            {
                programid = alHeaderFields.get(index).getValue();
            }
            logger.debug("programid: ["+programid+"]");

            ADIFField programVersion = ADIFField.create("programversion");
            index = alHeaderFields.indexOf(programVersion);
            if(index>=0)
            {
                programversion = alHeaderFields.get(index).getValue();
            }
            logger.debug("programversion: ["+programversion+"]");

            //Ahora ya vamos leyendo los records
            
            String nameContest = "";
            String operatorContest = "";
            String startContest = "";
            String endContest = "";
            String bandContest = "";
            String frecContest = "";
            String modeContest = "";
            String powerContest = "";
            StringBuilder operators = new StringBuilder();
            
            
            //Con esto reconvertimos de UTC a la hora local del sistema
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("HHmmss");
            // Same whole-hour offset as on export, now added instead of subtracted, so a file
            // written and read in the same zone gives back the original local times.
            int diff = OffsetDateTime.now().getOffset().getTotalSeconds() / 3600;
            DateTimeFormatter formatterDia = DateTimeFormatter.ofPattern("yyyyMMdd");
            
            
            ArrayList<ADIFRecord> alRecords = new ArrayList<> ();
            
            ADIFRecord ar = aReader.ADIFReadRecord();
            
            boolean primeraVez = true;
            // This starting value is kept if no record has time_on, and endContest then shows the
            // current time.
            LocalTime timeOnAux = LocalTime.now();
            // Contacts are numbered by their position in the file, starting at 1, whatever number
            // the comment field holds.
            int j = 1;
            while(ar != null)
            {
                logger.debug("");
                alRecords.add(ar);
                String camposAux = new String();
                for(int i=0;i<ar.getFieldCount();i++)
                {
                    ADIFField afAux = ar.getField(i);
                    camposAux += "[" + afAux.getName() + ":" + afAux.getValue() + "] ";
                }
                logger.debug("camposAux = " + camposAux);
                
                //Rellenar el Objeto lcfex
                //Por cada Record, rellenamos el objeto ContactoRadio
                ContactoRadio contactoRadio = new ContactoRadio();
                
                contactoRadio.setNum(j);
                // The date becomes the start of that day plus diff, e.g. 02:00 with diff 2;
                // cargarRegistrosAdif subtracts the same hours when writing.
                if(ar.getField("qso_date")!= null)
                {
                    //La fecha viene en formato yyyyMMdd
                    contactoRadio.setDiaContacto(LocalDate.parse(ar.getField("qso_date").getValue(), 
                            formatterDia).atStartOfDay().plusHours(diff));
                }
                
                if(ar.getField("time_on")!= null)
                {
                    String cadTimeOn = ar.getField("time_on").getValue();
                    // Four-digit HHmm values get zero seconds appended so the HHmmss formatter
                    // accepts them, e.g. "1430" becomes "143000", and with diff 2 it becomes
                    // 16:30, wrapping past midnight when needed.
                    if(cadTimeOn.length()==4) cadTimeOn += "00";
                    timeOnAux = LocalTime.parse(cadTimeOn, formatter).plusHours(diff);
                    contactoRadio.setHoraContacto(timeOnAux);
                }
                
                //Estos datos los tomamos del primer contacto
                if(primeraVez)
                {
                    // Band, freq and mode are taken only from the first record, since export
                    // writes the same contest values into every record.
                    if(ar.getField("band")!= null)
                    {
                        bandContest = ar.getField("band").getValue();
                    }
                    if(ar.getField("freq")!= null)
                    {
                        frecContest = ar.getField("freq").getValue();
                    }
                    if(ar.getField("mode")!= null)
                    {
                        modeContest = ar.getField("mode").getValue();
                    }
                    
                    if(ar.getField("time_on")!= null)
                    {
                        DateTimeFormatter formatterAux = DateTimeFormatter.ofPattern("HH:mm");
                        String cadTimeOn = ar.getField("time_on").getValue();
                        if(cadTimeOn.length()==4) cadTimeOn += "00";
                        // Start time uses the same padding and shift as the contact time,
                        // formatted HH:mm for lcfex.
                        startContest = LocalTime.parse(cadTimeOn, formatter).plusHours(diff).format(formatterAux);
                    }
                    primeraVez = false;
                }
                
                //Campos del Objeto ContactoRadio
                if(ar.getField("call")!= null)
                {
                    contactoRadio.setQrz(ar.getField("call").getValue());
                }
                
                if(ar.getField("name")!= null)
                {
                    contactoRadio.setQra(ar.getField("name").getValue());
                }
                
                if(ar.getField("qth")!= null)
                {
                    contactoRadio.setQth(ar.getField("qth").getValue());
                }
                
                if(ar.getField("email")!= null)
                {
                    contactoRadio.setEmail(ar.getField("email").getValue());
                }
                
                if(ar.getField("notes")!= null)
                {
                    contactoRadio.setNotas(ar.getField("notes").getValue());
                }
                
                if(ar.getField("gridsquare")!= null)
                {
                    contactoRadio.setLocator(ar.getField("gridsquare").getValue());
                }
                
                // Needs at least two characters and uses only the first two, so "599" gives "5"
                // and "9".
                if(ar.getField("rst_sent")!= null && ar.getField("rst_sent").getValue().length()>1)
                {
                    contactoRadio.setSigRadio(ar.getField("rst_sent").getValue().substring(0, 1));
                    contactoRadio.setSigSantiago(ar.getField("rst_sent").getValue().substring(1, 2));
                }

                
                if(ar.getField("tx_pwr")!= null)
                {
                    // Overwritten by every record carrying tx_pwr, so the last such record's power
                    // is kept.
                    powerContest = ar.getField("tx_pwr").getValue();
                }

                if(ar.getField("my_name")!= null)
                {
                    // Built as name(call), e.g. my_name OP and call ABC give "OP(ABC)". The call
                    // field is read here without a check, so a record with my_name but no call
                    // throws, and the whole read falls back to the empty result.
                    operatorContest = ar.getField("my_name").getValue()+"("+ar.getField("call").getValue()+")";
                }
                //Como además necesitamos los que han sido los activadores, esto sirve
                //como dato para averiguar que registro fue activador.
                // Agregamos también para saber si en el registro se envió la confirmación
                // al LoTW.
                if(ar.getField("lotw_qsl_sent")!= null)
                {
                    String cadSendQsl = ar.getField("lotw_qsl_sent").getValue();
                    // Any value other than R, such as N, means not sent; a missing field leaves
                    // setQsl uncalled.
                    if(cadSendQsl.equalsIgnoreCase("R"))
                    {
                        contactoRadio.setQsl(true);
                    }
                    else
                    {
                        contactoRadio.setQsl(false);
                    }
                }
                
                if(ar.getField("comment")!= null)
                {
                    String cadIsActivador = ar.getField("comment").getValue();
                    
                    if(cadIsActivador.equalsIgnoreCase("A"))
                    {
                        contactoRadio.setActivador(true);
                        // Activators are joined with ", " using operatorContest, which holds the
                        // latest my_name seen in this record or an earlier one.
                        if(operators.length() != 0) operators.append(", ");
                        operators.append(operatorContest);
                    }
                    else
                        contactoRadio.setActivador(false);                    
                }
                
                // Appended after whatever alcr already held, so earlier contacts stay ahead of the
                // imported ones.
                alcr.add(contactoRadio);

                ar = aReader.ADIFReadRecord();
                j++;
            }
            
            DateTimeFormatter formatterAux = DateTimeFormatter.ofPattern("HH:mm");
            // End time is the time_on of the last record that had one, already shifted to local
            // time.
            endContest = timeOnAux.format(formatterAux);
            logger.debug("Leídos todos los records");

            lcfex.setListCR(alcr);
            String nameOfFile = new File(fichero).getName();
            
            // Name is the file name up to the last ".adi", matched ignoring case, e.g. "Fest.ADIF"
            // gives "Fest"; a name without ".adi" makes substring throw and the read fail.
            lcfex.setNameContest(nameOfFile.substring(0,nameOfFile.toLowerCase().lastIndexOf(".adi")));

            // Without any activator, the last operator is used and marked with " ??"; if no record
            // had my_name, the value is just " ??".
            if(operators.length() != 0)
            {
                lcfex.setOperatorContest(operators.toString()); 
            }
            else
            {
                lcfex.setOperatorContest(operatorContest + " ??"); 
            }
            
            // The stamp must match yyyyMMdd HHmmss and is shifted by diff before only the date is
            // kept, so 23:30 UTC with diff 2 becomes the next local day.
            if(!created_timestamp.equals(""))
            {
                DateTimeFormatter formatterDateContest = DateTimeFormatter.ofPattern("yyyyMMdd HHmmss");
                LocalDateTime dateTime = LocalDateTime.parse(created_timestamp,formatterDateContest);
                DateTimeFormatter formatterDateContestCorto = DateTimeFormatter.ofPattern("dd/MM/yyyy");

                //A la fecha que leemos de fichero, le sumamos o restamos la diferencia del huso
                //horario para tenerlo en el de nuestra máquina.
                lcfex.setDateContest(dateTime.plusHours(diff).format(formatterDateContestCorto));
            }
            else
            {
                lcfex.setDateContest("");
            }
            lcfex.setStartContest(startContest);
            lcfex.setEndContest(endContest);
            lcfex.setBandContest(bandContest);
            lcfex.setFrecContest(frecContest);
            lcfex.setModeContest(modeContest);

            lcfex.setPowerContest(powerContest);
            
        } 
        catch (Exception e) 
        {
            logger.error("Excepción! ",e);
            // lcfex is replaced by a fresh empty object and returned, while alcr keeps any
            // contacts already appended.
            lcfex = new ListContactsForExportXML();
        }
        return lcfex;
    }
    
}
