package app.sync;

import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ServerLanguage;

import java.util.List;

import org.jetbrains.annotations.Nullable;

import app.util.AppLog;

public class LanguageSync {

  /**
   * A null list is ignored. Full sync passes the whole list to one insertLanguage call.
   * Incremental sync sends handle 1 and 2 to insertLanguage, sends 3 to deleteLanguage, and skips
   * other codes.
   */
  public static void syncLanguages(@Nullable List<ServerLanguage> languageList, boolean isFullSync) {
    if (languageList == null) {
      return;
    }
    AppLog.logMessage("okhttp==insert", languageList.size());
    if (isFullSync) {
      final ServerLanguage[] array = languageList.toArray(new ServerLanguage[0]);
      GreenDaoUtils.insertLanguage(array);
    } else {
      for (ServerLanguage language : languageList) {
        switch (language.getHandle()) {
          case 1://添加
            GreenDaoUtils.insertLanguage(language);
            break;
          case 2://更新
            GreenDaoUtils.insertLanguage(language);
            break;
          case 3://删除
            GreenDaoUtils.deleteLanguage(language);
            break;
          default:
            break;
        }
      }
    }
  }
}
