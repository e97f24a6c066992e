/*
 * Describes an HTML form by id, name, action URL and a map of field values, and can turn it into a
 * GET-style URL.
 */
package com.pelsabex.android.sdk.model;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class WebForm
{

    public String formId;
    public String formName;
    public String action;
    public Map attributes;

    public WebForm()
    {
        attributes = new HashMap();
    }

    // Builds "action?key=value&..." from the non-empty attributes, values URL-encoded.
    public String buildUrl()
    {
        String query = "";
        // Iteration follows HashMap order, so the order of parameters is unspecified.
        Iterator iterator = attributes.keySet().iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            String key = (String)iterator.next();
            // Null or empty values are skipped entirely, key included.
            if(attributes.get(key) == null || "".equals(attributes.get(key)))
                continue;
            try
            {
                // Each pair is followed by '&'. Any exception, including a non-String value
                // failing the cast, drops only that pair.
                query = (new StringBuilder(String.valueOf(query))).append(key).append("=").append(URLEncoder.encode((String)attributes.get(key), "UTF-8")).append("&").toString();
            }
            catch(Exception exception) { }
        } while(true);
        return (new StringBuilder(String.valueOf(action))).append("?").append(query).toString();
    }

    public String toString()
    {
        return (new StringBuilder("Form [id=")).append(formId).append(", name=").append(formName).append(", action=").append(action).append(", attrs=").append(attributes).append("]").toString();
    }
}
