/*
 * Keeps a list of named monthly expenses with their amounts in acc_draft_pengeluaran_bulanan and
 * tells which have not yet been paid this month. doPost cleans the amount, dispatches tomb to
 * aksi, logs a history line and reports the result through Lapor. listForm takes the full list
 * from list and keeps each entry for which cekBayarBulanSkrg finds no matching acc row dated in
 * the current month and year.
 */
package obtatia.xskn.acc;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import obtatia.db.connDb;
import obtatia.db.table.History;
import obtatia.design.material.Lapor;
import obtatia.help.XSHelp;

public class DraftKeluarBulanan extends connDb{
	History 			his		=new History();
	Lapor				lapor	=new Lapor();
	
	int					x		=0;
	String				hsl		="";
	String				hket	="";
	String				qry		="";
	
	boolean				tf=true;
	
	public static void main(String args[]) {
	System.out.println("ObtaTia");
	}
	
	//LAPOR to System
	public String doPost(HttpServletRequest request,String dbname,String namauser) throws ServletException, SQLException, ClassNotFoundException {
		try{
			String tomb = request.getParameter("tomb");
			String idt=request.getParameter("idt");
			String nama=request.getParameter("nama");
			String nil=request.getParameter("nil");
			
                        // Both commas and dots are dropped, so "1,500,000" and "1.500.000" are
                        // both stored as 1500000.
                        if(nil != null)
                            nil=nil.replace(",","").replace(".","").trim();
			
				// An unrecognised tomb calls no aksi but still writes the history line, and the
				// reply reports the x left from the previous call.
				if(tomb != null){
					
					if(tomb.equals("tambah"))
						x = aksi(dbname,"tambah",idt,nama,nil);
					else if(tomb.equals("ganti"))
						x = aksi(dbname,"ganti",idt,nama,nil);
					else if(tomb.equals("hapus"))
						x = aksi(dbname,"hapus",idt,nama,nil);
					
					
					hket = "<b>DRAFT PENGELUARAN BULANAN-"+new XSHelp().html(tomb)+"</b> : "+new XSHelp().html(nama);			
					his.tambah(dbname,hket, namauser);
					hsl = lapor.ilapor(x);
					
				}
		
		}catch(Exception e){System.out.println("Cannot Execute Properly"); hsl = lapor.ilapor(0);}
		
		return hsl;
	}
	
	//doubles single quotes so values stay inside SQL string literals
	private static String esc(String s){
		return s == null ? null : s.replace("'","''");
	}
	
	//listALL
	
	public String[][] list(String dbname) throws SQLException, ClassNotFoundException{
		qry = "SELECT idt, COALESCE(nama,''), to_char(COALESCE(nilai,'0'),'999,999,999,999,999') FROM acc_draft_pengeluaran_bulanan ORDER BY nama";
		String[][] rows=new String[SizeRow(dbname,qry)][3];
		String[] row=null;
		int in=0;
		ResultSet rset=listData(dbname,qry);
				while(rset.next()){
					row=new String[]{rset.getString(1),rset.getString(2),rset.getString(3)};
			 		rows[in]=row;
		            in++;					
				}
		return rows;
	}
	
	//listFORM: drafts not yet paid this month; unused trailing rows stay null
	
	public String[][] listForm(String dbname) throws SQLException, ClassNotFoundException{
		String[][] ls=list(dbname);
		int in=0;
		String[][] rows=new String[ls.length][3];
		String[] row=null;
		for(int i=0;i<ls.length;i++){
			// Runs one count query per draft. A draft counts as paid when its name appears,
			// case-insensitively, anywhere in an acc keterangan this month. Each kept draft moves
			// up to the next free slot.
			if(!cekBayarBulanSkrg(dbname,ls[i][1])){
				row=new String[]{ls[i][0],ls[i][1],ls[i][2]};
				rows[in]=row; in++;
			}
		}
		return rows;
	}
	
	/**
	 * Any ktgr other than tambah and ganti deletes by idt. A new row's idt is the database time to
	 * the second.
	 */
	public int aksi(String dbname,String ktgr,String idt,String nama,String nil) throws SQLException, ClassNotFoundException{
		if(ktgr.equals("tambah"))
			qry = "INSERT INTO acc_draft_pengeluaran_bulanan (idt, nama, nilai) VALUES (to_char(current_timestamp,'YYMMDDHH24MISS'), '"+esc(nama)+"', '"+esc(nil)+"')";
		else if(ktgr.equals("ganti"))
			qry = "UPDATE acc_draft_pengeluaran_bulanan SET nama = '"+esc(nama)+"', nilai = '"+esc(nil)+"' WHERE idt = '"+esc(idt)+"'";
		else
			qry = "DELETE FROM acc_draft_pengeluaran_bulanan WHERE idt= '"+esc(idt)+"'";
		x = updateData(dbname,qry);
		return x;
	}
	
	
	//cekBayarSkrg
	
	public boolean cekBayarBulanSkrg(String dbname,String nama) throws SQLException, ClassNotFoundException{
		// esc only doubles quotes, so a % or _ in the name still acts as a LIKE wildcard. The
		// answer is also stored in the shared field tf.
		qry = "SELECT COUNT(*) FROM acc WHERE LOWER(keterangan) LIKE LOWER('%"+esc(nama)+"%') AND extract(YEAR FROM tgl)=extract(YEAR FROM CURRENT_DATE) AND extract(MONTH FROM tgl)=extract(MONTH FROM CURRENT_DATE)";
		ResultSet rset=listData(dbname,qry);
			rset.next();
			if(rset.getInt(1) == 0)
				tf = false;
			else
				tf = true;
					
		return tf;
	}
	
	
}
