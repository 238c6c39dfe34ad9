/*
 * Manages the work steps of an order: rows of table kerja that belong to one row of orderkerja.
 * Each method builds SQL text and passes it to koneksi, using listData for reads and updateData or
 * updateData0 for writes. doPost is the request entry point: it reads the order id and the action
 * parameters, runs at most one step action, calls the matching method and logs a line through
 * his.tambah. Steps are ordered by peringkat and linked by acuan, which holds the peringkat of the
 * step a step waits on. Adding, finishing and deleting steps all keep that link consistent. Fields
 * x, hsl and qry are shared by every method, so a value stored by one call is still there for the
 * next.
 */
package obtatia.xskn;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import obtatia.db.connDb;
import obtatia.db.table.History;

public class Kerja {
	/**
	 * The one connection helper that every query of this instance goes through.
	 */
	connDb koneksi = new connDb();
	/**
	 * Writes the audit lines that doPost composes after each action.
	 */
	History his = new History();

	/**
	 * Result slot for most methods. Because it is a field, a method that throws before assigning
	 * it returns whatever an earlier call left here.
	 */
	int x = 0;
	/**
	 * Holds the HTML most recently built by ButtonCheck.
	 */
	String hsl = "";
	/**
	 * Holds the INSERT statement most recently built by tambahOrderKerja.
	 */
	String qry = "";

	/**
	 * Prints a label and does nothing else.
	 */
	public static void main(String[] args) {
		System.out.println("OrderApp");

	}

	/**
	 * Doubles every single quote so the value can sit inside a '...' SQL literal; for example
	 * O'Neil becomes O''Neil. Null is returned as null, and concatenating it into a query yields
	 * the text null between the quotes.
	 */
	private static String sqlText(String s) {
		return s == null ? null : s.replace("'", "''");
	}

	/**
	 * Returns x, which holds the row count or status from the last action that ran. If ido is
	 * absent the method does nothing and returns the earlier x. The idke block and the tomb block
	 * are separate ifs, so one request can both finish a step and edit steps.
	 */
	public int doPost(HttpServletRequest request, String namauser, String dbname) throws ServletException, SQLException{
		try {
			String ido = request.getParameter("ido"); // Order
			if (ido != null){
				// Upper-cased so it matches the ids that listKerja, cekKerja and the other lookups
				// also upper-case.
				ido = ido.toUpperCase();
				String idke = request.getParameter("idke"); //Kerja
				String btl = request.getParameter("btl"); //Batal Selesai
				String hket = ""; //Hasil Keterangan History Aktifitas

				String idt = request.getParameter("idt"); // Edit Tgl Mulai Selesai
				String ptgs = request.getParameter("ptgs"); // Tambah dan Edit Petugas Utama
				String ptgse = request.getParameter("ptgse"); // Edit Petugas / Multi
				String idku = request.getParameter("idku"); // Edit Peringkat
				String idkc = request.getParameter("idkc"); // Edit Acuan
				String idkd = request.getParameter("idkd"); // Acuan dari Draft 

				String kerja = request.getParameter("kerja"); //Kerja
				String idh = request.getParameter("idh"); // Hapus
				String tomb = request.getParameter("tomb");

				//Detail Order
				String[] od = detailOrder(dbname,ido);

				// Step 1 either marks one step finished or undoes that, and only while the order
				// itself has no status.
				if(idke!=null){ // Step - 1: 
					// Spaces become '+' again, because form decoding reads '+' in a query string
					// as a space; the step id is then matched upper-cased.
					idke = idke.toUpperCase().replace(" ", "+");
					String ykerja = request.getParameter("ykerja");
					// cekstatusOrder yields 1 when orderkerja.status is null and 0 otherwise.
					int s = cekstatusOrder(dbname,ido);
					// Only an order without any status may have its steps finished or reopened.
					if(s==1){ // Jika Order Belum Berstatus
						if(btl!=null){ // Jika Klik Batal
							// Presence of btl, whatever its value, selects the undo path; the same
							// null check happens again inside status.
							hket = "<b>Update Order :</b> KERJA - Batal Selesai : "+ido+"/"+od[1]+"/"+od[2]+"/"+idke+"/"+ykerja;
						} else { // Jika Klik Selesai
							hket = "<b>Update Order :</b> KERJA - Selesai : "+ido+"/"+od[1]+"/"+od[2]+"/"+idke+"/"+ykerja;
						}
						x = status(dbname,ido,idke,btl,namauser);
					} else { // Jika Order Sudah Berstatus
						// Taken for every non-null order status, not for one value only; x then
						// takes s, which is normally 0.
						hket = "<b>Update Order :</b> KERJA - GAGAL : STATUS ORDER = BATAL "+ido+"/"+od[1]+"/"+od[2];
						x = s;
					}
					// Written in both branches, so a refused update is logged too.
					his.tambah(dbname, hket,namauser);
				}

				// Step 2: only the first matching branch runs, in this order: add a step, delete,
				// add from a draft, dates, staff, peringkat, acuan.
				if(tomb!=null){ // Step - 2: 
					// An empty kerja falls through to the edit branches instead of adding a step.
					if(kerja!=null && kerja.length()!=0){
						// Quotes are removed before the text is used in the log line and in the
						// generated step id.
						kerja = kerja.replace("'", "");
						String tgl1 = request.getParameter("tgl1");
						String tgl2 = request.getParameter("tgl2");

						// Both parameters must be present and at least one must be non-empty. tgl2
						// is later read with Integer.parseInt, so an empty or non-numeric tgl2
						// throws and ends in the catch below.
						if(tgl1!=null && tgl2!=null && (!tgl1.equals("") || !tgl2.equals(""))){
							String ktgr1 = request.getParameter("ktgr1");
							x = tambahOrderKerja(dbname,ido,kerja,ptgs,tgl1,tgl2,ktgr1);
							hket = "<b>Order Baru :</b> Step 2: "+kerja+"/"+ktgr1+"/petugas:"+ptgs+"/tgl mulai:"+tgl1+"/target selesai:"+tgl2;
							his.tambah(dbname, hket, namauser);
						}

					} else if (idh!=null && ptgse==null && idt==null && idkc==null && idku==null){ // Hapus Kerja
						idh = idh.toUpperCase();
						String hkerja = request.getParameter("hkerja");
						String hperingkat = request.getParameter("hperingkat");
						x = hapusKerja(dbname,ido,idh,hperingkat);
						hket = "<b>Update Order - Delete :</b> Step 2: "+hkerja+"";
						his.tambah(dbname, hket, namauser);
						idh = null;
					} else if (idkd!=null && ptgse==null && idt==null && idkc==null && idku==null){ // Order Baru dari Draft
						String ndo = request.getParameter("ndo");
						String dfp = request.getParameter("dfp");
						// A missing dfp becomes "0", which makes tambahOrderKerjaFromDraft keep
						// the draft's own peringkat and acuan numbers.
						if(dfp==null){
							dfp = "0";
						}
						x = tambahOrderKerjaFromDraft(dbname,ido,ndo,idkd,namauser,dfp);
						hket = "<b>Order Baru :</b> Step 2: "+ido+"/"+ndo;
						his.tambah(dbname, hket, namauser);
					} else if (idt!=null){
						String tglm = request.getParameter("tglm");
						String tgls = request.getParameter("tgls");
						if(tglm!=null && !tglm.equals("") && tgls!=null && !tgls.equals("")){
							x = gantiTglKerja(dbname,ido,idt,tglm,tgls);
							hket = "<b>Update Order :</b> Step 2: Tgl. Mulai - "+tglm+"/Tgl. Selesai - "+tgls;
							his.tambah(dbname, hket, namauser);
						}
					} else if (ptgse!=null){
						// Every selected step gets the same staff value, and x keeps only the
						// result of the last update. One history line covers the whole batch.
						String idps[] = request.getParameterValues("idps");
						if(idps!=null && idps.length!=0){
							for(int p=0;p<idps.length;p++){
								x = gantiPetugasKerja(dbname,ido,idps[p],ptgse);
							}
							hket = "<b>Update Order :</b> Step 2: Petugas";
							his.tambah(dbname, hket, namauser);
						}
					} else if (idku!=null){
						// Only this step's peringkat changes; the acuan values of other steps are
						// left as they are.
						String pkt = request.getParameter("pkt");
						if(pkt!=null){
							x = gantiPeringkatKerja(dbname,ido,idku,pkt);
							hket = "<b>Update Order :</b> Step 2: Peringkat - "+pkt;
							his.tambah(dbname, hket, namauser);
						}
					} else if (idkc!=null){
						// Sets only this step's acuan; peringkat numbers are untouched.
						String cn = request.getParameter("cn");
						if(cn!=null){
							x = gantiAcuanKerja(dbname,ido,idkc,cn);
							hket = "<b>Update Order :</b> Step 2: Acuan - "+cn;
							his.tambah(dbname, hket, namauser);
						}
					}
				}
			}
		} catch (Exception e) {
	  	    // Any failure in the steps above, such as a missing order row or a bad number, ends
	  	    // here. The method still returns x.
	  	    System.out.println("Cannot Execute Properly");
	  	}
		return x;
	}


