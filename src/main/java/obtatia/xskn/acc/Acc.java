/*
 * Posts cash transactions into a double-entry journal and serves the journal form's requests.
 * transAcc picks the account codes and the debit or credit side from the transaction kind, the
 * cash box and the category, then calls aksiJournal once per leg. aksiJournal adds the account
 * name from namaJournal and hands everything to Journal. doPost reads the form fields, records a
 * history line and reports the Journal result through Lapor. The fields hsl and x are shared by
 * namaJournal, doPost and the posting calls, so calls on one instance overwrite each other's
 * values.
 */
package obtatia.xskn.acc;

import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import obtatia.acc.Journal;
import obtatia.db.table.History;
import obtatia.design.material.Lapor;
import obtatia.help.XSHelp;

public class Acc {
	History				his		=new History();
	Lapor				lapor	=new Lapor();
	Journal				jour	=new Journal();
	
	int					x		=0;
	boolean				tf		=false;
	String				hsl		="";
	String				hket	="";
	String				qry		="";
	
    /**
     * Names returned by listJournal. The same array object is returned, so a caller that edits it
     * changes later results; the comment below pairs each name with the code that namaJournal maps
     * to it.
     */
    String[] journal = {"EKUITAS-MODAL DISETOR","PENDAPATAN-PENDAPATAN","BEBAN POKOK PENJUALAN-BEBAN OVERHEAD","BEBAN ADMIN-BEBAN GAJI UPAH THR BONUS","BEBAN ADMIN-SUMBANGAN","BEBAN ADMIN-BEBAN ADMIN LAINNYA","HUTANG-HUTANG LAINNYA","ASSET-KAS","KASIR-KAS BESAR","KASIR-KAS KECIL"};
	/*
	 06 -> KAS KECIL
	 07 -> KAS BESAR
	 55 -> MODAL DISETOR
	 65 -> PENDAPATAN-PENDAPATAN
	 75 -> BEBAN POKOK PENJUALAN-BEBAN OVERHEAD
	 85 -> BEBAN ADMIN-BEBAN GAJI UPAH THR BONUS
	 88 -> BEBAN ADMIN-SUMBANGAN
	 89 -> BEBAN ADMIN-BEBAN ADMIN LAINNYA
	 51 -> HUTANG-HUTANG LAINNYA
	 20 -> ASSET-PERSEDIAAN
	 10 -> ASSET-KAS
	 70 -> BEBAN POKOK PENJUALAN-BEBAN MATERIAL
	*/
	
