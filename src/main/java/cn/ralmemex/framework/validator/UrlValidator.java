package cn.ralmemex.framework.validator;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * URL 校验
 *
 */
public class UrlValidator implements Serializable{

    public UrlValidator() {
        
    }
    
    /**
     * Returns <tt>true</tt> if the specified <code>String</code> is a
     * well-formed URL
     */
    public boolean isValid(String value) {
        String urlString = value;
        if ((urlString == null) || (urlString.length() == 0)) {
            return false;
        }
        // Check https addresses as http.
        if (urlString.startsWith("https://")) {
        	urlString = "http://" + urlString.substring(8);
        }
        try {
            // The URL is only parsed and no connection is opened. Malformed text or a protocol
            // without a handler throws MalformedURLException and gives false.
            new URL(urlString);
            return true;
        } catch (MalformedURLException e) {
            return false;
        }
    }
}
