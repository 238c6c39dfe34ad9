/*
 * Records, lists, updates and prints document hand-over receipts stored in the ttb table, each
 * optionally tied to a work order. doPost reads the form fields, picks an action from the tomb
 * parameter, runs one of the write methods, turns the affected-row count into a message through
 * lapor and logs an HTML history line through his. The detail and numbering queries feed pdfPrint,
 * which streams a one-page A4 receipt straight to the HTTP response. Every query is built as a
 * string with esc applied to each value and runs on the single koneksi field; the write methods
 * also leave their result in the shared field x.
 */
package obtatia.xskn;

import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import obtatia.db.connDb;
import obtatia.db.table.History;
import obtatia.design.material.Lapor;

public class TTBerkas {
	/**
	 * Every query and update in this class runs through this connection object, including those
	 * reached from doPost, which receives its own connDb parameter but never uses it.
	 */
	connDb koneksi = new connDb();
	History his = new History();
	Lapor lapor = new Lapor();
	
	/**
	 * Holds the row count from the most recent write; tambah, ganti, diterima, hapus and doPost
	 * all overwrite it, so it is only meaningful right after the call that set it.
	 */
	int x = 0;
	
    /**
     * Prints a fixed string; none of the receipt logic runs from here.
     */
    public static void main(String[] args) {
    	System.out.println("ObtaTia");
    }
    
    // Doubles single quotes so a value stays inside its SQL string literal
    private String esc(String value) {
    	return value == null ? null : value.replace("'", "''");
    }
    
    // Encodes a plain-text value for use inside an HTML history entry
    private String html(String value) {
    	// Ampersands are replaced first so the entities added by the later replacements are not
    	// encoded again; for example "<a&b>" becomes "&lt;a&amp;b&gt;".
    	if (value == null) return null;
    	return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
    			.replace("\"", "&quot;").replace("'", "&#39;");
    }
    
    /**
     * Returns the order header as six strings in the column order listed below, with the date
     * spelled out with its month name and a null keterangan turned into an empty string.
     */
    public String[] detailOrder(String dbname, String ido) throws SQLException, ClassNotFoundException{
    	String[] row = null;    	
    	/**
    	 * Columns: nomor, tgl, nama, alamat, keterangan, kategori
    	 */
    	ResultSet rset = koneksi.listData(dbname,"SELECT nomor, to_char(tgl,'DD Month YYYY'), orderkerja.nama, alamat, COALESCE(keterangan,''), (SELECT nama FROM kategoricust WHERE idkategoricust=orderkerja.kategori) FROM orderkerja WHERE idorder='"+esc(ido)+"'");
    	// Only the first row is read and the cursor is not checked, so the caller must pass an
    	// idorder that exists.
    	rset.next();
    	row = new String[]{rset.getString(1),rset.getString(2),rset.getString(3),
                rset.getString(4),rset.getString(5),rset.getString(6)};    	
    	return row;
    }
    
    /**
     * Returns one receipt as eight strings, indexed 0 to 7 as listed in pdfPrint; the officer name
     * is looked up in profil from the stored nik, and missing notes, receipt date or recipient
     * come back as empty strings.
     */
    public String[] detail(String dbname, String idt) throws SQLException, ClassNotFoundException{
    	String[] row = null;  	
    	ResultSet rset = koneksi.listData(dbname,"SELECT ktgr, nom, to_char(tgl,'DD/MM/YYYY'), nama, COALESCE(ket,''), (SELECT nama FROM profil WHERE nik=ptgs), COALESCE(to_char(tglterima,'DD/MM/YYYY'),''), COALESCE(penerima,'') FROM ttb WHERE idttb='"+esc(idt)+"'");
    	rset.next();
    	row = new String[]{rset.getString(1),rset.getString(2),rset.getString(3),
                rset.getString(4),rset.getString(5),rset.getString(6),rset.getString(7),rset.getString(8)};    	
    	return row;
    }    
    
