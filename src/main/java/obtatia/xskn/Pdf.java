/*
 * Builds pieces for iText PDF documents: a letterhead cell, fonts looked up by short key, a dotted
 * rule, document metadata and an image-backed cell. kop and Kop both stack five tightly spaced
 * paragraphs in a borderless cell: the fixed title, the name, the address with city, the phone and
 * the email. Kop also aligns each paragraph through Alignment. Both take their fonts from font,
 * where an unknown key falls back to plain Times Roman 12.
 */
package obtatia.xskn;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.draw.DottedLineSeparator;

public class Pdf {

    public static void main(String[] args) {
        System.out.println("ObtaTia");
    }

    /*
    List
    ..kop
    ..Alignment
    ..Kop
    ..font
    ..linebreak
    ..attr
    ..ImageToCell
     */
    public PdfPCell kop(String nama, String alamat, String kota, String telp, String email) {
        PdfPCell cell = new PdfPCell();
        cell.setBorder(Rectangle.NO_BORDER);
        // Negative top padding and the negative spacingBefore on each later paragraph pull the
        // lines closer together than the font's default leading would place them.
        cell.setPaddingTop(-5);
        cell.setPaddingLeft(0);

        //set paragraf
        Paragraph pk1 = new Paragraph("NOTARIS & PPAT", font("tr12b"));
        pk1.setSpacingBefore(0);
        pk1.setSpacingAfter(0);
        
        Paragraph pk2 = new Paragraph(nama, font("tr11b"));
        pk2.setSpacingBefore(-5);
        
        Paragraph pk3 = new Paragraph(alamat + ", " + kota, font("tr10"));
        pk3.setSpacingBefore(-5);
        
        Paragraph pk4 = new Paragraph("Telp. " + telp, font("tr10"));
        pk4.setSpacingBefore(-5);
        
        Paragraph pk5 = new Paragraph("Email : " + email, font("tr10"));
        pk5.setSpacingBefore(-5);
        
        cell.addElement(pk1);
        cell.addElement(pk2);
        cell.addElement(pk3);
        cell.addElement(pk4);
        cell.addElement(pk5);
        return cell;
    }

    /**
     * Accepts "left", "right" or "center", case-sensitively; any other value, such as "Center",
     * leaves the paragraph left-aligned. The same paragraph object is changed and returned.
     */
    public Paragraph Alignment(Paragraph p, String align) {
        int code = Element.ALIGN_LEFT;
        if (align.equals("left")) {
            code = Element.ALIGN_LEFT;
        } else if (align.equals("right")) {
            code = Element.ALIGN_RIGHT;
        } else if (align.equals("center")) {
            code = Element.ALIGN_CENTER;
        }
        p.setAlignment(code);
        return p;
    }

    /**
     * Same layout as kop, with the alignment string applied to each of the five paragraphs.
     */
    public PdfPCell Kop(String align, String nama, String alamat, String kota, String telp, String email) {
        PdfPCell cell = new PdfPCell();
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPaddingTop(-5);
        cell.setPaddingLeft(0);

        //set paragraf
        Paragraph pk1 = new Paragraph("NOTARIS & PPAT", font("tr12b"));
        pk1.setSpacingBefore(0);
        pk1.setSpacingAfter(0);
        pk1 = Alignment(pk1, align);
        
        Paragraph pk2 = new Paragraph(nama, font("tr11b"));
        pk2.setSpacingBefore(-5);
        pk2 = Alignment(pk2, align);
        
        Paragraph pk3 = new Paragraph(alamat + ", " + kota, font("tr10"));
        pk3.setSpacingBefore(-5);
        pk3 = Alignment(pk3, align);
        
        Paragraph pk4 = new Paragraph("Telp. " + telp, font("tr10"));
        pk4.setSpacingBefore(-5);
        pk4 = Alignment(pk4, align);
        
        Paragraph pk5 = new Paragraph("Email : " + email, font("tr10"));
        pk5.setSpacingBefore(-5);
        pk5 = Alignment(pk5, align);
        
        cell.addElement(pk1);
        cell.addElement(pk2);
        cell.addElement(pk3);
        cell.addElement(pk4);
        cell.addElement(pk5);
        return cell;
    }

