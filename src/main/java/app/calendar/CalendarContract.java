/*
 * Groups the calendar screen's contracts: a retry action, a loader that reports through
 * LoadCallback, and the view methods the presenter calls for marks, items, errors and
 * color-animation state.
 */
package app.calendar;

import com.haibin.calendarview.Calendar;

import java.util.List;
import java.util.Map;

import base.BaseView;
import base.IModel;

public interface CalendarContract {

    interface RetryAction {
        void execute();
    }

    interface DataLoader extends IModel {
        void load(LoadCallback callback);
    }

    interface CalendarView2 extends BaseView {
        void showMarks(Map<String, Calendar> mark);
        void showItems(List<CalendarItem> list);
        void showError();
        void setColorAnimating(boolean animating);
    }
}