    /**
     * Builds the next receipt number as the two-digit current year, a dash and a sequence equal to
     * this year's row count plus one, zero-padded to three digits. With 4 rows this year the
     * suffix is "005", with 45 it is "046", and from 99 rows on no padding is added, so 120 rows
     * give "121".
     */
    public String NomorTT(String dbname) throws SQLException, ClassNotFoundException{
    	String hsl = "";
    	// The count covers every row dated in the current year, so deleting a receipt lowers the
    	// next number and can repeat one already issued.
    	ResultSet rset = koneksi.listData(dbname,"SELECT CONCAT(to_char(CURRENT_DATE,'YY'),'-',CASE WHEN COUNT(*)+1<10 THEN CONCAT('00',COUNT(*)+1) WHEN COUNT(*)+1<100 THEN CONCAT('0',COUNT(*)+1) ELSE CONCAT(COUNT(*)+1) END) FROM ttb WHERE extract(YEAR FROM tgl)=extract(YEAR FROM CURRENT_DATE)");
    	rset.next(); hsl = rset.getString(1);   	
    	return hsl;
    }
    
    public int tambah(String dbname, String ido, String nom, String tgl, String ktg, String nmp, String ket, String namauser) throws SQLException, ClassNotFoundException{
    	// The new idttb is the insert time formatted to the second, and ptgs is the nik of the
    	// profile whose name equals namauser; if no profile has that name the subquery yields
    	// NULL.
    	x=koneksi.updateData(dbname,"INSERT INTO ttb (idttb, idorder, ktgr, nom, tgl, nama, ket, ptgs) VALUES (to_char(current_timestamp,'YYMMDDHH24MISS'),'"+esc(ido)+"','"+esc(ktg)+"','"+esc(nom)+"','"+esc(tgl)+"','"+esc(nmp)+"','"+esc(ket)+"', (SELECT nik FROM profil WHERE nama='"+esc(namauser)+"'))");
    	return x;
    }    
    
    /**
     * Rewrites number, name, date, category and notes of one receipt; the receipt date and
     * recipient set by diterima are left as they are.
     */
    public int ganti(String dbname, String idt, String nom, String tgl, String ktg, String nmp, String ket) throws SQLException, ClassNotFoundException{
    	// Any failure is reported as 0 rows.
    	try {
    		x=koneksi.updateData(dbname,"UPDATE ttb SET nom='"+esc(nom)+"', nama='"+esc(nmp)+"', tgl='"+esc(tgl)+"', ktgr='"+esc(ktg)+"', ket='"+esc(ket)+"' WHERE idttb='"+esc(idt)+"'");
    	} catch(Exception e) {x = 0;}
    	return x;
    }
    
    /**
     * Marks a receipt as received by storing the recipient name and receipt date; after this it no
     * longer appears in the default listOrderAll result.
     */
    public int diterima(String dbname, String idt, String tgl, String nmp) throws SQLException, ClassNotFoundException{
    	try {
    		x=koneksi.updateData(dbname,"UPDATE ttb SET penerima='"+esc(nmp)+"', tglterima='"+esc(tgl)+"' WHERE idttb='"+esc(idt)+"'");
    	} catch(Exception e) {x = 0;}
    	return x;
    }
    
    /**
     * Returns all receipts of one order sorted by date then number, with eleven columns: the ten
     * shown by detail plus the date again in MM/DD/YYYY form and myfile. A null order id returns
     * null instead of a result set, so callers must check it.
     */
    public ResultSet listOrder(String dbname, String ido) throws SQLException, ClassNotFoundException{
    	if (ido!=null) {
    		ResultSet rset = koneksi.listData(dbname,"SELECT idttb, ktgr, nom, to_char(tgl,'DD/MM/YYYY'), nama, ket, (SELECT nama FROM profil WHERE nik=ptgs), COALESCE(to_char(tglterima,'DD/MM/YYYY'),''), COALESCE(penerima,''), to_char(tgl,'MM/DD/YYYY'), myfile FROM ttb WHERE idorder='"+esc(ido)+"' ORDER BY tgl, nom");
	    	return rset;
    	}    	
    	return null;
    }
    
