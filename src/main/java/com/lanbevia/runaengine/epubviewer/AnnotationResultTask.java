/*
 * Runnable that parses a JSON string describing an annotation, finds the stored item by its id
 * field, updates that item's positions from the JSON and hands it to the epub view with the code
 * from the res field.
 */
package com.lanbevia.runaengine.epubviewer;

import org.json.JSONException;
import org.json.JSONObject;

final class AnnotationResultTask 
implements Runnable 
{
	private BDBePubScriptHelper helper;
	private final String json;
	
	AnnotationResultTask(BDBePubScriptHelper scriptHelper, String annotationJson)
	{
		super();
		this.helper = scriptHelper;
		this.json = annotationJson;
	}
	
	public final void run()
	{
      if  (helper.webViewHelper != null)
      {
          try
          {
              // Turns each backslash-quote pair into a plain quote so escaped text parses; for
              // example {\"id\":\"a1\"} becomes {"id":"a1"}.
              String unescapedJson = this.json.replace("\\\"", "\"");
              JSONObject json = new JSONObject(unescapedJson);
              String key = json.getString("id");
              BDBePubAnnotationItem selection = helper.webViewHelper.annotationItems.get(key);
              if (null != selection)
              { 	  	  
                  helper.parseAnnotationPositions(selection, json);
                  if (null != helper.epubView) 
                  {  
                      helper.epubView.handleAnnotationData(helper.webView, selection, true, json.getInt("res"));
                      return;
                  }
              }
          }
          catch (JSONException e)
          {
              // Malformed JSON or a missing id or res field lands here and only prints the stack
              // trace.
              e.printStackTrace();
          }
      }
	}
}
