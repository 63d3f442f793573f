/*
 * Serializable holder for a cursor string, a boolean flag and a list of ImgInfo.
 */
package com.obtetro.coloringbynumber.net;

import com.obtetro.coloringbynumber.database.ImgInfo;

import java.io.Serializable;
import java.util.List;

public class BaseInfo implements Serializable {
    public String endCursor;
    public boolean hasNext;
    public List<ImgInfo> page;
}
