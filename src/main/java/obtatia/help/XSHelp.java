package obtatia.help;

public class XSHelp {

    private static final String[] BULAN = {"Januari", "Februari", "Maret", "April", "Mei", "Juni", "Juli",
        "Agustus", "September", "Oktober", "November", "Desember"};

    public String duaAngka(String angka) {
        return angka.length() < 2 ? "0" + angka : angka;
    }

    /** The text with its markup characters as HTML entities, for the HTML of a history note; null stays null. */
    public String html(String text) {
        return text == null ? null : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    public String AngkaBulan(String mm) {
        return BULAN[Integer.parseInt(mm) - 1];
    }
}
