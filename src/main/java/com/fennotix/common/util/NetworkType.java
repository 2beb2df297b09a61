/*
 * Network states: none, phone or Wi-Fi, and the 2G, 3G and 4G generations.
 */
package com.fennotix.common.util;

public enum NetworkType {
    
    NET_NONE,
    NET_PHONE,
    NET_WIFI,
    
    NET_2G,
    NET_3G,
    NET_4G,
    
}
