/*
 * One class serves both directions: read as a comment it carries text, and sent as a request it
 * carries module_id, game_type and image_url.
 */
package com.obtetro.coloringbynumber.jsonBean;

/**
 * A picture's comment, and the request body of get.subject.info (module_id = template name,
 * game_type 2, image_url = finished picture).
 */
public class CommentBean {

    public String module_id;
    public int game_type;
    public String image_url;
    public String text;
}
