/*
 * Shared base for the XML operations, holding the metadata fragments that their info strings
 * concatenate and the steps that each exec runs in order. buildDocument turns the document or text
 * input into an XmlNavigator, fetching remote documents over HTTP with optional OAuth signing.
 * getInputValues gathers a repeated input. outputResults turns the navigator's Vector of
 * Hashtables into output items, one item per entry.
 */
package belvomex.valtetor;

import ValteTor.OAuthUtil;
import ValteTor.HttpRequest;
import ValteTor.StackTraceException;
import ValteTor.XmlNavigator;
import ValteTor.InfoStrings;
import ValteTor.NetUtil;
import ValteTor.OAuthRequest;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import belvomex.RSBContext;

public class ValteTorBase {

    /**
     * Matches the prefix declared in namespaceDecl.
     */
    public static String prefix = "pxml";
    public static String namespaceDecl = "<ns prefix=pxml name=http://www.belvomex.com/ns?ValteTor/v1/>";
    public static String documentParam = "<input name=document desc='An XML document.  This may also be set to a URL or file path to a document.'/>";
    public static String textParam = "<input name=text desc='XML text.'/>";
    public static String pathSeparator = "/";
    public static String infoFragment = InfoStrings.SERVER_CERT_INPUT_INFO + InfoStrings.u + InfoStrings.t + InfoStrings.f + InfoStrings.q + InfoStrings.s;
    public static String oauthParams = "<input name='version' values='Disabled,1.0,2.0' default='Disabled' desc='The OAUTH version. Use OAuth to authorize request, default is disabled.'/>" +
            "<input name='token' desc='The request token for OAUTH.'/>" +
            "<input name='token_secret' desc='The request token secret. Only available for OAUTH v1.0.'/>" +
            "<input name='sign_method' values='HMAC-SHA1,PLAINTEXT' default='HMAC-SHA1' desc='The signature method use to calculate signature for OAuth v1.0.' />" +
            "<input name='client_id' desc='The client id. Only available for OAUTH v1.0.'/>" +
            "<input name='client_secret' desc='The client secret. Only available for OAUTH v1.0.'/>" +
            "<input name='other_options' desc='Other options to control behavior of OAuth.'/>";

