package obtatia.design.material;

/** The messages a doPost returns to the page. */
public class Lapor {

    public String ilapor(int x) {
        return x >= 1 ? "<br>Data berhasil disimpan !!!" : "<br>Data gagal disimpan !!!";
    }

    public String slapor(String code) {
        return ilapor(code.equals("ggl") ? 0 : 1);
    }
}
