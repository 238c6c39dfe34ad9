/*
 * An iText cell event: each time the cell is laid out, it stretches the held image to the cell's
 * width and height, places it at the cell's lower-left corner and draws it on the table's
 * background canvas, beneath the cell's text.
 */
package obtatia.xskn;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.ExceptionConverter;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPCellEvent;
import com.itextpdf.text.pdf.PdfPTable;

/** Draws an image as the background of a cell, over the cell's whole area. */
public class ImageBackgroundEvent implements PdfPCellEvent {

    private final Image image;

    public ImageBackgroundEvent(Image image) {
        this.image = image;
    }

    @Override
    public void cellLayout(PdfPCell cell, Rectangle position, PdfContentByte[] canvases) {
        try {
            image.scaleAbsolute(position.getWidth(), position.getHeight());
            image.setAbsolutePosition(position.getLeft(), position.getBottom());
            canvases[PdfPTable.BACKGROUNDCANVAS].addImage(image);
        } catch (DocumentException e) {
            // The interface method cannot throw a checked exception, so the DocumentException
            // leaves wrapped in the unchecked ExceptionConverter.
            throw new ExceptionConverter(e);
        }
    }
}
