/*
 * List entry for the calendar adapter that pairs a view type with an optional picture.
 */
package app.calendar;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.obtetro.coloringbynumber.database.ImgInfo;

/**
 * One row of the calendar list. Types: 1 today's picture, 2 month section, 3 earlier picture,
 * 4 footer (see AdapterMultipleCalendar).
 */
public class CalendarItem implements MultiItemEntity {

    public int itemType;
    /**
     * Null when built with the one-argument constructor.
     */
    public ImgInfo imgInfo;

    public CalendarItem(int itemType) {
        this.itemType = itemType;
    }

    public CalendarItem(int itemType, ImgInfo imgInfo) {
        this.itemType = itemType;
        this.imgInfo = imgInfo;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