	//Read
	public int cekstatusOrder(String dbname, String ido) throws SQLException, ClassNotFoundException{
		ido = sqlText(ido);
		try {
			// COALESCE turns a null status into '-', so the test below only has to compare with
			// one string.
			ResultSet rset = koneksi.listData(dbname,"SELECT COALESCE(status,'-') FROM orderkerja WHERE idorder='"+ido+"'");
			// If the order has no row, next() is false and getString throws. The empty catch then
			// leaves x as it was.
			rset.next();
			// 1 means the order has no status yet and 0 means it has one.
			if(rset.getString(1).equals("-")){x = 1;}else{x = 0;}
			//Order Belum Berstatus X=1, Order Sudah Berstatus X=0
		} catch (Exception e) {}
		return x;
	}

	/**
	 * Finishes or reopens one step of an order. A non-null btl reopens it; otherwise the step is
	 * finished and the steps waiting on it are started.
	 */
	public int status(String dbname, String ido, String idke, String btl, String namauser) throws SQLException, ClassNotFoundException{
		ido = sqlText(ido);
		idke = sqlText(idke);
		namauser = sqlText(namauser);
		try {
			if(btl!=null){
				// Two statements in one string: clear this step's finish mark and finish date,
				// then clear the order's finish date. petugas1 records the nik of the user who did
				// it.
				x = koneksi.updateData(dbname,"UPDATE kerja SET status=null, tglselesai1=null, petugas1=(SELECT nik FROM profil WHERE nama='"+namauser+"'), waktu=current_timestamp WHERE idorder='"+ido+"' AND idkerja='"+idke+"'; UPDATE orderkerja SET tglselesai=null WHERE idorder='"+ido+"'");
			} else {
				// Counts unfinished steps whose acuan equals this step's peringkat, that is, the
				// steps still waiting on this one.
				ResultSet myRs1 = koneksi.listData(dbname,"SELECT COUNT(*) FROM kerja WHERE idorder='"+ido+"' AND acuan=(SELECT peringkat FROM kerja WHERE idorder='"+ido+"' AND idkerja='"+idke+"') AND status IS NULL");
				myRs1.next();
				// No waiting steps: only this step is stamped finished today.
				if(myRs1.getInt(1)==0){ // Jika Cek : Tidak Ada Lagi Acuan yg lain 
					x = koneksi.updateData(dbname,"UPDATE kerja SET status='y', tglselesai1=current_date, petugas1=(SELECT nik FROM profil WHERE nama='"+namauser+"'), waktu=current_timestamp WHERE idorder='"+ido+"' AND idkerja='"+idke+"'");
				} else { // Jika Cek : Masih ada kerja akan acuan tsb
					// Waiting steps are also given start date today and end date today plus their
					// lama; with lama 5, the end date is 5 days from today.
					x = koneksi.updateData(dbname,"UPDATE kerja SET status='y', tglselesai1=current_date, petugas1=(SELECT nik FROM profil WHERE nama='"+namauser+"'), waktu=current_timestamp WHERE idorder='"+ido+"' AND idkerja='"+idke+"'; UPDATE kerja SET tglmulai=current_date, tglselesai=current_date+lama WHERE idorder='"+ido+"' AND acuan=(SELECT peringkat FROM kerja WHERE idorder='"+ido+"' AND idkerja='"+idke+"') AND status IS NULL");
				}
				// Closed only on the finish path; the undo path opens no result set.
				myRs1.close();
			}
		} catch (Exception e) {
	  	    System.out.println("Cannot Execute Properly");
	  	}
		return x;
	}

	/**
	 * Lists all steps of one order sorted by peringkat; the caller reads and closes the ResultSet.
	 * selisih is the number of days from today to tglselesai, and empty staff names become ''.
	 */
	public ResultSet list(String dbname, String ido) throws SQLException, ClassNotFoundException{
		ido = sqlText(ido);
		ResultSet rset = koneksi.listData(dbname,"SELECT idkerja, kerja, COALESCE((SELECT nama FROM profil WHERE nik=petugas),''), status, to_char(tglmulai,'DD Month YYYY'), to_char(tglselesai,'DD Month YYYY'), (tglselesai-current_date) AS selisih, COALESCE(keterangan,''), to_char(tglselesai1,'DD Month YYYY'), kategori, jkerja, COALESCE((SELECT nama FROM profil WHERE nik=petugas1),'') FROM kerja WHERE idorder='"+ido+"' ORDER BY peringkat");
		return rset;
	}

	//Button Function
	public String ButtonCheck(String selisihhari){
		// selisihhari is a day count such as the selisih column, and Integer.parseInt throws on
		// non-numeric text. Examples: "-2" and "0" give red, "3" gives orange, "4" gives green,
		// and null gives a plain button with no icon.
		if(selisihhari!=null){
			int sel = Integer.parseInt(selisihhari);
			if (sel<=0){
				//merah
				hsl = "<button type='button' class='btn btn-danger' title='tgl <= 0 hari ("+sel+") dan klik jika selesai'><i class='icon-bell3'></i></button>";
			} else if (sel<=3){
				//orange
				hsl = "<button type='button' class='btn bg-orange-300' title='tgl <= 3 hari dan klik jika selesai'><i class='icon-bell3'></i></button>";
			} else {
				//hijau
				hsl = "<button type='button' class='btn btn-success' title='tgl > 7  hari dan klik jika selesai'><i class='icon-bell3'></i></button>";
			}
		} else {
			//no color
			hsl = "<button type='button' class='btn' title='klik jika selesai'></button>";
		}

		return hsl;
	}

	/* String Fungsi String Untuk Header Bagian Kerja */
	public String[] detailOrder(String dbname, String ido) throws SQLException, ClassNotFoundException{
		// Returns eight strings in query order: idorder, nomor, date as MM.DD.YYYY, nama, alamat,
		// keterangan or '', kategori and petugas. doPost uses indexes 1 and 2 in its log lines.
		ido = sqlText(ido);
		String[] row = null;
		ResultSet rset = koneksi.listData(dbname,"SELECT idorder, nomor, to_char(tgl,'MM.DD.YYYY'), nama, alamat, COALESCE(keterangan,''), kategori, petugas FROM orderkerja WHERE idorder='"+ido+"'");
		// An unknown order id makes next() false, and the getString calls below then throw
		// SQLException.
		rset.next();
		row = new String[]{rset.getString(1),rset.getString(2),rset.getString(3),rset.getString(4),rset.getString(5),rset.getString(6),rset.getString(7),rset.getString(8)};
		return row;
	}

	/**
	 * Same order filter as list, with dates shown as '-' when null and also as MM/DD/YYYY. It adds
	 * peringkat, acuan and jkerja; the id is upper-cased after escaping.
	 */
	public ResultSet listKerja(String dbname, String ido) throws SQLException, ClassNotFoundException{
		ido = sqlText(ido);
		ResultSet rset = koneksi.listData(dbname,"SELECT idkerja, kerja, (SELECT nama FROM profil WHERE nik=petugas), COALESCE(to_char(tglmulai,'DD Month YYYY'),'-'), COALESCE(to_char(tglselesai,'DD Month YYYY'),'-'), kategori, COALESCE(keterangan,''), to_char(tglmulai,'MM/DD/YYYY'), to_char(tglselesai,'MM/DD/YYYY'), peringkat, acuan, jkerja FROM kerja WHERE idorder='"+ido.toUpperCase()+"' ORDER BY peringkat");
		return rset;
	}

