/*
 * Checks the printed receipt from end to end. A receipt is saved through /TTBerkas/doPost, its
 * stored row is read back, and the PDF from /TTBerkas/pdfPrint is parsed with iText to find the
 * letterhead, number, parties and contents in both category layouts. A second test wraps
 * Pdf.ImageToCell in a one-cell PDF and inspects the page resources to show that the image is
 * sized and embedded.
 */
package obtatia.xskn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;

import obtatia.design.material.Lapor;

import com.itextpdf.text.Document;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

public class ReceiptPdfTest {

    /**
     * Reads only the text of the first page; content on later pages is never seen by the
     * assertions.
     */
    static String text(byte[] pdf) throws Exception {
        PdfReader reader = new PdfReader(pdf);
        String t = PdfTextExtractor.getTextFromPage(reader, 1);
        reader.close();
        return t;
    }

    @Test
    public void receiptPrintsAsPdfWithLetterheadNumberPartiesAndContents() throws Exception {
        TestApp app = TestApp.signedIn();
        // All office rows are removed so the single active one inserted here is the one printed in
        // the letterhead.
        TestApp.exec("DELETE FROM notaris; INSERT INTO notaris (idnotaris, nama, alamat, kota, telp, fax, email, status) "
                + "VALUES ('R8N','Notaris Rina Kusuma','Jl. Merdeka 8','Bandung','022-888','022-889','rina@kantor.id','aktif'); "
                + "INSERT INTO orderkerja (idorder, nomor, tgl, nama) VALUES ('R8O1','R8-1',CURRENT_DATE,'Andi')");
        // The date is posted as MM/dd/yyyy and no officer is posted; the stored row holds it as
        // yyyy-MM-dd and records officer 9001 without any ptgs parameter.
        assertEquals(new Lapor().ilapor(1), app.post("/TTBerkas/doPost", "tomb", "submit", "ido", "R8O1", "nom", "26-R81",
                "tgl", "03/15/2026", "ktg", "masuk", "nmp", "Budi Santoso", "ket", "Sertipikat asli SHM 12").json());
        String idt = TestApp.one("SELECT idttb FROM ttb WHERE nom='26-R81'");
        assertEquals("[R8O1, masuk, 2026-03-15, Budi Santoso, Sertipikat asli SHM 12, 9001]",
                TestApp.rows("SELECT idorder, ktgr, tgl, nama, ket, ptgs FROM ttb WHERE idttb='" + idt + "'").get(0).toString());

        TestApp.Answer pdf = app.get("/TTBerkas/pdfPrint", "idt", idt);
        assertEquals(200, pdf.status);
        assertEquals("application/pdf", pdf.type);
        // A copy is written under target; the assertions work on the in-memory bytes.
        Files.write(new File("target/receipt-r8.pdf").toPath(), pdf.bytes);
        String t = text(pdf.bytes);
        // The date prints as dd/MM/yyyy, and Tester is the name printed for officer 9001.
        for (String s : new String[] {"NOTARIS & PPAT", "Notaris Rina Kusuma", "Jl. Merdeka 8, Bandung", "Telp. 022-888",
                "Email : rina@kantor.id", "TANDA TERIMA", "No.  26-R81", "[masuk]", "Nama", "Budi Santoso",
                "Berupa", "Sertipikat asli SHM 12", "Yang Menyerahkan", "Yang Menerima", "Tgl. : 15/03/2026", "Tester"}) {
            assertTrue(s + " in " + t, t.contains(s));
        }

        // Any other category swaps the sides and prints the received date and recipient.
        TestApp.exec("UPDATE ttb SET ktgr='keluar', tglterima='2026-03-20', penerima='Citra Dewi' WHERE idttb='" + idt + "'");
        t = text(app.get("/TTBerkas/pdfPrint", "idt", idt).bytes);
        for (String s : new String[] {"[keluar]", "Penerima", "Budi Santoso", "Tgl. : 20/03/2026", "Citra Dewi", "Tgl. : 15/03/2026"}) {
            assertTrue(s + " in " + t, t.contains(s));
        }
        // Text is extracted in page order, so a smaller index means the receiving signature block
        // is printed before the handing-over one.
        assertTrue(t.indexOf("Yang Menerima") < t.indexOf("Yang Menyerahkan"));
    }

    @Test
    public void imageToCellSetsAspectHeightAndDrawsTheImage() throws Exception {
        File png = File.createTempFile("r8img", ".png");
        png.deleteOnExit();
        // A blank 300 by 150 pixel image is enough, since only its size is checked.
        ImageIO.write(new BufferedImage(300, 150, BufferedImage.TYPE_INT_RGB), "png", png);
        PdfPCell cell = new Pdf().ImageToCell(new PdfPCell(), png.getPath());
        // For this 2:1 image the cell gets a fixed height of 30.
        assertEquals(30f, cell.getFixedHeight(), 0.001f);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document document = new Document();
        PdfWriter.getInstance(document, out);
        document.open();
        PdfPTable table = new PdfPTable(1);
        // The locked 60-point width lets the cell be laid out in a one-column table.
        table.setTotalWidth(60f);
        table.setLockedWidth(true);
        table.addCell(cell);
        document.add(table);
        document.close();

        PdfReader reader = new PdfReader(out.toByteArray());
        PdfDictionary xobjects = reader.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
        // Exactly one XObject on page 1 shows the image was drawn once, and its Width of 300 shows
        // it was embedded at full pixel size.
        assertEquals(1, xobjects.size());
        PdfName key = xobjects.getKeys().iterator().next();
        assertEquals(PdfName.IMAGE, xobjects.getAsStream(key).getAsName(PdfName.SUBTYPE));
        assertEquals(300, xobjects.getAsStream(key).getAsNumber(PdfName.WIDTH).intValue());
        reader.close();
    }
}