    /**
     * Chooses one of three filters: thn and bln both set with bln "0" lists the whole year, thn
     * and bln both set otherwise lists one month, and if either is null only receipts with no
     * receipt date are listed. Each variant returns the listOrder columns plus idorder as a
     * twelfth column.
     */
    public ResultSet listOrderAll(String dbname, String thn, String bln) throws SQLException, ClassNotFoundException{
    	String query = "";
    	if (thn!=null && bln!=null) {
    		if (bln.equals("0")) {
    			query = "SELECT idttb, ktgr, nom, to_char(tgl,'DD/MM/YYYY'), nama, ket, (SELECT nama FROM profil WHERE nik=ptgs), COALESCE(to_char(tglterima,'DD/MM/YYYY'),''), COALESCE(penerima,''), to_char(tgl,'MM/DD/YYYY'), myfile, idorder FROM ttb WHERE extract(YEAR FROM tgl)='"+esc(thn)+"' ORDER BY tgl, nom";
    		}    		
    		else {
    			query = "SELECT idttb, ktgr, nom, to_char(tgl,'DD/MM/YYYY'), nama, ket, (SELECT nama FROM profil WHERE nik=ptgs), COALESCE(to_char(tglterima,'DD/MM/YYYY'),''), COALESCE(penerima,''), to_char(tgl,'MM/DD/YYYY'), myfile, idorder FROM ttb WHERE extract(YEAR FROM tgl)='"+esc(thn)+"' AND extract(MONTH FROM tgl)='"+esc(bln)+"' ORDER BY tgl, nom";
    		}
    	}
    	else {
    		query = "SELECT idttb, ktgr, nom, to_char(tgl,'DD/MM/YYYY'), nama, ket, (SELECT nama FROM profil WHERE nik=ptgs), COALESCE(to_char(tglterima,'DD/MM/YYYY'),''), COALESCE(penerima,''), to_char(tgl,'MM/DD/YYYY'), myfile, idorder FROM ttb WHERE tglterima IS NULL ORDER BY tgl, nom";
    	}
		ResultSet rset = koneksi.listData(dbname,query);
		return rset;
    }
    
    /**
     * Deletes by idttb alone; any failure, including a missing row, comes back as 0.
     */
    public int hapus(String dbname, String idt) throws SQLException, ClassNotFoundException{
    	try {
    		x = koneksi.updateData(dbname,"DELETE FROM ttb WHERE idttb='"+esc(idt)+"'");
    	} catch(Exception e) {x = 0;}
    	return x;
    }
    
