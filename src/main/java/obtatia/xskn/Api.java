/*
 * Extends connDb to query the local database directly and talks to a remote HTTP endpoint through
 * XSAPI.Buffer. repser gathers the active notary's name and city, the license version, the server
 * OS, the deployment path and the IP addresses, and sends them as key=value pairs. LReg asks the
 * endpoint about a registration id and unpacks the JSON reply into an eleven-element array.
 */
package obtatia.xskn;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import obtatia.api.XSAPI;
import obtatia.db.connDb;
import obtatia.net.XSNet;

public class Api extends connDb{
int x = 0; String hsl = "", buffer = "", encoding = "UTF-8", ApiURL = "https://vendor.example/xs/required/module/xskn/api.jsp";
XSNet net = new XSNet();
XSAPI xsapi = new XSAPI();

public static void main(String[] args) {System.out.println("DemoSuite");}

public void repser(HttpServletRequest request, String uname, String dbname, String link) throws SQLException, ClassNotFoundException {
// Uses only the first active notaris row, and the result of next() is not checked.
ResultSet not = listData(dbname, "SELECT nama, kota, to_char(current_timestamp,'YYMMDDHH24MISS'), (SELECT ver FROM license LIMIT 1) FROM notaris WHERE status='aktif'"); not.next();
// The id is the database timestamp (YYMMDDHH24MISS) followed by the upper-cased notary name
// without dots, commas or spaces, so "Kantor Satu, S.H." contributes "KANTORSATUSH".
String idre = not.getString(3)+(not.getString(1).toUpperCase().replace(".", "").replace(",", "").replace(" ", ""));
String OS = System.getProperty("os.name");
// Backslashes in the path become "|" and the license version is appended after " #".
String docroot = request.getServletContext().getRealPath("//")+"\\"+link; docroot = docroot.replace("\\", "|")+" #"+not.getString(4);
String ips = net.myip("ipstatic"), ipp = net.getPublicIpAddress();

String data = "ids=xskn"; data += "&idre="+idre; data += "&nama="+not.getString(1); data += "&kota="+not.getString(2);
data += "&os="+OS; data += "&docroot="+docroot; data += "&uname="+uname; data += "&ips="+ips; data += "&ipp="+ipp;
data += "&remoteaddr="+request.getRemoteAddr();
xsapi.Buffer(ApiURL, data);
}

public String[] LReg(String dbname, String idr) throws SQLException, ClassNotFoundException {
String buffer = ""; String[] lic = null;
String data = "ids=xskn"; data += "&idr="+idr; data += "&reg=1";
buffer = xsapi.Buffer(ApiURL, data);
Object obj = JSONValue.parse(buffer);
JSONObject jsonObject = (JSONObject) obj;
// Each key is cast to String, and a key absent from the reply yields null in its slot. The array
// order is the order callers index by.
String no = (String) jsonObject.get("no"), nama = (String) jsonObject.get("nama"), produk = (String) jsonObject.get("produk"), jenis = (String) jsonObject.get("jenis");
String tglm = (String) jsonObject.get("tglm"), tgls = (String) jsonObject.get("tgls"), tglm1 = (String) jsonObject.get("tglm1"), tgls1 = (String) jsonObject.get("tgls1");
String alamat = (String) jsonObject.get("alamat"), telp = (String) jsonObject.get("telp"), email = (String) jsonObject.get("email");
lic = new String[]{no, nama, produk, jenis, tglm, tgls, tglm1, tgls1, alamat, telp, email};
return lic;
}
}
