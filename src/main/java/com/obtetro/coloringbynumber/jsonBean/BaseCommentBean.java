/*
 * Holds the comment list for a picture and, in subject_info, the URL of that picture's community
 * detail page.
 */
package com.obtetro.coloringbynumber.jsonBean;

import java.util.List;

/**
 * Answer of the community subject API: the picture's comments and its community page.
 */
public class BaseCommentBean {

    public List<CommentBean> comments_info;
    public SubjectInfo subject_info;

    public static class SubjectInfo {
        public String detail_url;
    }
}
