package app.sync;

import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ServerRelation;

import java.util.List;

import org.jetbrains.annotations.Nullable;

import app.util.AppLog;

public class RelationSync {

  /**
   * A null list is ignored. Full sync passes the whole list to one insertRelation call.
   * Incremental sync sends handle 1 and 2 to insertRelation, sends 3 to deleteRelation, and skips
   * other codes.
   */
  public static void syncRelations(@Nullable List<ServerRelation> relationList, boolean isFullSync) {
    if (relationList == null) {
      return;
    }
    AppLog.logMessage("okhttp==insert", relationList.size());
    if (isFullSync) {
      final ServerRelation[] array = relationList.toArray(new ServerRelation[0]);
      GreenDaoUtils.insertRelation(array);
    } else {
      for (ServerRelation relation : relationList) {
        switch (relation.getHandle()) {
          case 1://添加
            GreenDaoUtils.insertRelation(relation);
            break;
          case 2://更新
            GreenDaoUtils.insertRelation(relation);
            break;
          case 3://删除
            GreenDaoUtils.deleteRelation(relation);
            break;
          default:
            break;
        }
      }
    }
  }
}
