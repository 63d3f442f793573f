/*
 * Declares the two halves of the completed-works screen. View2 lets the presenter close the popup,
 * drop a grid item, refresh the template fragments and open a work. Actions takes a work together
 * with its list position, for delete or restart.
 */
package app.userwork;

import com.obtetro.coloringbynumber.database.UserWork;

import base.IModel;
import app.popup.CompleteWorkPopup;

public interface UserWorkContract {

    interface BaseView extends IModel {
    }

    interface View2 extends base.BaseView {
        void goToTemplate();

        void removeItem(int position);

        void openWork(UserWork userWork);

        void dismissPopup();
        
        CompleteWorkPopup getPopupHelper();
    }

    interface Actions {
        /**
         * 删除作品
         *
         * @param work     用户作品对象
         * @param position item所属位置
         */
        void deleteWork(UserWork work, int position);

        /**
         * 把作品放置到 我的作品中
         *
         * @param work     用户作品对象
         * @param position item所属位置
         */
        void moveToMyWorks(UserWork work, int position);
    }
}
