/*
 * Maintains draft invoices and their line items in the draft_invoice and draft_invoice_item
 * tables, using SQL built from strings and run through the inherited listData, SizeRow and
 * updateData. doPost maps the form's tomb value to aksiInv or aksiItm, writes a history line and
 * turns the result code into a reply with Lapor. listInv returns each draft with its total from
 * jumlahNilai, and listItm returns one draft's items in rank order. Every value placed in SQL
 * passes through esc first. The fields x, hsl and qry are shared across calls on one instance.
 */
package obtatia.xskn.acc;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import obtatia.db.connDb;
import obtatia.db.table.History;
import obtatia.design.material.Lapor;

public class DraftInvoice extends connDb{
	History 			his		=new History();
	Lapor				lapor	=new Lapor();
	
	int					x		=0;
	String				hsl		="";
	String				hket	="";
	String				qry		="";
	
	public static void main(String args[]) {
	System.out.println("ObtaTia");
	}
	
	//LAPOR to System
	public String doPost(HttpServletRequest request,String dbname,String namauser) throws ServletException, SQLException, ClassNotFoundException {
		try{
			String tomb = request.getParameter("tomb");
			
			String idd = request.getParameter("idd");
			String invoice = request.getParameter("invoice");
			
			String idi = request.getParameter("idi");
			String item = request.getParameter("item");
			String jml = request.getParameter("jml");
			
				// An unrecognised tomb matches no branch, so nothing is written or logged, and the
				// reply reports the x left by the previous call on this instance.
				if(tomb != null){
					
					//Draft Inv
					if(tomb.equals("tambah")){
						x = aksiInv(dbname,"tambah",idd,invoice);
						hket = "<b>DRAFT INVOICE-"+tomb+"</b> : "+invoice;	
						his.tambah(dbname,hket, namauser);
					}
					else if(tomb.equals("ganti")){
						x = aksiInv(dbname,"ganti",idd,invoice);
						hket = "<b>DRAFT INVOICE-"+tomb+"</b> : "+invoice;	
						his.tambah(dbname,hket, namauser);
					}
					else if(tomb.equals("hapus")){
						x = aksiInv(dbname,"hapus",idd,invoice);
						hket = "<b>DRAFT INVOICE-"+tomb+"</b> : "+invoice;	
						his.tambah(dbname,hket, namauser);
					}
					else if(tomb.equals("hapus-draft")){
						// "hapus-draft" maps to "hapusdraft", which aksiInv handles in its final
						// branch by deleting the draft's items before the draft itself.
						x = aksiInv(dbname,"hapusdraft",idd,invoice);
						hket = "<b>DRAFT INVOICE-"+tomb+"</b> : "+invoice;	
						his.tambah(dbname,hket, namauser);
					}
					
					//Draft Item
					else if(tomb.equals("item-tambah")){
						// Item actions pass both ids: idd is the draft the item belongs to and is
						// used when adding, while idi is the item's own id and is used when
						// changing or deleting.
						x = aksiItm(dbname,"tambah",idd,idi,item,jml);
						 hket = "<b>DRAFT INVOICE-"+tomb+"</b> : "+idd+"/"+item+"/"+jml;
						 his.tambah(dbname,hket, namauser);
					}
					else if(tomb.equals("item-ganti")){
						x = aksiItm(dbname,"ganti",idd,idi,item,jml);
						 hket = "<b>DRAFT INVOICE-"+tomb+"</b> : "+idd+"/"+item+"/"+jml;
						 his.tambah(dbname,hket, namauser);
					}
					else if(tomb.equals("item-hapus")){
						x = aksiItm(dbname,"hapus",idd,idi,item,jml);
						 hket = "<b>DRAFT INVOICE-"+tomb+"</b> : "+idd+"/"+item+"/"+jml;
						 his.tambah(dbname,hket, namauser);
					}
					
								
					hsl = lapor.ilapor(x);
					
				}
		
		}catch(Exception e){System.out.println("Cannot Execute Properly"); hsl = lapor.ilapor(0);}
		
		return hsl;
	}
	
	//doubles single quotes so values stay inside SQL string literals
	private static String esc(String s){
		// A null input stays null, and string concatenation then writes it as the word null
		// between the quotes, so a missing value is stored as 'null'.
		return s == null ? null : s.replace("'","''");
	}
	
	//list INVOICE
	
