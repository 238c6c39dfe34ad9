/*
 * Handles one settings action and reports where the app is running. For tomb "setting-host-arsip",
 * doPost passes ipv4 and a file path built by urlPath to seri.Serialize and returns its int, or 0
 * when an exception is thrown. modeApp returns "offline" when the request's host name is an IPv4
 * address or localhost, and "online" otherwise.
 */
package obtatia.xskn;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

public class Ser {

    obtatia.serial.Serial seri = new obtatia.serial.Serial();
    obtatia.net.XSNet net = new obtatia.net.XSNet();
    int x = 0;
    
    public static void main(String[] args) {
        System.out.println("OfficeApp");
    }
    
    /**
     * x is a field, so when tomb is absent or has another value, the result left by the previous
     * call on this instance is returned.
     */
    public int doPost(HttpServletRequest request) throws SQLException, ClassNotFoundException {
        try {
            String tomb = request.getParameter("tomb");
            
            if(tomb != null){
                
                String link = request.getParameter("link");
                String ipv4 = request.getParameter("ipv4");
                
                if(tomb.equals("setting-host-arsip")){
                    
                    x = seri.Serialize(ipv4, urlPath(request, link));
                    
                }
                
            }

        } catch (Exception e) {
            System.out.println("Cannot Execute Properly");
            x = 0;
        }
        return x;
    }
    
    public String urlPath(HttpServletRequest request, String appLink) {
        // Path of the archive settings file, with separators written as escaped backslashes
        String url = request.getServletContext().getRealPath("/") + "/" + appLink + "/xskn_arsip.xs";
        // For the one named host, doubled slashes are first widened to four, and then every slash
        // becomes two backslashes. For any other host, existing backslashes are doubled first, so
        // "C:\app/x" becomes "C:\\app\\x".
        if (request.getServerName().equals("officeapp.example")) {
            url = url.replace("//", "////").replace("/", "\\\\");
        } else {
            url = url.replace("\\", "\\\\").replace("/", "\\\\");
        }

        return url;
    }
    
    public String modeApp(HttpServletRequest request){
        String mode = "";
        
        String servername = request.getServerName();
        // net.isIPv4 is checked first; only a name that fails it is compared with "localhost".
        if (net.isIPv4(servername)) {
            mode = "offline";
        } else {
            if (servername.equals("localhost")) {
                mode = "offline";
            } else {
                mode = "online";
            }
        }
        
        return mode;
    }
    
}
