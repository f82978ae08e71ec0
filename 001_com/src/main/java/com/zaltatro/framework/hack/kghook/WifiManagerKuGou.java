package com.zaltatro.framework.hack.kghook;

/**
 * Empty class with no members; nothing here is called or overridden.
 */
public class WifiManagerKuGou  {
    
}