    /**
     * Keys are "tr", a point size of 7, 9, 10, 11 or 12, and an optional suffix: u for underline,
     * b for bold, i for italic. Size 7 also has cg and cr for green and red, and bcg for bold
     * green. For example, "tr10b" gives bold 10 pt, while "tr8" falls through to normal 12 pt.
     */
    public Font font(String name) {
        switch (name) {
            case "tr7":
                return new Font(Font.FontFamily.TIMES_ROMAN, 7);
            case "tr7cg":
                return new Font(Font.FontFamily.TIMES_ROMAN, 7, Font.NORMAL, BaseColor.GREEN);
            case "tr7cr":
                return new Font(Font.FontFamily.TIMES_ROMAN, 7, Font.NORMAL, BaseColor.RED);
            case "tr7bcg":
                return new Font(Font.FontFamily.TIMES_ROMAN, 7, Font.BOLD, BaseColor.GREEN);
                
            case "tr7u":
                return new Font(Font.FontFamily.TIMES_ROMAN, 7, Font.UNDERLINE);
            case "tr7b":
                return new Font(Font.FontFamily.TIMES_ROMAN, 7, Font.BOLD);
            case "tr7i":
                return new Font(Font.FontFamily.TIMES_ROMAN, 7, Font.ITALIC);
            case "tr9":
                return new Font(Font.FontFamily.TIMES_ROMAN, 9);
            case "tr9u":
                return new Font(Font.FontFamily.TIMES_ROMAN, 9, Font.UNDERLINE);
            case "tr9b":
                return new Font(Font.FontFamily.TIMES_ROMAN, 9, Font.BOLD);
            case "tr9i":
                return new Font(Font.FontFamily.TIMES_ROMAN, 9, Font.ITALIC);
            case "tr10":
                return new Font(Font.FontFamily.TIMES_ROMAN, 10);
            case "tr10u":
                return new Font(Font.FontFamily.TIMES_ROMAN, 10, Font.UNDERLINE);
            case "tr10b":
                return new Font(Font.FontFamily.TIMES_ROMAN, 10, Font.BOLD);
            case "tr10i":
                return new Font(Font.FontFamily.TIMES_ROMAN, 10, Font.ITALIC);
            case "tr11":
                return new Font(Font.FontFamily.TIMES_ROMAN, 11);
            case "tr11u":
                return new Font(Font.FontFamily.TIMES_ROMAN, 11, Font.UNDERLINE);
            case "tr11b":
                return new Font(Font.FontFamily.TIMES_ROMAN, 11, Font.BOLD);
            case "tr11i":
                return new Font(Font.FontFamily.TIMES_ROMAN, 11, Font.ITALIC);
            case "tr12":
                return new Font(Font.FontFamily.TIMES_ROMAN, 12);
            case "tr12u":
                return new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.UNDERLINE);
            case "tr12b":
                return new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD);
            case "tr12i":
                return new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.ITALIC);
        }
        return new Font(Font.FontFamily.TIMES_ROMAN, 12);
    }

    public Chunk linebreak() {
        DottedLineSeparator separator = new DottedLineSeparator();
        // The value is the separator's width as a percentage of the available width, set above
        // 100.
        separator.setPercentage(113.76673f);
        Chunk line = new Chunk(separator);
        return line;
    }
    
    public void attr(Document document) {
        document.addAuthor("ObtaTia");
        document.addCreationDate();
        document.addCreator("Software KerjaNotaris");
    }
    
    public PdfPCell ImageToCell(PdfPCell cell, String imageFile) throws Exception {
        // The file is loaded into an Image and handed to ImageBackgroundEvent as the cell's event;
        // the cell passed in is changed and returned.
        Image img = Image.getInstance(imageFile);
        cell.setCellEvent(new ImageBackgroundEvent(img));
        // The height fits the image's aspect ratio to a width of 60, so a 300 by 150 image gives
        // 60 * 150 / 300 = 30.
        cell.setFixedHeight(60 * img.getScaledHeight() / img.getScaledWidth());
        return cell;
    }
}
