/*
 * Copies the stored version of eleven bundles, every constant but MODULEKG, into outgoing request
 * parameters. They go either as name/value pairs appended to a list or as entries in a Hashtable.
 * Keys are the lowercase bundle names and values are the decimal versions from
 * Small.getBundleVersion. A bundle with no stored version, or with no context available, is sent
 * as "0".
 */
package net.jaltador.small;

import java.util.Hashtable;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VersionParams {

    public static void addVersions(List<NameValuePair> params) {
        // A null list is ignored. Otherwise pairs are appended, so calling this twice on the same
        // list yields each name twice.
        if (params == null)
            return;
        // The "" + int concatenation turns the version into its decimal string, e.g. 120 becomes
        // "120", and never yields null.
        params.add(new BasicNameValuePair(AppBundle.MODULEGAME.getName(),
                "" + Small.getBundleVersion(AppBundle.MODULEGAME)));
        
        params.add(new BasicNameValuePair(AppBundle.ANDROIDFANXING.getName(),
                "" + Small.getBundleVersion(AppBundle.ANDROIDFANXING)));

        params.add(new BasicNameValuePair(AppBundle.ANDROIDFANXINGMEDIA.getName(),
                "" + Small.getBundleVersion(AppBundle.ANDROIDFANXINGMEDIA)));

        params.add(new BasicNameValuePair(AppBundle.ANDROIDKTV.getName(),
                "" + Small.getBundleVersion(AppBundle.ANDROIDKTV)));
        
        params.add(new BasicNameValuePair(AppBundle.MODULEFM.getName(),
                "" + Small.getBundleVersion(AppBundle.MODULEFM)));
        
        params.add(new BasicNameValuePair(AppBundle.MODULEDLNA.getName(),
                "" + Small.getBundleVersion(AppBundle.MODULEDLNA)));
        params.add(new BasicNameValuePair(AppBundle.MODULENETWORKTEST.getName(),
                "" + Small.getBundleVersion(AppBundle.MODULENETWORKTEST)));
        params.add(new BasicNameValuePair(AppBundle.MODULERINGTONE.getName(),
                "" + Small.getBundleVersion(AppBundle.MODULERINGTONE)));
        params.add(new BasicNameValuePair(AppBundle.MODULETRANSFER.getName(),
                "" + Small.getBundleVersion(AppBundle.MODULETRANSFER)));

        params.add(new BasicNameValuePair(AppBundle.ANDROIDKUQUN.getName(),
                "" + Small.getBundleVersion(AppBundle.ANDROIDKUQUN)));

        params.add(new BasicNameValuePair(AppBundle.ANDROIDLYRICMAKER.getName(),
                "" + Small.getBundleVersion(AppBundle.ANDROIDLYRICMAKER)));
    }
    
    public static void putVersions(Hashtable<String, String> params) {
    	// A null table is ignored, and existing entries with the same names are overwritten.
    	// Values are built from ints, so they are never null, which Hashtable would reject.
    	if (params == null)
    		return;
    	// Same eleven bundles in the same order as addVersions; a bundle added to one method needs
    	// adding to the other for both parameter sets to match.
    	params.put(AppBundle.MODULEGAME.getName(),
                "" + Small.getBundleVersion(AppBundle.MODULEGAME));
    	params.put(AppBundle.ANDROIDFANXING.getName(),
                "" + Small.getBundleVersion(AppBundle.ANDROIDFANXING));
        params.put(AppBundle.ANDROIDFANXINGMEDIA.getName(),
                "" + Small.getBundleVersion(AppBundle.ANDROIDFANXINGMEDIA));
        params.put(AppBundle.ANDROIDKTV.getName(),
                "" + Small.getBundleVersion(AppBundle.ANDROIDKTV));
        params.put(AppBundle.MODULEFM.getName(),
                "" + Small.getBundleVersion(AppBundle.MODULEFM));
        params.put(AppBundle.MODULEDLNA.getName(),
                "" + Small.getBundleVersion(AppBundle.MODULEDLNA));
        params.put(AppBundle.MODULENETWORKTEST.getName(),
                "" + Small.getBundleVersion(AppBundle.MODULENETWORKTEST));
        params.put(AppBundle.MODULERINGTONE.getName(),
                "" + Small.getBundleVersion(AppBundle.MODULERINGTONE));
        params.put(AppBundle.MODULETRANSFER.getName(),
                "" + Small.getBundleVersion(AppBundle.MODULETRANSFER));
        params.put(AppBundle.ANDROIDKUQUN.getName(),
                "" + Small.getBundleVersion(AppBundle.ANDROIDKUQUN));
        params.put(AppBundle.ANDROIDLYRICMAKER.getName(),
                "" + Small.getBundleVersion(AppBundle.ANDROIDLYRICMAKER));
    }
}
