package obtatia.help;

public class XSHelp {

    private static final String[] BULAN = {"Januari", "Februari", "Maret", "April", "Mei", "Juni", "Juli",
        "Agustus", "September", "Oktober", "November", "Desember"};

    public String duaAngka(String angka) {
        return angka.length() < 2 ? "0" + angka : angka;
    }

    public String AngkaBulan(String mm) {
        return BULAN[Integer.parseInt(mm) - 1];
    }
}
