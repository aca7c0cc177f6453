/*
 * Implements the "listchildren" operation: buildDocument loads the XML from the document or text
 * input, the navigator lists the children of the element at the item path, and each entry becomes
 * one output item.
 */
package belvomex.valtetor;

import ValteTor.XmlNavigator;

import belvomex.RSBContext;
import belvomex.RSBOperation;

public class ListChildren extends ValteTorBase implements belvomex.RSBOperation {
   private String opName = "listchildren";
   public String info() {
        return "<rsb:info desc='Lists the child elements of the specified element. '> " +
             namespaceDecl +
             infoFragment +
             oauthParams +
			 documentParam +
			 textParam +
             "<input name=item         desc='The path to the element whose children you wish to list.' required='true' default='/' />" +
             "<output name='pxml:*'    desc='Elements and/or attributes found.' />" +
         "</rsb:info>";
    }

   public void exec(RSBContext context) {
       XmlNavigator nav = buildDocument(context);
       // Blank document text means no output.
       if(nav == null) return;
       outputResults(context, nav.listChildren(context.getInput("item")));
    }
}