	public void transAcc(String dbname,String masukkeluar,String biayapajaklainnya,String kasbesarkecil,String idt,String tgl,String ket,String nil,String namauser) throws SQLException, ClassNotFoundException{
				
				// Money in: debit 10 and the chosen cash box (07 for "besar", 06 for anything
				// else), then credit 65 for "lain" or 51 for "pajak". Any other category posts no
				// credit leg. A null masukkeluar throws NullPointerException at this first equals.
				// Example: masuk, besar, lain gives three rows: 10 debet, 07 debet, 65 kredit.
				if(masukkeluar.equals("masuk")){
					aksiJournal(dbname,"tambah","10","debet",idt,tgl,ket,nil,namauser);
					if(kasbesarkecil.equals("besar")){
						aksiJournal(dbname,"tambah","07","debet",idt,tgl,ket,nil,namauser);
						
						if(biayapajaklainnya.equals("lain")){
							aksiJournal(dbname,"tambah","65","kredit",idt,tgl,ket,nil,namauser);
						}else if(biayapajaklainnya.equals("pajak")){
							aksiJournal(dbname,"tambah","51","kredit",idt,tgl,ket,nil,namauser);
						}
						
					}else{
						aksiJournal(dbname,"tambah","06","debet",idt,tgl,ket,nil,namauser);
						
						if(biayapajaklainnya.equals("lain")){
							aksiJournal(dbname,"tambah","65","kredit",idt,tgl,ket,nil,namauser);
						}else if(biayapajaklainnya.equals("pajak")){
							aksiJournal(dbname,"tambah","51","kredit",idt,tgl,ket,nil,namauser);
						}
					}
					
					
				}else if(masukkeluar.equals("keluar")){
					// Money out mirrors the money-in case with the sides swapped: credit 10 and
					// the cash box, then debit 75 for "lain" or "marketing", 51 for "pajak" and 89
					// for "biaya". Example: keluar, kecil, biaya gives 10 kredit, 06 kredit, 89
					// debet.
					aksiJournal(dbname,"tambah","10","kredit",idt,tgl,ket,nil,namauser);
					if(kasbesarkecil.equals("besar")){
						aksiJournal(dbname,"tambah","07","kredit",idt,tgl,ket,nil,namauser);
						if(biayapajaklainnya.equals("lain")){
							aksiJournal(dbname,"tambah","75","debet",idt,tgl,ket,nil,namauser);
						}else if(biayapajaklainnya.equals("pajak")){
							aksiJournal(dbname,"tambah","51","debet",idt,tgl,ket,nil,namauser);
						}else if(biayapajaklainnya.equals("marketing")){
                                                    aksiJournal(dbname,"tambah","75","debet",idt,tgl,ket,nil,namauser);
                                                }else if(biayapajaklainnya.equals("biaya")){
                                                    aksiJournal(dbname,"tambah","89","debet",idt,tgl,ket,nil,namauser);
                                                }
						
					}else{
						aksiJournal(dbname,"tambah","06","kredit",idt,tgl,ket,nil,namauser);
						if(biayapajaklainnya.equals("lain")){
							aksiJournal(dbname,"tambah","75","debet",idt,tgl,ket,nil,namauser);
						}else if(biayapajaklainnya.equals("pajak")){
							aksiJournal(dbname,"tambah","51","debet",idt,tgl,ket,nil,namauser);
						}else if(biayapajaklainnya.equals("marketing")){
                                                    aksiJournal(dbname,"tambah","75","debet",idt,tgl,ket,nil,namauser);
                                                }else if(biayapajaklainnya.equals("biaya")){
                                                    aksiJournal(dbname,"tambah","89","debet",idt,tgl,ket,nil,namauser);
                                                }
					}
					
					
				}else if(masukkeluar.equals("pindahbesarkecil")){
										
						// A transfer from the big box to the small one credits 07 and debits 06
						// for the same amount; pindahkecilbesar below swaps the sides. Any
						// masukkeluar value not matched in this chain posts nothing.
						aksiJournal(dbname,"tambah","07","kredit",idt,tgl,ket,nil,namauser);
						aksiJournal(dbname,"tambah","06","debet",idt,tgl,ket,nil,namauser);
					
				}else if(masukkeluar.equals("pindahkecilbesar")){
					aksiJournal(dbname,"tambah","07","debet",idt,tgl,ket,nil,namauser);
					aksiJournal(dbname,"tambah","06","kredit",idt,tgl,ket,nil,namauser);						
					
				}
	}
	
	/**
	 * Each leg goes to Journal.aksi with the result of jour.idtrans for this transaction id and
	 * account code, the account name from namaJournal, and ktgrkas as debet or kredit. Every call
	 * from transAcc passes ktgr "tambah".
	 */
	public void aksiJournal(String dbname,String ktgr,String idakun,String ktgrkas,String idt,String tgl,String ket,String nil,String namauser) throws SQLException, ClassNotFoundException{
		jour.aksi(dbname,ktgr,jour.idtrans(idt,idakun),idakun==null?null:namaJournal(idakun),idt,idakun,tgl,ket,nil,ktgrkas,namauser);
	}
	
	public static void main(String args[]) {
	System.out.println("ObtaTia");
		}
	
	public String[] listJournal(){		
		return journal;
	}
	
