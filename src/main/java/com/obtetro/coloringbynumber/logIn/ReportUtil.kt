/*
 * Keeps local coloring data in step with a server through ServerUtil.reportData2Server. Changed
 * works and themes are sent with the "save" action in batches of five, and user properties go as
 * one JSON object. uploadAndRestoreData takes a login response and applies its settings. It also
 * records each server-only work as a StashPic and marks local items that differ for pushing.
 * readHistory later turns each stash row into local records by asking the server with "readone".
 * prepare runs a repeating coroutine that calls pushData, and the flows here emit counts that
 * callers only collect to drive the work.
 */
package com.obtetro.coloringbynumber.logIn

import android.text.TextUtils
import com.obtetro.coloringbynumber.database.GreenDaoUtils
import com.obtetro.coloringbynumber.database.ImgInfo
import com.obtetro.coloringbynumber.database.MessageEvent
import com.obtetro.coloringbynumber.database.StashPic
import com.obtetro.coloringbynumber.database.UserWork
import com.obtetro.coloringbynumber.database.UserWorkThemeBean
import config.ApiConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.JvmStatic
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import app.util.AppLog
import app.util.AppPrefs
import app.util.AppUtils
import java.text.SimpleDateFormat
import java.util.LinkedList
import java.util.Locale

object ReportUtil {

  /**
   * One formatter both writes "addtime" and parses it back in readHistory, so pushed and restored
   * times share one pattern.
   */
  private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
  // Read at each round, so the config of a later start applies to the running loop.
  private val pushDataIntervalTime get() = ApiConfig.getPushDataIntervalTime()
  /**
   * Kept so prepare can cancel the running loop before it launches a new one.
   */
  private var pushJob: Job? = null

  /**
   * Gives a theme the same key set as workToJson, so the server gets one record shape; theme
   * fields are filled and work fields are zero or blank, with themeFlag sent as both themeid and
   * mbname.
   */
  private fun themeToJson(bean: UserWorkThemeBean): JSONObject {
    val json = JSONObject()
    json.put("progress", 0)
    json.put("addtime", dateFormat.format(bean.insertTime))
    json.put("themeurl", bean.themeUrl)
    json.put("themeimg", bean.themeImg)
    json.put("themeid", bean.themeFlag)
    json.put("mbname", bean.themeFlag)
    json.put("history", "")
    json.put("isdel", 0)
    json.put("typeId", "")
    json.put("isHide", 0)
    return json
  }


  /**
   * Progress is sent as an integer in ten-thousandths; for example, 0.4567f becomes 4567, which
   * uploadAndRestoreData divides back by 10000. A null or empty typeId is sent as "".
   */
  private fun workToJson(work: UserWork): JSONObject {
    val json = JSONObject()
    json.put("progress", (work.paintProgress * 10000).toInt())
    json.put("addtime", dateFormat.format(work.paintTime))
    json.put("mbname", work.svgFileName)
    json.put("history", work.paintPathJson)
    json.put("isdel", work.isDelete)
    json.put("typeId", if (TextUtils.isEmpty(work.typeId)) "" else work.typeId)
    json.put("isHide", if (work.isHide) 1 else 0)
    json.put("themeurl", "")
    json.put("themeimg", "")
    json.put("themeid", "")
    return json
  }

  /**
   * Only keys present in the response change local state; absent keys leave it as it is. Any
   * nonzero isVip marks the user special, but isFirstPurchase is true only when it is exactly 1.
   */
  private fun applyServerSettings(json: JSONObject) {
    if (json.has("isVip")) {
      val isSpecial = json.getInt("isVip")
      AppPrefs.setSpecialUser(AppUtils.getApplication(), isSpecial != 0)
    }
    if (json.has("hintCount")) {
      val hintCount = json.getInt("hintCount")
      GreenDaoUtils.queryAppInfoBean().editHintCount = (hintCount)
    }
    if (json.has("magicnum")) {
      val magicNum = json.getInt("magicnum")
      GreenDaoUtils.queryAppInfoBean().toolBrushCount = (magicNum)
    }

    if (json.has("iapList")) {
      val iapList = json.getString("iapList")
      AppPrefs.setPurchasedTheme(AppUtils.getApplication(), iapList)
    }

    if (json.has("isFirstPurchase")) {
      val isFirstPurchase = json.getInt("isFirstPurchase")
      AppPrefs.setFirstPurchase(AppUtils.getApplication(), isFirstPurchase == 1)
    }

    if (json.has("skinPurchaseList")) {
      val skinList = json.getString("skinPurchaseList")
      AppPrefs.setSkinPurchase(skinList)
    }
  }