    /**
     * Writes the receipt PDF directly into the response, so the content type has to be set before
     * the output stream is handed to PdfWriter.
     */
    public void pdfPrint(HttpServletResponse response,String dbname, String idt) throws SQLException, ServletException, IOException, ClassNotFoundException{
    	/**Untuk PDF*/
    	  
    	  Pdf pdf = new Pdf();
    	  Notaris nota = new Notaris();
    	  
    	  response.setContentType("application/pdf");

          // Page margins in points; the bottom margin of zero lets content run to the page edge.
          float left = 30f, right = 30f, top = 10f, bottom = 0f;
          Document document=new Document(PageSize.A4,left,right,top,bottom);
          
          try {
    	    PdfWriter writer = PdfWriter.getInstance(document, response.getOutputStream());

    	    // Only the first row of nota.list is read; its column 2 becomes the document title
    	    // and, with columns 3, 4, 5 and 7, the letterhead built by pdf.kop.
    	    ResultSet not = nota.list(dbname);      
    	 	not.next();
    	    	
    	    // Metadata from attr, addTitle and addSubject is set before document.open, because
    	    // metadata added after opening is not written.
    	    pdf.attr(document);     
    	    document.addTitle(not.getString(2));
    	    document.addSubject("Tanda Terima Berkas");    	    
    	    
    	    // Columns: 0 category, 1 number, 2 date, 3 name, 4 notes, 5 officer, 6 receipt date, 7
    	    // recipient.
    	    String[] isi = detail(dbname, idt);
    	    /**
    	     Columns: ktgr, nom, tgl, nama, ket, petugas, tglterima, penerima
    	     */
    	    
    	    String ktgr = isi[0], penerima=isi[3], berupa=isi[4];
    	    String kiri, kanan;
    	    // For "masuk" the left signature block is "Yang Menyerahkan" and the right one "Yang
    	    // Menerima"; any other category, including an empty one, swaps them.
    	    if (ktgr.equals("masuk")) { kiri = "Yang Menyerahkan"; kanan="Yang Menerima";} else { kanan="Yang Menyerahkan"; kiri="Yang Menerima"; }
    	    
    	    document.open();
    	    
    	    /**Header*/
    	    
    	    PdfPTable table = new PdfPTable(3);       
    	    
    	    table.setWidthPercentage(100);
    	    table.setSpacingBefore(10f);
    	    table.setSpacingAfter(10f);
    	    
    	    // Relative widths 3:1:2 give the letterhead half the page, a blank gap about one
    	    // sixth, and the title block the remaining third.
    	    int[] columnWidthshead = { 3, 1, 2};
    	    table.setWidths(columnWidthshead);
    	    
    	    table.addCell(pdf.kop(not.getString(2), not.getString(3), not.getString(4), not.getString(5), not.getString(7)));
    	    
    	    PdfPCell cell1 = new PdfPCell();
    	    cell1.setBorder(Rectangle.NO_BORDER);
    	    table.addCell(cell1);
    	    
    	    cell1 = new PdfPCell();
    	    cell1.setBorder(Rectangle.NO_BORDER);
    	    // The negative top padding pulls the title block up so it lines up with the letterhead
    	    // text.
    	    cell1.setPaddingTop(-5f);
    	    Paragraph pi1 = new Paragraph("TANDA TERIMA",pdf.font("tr11b"));
    	    pi1.setSpacingBefore(0f); pi1.setSpacingAfter(0f);
    	    pi1.setAlignment(Element.ALIGN_RIGHT);
    	    Paragraph pi2 = new Paragraph("No.  "+isi[1],pdf.font("tr11"));
    	    pi2.setSpacingBefore(0f);
    	    pi2.setAlignment(Element.ALIGN_RIGHT);
    	    Paragraph pi3 = new Paragraph(" ["+ktgr+"]",pdf.font("tr10"));
    	    pi3.setSpacingBefore(0f);
    	    pi3.setAlignment(Element.ALIGN_RIGHT);
    	    
    	    // The paragraphs are added as title, category, then number, which is the order they
    	    // appear on the page, not the order they are built in.
    	    cell1.addElement(pi1); cell1.addElement(pi3); cell1.addElement(pi2);
    	    table.addCell(cell1);
    	    
    	    /**Inti*/
    	        	    
    	    document.add(table);    	    
    	    document.add(pdf.linebreak());
    	    document.add(new Paragraph("\n",pdf.font("tr10")));
    	    
    	    PdfPTable table1 = new PdfPTable(3);         	    
    	    table1.setWidthPercentage(100);
    	    table1.setSpacingBefore(0f);
    	    table1.setSpacingAfter(0f);    	    
    	    // Widths 3:1:25 give the label about 10% of the width, the colon about 3% and the
    	    // value about 86%, so long notes wrap inside the value column.
    	    int[] widths1 = { 3, 1, 25};
    	    table1.setWidths(widths1);    	    
    	    
    	    PdfPCell cell11 = new PdfPCell();
    	    // The label for isi[3] depends on the category: "Nama " for "masuk" and "Penerima "
    	    // otherwise, while the value printed is always the name column.
    	    if (ktgr.equals("masuk")) {cell11.addElement(new Phrase("Nama ",pdf.font("tr10")));} else {cell11.addElement(new Phrase("Penerima ",pdf.font("tr10")));}    	    
    	    cell11.setBorder(Rectangle.NO_BORDER);
    	    cell11.setHorizontalAlignment(Element.ALIGN_LEFT);
    	    cell11.setVerticalAlignment(Element.ALIGN_CENTER);
    	    table1.addCell(cell11);
    	    cell11 = new PdfPCell();
    	    cell11.addElement(new Phrase(":",pdf.font("tr10")));
    	    cell11.setBorder(Rectangle.NO_BORDER);
    	    cell11.setHorizontalAlignment(Element.ALIGN_CENTER);
    	    cell11.setVerticalAlignment(Element.ALIGN_CENTER);
    	    table1.addCell(cell11);
    	    cell11 = new PdfPCell();
    	    cell11.addElement(new Phrase(penerima,pdf.font("tr10")));
    	    cell11.setBorder(Rectangle.NO_BORDER);
    	    cell11.setHorizontalAlignment(Element.ALIGN_LEFT);
    	    cell11.setVerticalAlignment(Element.ALIGN_CENTER);
    	    table1.addCell(cell11);
    	    cell11 = new PdfPCell();
    	    cell11.addElement(new Phrase("Berupa ",pdf.font("tr10")));
    	    cell11.setBorder(Rectangle.NO_BORDER);
    	    cell11.setHorizontalAlignment(Element.ALIGN_LEFT);
    	    // The label and colon cells of the notes row get a fixed 50-point height, while the
    	    // value cell beside them has none set.
    	    cell11.setFixedHeight(50f);
    	    cell11.setVerticalAlignment(Element.ALIGN_CENTER);
    	    table1.addCell(cell11);
    	    cell11 = new PdfPCell();
    	    cell11.addElement(new Phrase(":",pdf.font("tr10")));
    	    cell11.setBorder(Rectangle.NO_BORDER);
    	    cell11.setHorizontalAlignment(Element.ALIGN_CENTER);
    	    cell11.setFixedHeight(50f);
    	    cell11.setVerticalAlignment(Element.ALIGN_CENTER);
    	    table1.addCell(cell11);
    	    cell11 = new PdfPCell();
    	    cell11.addElement(new Phrase(berupa,pdf.font("tr10")));
    	    cell11.setBorder(Rectangle.NO_BORDER);
    	    cell11.setHorizontalAlignment(Element.ALIGN_LEFT);
    	    cell11.setVerticalAlignment(Element.ALIGN_CENTER);
    	    table1.addCell(cell11);    	       	    
    	    
    	    document.add(table1);    	    
        	    
    	    PdfPTable table2 = new PdfPTable(3);          	    
    	    table2.setWidthPercentage(100);
    	    table2.setSpacingBefore(10f);
    	    table2.setSpacingAfter(10f);    	    
    	    // Widths 2:3:2 put the two signature blocks at the outer columns with an empty middle
    	    // column between them.
    	    int[] columnWidths = { 2, 3, 2};
    	    table2.setWidths(columnWidths);    	    
    	    
    	    // Both branches fill the same three cells; they differ only in the left block, which
    	    // for "masuk" is an unsigned line and otherwise shows the receipt date and recipient.
    	    if (ktgr.equals("masuk")) {

    	    PdfPCell cell21 = new PdfPCell();
    	    cell21.setRowspan(2);    	    
    	    cell21.setBorder(Rectangle.NO_BORDER);
    	    Paragraph pkiri1 = new Paragraph(kiri,pdf.font("tr10"));
    	    pkiri1.setSpacingBefore(0f); pkiri1.setSpacingAfter(0f);
    	    pkiri1.setAlignment(Element.ALIGN_LEFT);    	    
    	    // The run of spaces printed in the underlined "tr10u" font forms a blank signature
    	    // line, with the trailing dot keeping the spaces from being dropped.
    	    Paragraph pkiri3 = new Paragraph("                                  .",pdf.font("tr10u"));
    	    pkiri3.setSpacingBefore(0f);    	    
    	    pkiri3.setAlignment(Element.ALIGN_LEFT);    	    
    	    
    	    cell21.addElement(pkiri1);
    	    // Four empty lines here against three in the right block, because the right block also
    	    // has a date line, so both signature lines sit at the same height.
    	    cell21.addElement(Chunk.NEWLINE); cell21.addElement(Chunk.NEWLINE); cell21.addElement(Chunk.NEWLINE); cell21.addElement(Chunk.NEWLINE); 
    	    cell21.addElement(pkiri3);    	    
    	    
    	    table2.addCell(cell21);
    	    
    	    cell21 = new PdfPCell();
    	    cell21.setRowspan(2);    	    
    	    cell21.setBorder(Rectangle.NO_BORDER); 
    	    table2.addCell(cell21);
    	    
    	    cell21 = new PdfPCell();
    	    cell21.setRowspan(2);    	    
    	    cell21.setBorder(Rectangle.NO_BORDER);
    	    Paragraph pkanan1 = new Paragraph(kanan,pdf.font("tr10"));
    	    pkanan1.setSpacingBefore(0f); pkanan1.setSpacingAfter(0f);
    	    pkanan1.setAlignment(Element.ALIGN_LEFT);
    	    Paragraph pkanan2 = new Paragraph("Tgl. : "+isi[2],pdf.font("tr10"));
    	    pkanan2.setSpacingBefore(0f); pkanan2.setSpacingAfter(0f);
    	    pkanan2.setAlignment(Element.ALIGN_LEFT);    	    
    	    // The right block always ends with the officer name from isi[5] and the receipt date
    	    // from isi[2].
    	    Paragraph pkanan3 = new Paragraph(isi[5],pdf.font("tr10u"));
    	    pkanan3.setSpacingBefore(0f);
    	    pkanan3.setAlignment(Element.ALIGN_LEFT);
    	    
    	    cell21.addElement(pkanan1); cell21.addElement(pkanan2); 
    	    cell21.addElement(Chunk.NEWLINE); cell21.addElement(Chunk.NEWLINE); cell21.addElement(Chunk.NEWLINE); 
    	    cell21.addElement(pkanan3);
    	    table2.addCell(cell21);    	    
    	    
    	    } else {
    	    	 
    	    PdfPCell cell21 = new PdfPCell();
    	    cell21.setRowspan(2);    	    
    	    cell21.setBorder(Rectangle.NO_BORDER);
    	    Paragraph pkiri1 = new Paragraph(kiri,pdf.font("tr10"));
    	    pkiri1.setSpacingBefore(0f); pkiri1.setSpacingAfter(0f);
    	    pkiri1.setAlignment(Element.ALIGN_LEFT);
    	    // For categories other than "masuk" the left block shows the receipt date and
    	    // recipient stored by diterima; both are empty strings until that has run.
    	    Paragraph pkiri2 = new Paragraph("Tgl. : "+isi[6],pdf.font("tr10"));
    	    pkiri2.setSpacingBefore(0f); pkiri2.setSpacingAfter(0f);
    	    pkiri2.setAlignment(Element.ALIGN_LEFT);    	    
    	    Paragraph pkiri3 = new Paragraph(isi[7],pdf.font("tr10u"));
    	    pkiri3.setSpacingBefore(0f);    	    
    	    pkiri3.setAlignment(Element.ALIGN_LEFT);    	    
    	    
    	    cell21.addElement(pkiri1); cell21.addElement(pkiri2); 
    	    cell21.addElement(Chunk.NEWLINE); cell21.addElement(Chunk.NEWLINE); cell21.addElement(Chunk.NEWLINE); 
    	    cell21.addElement(pkiri3);
    	    table2.addCell(cell21);    	    
    	    
    	    cell21 = new PdfPCell();
    	    cell21.setRowspan(2);    	    
    	    cell21.setBorder(Rectangle.NO_BORDER); 
    	    table2.addCell(cell21);
    	    
    	    cell21 = new PdfPCell();
    	    cell21.setRowspan(2);    	    
    	    cell21.setBorder(Rectangle.NO_BORDER);
    	    Paragraph pkanan1 = new Paragraph(kanan,pdf.font("tr10"));
    	    pkanan1.setSpacingBefore(0f); pkanan1.setSpacingAfter(0f);
    	    pkanan1.setAlignment(Element.ALIGN_LEFT);
    	    Paragraph pkanan2 = new Paragraph("Tgl. : "+isi[2],pdf.font("tr10"));
    	    pkanan2.setSpacingBefore(0f); pkanan2.setSpacingAfter(0f);
    	    pkanan2.setAlignment(Element.ALIGN_LEFT);    	    
    	    Paragraph pkanan3 = new Paragraph(isi[5],pdf.font("tr10u"));
    	    pkanan3.setSpacingBefore(0f);
    	    pkanan3.setAlignment(Element.ALIGN_LEFT);
    	    
    	    cell21.addElement(pkanan1); cell21.addElement(pkanan2); 
    	    cell21.addElement(Chunk.NEWLINE); cell21.addElement(Chunk.NEWLINE); cell21.addElement(Chunk.NEWLINE); 
    	    cell21.addElement(pkanan3);
    	    table2.addCell(cell21);    	    
    	     	    
    	    }

    	    document.add(table2);    	    
                
    	    // The document is closed before the writer so the final page and trailer reach the
    	    // response stream.
    	    document.close();
    	    writer.close();

          } catch (DocumentException e) {

    	        e.printStackTrace();

          } catch (FileNotFoundException e) {

    	        e.printStackTrace();    	         

          }

          /**Akhir Untuk PDF*/
    }
    
