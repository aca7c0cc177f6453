/*
 * Implements the "get" operation: info publishes the description of its inputs and outputs, and
 * exec loads the XML through ValteTorBase.buildDocument. It then selects the rows at the item path
 * and writes each row as one output item through outputResults. When attr values are given, only
 * those paths are read for each row; otherwise the navigator's default row contents are used.
 */
package belvomex.valtetor;

import ValteTor.XmlNavigator;

import java.util.Vector;

import belvomex.RSBContext;
import belvomex.RSBOperation;

public class Get extends ValteTorBase implements belvomex.RSBOperation {
    private String opName = "get";

    /**
     * The returned metadata joins the shared base fragments (namespace, server certificate, OAuth,
     * document and text inputs) with this operation's own inputs. Names ending in #, such as
     * attr#, are the ones read by index as repeated inputs.
     */
    public String info() {
        return "<rsb:info desc='Gets a feed from an XML Document. '> " +
             namespaceDecl +
             infoFragment +
             oauthParams +
			 documentParam +
			 textParam +
             "<input name=item         desc='The path to the element that you want to use as a row that is repeated in the document. (for example: /rss/channel/item)' required='true' default='/' />" +
             "<input name=attr#        desc='The XPath to the sub-element or attribute that you want to specify as attributes or columns within your chosen row. This can be relative to the item (for example: title) or absolute (for example: /rss/@version).'  default='' />" +
             "<input name=attrname#    desc='The name of the chosen attr. The attrname input can be used to give a name to the XPath chosen in attr.'  default='' />" +
             "<input name=user         desc='The user name used for authentication.' />" +
             "<input name=password     desc='The password used for authentication.' />" +
             "<input name=authscheme   desc='The authorization method to use. Possible values are BASIC, DIGEST and NTLM. Only relevant if user and password are provided and will default to BASIC.' values='BASIC,DIGEST,NTLM' default='BASIC' />" +
             "<input name=paramname#  desc='The name for each parameter to pass with the request.'/>" +
             "<input name=paramvalue# desc='The value for each parameter to pass with the request.'/>" +
             "<input name=cookie:*     desc='Any cookies that should be added to the request.' />" +
             "<input name=method       desc='The HTTP method to be used.' values='GET, POST, PUT, DELETE, MERGE' default='GET'/>" +
             "<input name=data         desc='Data to include in the PUT or the POST. To post a file use a  file:// URI.' default='' />" +
             "<input name=rawxml#      desc='The path to the sub-element for which you want to get the raw XML. This can be relative or absolute to the item.' />" +
             "<input name=contenttype  desc='The content-type of the post. Only relevant if data is specified.' default='' />" +
			 "<output name='pxml:*'    desc='The elements and the attributes found within each item element.' />" +
         "</rsb:info>";
    }

    public void exec(RSBContext context) {
        XmlNavigator nav = buildDocument(context);
        // Blank document text yields no rows at all rather than an error.
        if(nav == null)
            return;

        String[] attrs = getInputValues(context, "attr");
        String[] attrName = getInputValues(context, "attrname");

        Vector elems;
        // getInputValues returns null when no attr was passed, so both checks are needed before
        // the selective form is chosen. With a single attr=title, only that path is read for each
        // item.
        if(attrs != null && attrs.length > 0) { // specific attributes/elements
            elems = nav.getItems(context.getInput("item"), attrs);
        }
        else {
            // all
            elems = nav.getItems(context.getInput("item"));
        }
        outputResults(context, elems);
    }
}
