/*
 * Plain data holder with id, name and json strings, plus a selection flag that starts false.
 */
package com.zensavik.model;

public class BaseCheck {
    public String id;
    public String name;
    public String json;
    public boolean selected=false;
}
