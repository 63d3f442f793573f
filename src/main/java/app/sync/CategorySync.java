/*
 * Writes a server-provided category list into the local database, either as one batch or entry by
 * entry.
 */
package app.sync;

import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ServerCategory;

import java.util.List;

import org.jetbrains.annotations.Nullable;

import app.util.AppLog;

public class  CategorySync {

  public static void syncCategories(@Nullable List<ServerCategory> categoryList, boolean isFullSync) {
    // A null list writes and logs nothing.
    if (categoryList == null) {
      return;
    }
    AppLog.logMessage("okhttp==insert", categoryList.size());
    if (isFullSync) {
      // A full sync hands every category to the database in one batch call and ignores the handle
      // codes.
      final ServerCategory[] array = categoryList.toArray(new ServerCategory[0]);
      GreenDaoUtils.insertCategory(array);
    } else {
      for (ServerCategory category : categoryList) {
        // Codes 1 and 2 both use the same insert call, code 3 deletes the record, and any other
        // code is skipped.
        switch (category.getHandle()) {
          case 1://添加
            GreenDaoUtils.insertCategory(category);
            break;
          case 2://更新
            GreenDaoUtils.insertCategory(category);
            break;
          case 3://删除
            GreenDaoUtils.deleteCategory(category);
            break;
          default:
            break;
        }
      }
    }
  }
}
