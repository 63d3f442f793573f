package app.userwork;

import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.UserWork;

import java.io.File;

import app.util.AppUtils;

import base.BasePresenter;
import app.popup.CompleteWorkPopup;

/**
 * Both actions remove a completed work: they delete its database row and its saved paint file,
 * reset the matching ImgInfo progress, then ask an attached view to close the popup, drop the grid
 * item and refresh the templates. deleteWork sets isSubscriptionUsed to 0. moveToMyWorks first
 * hides the popup's restart layout, then sets the flag to 1 and enterLocation to "my", and finally
 * opens the work again.
 */
public class UserWorkPresenter extends BasePresenter<UserWorkContract.View2>
        implements UserWorkContract.Actions {

    @Override
    public void deleteWork(UserWork work, int position) {
        // 删除图片、删库、重置数据
        GreenDaoUtils.deleteUserWork(work);

        // The file sits in the app's files directory and is named with the display name plus
        // "paint"; a display name "abc" gives filesDir/abcpaint. The result of delete is ignored.
        File userWorkFile = new File(AppUtils.getApplication().getFilesDir().getAbsolutePath() + "/" + AppUtils.getWorkDisplayName(work) + "paint");
        userWorkFile.delete();

        // Without a matching ImgInfo, only the row and the file are removed.
        ImgInfo imgInfo = GreenDaoUtils.queryImgInfoByProduct(work);

        if (imgInfo != null) {
            imgInfo.setIsSubscriptionUsed(0);
            // 更新进度
            imgInfo.setPaintProgress(0f);
            imgInfo.setIsPainted(0);
            imgInfo.setToolGiftCount(-1);
            GreenDaoUtils.updateTemplate(imgInfo);
        }

        // View calls are skipped once the view has detached, but the data changes above have
        // already been made.
        if (isViewAttached()) {
            getView().dismissPopup();
            getView().removeItem(position);
            getView().goToTemplate();
        }
    }

    @Override
    public void moveToMyWorks(UserWork work, int position) {
        if (isViewAttached()) {
            CompleteWorkPopup popupHelper = getView().getPopupHelper();
            if (popupHelper != null) {
                popupHelper.hideRestartLayout();
            }
        }

        // 删除图片、删库、重置数据
        GreenDaoUtils.deleteUserWork(work);

        // With no application, the method stops here: the row is already deleted, but the file,
        // ImgInfo and view are left untouched.
        if (AppUtils.getApplication() == null) {
            return;
        }
        File userWorkFile = new File(AppUtils.getApplication().getFilesDir().getAbsolutePath() + "/" + AppUtils.getWorkDisplayName(work) + "paint");
        userWorkFile.delete();

        ImgInfo imgInfo = GreenDaoUtils.queryImgInfoByProduct(work);

        if (imgInfo != null) {
            imgInfo.setIsSubscriptionUsed(1);
            // 更新进度
            imgInfo.setPaintProgress(0f);
            imgInfo.setIsPainted(0);
            imgInfo.setToolGiftCount(-1);
            imgInfo.setEnterLocation("my");
            GreenDaoUtils.updateTemplate(imgInfo);
        }

        if (isViewAttached()) {
            getView().dismissPopup();
            getView().removeItem(position);
            getView().goToTemplate();
            getView().openWork(work);
        }
    }
}
