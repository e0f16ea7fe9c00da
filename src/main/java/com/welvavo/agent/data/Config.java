/*
 * Holds the server prefix that every endpoint path in Constant is appended to.
 */
package com.welvavo.agent.data;

public class Config {
   public static final String REQ_URL_PRE = "http://203.0.113.10:8080/server";
}
