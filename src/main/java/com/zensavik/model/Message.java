/*
 * Serializable message holder with an integer type code and title and content strings.
 */
package com.zensavik.model;

import java.io.Serializable;

public class Message implements Serializable{
    public int type;
    public String title;
    public String content;
}