	/**
	 * A short form of listKerja: id, name, staff name, kategori and peringkat, sorted by
	 * peringkat.
	 */
	public ResultSet listKerja1(String dbname, String ido) throws SQLException, ClassNotFoundException{
		ido = sqlText(ido);
		ResultSet rset = koneksi.listData(dbname,"SELECT idkerja, kerja, (SELECT nama FROM profil WHERE nik=petugas), kategori, peringkat FROM kerja WHERE idorder='"+ido.toUpperCase()+"' ORDER BY peringkat");
		return rset;
	}

	/**
	 * Number of steps in the order. The count is also stored in the shared x.
	 */
	public int cekKerja(String dbname, String ido) throws SQLException, ClassNotFoundException{
		ido = sqlText(ido);
		ResultSet rset = koneksi.listData(dbname,"SELECT COUNT(*) FROM kerja WHERE idorder='"+ido.toUpperCase()+"'");
		rset.next();
		x=rset.getInt(1);
		return x;
	}

	/**
	 * Only drafts that own at least one draftkerja row are listed. The most used come first by
	 * frek, which tambahOrderKerjaFromDraft raises on each use, then by name.
	 */
	public ResultSet listDraftOrder(String dbname) throws SQLException, ClassNotFoundException{
		ResultSet rset = koneksi.listData(dbname,"SELECT iddraftorder, draftorder FROM draftorder WHERE iddraftorder IN (SELECT draftorder FROM draftkerja) ORDER BY frek desc, draftorder asc");
		return rset;
	}

	/* Fungsi - Baris */
	public int tambahOrderKerja(String dbname, String ido, String kerja, String ptgs, String tgl1, String tgl2, String ktgr1) throws SQLException, ClassNotFoundException{
		// tgl2 is not escaped here; it enters the SQL only through Integer.parseInt, so
		// non-numeric text throws before any query runs.
		ido = sqlText(ido);
		kerja = sqlText(kerja);
		ptgs = sqlText(ptgs);
		tgl1 = sqlText(tgl1);
		ktgr1 = sqlText(ktgr1);
		// The timestamp comes from the database clock. The query needs at least one row in login,
		// or getString below throws; with several rows only the first is read.
		ResultSet myc = koneksi.listData(dbname,"SELECT to_char(current_timestamp,'YYMMDDHH24MISS') FROM login");
		myc.next();
		// ID Kerja = ID Order + 3 huruf awal kerja + waktu sekarang
		String idki = ido+"" + String.format("%.3s", kerja.replace(" ", "").replace("+", "")).toUpperCase() + "" + myc.getString(1);
		// "tglorder" dates the step from the order: start is the order date and end is the order
		// date plus tgl2 days. Any other tgl1 leaves both dates null and goes into the thirteenth
		// column, where the draft path puts the acuan number.
		if(tgl1.equals("tglorder")){
			// peringkat is the current step count plus one, so the new step goes last; an order
			// with 3 steps gets peringkat 4.
			qry = "INSERT INTO kerja VALUES ('"+idki+"',(SELECT COUNT(*)+1 FROM kerja WHERE idorder='"+ido+"'),'"+kerja+"','"+ido+"','"+ptgs+"', null, (SELECT tgl FROM orderkerja WHERE idorder='"+ido+"'), (SELECT tgl FROM orderkerja WHERE idorder='"+ido+"')+"+Integer.parseInt(tgl2)+",null,'"+ktgr1+"',null,'"+Integer.parseInt(tgl2)+"','0',null)";
		} else {
			qry = "INSERT INTO kerja VALUES ('"+idki+"',(SELECT COUNT(*)+1 FROM kerja WHERE idorder='"+ido+"'),'"+kerja+"','"+ido+"','"+ptgs+"', null, null, null, null,'"+ktgr1+"',null,'"+Integer.parseInt(tgl2)+"','"+tgl1+"',null)";
		}
		
		x = koneksi.updateData(dbname,qry);
		return x;
	}

	/**
	 * Copies every step of draft idkd into order ido in draft peringkat order, then counts one
	 * more use of the draft. x holds only the result of the last insert, or keeps its earlier
	 * value when the draft has no steps.
	 */
	public int tambahOrderKerjaFromDraft(String dbname, String ido, String ndo, String idkd, String user, String dfp) throws SQLException, ClassNotFoundException{
		ido = sqlText(ido);
		ndo = sqlText(ndo);
		idkd = sqlText(idkd);
		user = sqlText(user);
		// idfp is the shift added to the draft's peringkat and acuan numbers; 0 keeps them as they
		// are.
		int idfp = Integer.parseInt(dfp); int icn = 0; int ipr = 0;
		String qik="";
		String ono="";
		// Columns are read by index below: 2 is used as peringkat, 3 as the step name, 5 as
		// kategori, 6 as staff, 7 as the start rule, 8 as the day count and 9 as acuan.
		ResultSet mydk = koneksi.listData(dbname,"SELECT *, CASE WHEN tglmulai='tglorder' THEN '0' ELSE tglmulai END FROM draftkerja WHERE draftorder='"+idkd.toUpperCase()+"' ORDER BY peringkat");
		while(mydk.next()){ //Looping Draft Kerja
			// Column 1 is the current user's nik. Column 2 counts profil rows whose nik equals the
			// draft's staff, telling whether that staff exists.
			ResultSet myRs1 = koneksi.listData(dbname,"SELECT nik, (SELECT COUNT(*) FROM profil WHERE nik='"+sqlText(mydk.getString(6))+"') FROM profil WHERE nama='"+user+"'");
			myRs1.next();
			// Tries up to 100 suffixes to find an id unused in this order: timestamp plus (step
			// count + i). With 4 steps, i=0 gives the timestamp followed by 5, then 6 and so on.
			// If all 100 are taken, ono keeps its previous value.
			for(int i=0;i<=99;i++){
				//Check Untuk memastikan No Kerja Tidak Duplicate
				ResultSet rsn = koneksi.listData(dbname,"SELECT (SELECT CONCAT(to_char(current_timestamp,'YYMMDDHH24MISS'),CONCAT(COUNT(*)+"+i+")"+") FROM kerja WHERE idorder='"+ido+"')");
				rsn.next();
				ResultSet cek = koneksi.listData(dbname,"SELECT COUNT(*) FROM kerja WHERE idkerja='"+rsn.getString(1)+"' AND idorder='"+ido+"'");
				cek.next();
				if(cek.getInt(1)==0){
					ono = rsn.getString(1);
					break;
				}
			}
			String idki = ono;
			String dptgs = "";
			// A draft staff who is not in profil is replaced by the current user.
			if(myRs1.getInt(2)==0){dptgs=sqlText(myRs1.getString(1));} else {dptgs=sqlText(mydk.getString(6));}
			// With no shift the draft numbers are used directly. "tglorder" dates the step from
			// the order date plus column 8 days with acuan '0'; any other start rule leaves the
			// dates null and uses column 7 as acuan.
			if(idfp==0){
				//Pilihan Tanggal Mulai Berdasarkan Tanggal Order
				if(mydk.getString(7).equals("tglorder")){
					qik = "INSERT INTO kerja VALUES ('"+idki+"','"+sqlText(mydk.getString(2))+"','"+sqlText(mydk.getString(3))+"','"+ido+"','"+dptgs+"',null,(SELECT tgl FROM orderkerja WHERE idorder='"+ido+"'),(SELECT tgl FROM orderkerja WHERE idorder='"+ido+"')+"+mydk.getInt(8)+",null,'"+sqlText(mydk.getString(5))+"',null,'"+mydk.getInt(8)+"','0','"+ndo+"')";
				} else {	
					qik = "INSERT INTO kerja VALUES ('"+idki+"','"+sqlText(mydk.getString(2))+"','"+sqlText(mydk.getString(3))+"','"+ido+"','"+dptgs+"',null,null,null,null,'"+sqlText(mydk.getString(5))+"',null,'"+mydk.getInt(8)+"','"+mydk.getInt(7)+"','"+ndo+"')";
				}
			} else {
				//Over Write The Number of ACUAN
				icn = (mydk.getInt(9)+idfp);
				ipr = (mydk.getInt(2)+idfp);

				qik = "INSERT INTO kerja VALUES ('"+idki+"','"+ipr+"','"+sqlText(mydk.getString(3))+"','"+ido+"','"+dptgs+"',null,null,null,null,'"+sqlText(mydk.getString(5))+"',null,'"+mydk.getInt(8)+"','"+icn+"','"+ndo+"')";
			}
			
			x = koneksi.updateData(dbname,qik);
		}
		// Runs even when the draft had no steps, so frek still grows by one.
		koneksi.updateData0(dbname,"UPDATE draftorder SET frek=frek+1 WHERE iddraftorder='"+idkd.toUpperCase()+"'");
		return x;
	}