	/**
	 * Returns the message from lapor for the action run, or an empty string when validation fails,
	 * tomb is missing, ket is empty for submit or ganti, or any exception occurs.
	 */
	public String doPost(HttpServletRequest request, String namauser, connDb koneksi, String dbname) throws ServletException, IOException, SQLException, ClassNotFoundException {
    	String hsl = "";
    	try {
	    	String ido = request.getParameter("ido");
			String tomb = request.getParameter("tomb");
			String nom = request.getParameter("nom");
			String tgl = request.getParameter("tgl");
			String ktg = request.getParameter("ktg");
			String nmp = request.getParameter("nmp");
			String ket = request.getParameter("ket");
			String idt = request.getParameter("idt");
			
			// Requires ido to be present and nom, tgl and nmp to be non-empty; a missing nom, tgl
			// or nmp parameter throws inside the length check and ends in the catch below.
			if (ido!=null && nom.length()!=0 && tgl.length()!=0 && nmp.length()!=0 && !nom.equals("") && !tgl.equals("") && !nmp.equals("")) {
				// Single quotes are removed from nom and nmp before storing, so those values never
				// contain quotes in the table or in the history line.
				nom = nom.replace("'", "");					
				nmp = nmp.replace("'", "");
								
				// With no tomb parameter nothing is written and the method returns an empty
				// string.
				if (tomb!=null) {					
					
					// Tambah Tanda Terima Order
					if (tomb.equals("submit")) {
						// A new receipt needs non-empty notes; if ket is missing the length call
						// throws and the outer catch returns an empty string.
						if (ket.length()!=0 && !ket.equals("")) {
							ket = ket.replace("'", "");
							x = tambah(dbname,ido,nom,tgl,ktg,nmp,ket,namauser);
							hsl = lapor.ilapor(x);
							
							String hket = "<b>ORDER :</b> Tanda Terima Berkas: Tambah: "+html(ido)+"/"+html(nom)+"/"+html(tgl)+"/"+html(ktg)+"/"+html(nmp)+"/"+html(ket);
							// The history entry is written after the insert whatever count it
							// returned, so a failed insert is still logged.
							his.tambah(dbname,hket,namauser);
						}
					} 
					// Ganti Tanda Terima Order
					else if (tomb.equals("ganti")) {
						// Editing also requires non-empty notes, and uses idt rather than ido to
						// find the receipt.
						if (ket.length()!=0 && !ket.equals("")) {
							ket = ket.replace("'", "");							
							x = ganti(dbname,idt,nom,tgl,ktg,nmp,ket);
							hsl = lapor.ilapor(x);
							
							String hket = "<b>ORDER :</b> Tanda Terima Berkas: Ganti: "+html(ido)+"/"+html(idt)+"/"+html(nom)+"/"+html(tgl)+"/"+html(ktg)+"/"+html(nmp)+"/"+html(ket);
							his.tambah(dbname,hket,namauser);
						}
					}
					// Diterima Tanda Terima Order
					else if (tomb.equals("diterima")) {											
						// Marking as received needs no notes; tgl and nmp here become the receipt
						// date and recipient, not the receipt's own date and name.
						x = diterima(dbname,idt,tgl,nmp);
						hsl = lapor.ilapor(x);
						
						String hket = "<b>ORDER :</b> Tanda Terima Berkas: Diterima: "+html(ido)+"/"+html(idt)+"/"+html(nom)+"/"+html(tgl)+"/"+html(nmp);
						his.tambah(dbname,hket,namauser);
					}
					// Hapus Tanda Terima Order
					else {
						x = hapus(dbname,idt);
						hsl = lapor.ilapor(x);
						
						String hket = "<b>ORDER :</b> Tanda Terima Berkas: Hapus: "+html(ido)+"/"+html(idt)+"/"+html(nom)+"/"+html(tgl)+"/"+html(ktg)+"/"+html(nmp);
						his.tambah(dbname,hket,namauser);
					}									
							
				}
			}
    	} catch(Exception e) {
    		// Every failure, from a missing parameter to a database error, is only printed and
    		// reported to the caller as an empty result.
    		System.out.println("Cannot Execute Properly");
    	}	

		return hsl;		
  } 
    
}