	/**
	 * Maps a two-digit account code to its name. Any unlisted code, including 10, falls through to
	 * ASSET-KAS. A null code throws NullPointerException, which aksiJournal avoids by passing null
	 * instead. The name is also left in the shared field hsl.
	 */
	public String namaJournal(String akun){
		
		if(akun.equals("06"))
			hsl = "KASIR-KAS KECIL";
		else if(akun.equals("07"))
			hsl = "KASIR-KAS BESAR";
		else if(akun.equals("55"))
			hsl = "EKUITAS-MODAL DISETOR";
		else if(akun.equals("51"))
			hsl = "HUTANG-HUTANG LAINNYA";
		else if(akun.equals("20"))
			hsl = "ASSET-PERSEDIAAN";
		else if(akun.equals("70"))
			hsl = "BEBAN POKOK PENJUALAN-BEBAN MATERIAL";
		else if(akun.equals("65"))
			hsl = "PENDAPATAN-PENDAPATAN";
		else if(akun.equals("75"))
			hsl = "BEBAN POKOK PENJUALAN-BEBAN OVERHEAD";
		else if(akun.equals("85"))
			hsl = "BEBAN ADMIN-BEBAN GAJI UPAH THR BONUS";
                else if(akun.equals("88"))
			hsl = "BEBAN ADMIN-SUMBANGAN";
		else if(akun.equals("89"))
			hsl = "BEBAN ADMIN-BEBAN ADMIN LAINNYA";
		else
			hsl = "ASSET-KAS";
		
		return hsl;
	}
	
	//LAPOR ke System
	public String doPost(HttpServletRequest request,String dbname,String namauser) throws ServletException, SQLException, ClassNotFoundException {
		try{
			String tomb = request.getParameter("tomb");
			String idt = request.getParameter("idt");
			String akn = request.getParameter("akn");
			String tgl = request.getParameter("tgl");
			String ket = request.getParameter("ket");
			String jml = request.getParameter("jml");
			
                        
			String ktgrakn = request.getParameter("ktgrakn");
			
			// The history line is built before the tomb check and calls namaJournal(akn), so a
			// request without akn throws here and ends in the catch, which returns the report for
			// 0.
			hket = "<b>"+new XSHelp().html(tomb)+"-acc</b> : "+new XSHelp().html(idt)+"/"+namaJournal(akn)+"/"+new XSHelp().html(akn)+"/"
					+new XSHelp().html(tgl)+"/"+new XSHelp().html(ket)+"/"+new XSHelp().html(jml)+"/"+new XSHelp().html(ktgrakn);			
			
			// With no tomb, nothing is posted or logged, and the method returns whatever hsl last
			// held.
			if(tomb != null){
				
				// Journal.aksiJournal receives the raw form values with tomb as the action. Its
				// result code x is what Lapor turns into the reply, and the history row is written
				// only after that call returns.
				x = jour.aksiJournal(dbname,tomb,idt,akn,tgl,ket,jml,ktgrakn,namauser);
				
				his.tambah(dbname,hket, namauser);
				
				hsl = lapor.ilapor(x);
				
			}
		
		}catch(Exception e){System.out.println("Cannot Execute Properly"); hsl = lapor.ilapor(0);}
		
		return hsl;
	}
        
        
        public String TgBulanTh(String tg){
        String tgl = "";    
        // Expects day, month and year separated by slashes. The month goes through duaAngka and
        // then AngkaBulan, and the three parts are joined with spaces. Fewer than three parts
        // throws ArrayIndexOutOfBoundsException, and any extra parts are ignored.
        String[] dateParts = tg.split("/");
        String tgb = dateParts[0];
        String bl = dateParts[1];
        String th = dateParts[2];
        
        tgl = ""+tgb+" "+new XSHelp().AngkaBulan(new XSHelp().duaAngka(bl))+" "+th;
        return tgl;        
        }
        
        public String ConvertDateDMYtoMDY(String tgl){
		String hsl ="-";
		// null, the text "null", "-" and the empty string all give "-". Otherwise the first two
		// parts are swapped, so "d/m/y" becomes "m/d/y". Fewer than three parts throws
		// ArrayIndexOutOfBoundsException.
		if(!(tgl==null||tgl.equals("-")||tgl.equals("null")||tgl.equals(""))){
                    String[] dateParts = tgl.split("/");
                    String tg = dateParts[0];
                    String bl = dateParts[1];
                    String th = dateParts[2];

                    
                    hsl = bl+"/"+tg+"/"+th;
                }
		return hsl;
	}
}
