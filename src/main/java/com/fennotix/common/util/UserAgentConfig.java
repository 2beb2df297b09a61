/*
 * Mutable holder of connection settings: host, scheme, port, two timeouts and credentials, with
 * defaults of http, 80, 3000 and 20000.
 */
package com.fennotix.common.util;

public class UserAgentConfig {
    public String  host    = null;
    public String  scheme  = "http";
    public int     port    = 80;
    
    public int     timeoutConnection = 3000;
    public int     timeoutSocket     = 20000;
    
    public String  username = "";
    public String  password = "";
    
}
