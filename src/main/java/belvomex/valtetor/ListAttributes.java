/*
 * Implements the "listattributes" operation: it loads the XML through buildDocument, asks the
 * navigator for the attributes of the element at the item path, and emits each resulting entry as
 * one output item.
 */
package belvomex.valtetor;

import ValteTor.XmlNavigator;

import java.util.Vector;

import belvomex.RSBContext;
import belvomex.RSBOperation;

public class ListAttributes extends ValteTorBase implements belvomex.RSBOperation {
    private String opName = "listattributes";
    public String info() {
        return "<rsb:info desc='Get, put, post xml documents using the specified url. '> " +
             namespaceDecl +
             infoFragment +
             oauthParams +
			 documentParam +
			 textParam +
             "<input name=item         desc='The path to the element whose attributes will be listed.' required='true' default='/' />" +
             "<input name=attr#        desc='The attributes that you wish to list. If none is specified all the attributes of the specified item will be listed.'  default='' />" +
             "<output name='pxml:*'    desc='Elements and/or attributes found.' />" +
         "</rsb:info>";

    }

   public void exec(RSBContext context)
   {
       XmlNavigator nav = buildDocument(context);
       if(nav == null) return;

       Vector result;
       // With no attr inputs, getInputValues returns null and all attributes of the item are
       // requested; with one or more, only the named ones are listed. A blank document has already
       // returned with no output.
       String[] attrs = getInputValues(context, "attr");
       if(attrs != null && attrs.length > 0)
           result = nav.listAttributes(context.getInput("item"), attrs);
       else
           result = nav.listAttributes(context.getInput("item"));

       outputResults(context, result);
   }
}
