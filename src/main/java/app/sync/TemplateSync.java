/*
 * Merges server templates into the local template table, matching records by name. A full sync
 * sorts each server entry into update or insert batches against a name map of local records. An
 * incremental sync acts on each entry's handle code: 1 adds, 2 updates fields, 3 deletes, and 4
 * replaces content and discards cached files and saved work. Deletions remove the user's work
 * record and its files along with the template.
 */
package app.sync;

import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.UserWork;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import app.util.AppLog;
import app.util.AppUtils;

public class TemplateSync {

  /**
   * 更新模板的数据
   * @param templates  服务器返回的模板列表
   * @param isFullSync 为 true 时进行全量覆盖
   */
  public static void syncTemplates(@Nullable List<ImgInfo> templates, boolean isFullSync) {
    // A null list writes and logs nothing.
    if (templates == null) {
      return;
    }
    AppLog.logMessage("okhttp==insert", templates.size());
    if (isFullSync) {
      //全量刷新
      final List<ImgInfo> localTemplate = GreenDaoUtils.queryAllTemplate();
      // 获取所有 template
      final HashMap<String, ImgInfo> localTemplateMap = new HashMap<>();
      for (ImgInfo template : localTemplate) {
        localTemplateMap.put(template.getName(), template);
      }
      final List<ImgInfo> toBeUpdated = new LinkedList<>();
      final List<ImgInfo> toBeInserted = new LinkedList<>();
      ImgInfo imgInfo;
      for (ImgInfo template : templates) {
        // map 存在，则进行更新
        imgInfo = localTemplateMap.containsKey(template.getName()) ?
            localTemplateMap.get(template.getName()) : null;

        // A matched local record keeps its own fields, such as paint progress and active time, and
        // only takes the server id, weight and type_0.
        if (imgInfo != null) {
          // 更新 id
          imgInfo.setId(template.getId());
          imgInfo.setWeight(template.getWeight());
          imgInfo.setTypeId("type_0");
          toBeUpdated.add(imgInfo);
        } else {
          // A new template gets its isNew flag from its own server active time before it is
          // inserted.
          InitDataLoader.updateIsNew(template);
          template.setTypeId("type_0");
          toBeInserted.add(template);
        }
      }

      // Empty batches are skipped so no database call is made for them.
      if (toBeUpdated.size() > 0) {
        GreenDaoUtils.insertTemplate(toBeUpdated);
      }
      if (toBeInserted.size() > 0) {
        GreenDaoUtils.insertTemplate(toBeInserted);
      }

    } else {
      //增量更新
      for (ImgInfo template : templates) {
        // Codes other than 1 to 4 are ignored.
        switch (template.getHandle()) {
          case 1://添加
          {
            ImgInfo localTemplate = GreenDaoUtils.queryTemplate(template.getName());
            if (localTemplate != null) {
              // Unlike code 2, re-adding an existing template takes its weight from the server
              // sequence, not the server weight.
              localTemplate.setWeight(template.getSequence());
              localTemplate.setTypeId("type_0");
              GreenDaoUtils.updateTemplate(localTemplate);
            } else {
              InitDataLoader.updateIsNew(template);
              template.setTypeId("type_0");
              GreenDaoUtils.insertTemplate(template);
            }
          }
          break;
          case 2://更新
          {
            ImgInfo localTemplate = GreenDaoUtils.queryTemplate(template.getName());
            if (localTemplate != null) {
              localTemplate.setActiveTime(template.getActiveTime());
              localTemplate.setWeight(template.getWeight());
              localTemplate.setContentUrl(template.getContentUrl());
              localTemplate.setThumbnailUrl(template.getThumbnailUrl());
              // 尚未开始涂色时才同步 saleType
              boolean needUpdateSaleType = localTemplate.getPaintProgress() == 0;
              if (needUpdateSaleType) {
                localTemplate.setSaleType(template.getSaleType());
              }
              GreenDaoUtils.updateTemplate(localTemplate);
            }
            break;
          }
          case 3://删除
          {
            // Only a template that exists locally is removed. Its work record is looked up by the
            // same name before the files go.
            ImgInfo localTemplate = GreenDaoUtils.queryTemplate(template.getName());
            if (localTemplate != null) {
              GreenDaoUtils.deleteTemplate(localTemplate);
              UserWork userWork = GreenDaoUtils.queryUserWorkByName(localTemplate.getName());
              if (userWork != null) {
                String mSvgUrl = AppUtils.getApplication().getFilesDir()
                    .getAbsolutePath();
                File file = new File(mSvgUrl + "/" + userWork.getSvgFileName());
                // The work has two files: the SVG file name itself and the same name with paint
                // appended. Each is deleted only if present.
                File pFile = new File(mSvgUrl + "/" + userWork.getSvgFileName() + "paint");
                if (pFile.exists()) {
                  pFile.delete();
                }
                if (file.exists()) {
                  file.delete();
                }
                // 删除数据库记录
                GreenDaoUtils.deleteUserWork(userWork);
              }
            }
            break;
          }
          // Replaces the content URL and sale type whatever the paint progress, then discards the
          // cached base SVG. Its path depends on whether the name starts with t.
          case 4: {
            ImgInfo localTemplate = GreenDaoUtils.queryTemplate(template.getName());
            if (localTemplate != null) {
              localTemplate.setContentUrl(template.getContentUrl());
              localTemplate.setSaleType(template.getSaleType());
              GreenDaoUtils.updateTemplate(localTemplate);

              // 清除缓存的底版
              final File bottomSvg = new File(AppUtils.getSvgFilePath(localTemplate.getName(), localTemplate.getName().startsWith("t")));
              if (bottomSvg.exists()) {
                bottomSvg.delete();
              }

              // 删除进行中的作品
              UserWork userWork = GreenDaoUtils.queryUserWorkByName(localTemplate.getName());
              // The saved work for this template is cleared the same way as in code 3: both files,
              // then the database record.
              if (userWork != null) {
                String mSvgUrl = AppUtils.getApplication().getFilesDir()
                  .getAbsolutePath();
                File file = new File(mSvgUrl + "/" + userWork.getSvgFileName());
                File pFile = new File(mSvgUrl + "/" + userWork.getSvgFileName() + "paint");
                if (pFile.exists()) {
                  pFile.delete();
                }
                if (file.exists()) {
                  file.delete();
                }
                // 删除数据库记录
                GreenDaoUtils.deleteUserWork(userWork);
              }
            }
            break;
          }
          default:
            break;
        }
      }
    }
  }
}
