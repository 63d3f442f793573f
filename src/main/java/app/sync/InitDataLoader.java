/*
 * Fetches template data from remote services and stores it locally through three entry points: a
 * first-run full download, an incremental patch keyed by a version id, and a newbie picture list.
 * The full and patch paths both end in saveServerBean. It picks full or incremental writes from
 * the stored latest timestamp and hands each list to the Template, Language, Relation and Category
 * sync classes. Network and database work runs on RxJava io threads. Results reach a SyncCallback,
 * and GameConfig holds the shared flags and timestamp that steer each run.
 */
package app.sync;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obtetro.coloringbynumber.database.BaseResponse;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.ServerBean;

import listener.SyncCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import io.reactivex.Observer;

import okhttp3.ResponseBody;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.functions.Function;

import app.util.AppLog;
import app.util.AppUtils;
import app.util.GameConfig;
import app.util.RxUtils;

import app.config.ApiClient;

import z3.SaleType;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.disposables.Disposable;

public class InitDataLoader {

    public static final String HOST = "http://sync.example";

    public static final String INIT_URL = HOST + "/api/base/paintly/init";

    public static final String RESOURCE_URL = HOST + "/api/base/paintly/resource";

    /**
     * Shared day-precision parser for updateIsNew, which feeds it only the first ten characters of
     * an active time.
     */
    @SuppressLint("ConstantLocale")
  public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd",
      Locale.getDefault());

  /**
   * Sets isNew to 1 when the active day's midnight, in the default time zone, is no earlier than
   * 24 hours before now, and to 0 otherwise. At 15:00, an active time dated today parses to
   * midnight 15 h back and counts as new. Yesterday's parses to 39 h back and does not.
   */
  public static void updateIsNew(ImgInfo imgInfo) {
    if (imgInfo == null) {
      return;
    }
    int value = 0;
    long currentTime = System.currentTimeMillis();
    // An empty active time returns before setIsNew, so the existing flag is kept.
    if (TextUtils.isEmpty(imgInfo.getActiveTime())) {
      return;
    }
    // A string shorter than ten characters makes substring throw, and unparseable text makes parse
    // throw; both are swallowed and leave the flag unchanged.
    try {
      Date convertTime = DATE_FORMAT.parse(imgInfo.getActiveTime().substring(0, 10));
      if (convertTime != null) {
        //小于currentTime-24h表示已经过去了，不是最新的
        if (convertTime.getTime() >= (currentTime - (1000L * 3600L * 24L))) {
          value = 1;
        }
        imgInfo.setIsNew(value);
      }
    } catch (Exception e) {
      //empty
    }
  }

  /**
   * Decompresses a gzip file into the fixed file init1.json in the app files directory, deletes
   * the compressed input and returns the output path. Each call overwrites the previous output.
   */
  public static String gunzipFile(File contentFile) throws Exception {
    GZIPInputStream gzipInputStream = new GZIPInputStream(new FileInputStream(contentFile));

    String outputFileName = AppUtils.getApplication().getFilesDir().getAbsolutePath() + File.separator + "init1"+".json";
    FileOutputStream fileOutputStream = new FileOutputStream(outputFileName);
    byte[] bs = new byte[2048];
    int offset;
    // Writes only the count actually read, so a short last chunk adds no stale buffer bytes.
    while ((offset = gzipInputStream.read(bs)) != -1) {
      fileOutputStream.write(bs, 0, offset);
    }
    gzipInputStream.close();
    fileOutputStream.close();
    // The input is deleted only after both streams are closed. A failure earlier in the method
    // throws first and keeps it.
    contentFile.delete();
    return outputFileName;
  }

  /**
   * 新手图片接口
   */
  public static void getNewBiePic(SyncCallback callback, String carrier, String mcc) {
    // 启动新手图片同步
    AppLog.logMessage("okhttp", "getNewBiePic");

    // Requests the newbie list, unwraps the response, merges the list into the template table on
    // an io thread, then reports on the main thread.
    ApiClient.getInstance()
        .getNewbiePicList("http://content.example/api/material/place/update", 0, 0, carrier, mcc)
        .compose(RxUtils.extractBaseResponse())
        .map(new Function<List<ImgInfo>, Integer>() {
          @Override
          public Integer apply(List<ImgInfo> imgInfoList) {
            // A null or empty list skips all database work but still returns 1, so onNext runs and
            // marks the newbie step done.
            if (imgInfoList != null && imgInfoList.size() > 0) {

              LinkedList<ImgInfo> updateList = new LinkedList<>();
              LinkedList<ImgInfo> insertList = new LinkedList<>();
              // The list is processed in reverse server order, which also reverses the order
              // inside both batches.
              Collections.reverse(imgInfoList);
              // One timestamp covers the whole batch. updateIsNew reads its first ten characters,
              // so every stamped entry dates to today and is flagged new.
              String activeTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(System.currentTimeMillis());
              boolean isNewUser = GameConfig.isNewUserForNewPicInterface();
              for (ImgInfo imgInfo : imgInfoList) {
                ImgInfo templateInfo =  GreenDaoUtils.queryTemplate(imgInfo.getName());
                // A template already stored under this name keeps its local record. It only gets
                // the newbie sale type, type_0 and the server sequence as weight.
                if (templateInfo != null) {
                  templateInfo.setSaleType(SaleType.NEWBIE);
                  templateInfo.setTypeId("type_0");
                  templateInfo.setWeight(imgInfo.getSequence());
                  if (isNewUser) {
                    templateInfo.setActiveTime(activeTime);
                    InitDataLoader.updateIsNew(templateInfo);
                  }
                  updateList.add(templateInfo);
                } else {
                  imgInfo.setSaleType(SaleType.NEWBIE);
                  imgInfo.setWeight(imgInfo.getSequence());
                  imgInfo.setTypeId("type_0");
                  imgInfo.setActiveTime(activeTime);
                  imgInfo.setIsNewbiePic(true);
                  InitDataLoader.updateIsNew(imgInfo);
                  insertList.add(imgInfo);
                }
              }
              GameConfig.setNewUserForNewPicInterface(false);
              GreenDaoUtils.insertTemplate(updateList);
              GreenDaoUtils.insertTemplate(insertList);
            }

            return 1;
          }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<Integer>() {
          @Override public void onSubscribe(Disposable disposable) {

          }

          @Override public void onNext(Integer serverBean) {
            // The init flag is set only on success. onError leaves it as it was.
            GameConfig.setInitNewBiePic(true);
            if (callback != null) {
              callback.onSuccess();
            }
          }

          @Override public void onError(Throwable throwable) {
            AppLog.logMessage("okhttp==newbie", throwable.getMessage());
            if (callback != null) {
              callback.onFailure();
            }
          }

          @Override public void onComplete() {

          }
        });
  }

  /**
   * 更新增量
   */
  public static void getPatchData(SyncCallback syncCallback, String countryCode, long versionId) {
    AppLog.logMessage("okhttp", "getPatchData");

    // Because observeOn(io) comes after the compose, ServerBeanSaver and the observer callbacks
    // below run on an io thread.
    ApiClient.getInstance()
      .getResourcePatch(RESOURCE_URL, countryCode,
          versionId, "Android", "color.number.paint.book.pixel.art.draw.puzzle.picture",
          "1.0.2", "paintly")
      .compose(RxUtils.applyResponseSchedulers())
      .observeOn(Schedulers.io())
      .map(ServerBeanSaver.INSTANCE)
      .subscribe(new Observer<ServerBean>() {
        @Override public void onSubscribe(Disposable disposable) {

        }

        @Override public void onNext(ServerBean serverBean) {
          AppLog.logMessage("okhttp==patch==onNext", "dataModify==" + serverBean.checkDataModified()
              + "==timeStamp==" + serverBean.getLatestTimestamp());
          // saveServerBean has already stored this timestamp. It computed isFullSync from the old
          // value before overwriting it.
          GameConfig.setLatestTimestamp(serverBean.getLatestTimestamp());
          if (syncCallback != null) {
            // The first run after install always reports success once and clears the flag. Later
            // runs report only when the bean says data changed, and otherwise call neither
            // callback method.
            if (GameConfig.isFirstInitServerRes()) {
              GameConfig.setFirstInitServerRes(false);
              syncCallback.onSuccess();
            } else {
              if (serverBean.checkDataModified()) {
                syncCallback.onSuccess();
              }
            }
          }
        }

        @Override public void onError(Throwable throwable) {
          AppLog.logMessage("okhttp==patch==onError", throwable.getMessage());
          if (syncCallback != null) {
            syncCallback.onFailure();
          }
        }

        @Override public void onComplete() {
        }
      });
  }

  /**
   * 初始化所有的模板信息
   */
  public static void getServerInitData(SyncCallback sync, String countryCode) {
    // Two requests run in turn: the init call returns a resource URL, and that file is downloaded.
    // The download is written to the private file init, size-checked, gunzipped to JSON and
    // parsed, then saved by ServerBeanInitSaver.
    AppLog.logMessage("okhttp", "getServerInitData");
    ApiClient.getInstance()
        .getInitData(INIT_URL, countryCode,
            "Android", "color.number.paint.book.pixel.art.draw.puzzle.picture",
            "1.0.2", "paintly")
        .compose(RxUtils.extractBaseResponse())
        .flatMap(dataInitBean -> ApiClient.getInstance()
                .downloadFile(dataInitBean.getResourceUrl()))
        .map(new Function<ResponseBody, ServerBean>() {
          @Override public ServerBean apply(ResponseBody responseBody) throws Exception {
            AppLog.logMessage("okhttp==init==onNext", "downLoadStart");
            long fileSize = responseBody.contentLength();
            InputStream inputStream = responseBody.byteStream();
            // MODE_PRIVATE truncates any earlier init file, so each download starts empty. The
            // File built below points at this same file.
            FileOutputStream fileOutputStream = AppUtils.getApplication().openFileOutput("init", Context.MODE_PRIVATE);
            int readSize = -1;
            byte[] bytes = new byte[1024];
            while ((readSize = inputStream.read(bytes)) != -1) {
              fileOutputStream.write(bytes, 0, readSize);
            }
            inputStream.close();
            fileOutputStream.close();

            File file = new File(AppUtils.getApplication().getFilesDir().getAbsolutePath() + File.separator + "init");
            // A length the response does not report is -1, which never equals a file length, so
            // that case fails here too.
            if (file.length() != fileSize) {
              throw new RuntimeException("downLoad failed size not match");
            }

            String result = gunzipFile(file);

            if (TextUtils.isEmpty(result)) {
              throw new RuntimeException("initialization file not found");
            }

            Gson gson = new Gson();
            BaseResponse<ServerBean> baseResponse = gson.fromJson(new FileReader(result), new TypeToken<BaseResponse<ServerBean>>(){}.getType());
            AppLog.logMessage("okhttp==init==onNext", "downLoadEnd");
            // Only the data part of the parsed response continues down the chain.
            return baseResponse.data;
          }
        })
        .map(ServerBeanInitSaver.INSTANCE)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<ServerBean>() {
          @Override
          public void onSubscribe(Disposable disposable) {

          }

          @Override
          public void onNext(ServerBean serverBean) {
            AppLog.logMessage("okhttp==init==onNext", serverBean.getLatestTimestamp());
            if (sync != null) {
              sync.onSuccess();
            }
          }

          // On error the sync callback is not called; only a long toast is shown.
          @Override
          public void onError(Throwable throwable) {
            AppLog.logMessage("okhttp==init==onError", throwable.getMessage());
            Toast.makeText(AppUtils.getApplication(),"无可用网络,设置网络连接获取更多精美图片!", Toast.LENGTH_LONG).show();
          }

          @Override
          public void onComplete() {
          }
        });
  }

  /**
   * Full sync happens only while the stored timestamp is 0. The four lists are written first and
   * the timestamp last, so a throw partway leaves it unchanged and the next run repeats the same
   * mode.
   */
  public static void saveServerBean(ServerBean serverBean) {
    final boolean isFullSync = (GameConfig.getLatestTimestamp() == 0);
    TemplateSync.syncTemplates(serverBean.getTemplate(), isFullSync);
    LanguageSync.syncLanguages(serverBean.getLanguage(), isFullSync);
    RelationSync.syncRelations(serverBean.getRelation(), isFullSync);
    CategorySync.syncCategories(serverBean.getCategory(), isFullSync);
    GameConfig.setLatestTimestamp(serverBean.getLatestTimestamp());
  }

  /**
   * Thin wrapper that returns the same bean, so the patch chain can use it as a map step.
   */
  public static ServerBean persistBean(ServerBean serverBean) throws Exception {
    saveServerBean(serverBean);
    return serverBean;
  }

  /**
   * Same as persistBean, plus a log line for the init path.
   */
  public static ServerBean persistInitBean(ServerBean serverBean) throws Exception {
    AppLog.logMessage("okhttp==init==onNext", "insert");
    saveServerBean(serverBean);
    return serverBean;
  }
}