  /**
   * Works are pushed first, then themes, then user properties. Each flow is cold, so the empty
   * collect is what runs its body. Event 1013 is posted only if login state is still 1 after the
   * pushes.
   */
  suspend fun pushData() {

      AppLog.logMessage("CJY==server==pushLoop", "trigger==${ApiConfig.getCid()}==${ApiConfig.getUid()}")

      val productList = GreenDaoUtils.queryChangeProduct()
      userWorkFlow(productList).collect{

      }

      val themeList = GreenDaoUtils.queryChangeTheme()
      themeFlow(themeList).collect {

      }

      pushUserProperty()


      if (ApiConfig.getLoginState() == 1) {
        EventBus.getDefault().post(MessageEvent<Any>(1013))
      }
    
  }

  //推送用户信息
  suspend fun pushUserProperty() {
    // Nothing is sent while cid is 0. The optional keys isVip, iapList, isFirstPurchase and
    // skinPurchaseList are added only when local state differs from their defaults. These are the
    // same keys that applyServerSettings reads back.
    val viewerId = ApiConfig.getCid()
    val regUid = ApiConfig.getUid()
    if (viewerId != 0) {
      //push userData
      val userList = JSONObject()
      val user = JSONObject()
      user.put("cid", viewerId)
      user.put("uid", regUid)
      if (AppPrefs.isSpecialUser(AppUtils.getApplication())) {
        user.put("isVip", 1)
      }
      val iapList = AppPrefs.getPurchasedTheme(AppUtils.getApplication())
      if (iapList.isNotEmpty()) {
        user.put("iapList", iapList)
      }
      user.put("hintCount", GreenDaoUtils.queryAppInfoBean().editHintCount)
      user.put("magicnum", GreenDaoUtils.queryAppInfoBean().toolBrushCount)
      user.put("regtime", ApiConfig.getRegisterTime() ?: "")

      if (!AppPrefs.isFirstPurchase(AppUtils.getApplication())) {
        user.put("isFirstPurchase", 0)
      }
      val skinList = AppPrefs.getSkinPurchase()
      if (skinList.isNotEmpty()) {
        user.put("skinPurchaseList", skinList)
      }

      // The whole object is wrapped under "user_<cid>", so the request body holds a single keyed
      // entry.
      userList.put("user_${viewerId}", user)

      AppLog.logMessage("CJY==server==userJson", "startPush==${userList}")
      val pushResult = ServerUtil.reportData2Server("save", userList.toString())
      AppLog.logMessage("CJY==server==userJson", pushResult)
    }
  }

