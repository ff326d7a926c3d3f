/*
 * Holds a protected count and url, with no accessors or XML mapping.
 */
package com.jalvaren.model;

public class Match {

    protected int count;

    protected String url;
}