	/**
	 * Deletes one step and closes the gap it leaves. The order of steps matters; a worked case
	 * with steps 1 to 5, each waiting on the one before, follows step by step below.
	 */
	public int hapusKerja(String dbname, String ido, String idh, String hperingkat) throws SQLException, ClassNotFoundException{
		// Highest peringkat below the deleted one, i.e. the step just before it; deleting 3 gives
		// 2.
		ResultSet myc = koneksi.listData(dbname,"SELECT MAX(peringkat) FROM kerja WHERE idorder='"+sqlText(ido)+"' AND peringkat <'"+sqlText(hperingkat)+"'");
		myc.next();
		// No earlier step exists, so the steps that waited on the deleted one now wait on nothing
		// (acuan 0).
		if(myc.getString(1)==null){
			//Jika Kerja Tertinggi Maka Acuan = 0
			koneksi.updateData0(dbname,"UPDATE kerja SET acuan='0' WHERE idorder='"+sqlText(ido)+"' AND acuan='"+sqlText(hperingkat)+"'");
		}else{
			// Steps that waited on 3 now wait on 2, so step 4 gets acuan 2.
			koneksi.updateData0(dbname,"UPDATE kerja SET acuan='"+sqlText(myc.getString(1))+"' WHERE idorder='"+sqlText(ido)+"' AND acuan='"+sqlText(hperingkat)+"'");
		}

		// Steps above 3 move down: 4 becomes 3 and 5 becomes 4.
		gantiPeringkat(dbname,ido,hperingkat);
		// Runs after the renumbering, so it selects peringkat > 3 and only reaches the old step 5
		// (acuan 4 becomes 3). The old step 4 keeps the acuan 2 set above; swapping these two
		// calls would lower it a second time.
		gantiAcuan(dbname,ido,hperingkat);

		// The step row goes last. By then no other step still points at its peringkat.
		x = koneksi.updateData(dbname,"DELETE FROM kerja WHERE idkerja='"+sqlText(idh)+"' AND idorder='"+sqlText(ido)+"'");

		return x;
	}

	/**
	 * Lowers acuan by one for each step whose peringkat is above hperingkat, one UPDATE per step.
	 */
	public void gantiAcuan(String dbname, String ido, String hperingkat) throws SQLException, ClassNotFoundException{
		ido = sqlText(ido);
		hperingkat = sqlText(hperingkat);
		ResultSet myc = koneksi.listData(dbname,"SELECT idkerja FROM kerja WHERE idorder='"+ido+"' AND peringkat >'"+hperingkat+"'");
		while(myc.next()){
			koneksi.updateData0(dbname,"UPDATE kerja SET acuan=acuan-1 WHERE idorder='"+ido+"' AND idkerja='"+sqlText(myc.getString(1))+"'");
		}
	}

	/**
	 * Lowers peringkat by one for each step above hperingkat, closing the gap left by a deleted
	 * step.
	 */
	public void gantiPeringkat(String dbname, String ido, String hperingkat) throws SQLException, ClassNotFoundException{
		ido = sqlText(ido);
		hperingkat = sqlText(hperingkat);
		ResultSet myc = koneksi.listData(dbname,"SELECT idkerja FROM kerja WHERE idorder='"+ido+"' AND peringkat >'"+hperingkat+"'");
		while(myc.next()){
			koneksi.updateData0(dbname,"UPDATE kerja SET peringkat=peringkat-1 WHERE idorder='"+ido+"' AND idkerja='"+sqlText(myc.getString(1))+"'");
		}
	}

	/**
	 * Writes pkt straight into peringkat; no other step is renumbered, so equal numbers can
	 * appear.
	 */
	public int gantiPeringkatKerja(String dbname, String ido, String idk, String pkt) throws SQLException, ClassNotFoundException{
		ido = sqlText(ido);
		idk = sqlText(idk);
		pkt = sqlText(pkt);
		x = koneksi.updateData(dbname,"UPDATE kerja SET peringkat='"+pkt+"' WHERE idorder='"+ido+"' AND idkerja='"+idk.toUpperCase()+"'");
		return x;
	}

	/**
	 * Points one step at another peringkat; whether that peringkat exists is not checked.
	 */
	public int gantiAcuanKerja(String dbname, String ido, String idk, String cn) throws SQLException, ClassNotFoundException{
		ido = sqlText(ido);
		idk = sqlText(idk);
		cn = sqlText(cn);
		x = koneksi.updateData(dbname,"UPDATE kerja SET acuan='"+cn+"' WHERE idorder='"+ido+"' AND idkerja='"+idk.toUpperCase()+"'");
		return x;
	}

	/**
	 * Sets the staff nik of one step, matched by upper-cased step id.
	 */
	public int gantiPetugasKerja(String dbname, String ido, String idk, String ptgse) throws SQLException, ClassNotFoundException{
		ido = sqlText(ido);
		idk = sqlText(idk);
		ptgse = sqlText(ptgse);
		x = koneksi.updateData(dbname,"UPDATE kerja SET petugas='"+ptgse+"' WHERE idorder='"+ido+"' AND idkerja='"+idk.toUpperCase()+"'");
		return x;
	}

	/**
	 * Both dates are passed as text, and the database parses them when it assigns them to the
	 * columns.
	 */
	public int gantiTglKerja(String dbname, String ido, String idk, String tglm, String tgls) throws SQLException, ClassNotFoundException{
		ido = sqlText(ido);
		idk = sqlText(idk);
		tglm = sqlText(tglm);
		tgls = sqlText(tgls);
		x = koneksi.updateData(dbname,"UPDATE kerja SET tglmulai='"+tglm+"', tglselesai='"+tgls+"' WHERE idorder='"+ido+"' AND idkerja='"+idk.toUpperCase()+"'");
		return x;
	}