  /**
   * Handles each stash row once and emits 1 for each row it consumes. Every branch removes the
   * current item from the in-memory list, so the outer while loop ends after one pass. On an
   * "error" reply the row is dropped from the list only, so its stash record stays and nothing is
   * emitted for it. Templates changed along the way are saved together at the end.
   */
  suspend fun readHistory() = flow<Int> {
    
      val list = GreenDaoUtils.queryStashPic()
      val needSaveList = LinkedList<ImgInfo>()

      //表示有储存的数据
      while (!list.isNullOrEmpty()) {

        val iterate = list.iterator()
        while (iterate.hasNext()) {

          val it = iterate.next()
          val name = it.picName
          // A row without a name can't be requested, so it is deleted at once.
          if (name == null || name.isEmpty()) {
            emit(1)
            iterate.remove()
            GreenDaoUtils.deleteStashPic(it)
            continue
          }

          AppLog.logMessage("CJY==server==readone==name", "name==${name}")

          val progress = it.progress

          // If a local work with this name already exists, the stash row is dropped with no
          // request (the else branch).
          val isSelfWork = GreenDaoUtils.queryUserWorkByName(name)
          if (isSelfWork == null) {

            AppLog.logMessage("CJY==server==readone==start", "name==${name}")

            val readOneResult = ServerUtil.reportData2Server("readone", name)
            AppLog.logMessage("CJY==server==readone==response", readOneResult)

            // 出错时保留该条暂存记录，下次读取时重新请求
            if ("error".equals(readOneResult, true)) {
              iterate.remove()
              continue
            }

            val json = JSONObject(readOneResult)
            val themeUrl = json.getString("themeurl")
            // A non-empty themeurl marks the reply as a theme. The theme is inserted only when no
            // local theme has that flag, and needSave is 0 so it isn't pushed back.
            if (themeUrl.isNotEmpty()) {
              //表示此字段为themeUrl
              val themeFlag = json.getString("themeid")
              val themeZ = GreenDaoUtils.queryThemeBeanByFlag(themeFlag)
              if (themeZ == null) {
                val themeAddTime = json.getString("addtime")
                val themeImg = json.getString("themeimg")
                val time = dateFormat.parse(themeAddTime)
                val themeBean = UserWorkThemeBean(
                    themeUrl, themeImg, themeFlag,
                    time?.time ?: 0L
                )
                themeBean.needSave = 0
                GreenDaoUtils.insertUserWorkTheme(themeBean)
              }
              emit(1)
              GreenDaoUtils.deleteStashPic(it)
              iterate.remove()
              continue
            }
            val isDel = json.getInt("isdel")

            // A work deleted on the server gets no local record, and only its stash row is
            // removed.
            if (isDel == 1) {
              emit(1)
              GreenDaoUtils.deleteStashPic(it)
              iterate.remove()
              continue
            }

            val history = json.getString("history")
            val addTime = json.getString("addtime")
            val isHide = json.getInt("isHide")
            var typeId = ""
            if (json.has("typeId")) {
              typeId = json.getString("typeId")
            }

            val picTemplate = GreenDaoUtils.queryTemplate(name)
            val userWork = UserWork()
            userWork.isRemotePic = (true)
            userWork.svgFileName = (name)
            val time = dateFormat.parse(addTime)
            userWork.paintTime = (time?.time ?: 0L)
            userWork.isHide = (isHide == 1)
            // Progress comes from the stash row, which holds the login response value, not from
            // the readone reply.
            userWork.paintProgress = (progress)

            // A finished work keeps the "server_delete" marker unless the server history is
            // non-empty and is not that marker. For example, history "" gives "server_delete",
            // while a real path list is kept as it is.
            if (progress == 1.0f) {
              userWork.paintPathJson = ("server_delete")
              userWork.isFinished = (1)
              if (!("server_delete".equals(history, true)) && !TextUtils.isEmpty(history)) {
                userWork.paintPathJson = (history)
              }
            } else {
              userWork.paintPathJson = (history)
            }

            // When a matching template exists, the work is linked to its id and URLs and the
            // template is shown with the same progress. The template is marked painted (2) when
            // progress is 1.0. The template itself is saved only in the batch update at the end.
            if (picTemplate != null) {
              userWork.imgInfoId = (picTemplate.id)
              userWork.thumbnailUrl = (picTemplate.thumbnailUrl)
              userWork.finishPicUrl = (picTemplate.okUrl)

              //templateData 修改
              picTemplate.isHide = false
              picTemplate.paintProgress = (progress)
              if (progress == 1.0f) {
                picTemplate.isPainted = (2)
              }
              picTemplate.isSubscriptionUsed = (1)
              picTemplate.finishPicUrl = (picTemplate.okUrl)
              needSaveList.add(picTemplate)

              //save
              GreenDaoUtils.insertUserWork(userWork)
              emit(1)
              GreenDaoUtils.deleteStashPic(it)
              iterate.remove()
              continue
            }

            // With no template, a work is kept only when its typeId is "type_theme", and then it
            // is stored hidden.
            if ("type_theme".equals(typeId, true)) {
              //theme隐藏的数据
              userWork.isHide = true
              GreenDaoUtils.insertUserWork(userWork)
              emit(1)
              GreenDaoUtils.deleteStashPic(it)
              iterate.remove()
              continue
            }

            // A work with neither a template nor the theme type is dropped without a local record.
            emit(1)
            GreenDaoUtils.deleteStashPic(it)
            iterate.remove()

          }else{
            emit(1)
            iterate.remove()
            GreenDaoUtils.deleteStashPic(it)
          }

        }
      }

      GreenDaoUtils.updateTemplate(needSaveList)
    
  }

