/*
 * Holds an Open Graph request as namespace, action, request id and string parameters. toString
 * renders all of them, with params written as {'key' - 'value'} pairs.
 */
package com.my.mcsocial;

import java.util.Hashtable;
import java.util.Map;

public class MCSOpenGraphRequest {

    String requestId;
    public String namespace;
    public String action;

    /**
     * A Hashtable, so putParam with a null name or value throws NullPointerException. getParams
     * returns this same live map, not a copy.
     */
    final Map<String, String> params = new Hashtable<String, String>();

    public MCSOpenGraphRequest() {
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getRequestId() {
        return requestId;
    }

    public void putParam(String paramName, String paramValue) {
        params.put(paramName, paramValue);
    }

    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder();
        String delim = "";
        // Entries come out in Hashtable iteration order, not insertion order.
        for (Map.Entry<String, String> parm : params.entrySet()) {
            builder.append(delim).append("{'")
                    .append(parm.getKey())
                    .append("' - '")
                    .append(parm.getValue())
                    .append("'}");
            delim = ", ";
        }

        return "MCSOpenGraphRequest{" +
                "namespace='" + namespace + '\'' +
                ", action='" + action + '\'' +
                ", requestId='" + requestId + '\'' +
                ", params=" + builder.toString() +
                '}';
    }
}
