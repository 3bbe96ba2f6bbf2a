/*
 * Holds one user suggestion as strings: message id, user id, message text and created and updated
 * timestamps.
 */
package com.zensavik.model;

public class UserSuggest {
   public String msg_id;
    public String user_id;
    public String msg_message;
    public String created_at;
    public String updated_at;
}