	public String[][] listInv(String dbname) throws SQLException, ClassNotFoundException{
		qry = "SELECT iddraft, COALESCE(draft,'') FROM draft_invoice ORDER BY frek";
		// The array is sized by running the same query through SizeRow before listData walks the
		// rows. Each row also triggers one jumlahNilai query to fill the third column.
		String[][] rows=new String[SizeRow(dbname,qry)][3];
		String[] row=null;
		int in=0;
		ResultSet rset=listData(dbname,qry);
				while(rset.next()){
					row=new String[]{rset.getString(1),rset.getString(2),jumlahNilai(dbname,rset.getString(1))};
			 		rows[in]=row;
		            in++;					
				}
		return rows;
	}
	
	public int aksiInv(String dbname,String ktgr,String idd,String nama) throws SQLException, ClassNotFoundException{
		// A new draft's id is the database time to the second in YYMMDDHH24MISS form, and frek
		// starts at '0'. listInv orders by frek.
		if(ktgr.equals("tambah"))
			qry = "INSERT INTO draft_invoice (iddraft, draft, frek) VALUES (to_char(current_timestamp,'YYMMDDHH24MISS'), '"+esc(nama)+"', '0')";
		else if(ktgr.equals("ganti"))
			qry = "UPDATE draft_invoice SET draft = '"+esc(nama)+"' WHERE iddraft = '"+esc(idd)+"'";
		else if(ktgr.equals("hapus"))
			qry = "DELETE FROM draft_invoice WHERE iddraft= '"+esc(idd)+"'";
		else
			qry = "DELETE FROM draft_invoice_item WHERE invoice= '"+esc(idd)+"'; DELETE FROM draft_invoice WHERE iddraft= '"+esc(idd)+"'";
		// Any ktgr other than the three named ones reaches the last branch. That branch sends two
		// statements in one updateData call, removing the draft's items and then the draft, and x
		// holds the result.
		x = updateData(dbname,qry);
		return x;
	}
	
	
	//list ITEM
	
	public String[][] listItm(String dbname,String idd) throws SQLException, ClassNotFoundException{
		// to_char pads the value to the 999,999,999,999,999 pattern with comma separators and
		// leading spaces, so the fourth column is display text rather than a number.
		qry = "SELECT iddraft, peringkat, COALESCE(item,''), to_char(COALESCE(nilai,'0'),'999,999,999,999,999') FROM draft_invoice_item WHERE invoice='"+esc(idd)+"' ORDER BY peringkat";
		String[][] rows=new String[SizeRow(dbname,qry)][4];
		String[] row=null;
		int in=0;
		ResultSet rset=listData(dbname,qry);
				while(rset.next()){
					row=new String[]{rset.getString(1),rset.getString(2),rset.getString(3),rset.getString(4)};
			 		rows[in]=row;
		            in++;					
				}
		return rows;
	}
	
	public int aksiItm(String dbname,String ktgr,String idd,String idi,String item,String nilai) throws SQLException, ClassNotFoundException{
		// Dots are treated as thousands separators and stripped, so "1.500.000" is stored as
		// 1500000.
		if(nilai != null)
			nilai = nilai.replace(".","");
		
		
		if(ktgr.equals("tambah")){
			// The rank is the draft's current item count plus one, computed inside the insert
			// itself. For example, a draft with two items gives the new item rank 3.
			qry = "INSERT INTO draft_invoice_item (iddraft, invoice, peringkat, item, nilai) VALUES (to_char(current_timestamp,'YYMMDDHH24MISS'), '"+esc(idd)+"', (SELECT COUNT(*)+1 FROM draft_invoice_item WHERE invoice='"+esc(idd)+"'), '"+esc(item)+"', '"+esc(nilai)+"')";
		}
		else if(ktgr.equals("ganti"))
			qry = "UPDATE draft_invoice_item SET item = '"+esc(item)+"', nilai = '"+esc(nilai)+"' WHERE iddraft = '"+esc(idi)+"'";
		else
			qry = "DELETE FROM draft_invoice_item WHERE iddraft= '"+esc(idi)+"'";
		x = updateData(dbname,qry);
		return x;
	}
	
	
	//jumlahNilai
	
	public String jumlahNilai(String dbname,String idd) throws SQLException, ClassNotFoundException{
		// COALESCE turns the null SUM of an empty draft into 0. An aggregate always yields one
		// row, so a single next() is enough. Commas then become dots and trim drops the padding,
		// so 1500000 comes back as "1.500.000".
		qry = "SELECT to_char(COALESCE(SUM(nilai),'0'),'999,999,999,999,999') FROM draft_invoice_item WHERE invoice='"+esc(idd)+"'";
		ResultSet rset=listData(dbname,qry);
		rset.next();
		hsl = rset.getString(1).replace(",",".").trim();
		return hsl;
	}
	
	
}
