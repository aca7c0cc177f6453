/*
 * Implements the "xpath" operation: the loaded document is evaluated against the expression input,
 * and each match the navigator returns is written as one output item.
 */
package belvomex.valtetor;

import ValteTor.XmlNavigator;

import belvomex.RSBContext;
import belvomex.RSBOperation;

public class XPath extends ValteTorBase implements belvomex.RSBOperation {
   private String opName = "xpath";
    public String info() {
        return "<rsb:info desc='Evaluates an XPath expression. '> " +
             namespaceDecl +
             infoFragment +
             oauthParams +
			 documentParam +
			 textParam +
             "<input name=expression         desc='An XPath expression to evaluate.' default='' />" +
			 "<output name='pxml:nodetype'   desc='The type of node (Attribute, Element).' />" +
             "<output name='pxml:title'      desc='The title of the node.' />" +
			 "<output name='pxml:value'      desc='The value of the node.' />" +
         "</rsb:info>";
    }

   public void exec(RSBContext context) {
       XmlNavigator nav = buildDocument(context);
       if(nav == null) return;
       // Each result Hashtable becomes one pushed item; a blank document skips evaluation entirely
       // and produces nothing.
       outputResults(context, nav.evaluate(context.getInput("expression")));
    }
}
