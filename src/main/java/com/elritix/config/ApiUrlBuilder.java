/*
 * Joins module, path, action and the map's toString into one labelled text of the form "url :
 * <fixed base>module,  path: /path/action , map :{...}"; a null map throws NullPointerException.
 */
package com.elritix.config;

import java.util.Map;

public class ApiUrlBuilder {

    public static String buildUrl( String module, String path, String action, Map<String, String> rawParams){
        StringBuilder sb = new StringBuilder();
        sb.append("url : http://shop.example/api/").append(module).append(",  path: /").append(path).append("/").append(action).append(" , map :").append(rawParams.toString());
        return sb.toString();
    }
}
