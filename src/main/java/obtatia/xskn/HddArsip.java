/*
 * Asks a remote archive service at the given host for its disk status. Returns drive, warna,
 * persen, spacefree and spacefull, in that order, as strings.
 */
package obtatia.xskn;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import obtatia.api.XSAPI;

public class HddArsip {
	
	XSAPI xsapi = new XSAPI();
	
	public static void main(String args[]) throws ClassNotFoundException {
        System.out.println("ObtaTia");
    }
    
    public String[] detail(String link) throws ClassNotFoundException {
    	String buffer="";
    	String disk[] = null;
        String ApiUrl="http://"+ link +"/xskn_arsip/indexApi.jsp";
		String data =  "ids=xskn";
			   data += "&hdd=1";
		buffer = xsapi.Buffer(ApiUrl, data);	
		
		JSONObject jsonObject = (JSONObject) JSONValue.parse(buffer);
		String drive = (String) jsonObject.get("drive");
		String warna = (String) jsonObject.get("warna");
		String persen = (String) jsonObject.get("persen");
		// json-simple gives numbers as Long, so they are unboxed and turned into text. A missing
		// key or an unparsable body ends in a NullPointerException.
		String spacefree=Long.toString((long) jsonObject.get("spacefree"));
		String spacefull=Long.toString((long) jsonObject.get("spacefull"));
	    
	    disk = new String[] {drive, warna, persen, spacefree, spacefull};
        return disk;
    }

}