  /**
   * Sends themes in batches of five, for example 12 themes as 5, 5 and 2. needSave is cleared
   * before each request and set back on every item on "error". A non-empty reply lists
   * "|"-separated keys; for each, needSave is set on the row returned by queryThemeBeanByFlag. An
   * empty reply emits the batch size, and every other case emits 0.
   */
  suspend fun themeFlow(list: List<UserWorkThemeBean>?) = flow<Int> {
    if (list != null && list.isNotEmpty()) {
      val sizePer = 5
      for (sublist in list.chunked(sizePer)) {

        val push = JSONObject()
        sublist.forEach {
           it.needSave = 0
          push.put("history_${it.themeFlag}", themeToJson(it))
        }
        AppLog.logMessage("CJY==server==theme==pushStart", push)

        val pushResult =
            ServerUtil.reportData2Server("save", push.toString())

        AppLog.logMessage("CJY==server==theme==pushResponse", "theme==$pushResult")

        if ("error".equals(pushResult, true)) {
          sublist.forEach {
            it.needSave = 1
          }
          emit(0)
        } else if (pushResult.isNotEmpty()) {

          //返回了key,表示推送不完全
          val pushSuccessList = pushResult.split("|")
          pushSuccessList.forEach {
            val fileName = it.replace("history_", "")
            val work = GreenDaoUtils.queryThemeBeanByFlag(fileName)
            work?.needSave= 1
          }
          emit(0)

        } else {
          emit(sublist.size)
        }

        // Each batch is saved right after its request, so its flags persist before the next batch
        // starts.
        GreenDaoUtils.updateThemeBean(sublist)
      }
    }

  }

  /**
   * Runs on the IO dispatcher. Server settings are applied only while user data isn't marked
   * restored. pushUserProperty then sends the resulting local state, and "history" maps each work
   * key to its progress in ten-thousandths.
   */
  suspend fun uploadAndRestoreData(result: JSONObject) {
    withContext(Dispatchers.IO) {
    
      AppLog.logMessage("CJY==server==logIn", "start")
      val user = result.getJSONObject("user")

      if (!ApiConfig.isUserDataRestored()) {
        applyServerSettings(user)
      }

      pushUserProperty()

      val work = result.getJSONObject("history")
      val needSavePic = LinkedList<StashPic>()
      val needSaveWork = LinkedList<UserWork>()
      val needSaveTheme = LinkedList<UserWorkThemeBean>()
      val keyList = LinkedList<String>()

      val iterator = work.keys()
      while (iterator.hasNext()) {
        val nameKey = iterator.next()
        keyList.add(nameKey)
        // For example, 4567 becomes 0.4567f, and -1 stays -1.0f.
        val progress = work.getInt(nameKey) / 10000.0f

        val isSelfWork = GreenDaoUtils.queryUserWorkByName(nameKey)
        if (isSelfWork != null) {
          // Local progress is cut to the same ten-thousandth step so equal values compare equal;
          // for example, 0.45678 becomes 4567, then 0.4567. A work whose value still differs is
          // queued for saving.
          val localProgress = (isSelfWork.paintProgress * 10000).toInt() / 10000.0f
          if ((progress == -1.0f && localProgress != -1.0f) ||
              (localProgress != progress)) {
            AppLog.logMessage("CJY==server==localChangePic",
                "${isSelfWork.paintProgress}==${progress}")
            needSaveWork.add(isSelfWork)
          }
        }

        // Works known only to the server become stash rows with the server progress, which
        // readHistory fetches later.
        if (isSelfWork == null) {
          //本地没有作品，暂存待读取
          val stash = StashPic()
          stash.picName = (nameKey)
          AppLog.logMessage("CJY==server==name", nameKey)
          stash.progress = (progress)
          needSavePic.add(stash)
        }
      }

      GreenDaoUtils.insertStashPic(needSavePic)

      // With no server keys, each query runs once with the empty list; otherwise the keys go in
      // groups of at most 100.
      if (keyList.isEmpty()) {
        val workList = GreenDaoUtils.queryPushServerPicList(keyList)
        workList?.let {
          needSaveWork.addAll(it)
          needSaveWork.forEach {
            it.needSave = true
          }
        }

        val themeList = GreenDaoUtils.queryPushServerThemeBean(keyList)
        themeList?.let {
          needSaveTheme.addAll(it)
          needSaveTheme.forEach {
            it.needSave = 1
          }
        }

      } else {
        //分批查询
        keyList.chunked(100).forEach { cList ->

          //查询需要推送上传至服务器的数据
          val workList = GreenDaoUtils.queryPushServerPicList(cList)
          workList?.let {
            needSaveWork.addAll(it)
            // This loop sets needSave on the whole accumulated list, including works added in
            // earlier chunks and in the mismatch check. It runs only when the query returns
            // non-null.
            needSaveWork.forEach {
              it.needSave = true
            }
          }

          val themeList = GreenDaoUtils.queryPushServerThemeBean(cList)
          themeList?.let {
            needSaveTheme.addAll(it)
            needSaveTheme.forEach {
              it.needSave = 1
            }
          }

        }

      }
      GreenDaoUtils.updateThemeBean(needSaveTheme)
      GreenDaoUtils.updateProducts(needSaveWork)
      AppLog.logMessage("CJY==server==needPushWork", needSaveWork.size)
      AppLog.logMessage("CJY==server==needPushTheme", needSaveTheme.size)
      // The restore state is set only after all saves finish, so an exception earlier leaves it
      // unset.
      ApiConfig.setRestoreState(1)
      AppLog.logMessage("CJY==server==logIn", "end")
    
    }
  }