	/* Daftar Kerja per Halaman */
	public ResultSet PgKerjaAllSQL(String dbname, String namauser, String statususer, String cari, String th, String bl, int pg) throws SQLException, ClassNotFoundException{
		// Returns one page of ten steps. The filter depends on whether cari is set, whether the
		// user is "user" or anything else, and on th and bl. Any statususer other than "user" sees
		// every staff's steps, and a null statususer throws.
		namauser = sqlText(namauser);
		cari = sqlText(cari);
		th = sqlText(th);
		bl = sqlText(bl);
		// Page 1 gives offset 0 and page 3 gives 20; the 10 matches LIMIT 10 in every query below.
		int OffSett = (pg-1)*10;
		
		String qo;
		// With a search term each query adds a LIKE over seven fields taken as one row converted
		// to text, so the term can match inside any of them.
		if(cari!=null){
			cari = cari.toUpperCase();
			if(statususer.equals("user")){ // Jika Bukan Admin
				if(th!=null){
					if(bl!=null){
						// The last column is the number of days from today to the step's latest
						// followup, or 1 when it has none; list_prioritas uses the same measure.
						qo = "SELECT idkerja, kerja, COALESCE((SELECT nama FROM profil WHERE nik=kerja.petugas),''), kerja.status, to_char(tglmulai,'DD Month YYYY'), to_char(kerja.tglselesai,'DD Month YYYY'), (kerja.tglselesai-current_date) AS selisih, kerja.idorder, orderkerja.nama, (SELECT nama FROM profil WHERE nik=orderkerja.petugas), (SELECT nama FROM kategoricust WHERE idkategoricust=orderkerja.kategori), kerja.kategori, COALESCE(kerja.keterangan,''), COALESCE(orderkerja.keterangan,''), kerja.jkerja, COALESCE((SELECT waktu :: DATE - CURRENT_DATE FROM followup WHERE idorder=kerja.idorder AND idkerja=kerja.idkerja ORDER BY waktu DESC LIMIT 1),1) FROM kerja INNER JOIN orderkerja ON kerja.idorder=orderkerja.idorder WHERE extract(YEAR FROM tglmulai)='"+th+"' AND extract(MONTH FROM tglmulai)='"+bl+"' AND kerja.petugas = (SELECT nik FROM profil WHERE nama='"+namauser+"') AND "+
						"("+
							"((SELECT nama FROM kategoricust WHERE idkategoricust=orderkerja.kategori), UPPER(orderkerja.nama), UPPER(COALESCE(orderkerja.keterangan,'')), UPPER(kerja), UPPER(COALESCE(kerja.keterangan,'')), UPPER(kerja.jkerja), UPPER(COALESCE((SELECT nama FROM profil WHERE nik=kerja.petugas),'')))::text LIKE '%"+cari+"%' "+
						") "+
						"ORDER BY tglmulai, orderkerja.nama, kerja LIMIT 10 OFFSET "+OffSett;
					} else {
						qo = "SELECT idkerja, kerja, COALESCE((SELECT nama FROM profil WHERE nik=kerja.petugas),''), kerja.status, to_char(tglmulai,'DD Month YYYY'), to_char(kerja.tglselesai,'DD Month YYYY'), (kerja.tglselesai-current_date) AS selisih, kerja.idorder, orderkerja.nama, (SELECT nama FROM profil WHERE nik=orderkerja.petugas), (SELECT nama FROM kategoricust WHERE idkategoricust=orderkerja.kategori), kerja.kategori, COALESCE(kerja.keterangan,''), COALESCE(orderkerja.keterangan,''), kerja.jkerja, COALESCE((SELECT waktu :: DATE - CURRENT_DATE FROM followup WHERE idorder=kerja.idorder AND idkerja=kerja.idkerja ORDER BY waktu DESC LIMIT 1),1) FROM kerja INNER JOIN orderkerja ON kerja.idorder=orderkerja.idorder WHERE extract(YEAR FROM tglmulai)='"+th+"' AND kerja.petugas = (SELECT nik FROM profil WHERE nama='"+namauser+"') AND "+
				        "("+
					        "((SELECT nama FROM kategoricust WHERE idkategoricust=orderkerja.kategori), UPPER(orderkerja.nama), UPPER(COALESCE(orderkerja.keterangan,'')), UPPER(kerja), UPPER(COALESCE(kerja.keterangan,'')), UPPER(kerja.jkerja), UPPER(COALESCE((SELECT nama FROM profil WHERE nik=kerja.petugas),'')))::text LIKE '%"+cari+"%' "+
				        ") "+
						"ORDER BY tglmulai, orderkerja.nama, kerja LIMIT 10 OFFSET "+OffSett;
					}
				} else {
					// Without a year only unfinished steps of orders with no status are shown,
					// nearest deadline first. A month given without a year is ignored.
					qo = "SELECT idkerja, kerja, COALESCE((SELECT nama FROM profil WHERE nik=kerja.petugas),''), kerja.status, to_char(tglmulai,'DD Month YYYY'), to_char(kerja.tglselesai,'DD Month YYYY'), (kerja.tglselesai-current_date) AS selisih, kerja.idorder, orderkerja.nama, (SELECT nama FROM profil WHERE nik=orderkerja.petugas), (SELECT nama FROM kategoricust WHERE idkategoricust=orderkerja.kategori), kerja.kategori, COALESCE(kerja.keterangan,''), COALESCE(orderkerja.keterangan,''), kerja.jkerja, COALESCE((SELECT waktu :: DATE - CURRENT_DATE FROM followup WHERE idorder=kerja.idorder AND idkerja=kerja.idkerja ORDER BY waktu DESC LIMIT 1),1) FROM kerja INNER JOIN orderkerja ON kerja.idorder=orderkerja.idorder WHERE kerja.status is null AND kerja.petugas = (SELECT nik FROM profil WHERE nama='"+namauser+"') AND COALESCE(orderkerja.status,'-')='-' AND "+
				        "("+
					        "((SELECT nama FROM kategoricust WHERE idkategoricust=orderkerja.kategori), UPPER(orderkerja.nama), UPPER(COALESCE(orderkerja.keterangan,'')), UPPER(kerja), UPPER(COALESCE(kerja.keterangan,'')), UPPER(kerja.jkerja), UPPER(COALESCE((SELECT nama FROM profil WHERE nik=kerja.petugas),'')))::text LIKE '%"+cari+"%' "+
				        ") "+
						"ORDER BY selisih asc, orderkerja.nama, kerja LIMIT 10 OFFSET "+OffSett;
				}
			} else { //Jika Admin
				if(th!=null){
					if(bl!=null){
						qo = "SELECT idkerja, kerja, COALESCE((SELECT nama FROM profil WHERE nik=kerja.petugas),''), kerja.status, to_char(tglmulai,'DD Month YYYY'), to_char(kerja.tglselesai,'DD Month YYYY'), (kerja.tglselesai-current_date) AS selisih, kerja.idorder, orderkerja.nama, (SELECT nama FROM profil WHERE nik=orderkerja.petugas), (SELECT nama FROM kategoricust WHERE idkategoricust=orderkerja.kategori), kerja.kategori, COALESCE(kerja.keterangan,''), COALESCE(orderkerja.keterangan,''), kerja.jkerja, COALESCE((SELECT waktu :: DATE - CURRENT_DATE FROM followup WHERE idorder=kerja.idorder AND idkerja=kerja.idkerja ORDER BY waktu DESC LIMIT 1),1) FROM kerja INNER JOIN orderkerja ON kerja.idorder=orderkerja.idorder WHERE extract(YEAR FROM tglmulai)='"+th+"' AND extract(MONTH FROM tglmulai)='"+bl+"' AND "+
						"("+
							"((SELECT nama FROM kategoricust WHERE idkategoricust=orderkerja.kategori), UPPER(orderkerja.nama), UPPER(COALESCE(orderkerja.keterangan,'')), UPPER(kerja), UPPER(COALESCE(kerja.keterangan,'')), UPPER(kerja.jkerja), UPPER(COALESCE((SELECT nama FROM profil WHERE nik=kerja.petugas),'')))::text LIKE '%"+cari+"%' "+
						") "+
						"ORDER BY tglmulai, orderkerja.nama, kerja LIMIT 10 OFFSET "+OffSett;
					} else {
						qo = "SELECT idkerja, kerja, COALESCE((SELECT nama FROM profil WHERE nik=kerja.petugas),''), kerja.status, to_char(tglmulai,'DD Month YYYY'), to_char(kerja.tglselesai,'DD Month YYYY'), (kerja.tglselesai-current_date) AS selisih, kerja.idorder, orderkerja.nama, (SELECT nama FROM profil WHERE nik=orderkerja.petugas), (SELECT nama FROM kategoricust WHERE idkategoricust=orderkerja.kategori), kerja.kategori, COALESCE(kerja.keterangan,''), COALESCE(orderkerja.keterangan,''), kerja.jkerja, COALESCE((SELECT waktu :: DATE - CURRENT_DATE FROM followup WHERE idorder=kerja.idorder AND idkerja=kerja.idkerja ORDER BY waktu DESC LIMIT 1),1) FROM kerja INNER JOIN orderkerja ON kerja.idorder=orderkerja.idorder WHERE extract(YEAR FROM tglmulai)='"+th+"' AND "+
				        "("+
					        "((SELECT nama FROM kategoricust WHERE idkategoricust=orderkerja.kategori), UPPER(orderkerja.nama), UPPER(COALESCE(orderkerja.keterangan,'')), UPPER(kerja), UPPER(COALESCE(kerja.keterangan,'')), UPPER(kerja.jkerja), UPPER(COALESCE((SELECT nama FROM profil WHERE nik=kerja.petugas),'')))::text LIKE '%"+cari+"%' "+
				        ") "+
						"ORDER BY tglmulai, orderkerja.nama, kerja LIMIT 10 OFFSET "+OffSett;
					}
				} else {
					qo = "SELECT idkerja, kerja, COALESCE((SELECT nama FROM profil WHERE nik=kerja.petugas),''), kerja.status, to_char(tglmulai,'DD Month YYYY'), to_char(kerja.tglselesai,'DD Month YYYY'), (kerja.tglselesai-current_date) AS selisih, kerja.idorder, orderkerja.nama, (SELECT nama FROM profil WHERE nik=orderkerja.petugas), (SELECT nama FROM kategoricust WHERE idkategoricust=orderkerja.kategori), kerja.kategori, COALESCE(kerja.keterangan,''), COALESCE(orderkerja.keterangan,''), kerja.jkerja, COALESCE((SELECT waktu :: DATE - CURRENT_DATE FROM followup WHERE idorder=kerja.idorder AND idkerja=kerja.idkerja ORDER BY waktu DESC LIMIT 1),1) FROM kerja INNER JOIN orderkerja ON kerja.idorder=orderkerja.idorder WHERE kerja.status is null AND COALESCE(orderkerja.status,'-')='-' AND "+
				        "(((SELECT nama FROM kategoricust WHERE idkategoricust=orderkerja.kategori), UPPER(orderkerja.nama), UPPER(COALESCE(orderkerja.keterangan,'')), UPPER(kerja), UPPER(COALESCE(kerja.keterangan,'')), UPPER(kerja.jkerja), UPPER(COALESCE((SELECT nama FROM profil WHERE nik=kerja.petugas),'')))::text LIKE '%"+cari+"%' "+
				        ") "+
						"ORDER BY selisih asc, orderkerja.nama, kerja LIMIT 10 OFFSET "+OffSett;
				}
			}
		} else {
			if(statususer.equals("user")){ // Jika Bukan Admin
				if(th!=null){
					if(bl!=null){
						qo = "SELECT idkerja, kerja, COALESCE((SELECT nama FROM profil WHERE nik=kerja.petugas),''), kerja.status, to_char(tglmulai,'DD Month YYYY'), to_char(kerja.tglselesai,'DD Month YYYY'), (kerja.tglselesai-current_date) AS selisih, kerja.idorder, orderkerja.nama, (SELECT nama FROM profil WHERE nik=orderkerja.petugas), (SELECT nama FROM kategoricust WHERE idkategoricust=orderkerja.kategori), kerja.kategori, COALESCE(kerja.keterangan,''), COALESCE(orderkerja.keterangan,''), kerja.jkerja, COALESCE((SELECT waktu :: DATE - CURRENT_DATE FROM followup WHERE idorder=kerja.idorder AND idkerja=kerja.idkerja ORDER BY waktu DESC LIMIT 1),1) FROM kerja INNER JOIN orderkerja ON kerja.idorder=orderkerja.idorder WHERE extract(YEAR FROM tglmulai)='"+th+"' AND extract(MONTH FROM tglmulai)='"+bl+"' AND kerja.petugas = (SELECT nik FROM profil WHERE nama='"+namauser+"') "+
						"ORDER BY tglmulai, orderkerja.nama, kerja LIMIT 10 OFFSET "+OffSett;
					} else {
						qo = "SELECT idkerja, kerja, COALESCE((SELECT nama FROM profil WHERE nik=kerja.petugas),''), kerja.status, to_char(tglmulai,'DD Month YYYY'), to_char(kerja.tglselesai,'DD Month YYYY'), (kerja.tglselesai-current_date) AS selisih, kerja.idorder, orderkerja.nama, (SELECT nama FROM profil WHERE nik=orderkerja.petugas), (SELECT nama FROM kategoricust WHERE idkategoricust=orderkerja.kategori), kerja.kategori, COALESCE(kerja.keterangan,''), COALESCE(orderkerja.keterangan,''), kerja.jkerja, COALESCE((SELECT waktu :: DATE - CURRENT_DATE FROM followup WHERE idorder=kerja.idorder AND idkerja=kerja.idkerja ORDER BY waktu DESC LIMIT 1),1) FROM kerja INNER JOIN orderkerja ON kerja.idorder=orderkerja.idorder WHERE extract(YEAR FROM tglmulai)='"+th+"' AND kerja.petugas = (SELECT nik FROM profil WHERE nama='"+namauser+"') "+
						"ORDER BY tglmulai, orderkerja.nama, kerja LIMIT 10 OFFSET "+OffSett;
					}
				} else {
					qo = "SELECT idkerja, kerja, COALESCE((SELECT nama FROM profil WHERE nik=kerja.petugas),''), kerja.status, to_char(tglmulai,'DD Month YYYY'), to_char(kerja.tglselesai,'DD Month YYYY'), (kerja.tglselesai-current_date) AS selisih, kerja.idorder, orderkerja.nama, (SELECT nama FROM profil WHERE nik=orderkerja.petugas), (SELECT nama FROM kategoricust WHERE idkategoricust=orderkerja.kategori), kerja.kategori, COALESCE(kerja.keterangan,''), COALESCE(orderkerja.keterangan,''), kerja.jkerja, COALESCE((SELECT waktu :: DATE - CURRENT_DATE FROM followup WHERE idorder=kerja.idorder AND idkerja=kerja.idkerja ORDER BY waktu DESC LIMIT 1),1) FROM kerja INNER JOIN orderkerja ON kerja.idorder=orderkerja.idorder WHERE kerja.status is null AND kerja.petugas = (SELECT nik FROM profil WHERE nama='"+namauser+"') AND COALESCE(orderkerja.status,'-')='-' "+
						"ORDER BY selisih asc, orderkerja.nama, kerja LIMIT 10 OFFSET "+OffSett;
				}
			} else { //Jika Admin
				if(th!=null){
					if(bl!=null){
						qo = "SELECT idkerja, kerja, COALESCE((SELECT nama FROM profil WHERE nik=kerja.petugas),''), kerja.status, to_char(tglmulai,'DD Month YYYY'), to_char(kerja.tglselesai,'DD Month YYYY'), (kerja.tglselesai-current_date) AS selisih, kerja.idorder, orderkerja.nama, (SELECT nama FROM profil WHERE nik=orderkerja.petugas), (SELECT nama FROM kategoricust WHERE idkategoricust=orderkerja.kategori), kerja.kategori, COALESCE(kerja.keterangan,''), COALESCE(orderkerja.keterangan,''), kerja.jkerja, COALESCE((SELECT waktu :: DATE - CURRENT_DATE FROM followup WHERE idorder=kerja.idorder AND idkerja=kerja.idkerja ORDER BY waktu DESC LIMIT 1),1) FROM kerja INNER JOIN orderkerja ON kerja.idorder=orderkerja.idorder WHERE extract(YEAR FROM tglmulai)='"+th+"' AND extract(MONTH FROM tglmulai)='"+bl+"' "+
						"ORDER BY tglmulai, orderkerja.nama, kerja LIMIT 10 OFFSET "+OffSett;
					} else {
						qo = "SELECT idkerja, kerja, COALESCE((SELECT nama FROM profil WHERE nik=kerja.petugas),''), kerja.status, to_char(tglmulai,'DD Month YYYY'), to_char(kerja.tglselesai,'DD Month YYYY'), (kerja.tglselesai-current_date) AS selisih, kerja.idorder, orderkerja.nama, (SELECT nama FROM profil WHERE nik=orderkerja.petugas), (SELECT nama FROM kategoricust WHERE idkategoricust=orderkerja.kategori), kerja.kategori, COALESCE(kerja.keterangan,''), COALESCE(orderkerja.keterangan,''), kerja.jkerja, COALESCE((SELECT waktu :: DATE - CURRENT_DATE FROM followup WHERE idorder=kerja.idorder AND idkerja=kerja.idkerja ORDER BY waktu DESC LIMIT 1),1) FROM kerja INNER JOIN orderkerja ON kerja.idorder=orderkerja.idorder WHERE extract(YEAR FROM tglmulai)='"+th+"' "+
						"ORDER BY tglmulai, orderkerja.nama, kerja LIMIT 10 OFFSET "+OffSett;
					}
				} else {
					qo = "SELECT idkerja, kerja, COALESCE((SELECT nama FROM profil WHERE nik=kerja.petugas),''), kerja.status, to_char(tglmulai,'DD Month YYYY'), to_char(kerja.tglselesai,'DD Month YYYY'), (kerja.tglselesai-current_date) AS selisih, kerja.idorder, orderkerja.nama, (SELECT nama FROM profil WHERE nik=orderkerja.petugas), (SELECT nama FROM kategoricust WHERE idkategoricust=orderkerja.kategori), kerja.kategori, COALESCE(kerja.keterangan,''), COALESCE(orderkerja.keterangan,''), kerja.jkerja, COALESCE((SELECT waktu :: DATE - CURRENT_DATE FROM followup WHERE idorder=kerja.idorder AND idkerja=kerja.idkerja ORDER BY waktu DESC LIMIT 1),1) FROM kerja INNER JOIN orderkerja ON kerja.idorder=orderkerja.idorder WHERE kerja.status is null AND COALESCE(orderkerja.status,'-')='-' ORDER BY selisih asc, orderkerja.nama, kerja LIMIT 10 OFFSET "+OffSett;
				}
			}
		}
		// Every branch assigns qo, so the query always runs; the caller reads and closes the
		// result.
		ResultSet rset = koneksi.listData(dbname,qo);
		return rset;
	}