    /**
     * Returns null when the resulting text is blank. Throws StackTraceException when neither
     * document nor text is set, when the paramname and paramvalue counts differ, or when the HTTP
     * request fails or gets no response.
     */
    protected XmlNavigator buildDocument(RSBContext context) {
        String doc = context.getInput("document");
        String text = context.getInput("text");
        String method = context.getInput("method");
        // The method is upper-cased so the comparisons below ignore case; a missing method means
        // GET.
        if(!(NetUtil.isEmpty(method))) method = method.toUpperCase();
        else method = "GET";
        String version = context.getInput("version");
        if(NetUtil.isEmpty(doc) && NetUtil.isEmpty(text))
            throw new StackTraceException("The 'document' or 'text' attribute must be specified.");

        // A document input takes precedence: its contents replace any text input.
        if(!(NetUtil.isEmpty(doc))) {
            boolean localFile = false;
            try {
                URI uri = new URI(doc);
                String host = uri.getHost();
                localFile = host == null || "".equals(host);
            } catch(Exception ex) {
                localFile = true;
            }

            if(localFile) {
                // File bytes are decoded as UTF-8 regardless of any encoding the document
                // declares.
                byte[] bytes = NetUtil.readFile(context, doc);
                text = new String(bytes, StandardCharsets.UTF_8);
            } else {
                // Construct the query string out of the supplied parameters
                HttpRequest client = new HttpRequest(context);

                client.setUrl(doc);
                String contentType = context.getInput("contenttype");
                String data = context.getInput("data");


                StringBuffer urlWithQuerystring = new StringBuffer();
                // Parameter pairs are used only when no data is given; when data is present,
                // paramname values are ignored.
                if(NetUtil.isEmpty(data) && (context.getInputCount("paramname") > 0)) {
                    int count = context.getInputCount("paramname");
                    if(count != context.getInputCount("paramvalue")) throw new StackTraceException("Mismatch between paramname and paramvalue parameters");

                    for(int i=0; i<count; i++) {
                        String name = context.getInput("paramname", i);
                        String value = context.getInput("paramvalue", i);

                        // Pairs are joined as name=value with & and the names are not encoded, so
                        // names a and b give a=v1&b=v2. Values are percent-encoded for OAuth
                        // versions 1.0 and 2.0 and URL-encoded otherwise.
                        if(i>0) urlWithQuerystring.append("&");
                        urlWithQuerystring.append(name);
                        urlWithQuerystring.append("=");
                        if (NetUtil.isEmpty(version) || (!version.equals("1.0") && !version.equals("2.0")))
                            urlWithQuerystring.append(NetUtil.urlEncode(value));
                        else {
                            urlWithQuerystring.append(OAuthUtil.percentEncode(value));
                        }


                    }
                }


                if(method.equals("GET") || method.equals("DELETE")) {
                    if(urlWithQuerystring.length() > 0) {
                        if(doc.indexOf('?') > 0)
                            doc += "&" + urlWithQuerystring.toString();
                        else
                            doc += "?" + urlWithQuerystring.toString();
                    }
                    client.setUrl(doc);
                } else if (method.equals("POST") || method.equals("PUT")) {
                    // POST and PUT default to a form content type; other methods such as MERGE
                    // send neither a query string nor a body from these inputs.
                    if (NetUtil.isEmpty(contentType))
                        contentType = "application/x-www-form-urlencoded";

                    if(!(NetUtil.isEmpty(data))) {
                        // Only form-encoded data is encoded; any other content type sends the data
                        // verbatim.
                        if (contentType.equals("application/x-www-form-urlencoded")) {
                            if(NetUtil.isEmpty(version) || (!version.equals("1.0") && !version.equals("2.0")))
                                urlWithQuerystring.append(NetUtil.urlEncode(data));
                            else
                                urlWithQuerystring.append(OAuthUtil.percentEncode(data));
                        }
                        else
                            urlWithQuerystring.append(data);
                    }
                    // The buffer holds either the encoded data or the parameter pairs, never both,
                    // because pairs are built only when data is empty.
                    client.setBody(urlWithQuerystring.toString());
                }

                client.setContentType(contentType);

                try{
                    // The Authorization header is built after the URL and body are final, since it
                    // is computed from the method, the final URL and, when present, the body.
                    if (!NetUtil.isEmpty(version) && (version.equals("1.0") || version.equals("2.0"))) {
                        //Add oauth header
                        OAuthRequest request = OAuthRequest.fromContext(context);
                        //set content type
                        request.setContentType(contentType);
                        //set request body
                        if (urlWithQuerystring.length()>0) {
                            request.setBody(client.getBody());
                        }
                        //get oauth header
                        client.addHeader("Authorization", OAuthUtil.authorizationHeader(request, method, client.getUrl()));
                    }
                    client.send();
                }catch(Exception x)
                {
                    // A non-empty response body from a failed request is used as the error message
                    // in preference to the exception itself.
                    if(client.getResponse()!=null && !client.getResponse().equals("") ) throw new StackTraceException(client.getResponse());
                    throw new StackTraceException(x);
                }
                if(client.getResponse() == null)
                    throw new StackTraceException("Unable to do a " + method + " on " + doc);

                text = client.getResponse();
            }
        }

        // Blank text makes callers return without output instead of parsing.
        if(NetUtil.isEmpty(text.trim()))
            return null;

        XmlNavigator nav = new XmlNavigator(context, text);
        nav.config("DefaultOutputAll=true");
        return nav;
    }

    /**
     * Collects every indexed value of a repeated input in order. Returns null rather than an empty
     * array when the input is absent, so callers must check for null.
     */
    protected String[] getInputValues(RSBContext context, String name) {
        if(context.getInputCount(name) > 0) {
            int count = context.getInputCount(name);
            String values[] = new String[count];
            for(int i=0; i<count; i++){
                values[i] = context.getInput(name, i);
            }
            return values;
        }
        return null;
    }

    /**
     * Each Hashtable in results becomes one output item. String values are set under their key,
     * Vector values are set one by one under the key plus #, and values of other types are
     * skipped. pushItem closes the item after all its keys have been written in Hashtable
     * enumeration order.
     */
    protected void outputResults(RSBContext context, Vector results) {
        for(int i=0; i<results.size(); i++) {
            Hashtable kv = (Hashtable)results.elementAt(i);
            for(Enumeration en=kv.keys(); en.hasMoreElements();) {
                String itemName = (String)en.nextElement();
                Object val = kv.get(itemName);
                if(val instanceof String) {
                    String value = (String)val;
                    context.setOutput(itemName, value);
                } else if (val instanceof Vector) {
                    Vector values = (Vector)kv.get(itemName);
                    for(int j=0; j<values.size(); j++) {
                        String value = (String)values.get(j);
                        context.setOutput(itemName + "#", value);
                    }
                }

            }
            context.pushItem();
        }
    }
}