  /**
   * Works the same way as themeFlow, but a partial reply is matched to works in the current batch
   * by svgFileName, ignoring case. Only the first match is flagged.
   */
  suspend fun userWorkFlow(list: List<UserWork>?) = flow<Int> {

    if (list != null && list.isNotEmpty()) {
      AppLog.logMessage("CJY==server==userWork==pushStart", "start")
      val sizePer = 5

      for (sublist in list.chunked(sizePer)) {

        val push = JSONObject()
        sublist.forEach { ele ->
          ele.needSave = (false)
          push.put("history_${ele.svgFileName}", workToJson(ele))
        }

        AppLog.logMessage("CJY==server==userWork==push", push)

        val pushResult = ServerUtil.reportData2Server("save", push.toString())

        AppLog.logMessage("CJY==server==userWork==pushResponse", "userWork==$pushResult")

        if ("error".equals(pushResult, true)) {
          sublist.forEach { ele ->
            ele.needSave = (true)
          }
          emit(0)
        } else if (pushResult.isNotEmpty()) {

          //返回了key,表示推送不完全
          val pushSuccessList = pushResult.split("|")
          pushSuccessList.forEach {
            val fileName = it.replace("history_", "")
            for (ele in sublist) {
              if (ele.svgFileName.equals(fileName, true)) {
                ele.needSave = (true)
                break
              }
            }
          }
          emit(0)

        } else {
          emit(sublist.size)
        }

        // Saves the batch after each request, with needSave cleared on success and set on failure
        // or on a listed key.
        GreenDaoUtils.updateProducts(sublist)
      }

      AppLog.logMessage("CJY==server==userWork==pushStart", "end")

    }

  }

  /**
   * The push loop, started again by each main screen: every pushDataIntervalTime minutes, while
   * signed in (login state 1), the changed works, themes and user data are pushed. The wait runs on
   * the main looper; at least a minute, so a config without the key (0) can't spin it.
   */
  @JvmStatic
  fun prepare() {
    // Cancelling first means that starting again from another main screen replaces the loop
    // instead of adding a second one.
    pushJob?.cancel()
    pushJob = MainScope().launch {
      while (true) {
        // The wait comes before the first push; for example, an interval of 3 waits 180000 ms.
        delay(pushDataIntervalTime.coerceAtLeast(1) * 60_000L)
        if (ApiConfig.getLoginState() == 1) {
          // Database and network work moves to IO, while the loop and its wait stay on the main
          // scope.
          withContext(Dispatchers.IO) { pushData() }
        }
      }
    }
  }

}