	/* Jumlah Data Untuk Pagination */
	public int CountKerjaAllSQL(String dbname, String namauser, String statususer, String cari, String th, String bl) throws SQLException, ClassNotFoundException{
		// Uses the same WHERE clauses as PgKerjaAllSQL so the total fits its pages; a change to a
		// filter there must be made here too.
		namauser = sqlText(namauser);
		cari = sqlText(cari);
		th = sqlText(th);
		bl = sqlText(bl);
		String qo;
		if(cari!=null){
			cari = cari.toUpperCase();
			if(statususer.equals("user")){ // Jika Bukan Admin
				if(th!=null){
					if(bl!=null){
						qo = "SELECT COUNT(*) FROM kerja INNER JOIN orderkerja ON kerja.idorder=orderkerja.idorder WHERE extract(YEAR FROM tglmulai)='"+th+"' AND extract(MONTH FROM tglmulai)='"+bl+"' AND kerja.petugas = (SELECT nik FROM profil WHERE nama='"+namauser+"') AND "+
						"("+
							"((SELECT nama FROM kategoricust WHERE idkategoricust=orderkerja.kategori), UPPER(orderkerja.nama), UPPER(COALESCE(orderkerja.keterangan,'')), UPPER(kerja), UPPER(COALESCE(kerja.keterangan,'')), UPPER(kerja.jkerja), UPPER(COALESCE((SELECT nama FROM profil WHERE nik=kerja.petugas),'')))::text LIKE '%"+cari+"%' "+
						") ";
					} else {
						qo = "SELECT COUNT(*) FROM kerja INNER JOIN orderkerja ON kerja.idorder=orderkerja.idorder WHERE extract(YEAR FROM tglmulai)='"+th+"' AND kerja.petugas = (SELECT nik FROM profil WHERE nama='"+namauser+"') AND "+
				        "("+
					        "((SELECT nama FROM kategoricust WHERE idkategoricust=orderkerja.kategori), UPPER(orderkerja.nama), UPPER(COALESCE(orderkerja.keterangan,'')), UPPER(kerja), UPPER(COALESCE(kerja.keterangan,'')), UPPER(kerja.jkerja), UPPER(COALESCE((SELECT nama FROM profil WHERE nik=kerja.petugas),'')))::text LIKE '%"+cari+"%' "+
				        ") ";
					}
				} else {
					qo = "SELECT COUNT(*) FROM kerja INNER JOIN orderkerja ON kerja.idorder=orderkerja.idorder WHERE kerja.status is null AND kerja.petugas = (SELECT nik FROM profil WHERE nama='"+namauser+"') AND COALESCE(orderkerja.status,'-')='-' AND "+
				        "("+ 
					        "((SELECT nama FROM kategoricust WHERE idkategoricust=orderkerja.kategori), UPPER(orderkerja.nama), UPPER(COALESCE(orderkerja.keterangan,'')), UPPER(kerja), UPPER(COALESCE(kerja.keterangan,'')), UPPER(kerja.jkerja), UPPER(COALESCE((SELECT nama FROM profil WHERE nik=kerja.petugas),'')))::text LIKE '%"+cari+"%' "+ 
				        ") ";
				}
			} else { //Jika Admin
				if(th!=null){
					if(bl!=null){
						qo = "SELECT COUNT(*) FROM kerja INNER JOIN orderkerja ON kerja.idorder=orderkerja.idorder WHERE extract(YEAR FROM tglmulai)='"+th+"' AND extract(MONTH FROM tglmulai)='"+bl+"' AND "+
						"("+
							"((SELECT nama FROM kategoricust WHERE idkategoricust=orderkerja.kategori), UPPER(orderkerja.nama), UPPER(COALESCE(orderkerja.keterangan,'')), UPPER(kerja), UPPER(COALESCE(kerja.keterangan,'')), UPPER(kerja.jkerja), UPPER(COALESCE((SELECT nama FROM profil WHERE nik=kerja.petugas),'')))::text LIKE '%"+cari+"%' "+
						") ";
					} else {
						qo = "SELECT COUNT(*) FROM kerja INNER JOIN orderkerja ON kerja.idorder=orderkerja.idorder WHERE extract(YEAR FROM tglmulai)='"+th+"' AND "+
				        "("+
					        "((SELECT nama FROM kategoricust WHERE idkategoricust=orderkerja.kategori), UPPER(orderkerja.nama), UPPER(COALESCE(orderkerja.keterangan,'')), UPPER(kerja), UPPER(COALESCE(kerja.keterangan,'')), UPPER(kerja.jkerja), UPPER(COALESCE((SELECT nama FROM profil WHERE nik=kerja.petugas),'')))::text LIKE '%"+cari+"%' "+
				        ") ";
					}
				} else {
					qo = "SELECT COUNT(*) FROM kerja INNER JOIN orderkerja ON kerja.idorder=orderkerja.idorder WHERE kerja.status is null AND COALESCE(orderkerja.status,'-')='-' AND "+
				        "(((SELECT nama FROM kategoricust WHERE idkategoricust=orderkerja.kategori), UPPER(orderkerja.nama), UPPER(COALESCE(orderkerja.keterangan,'')), UPPER(kerja), UPPER(COALESCE(kerja.keterangan,'')), UPPER(kerja.jkerja), UPPER(COALESCE((SELECT nama FROM profil WHERE nik=kerja.petugas),'')))::text LIKE '%"+cari+"%' "+
				        ") ";
				}
			}
		} else {
			if(statususer.equals("user")){ // Jika Bukan Admin
				if(th!=null){
					if(bl!=null){
						qo = "SELECT COUNT(*) FROM kerja INNER JOIN orderkerja ON kerja.idorder=orderkerja.idorder WHERE extract(YEAR FROM tglmulai)='"+th+"' AND extract(MONTH FROM tglmulai)='"+bl+"' AND kerja.petugas = (SELECT nik FROM profil WHERE nama='"+namauser+"') ";
					} else {
						qo = "SELECT COUNT(*) FROM kerja INNER JOIN orderkerja ON kerja.idorder=orderkerja.idorder WHERE extract(YEAR FROM tglmulai)='"+th+"' AND kerja.petugas = (SELECT nik FROM profil WHERE nama='"+namauser+"') ";
					}
				} else {
					qo = "SELECT COUNT(*) FROM kerja INNER JOIN orderkerja ON kerja.idorder=orderkerja.idorder WHERE kerja.status is null AND kerja.petugas = (SELECT nik FROM profil WHERE nama='"+namauser+"') AND COALESCE(orderkerja.status,'-')='-' ";
				}
			} else { //Jika Admin
				if(th!=null){
					if(bl!=null){
						qo = "SELECT COUNT(*) FROM kerja INNER JOIN orderkerja ON kerja.idorder=orderkerja.idorder WHERE extract(YEAR FROM tglmulai)='"+th+"' AND extract(MONTH FROM tglmulai)='"+bl+"' ";
					} else {
						qo = "SELECT COUNT(*) FROM kerja INNER JOIN orderkerja ON kerja.idorder=orderkerja.idorder WHERE extract(YEAR FROM tglmulai)='"+th+"' ";
					}
				} else {
					qo = "SELECT COUNT(*) FROM kerja INNER JOIN orderkerja ON kerja.idorder=orderkerja.idorder WHERE kerja.status is null AND COALESCE(orderkerja.status,'-')='-' ";
				}
			}
		}
		// COUNT(*) always returns one row, so next() is not checked.
		ResultSet rset = koneksi.listData(dbname,qo);
		rset.next();
		return rset.getInt(1);
	}

	
	/* Untuk Printing */
	public ResultSet printKerja(String dbname, String namauser, String statususer, String th, String bl) throws SQLException, ClassNotFoundException{
		// Same filters as the unsearched listing of PgKerjaAllSQL, but with no paging, no search
		// and no followup column, so rows have fifteen columns.
		namauser = sqlText(namauser);
		th = sqlText(th);
		bl = sqlText(bl);
		String qo;
		if(statususer.equals("user")){ // Jika Bukan Admin
			if(th!=null){
				if(bl!=null){
					qo = "SELECT idkerja, kerja, COALESCE((SELECT nama FROM profil WHERE nik=kerja.petugas),''), kerja.status, to_char(tglmulai,'DD Month YYYY'), to_char(kerja.tglselesai,'DD Month YYYY'), (kerja.tglselesai-current_date) AS selisih, kerja.idorder, orderkerja.nama, (SELECT nama FROM profil WHERE nik=orderkerja.petugas), (SELECT nama FROM kategoricust WHERE idkategoricust=orderkerja.kategori), kerja.kategori, COALESCE(kerja.keterangan,''), COALESCE(orderkerja.keterangan,''), kerja.jkerja FROM kerja INNER JOIN orderkerja ON kerja.idorder=orderkerja.idorder WHERE extract(YEAR FROM tglmulai)='"+th+"' AND extract(MONTH FROM tglmulai)='"+bl+"' AND kerja.petugas = (SELECT nik FROM profil WHERE nama='"+namauser+"') "+
					"ORDER BY tglmulai, orderkerja.nama, kerja";
				} else {
					qo = "SELECT idkerja, kerja, COALESCE((SELECT nama FROM profil WHERE nik=kerja.petugas),''), kerja.status, to_char(tglmulai,'DD Month YYYY'), to_char(kerja.tglselesai,'DD Month YYYY'), (kerja.tglselesai-current_date) AS selisih, kerja.idorder, orderkerja.nama, (SELECT nama FROM profil WHERE nik=orderkerja.petugas), (SELECT nama FROM kategoricust WHERE idkategoricust=orderkerja.kategori), kerja.kategori, COALESCE(kerja.keterangan,''), COALESCE(orderkerja.keterangan,''), kerja.jkerja FROM kerja INNER JOIN orderkerja ON kerja.idorder=orderkerja.idorder WHERE extract(YEAR FROM tglmulai)='"+th+"' AND kerja.petugas = (SELECT nik FROM profil WHERE nama='"+namauser+"') "+
					"ORDER BY tglmulai, orderkerja.nama, kerja";
				}
			} else {
				// Unlike the paged listing, this branch does not filter on orderkerja.status.
				qo = "SELECT idkerja, kerja, COALESCE((SELECT nama FROM profil WHERE nik=kerja.petugas),''), kerja.status, to_char(tglmulai,'DD Month YYYY'), to_char(kerja.tglselesai,'DD Month YYYY'), (kerja.tglselesai-current_date) AS selisih, kerja.idorder, orderkerja.nama, (SELECT nama FROM profil WHERE nik=orderkerja.petugas), (SELECT nama FROM kategoricust WHERE idkategoricust=orderkerja.kategori), kerja.kategori, COALESCE(kerja.keterangan,''), COALESCE(orderkerja.keterangan,''), kerja.jkerja FROM kerja INNER JOIN orderkerja ON kerja.idorder=orderkerja.idorder WHERE kerja.status is null AND kerja.petugas = (SELECT nik FROM profil WHERE nama='"+namauser+"') "+
				"ORDER BY selisih asc, orderkerja.nama, kerja";
			}
		} else { //Jika Admin
			if(th!=null){
				if(bl!=null){
					qo = "SELECT idkerja, kerja, COALESCE((SELECT nama FROM profil WHERE nik=kerja.petugas),''), kerja.status, to_char(tglmulai,'DD Month YYYY'), to_char(kerja.tglselesai,'DD Month YYYY'), (kerja.tglselesai-current_date) AS selisih, kerja.idorder, orderkerja.nama, (SELECT nama FROM profil WHERE nik=orderkerja.petugas), (SELECT nama FROM kategoricust WHERE idkategoricust=orderkerja.kategori), kerja.kategori, COALESCE(kerja.keterangan,''), COALESCE(orderkerja.keterangan,''), kerja.jkerja FROM kerja INNER JOIN orderkerja ON kerja.idorder=orderkerja.idorder WHERE extract(YEAR FROM tglmulai)='"+th+"' AND extract(MONTH FROM tglmulai)='"+bl+"' "+
					"ORDER BY tglmulai, orderkerja.nama, kerja";
				} else {
					qo = "SELECT idkerja, kerja, COALESCE((SELECT nama FROM profil WHERE nik=kerja.petugas),''), kerja.status, to_char(tglmulai,'DD Month YYYY'), to_char(kerja.tglselesai,'DD Month YYYY'), (kerja.tglselesai-current_date) AS selisih, kerja.idorder, orderkerja.nama, (SELECT nama FROM profil WHERE nik=orderkerja.petugas), (SELECT nama FROM kategoricust WHERE idkategoricust=orderkerja.kategori), kerja.kategori, COALESCE(kerja.keterangan,''), COALESCE(orderkerja.keterangan,''), kerja.jkerja FROM kerja INNER JOIN orderkerja ON kerja.idorder=orderkerja.idorder WHERE extract(YEAR FROM tglmulai)='"+th+"' "+
					"ORDER BY tglmulai, orderkerja.nama, kerja";
				}
			} else {
				// This branch also keeps steps of orders that have a status.
				qo = "SELECT idkerja, kerja, COALESCE((SELECT nama FROM profil WHERE nik=kerja.petugas),''), kerja.status, to_char(tglmulai,'DD Month YYYY'), to_char(kerja.tglselesai,'DD Month YYYY'), (kerja.tglselesai-current_date) AS selisih, kerja.idorder, orderkerja.nama, (SELECT nama FROM profil WHERE nik=orderkerja.petugas), (SELECT nama FROM kategoricust WHERE idkategoricust=orderkerja.kategori), kerja.kategori, COALESCE(kerja.keterangan,''), COALESCE(orderkerja.keterangan,''), kerja.jkerja FROM kerja INNER JOIN orderkerja ON kerja.idorder=orderkerja.idorder WHERE kerja.status is null "+
				"ORDER BY selisih asc, orderkerja.nama, kerja";
			}
		} 
		ResultSet rset = koneksi.listData(dbname,qo);
		return rset;
	}

