/*
 * Plain request holder; module_id and game_type name the picture the same way as in CommentBean.
 */
package com.obtetro.coloringbynumber.jsonBean;

/**
 * Request body of paintly.upvote.add: type 1 like, 2 unlike.
 */
public class PostBody {

    public String module_id;
    public int game_type;
    public String device_id;
    public int type;
}