	/* Prioritas */
	public ResultSet list_prioritas (String dbname) throws SQLException, ClassNotFoundException{
		// Lists overdue unfinished steps of open orders (selisih <= 0) whose latest followup is
		// more than 7 days old or absent, where 1 stands for absent. A followup 10 days ago gives
		// -10 and is listed; one 3 days ago gives -3 and is not. The inner join on kategoricust
		// drops orders without a matching category.
		String qo = "SELECT idkerja, kerja, ptgs, selisih, kerjaidorder, nama, ktgr, ket, jns, followup FROM (SELECT idkerja, kerja, COALESCE((SELECT nama FROM profil WHERE nik=kerja.petugas),'') AS ptgs, (kerja.tglselesai-current_date) AS selisih, kerja.idorder AS kerjaidorder, orderkerja.nama AS nama, kategoricust.nama AS ktgr, COALESCE(orderkerja.keterangan,'') AS ket, kerja.jkerja AS jns, COALESCE((SELECT waktu :: DATE - CURRENT_DATE FROM followup WHERE idorder=kerja.idorder AND idkerja=kerja.idkerja ORDER BY waktu DESC LIMIT 1),1) AS followup FROM kerja INNER JOIN orderkerja ON kerja.idorder=orderkerja.idorder INNER JOIN kategoricust ON kategoricust.idkategoricust=orderkerja.kategori WHERE kerja.status is null AND COALESCE(orderkerja.status,'-')='-' ) a WHERE selisih <=0 AND (followup <-7 OR followup =1) ORDER BY selisih asc, nama, kerja";
		ResultSet rset = koneksi.listData(dbname,qo);
		return rset;
	}
}
