/*
 * Connects the view to IpActivityModel. loadActivity shows loading, then shows the fetched items
 * or an error. Clicking an open task at status 0 jumps to the screen or share that completes it;
 * clicking one at status 1 claims its reward. Level rewards go through the same receiveReward
 * path. Claiming records the id, grants hints, free themes, ad-free time or skin time, then reruns
 * model.refreshStatus on the calling thread and asks the view to refresh. shareImage reuses a jpg
 * cached under the md5 of its URL or downloads it first, then shares to WeChat and refreshes
 * status in the background.
 */
package ipactivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.config.ApiClient;
import app.util.AppPrefs;
import app.util.AppUtils;
import app.util.FileShareUtils;
import app.util.NetworkUtils;

import com.obtetro.coloringbynumber.activity.TemplateActivity;
import com.obtetro.coloringbynumber.activity.WebViewActivity;
import com.obtetro.coloringbynumber.activity.themeActivity.ThemeActivity;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.IpActivityLevelBean;
import com.obtetro.coloringbynumber.database.IpActivityRewardBean;
import com.obtetro.coloringbynumber.database.IpActivityTaskBean;
import com.obtetro.coloringbynumber.database.MessageEvent;
import com.obtetro.coloringbynumber.database.MickeyIpMultipleItem;
import com.obtetro.coloringbynumber.database.PainByNumberInfoBean;
import com.obtetro.coloringbynumber.tools.EventUtils;

import java.io.File;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.functions.Function;

import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;

import base.BasePresenter;
import base.DataCallback;

public class IpActivityPresenter extends BasePresenter<IpActivityContract.View> implements IpActivityContract.Presenter {
	public IpActivityModel model;

	public IpActivityPresenter() {
		model = new IpActivityModel();
	}

	@Override
	public void loadActivity(String location) {
		if (isViewAttached()) {
			getView().showLoading();
		}
		if (model != null) {
			model.fetchActivity(location, new DataCallback<List<MickeyIpMultipleItem>>() {
				@Override
				public void onFailure() {
					if (isViewAttached()) {
						getView().hideLoading();
						getView().showError();
					}
				}

				@Override
				public void onSuccess(@Nullable List<MickeyIpMultipleItem> itemData) {
					if (isViewAttached()) {
						getView().hideLoading();
						getView().showItems(itemData);
					}
				}
			});
		}
	}

	@Override
	public void receiveLevelReward(Context context, MickeyIpMultipleItem item, int index) {
		final IpActivityLevelBean levelData = item.getLevelData();

		// Status 0 only shows a toast; status 2 (already claimed) does nothing.
		if (levelData.rewardStatus == 0) {
			AppUtils.showShortToast("完成本关卡3个任务后解锁");
		} else if (levelData.rewardStatus == 1) {
			// 关卡奖励领取埋点
			if (levelData.rewardNum > NetworkUtils.getReceivedRewardNum()) {
				NetworkUtils.setReceivedRewardNum(levelData.rewardNum);
				EventUtils.trackEvent(AppUtils.getApplication(), "taskreward_activity_receive", "task_num", levelData.rewardNum);
				EventUtils.setUserProperties(context, "taskreward_activity_level", levelData.rewardNum);
			}
			// Each extra reward is granted with the level_id as id, so the next refreshStatus
			// finds the level in the received list and gives it rewardStatus 2. With several
			// rewards the toast and refresh run once per reward.
			for (int i = 0; i < levelData.expand_reward.size(); i++) {
				receiveReward(levelData.expand_reward.get(i).reward_type, levelData.level_id, levelData.expand_reward.get(i), null);
			}
		}
	}

	@Override
	public void onTaskClick(Context context, MickeyIpMultipleItem item, int index) {
		final IpActivityLevelBean levelData = item.getLevelData();
		// An index out of range throws here; the null check only covers null entries.
		final IpActivityTaskBean taskData = levelData.core_task.get(index);
		if (taskData == null) {
			return;
		}

		if (taskData.lock) {
			return;
		}
		// Status 0 jumps to the task's action; status 1 claims; status 2 falls through with
		// nothing done.
		if (taskData.status == 0) {
			EventUtils.trackEvent(context, "taskreward_activity_action", "task_num", taskData.reward.rewardNum);
			// 根据任务类型做不同跳转
			switch (taskData.task_type) {
				// Login-day and tool tasks both lead to the coloring screen, after posting event
				// 1008 on the bus.
				case "105": // 跳到涂色页面
				case "101":
					EventBus.getDefault().post(new MessageEvent<>(1008));
					context.startActivity(new Intent(context, TemplateActivity.class));
					break;
				case "102":
					ThemeActivity.start(context, taskData.theme_url);
					break;
				case "103":
					if ("0".equals(taskData.share_type)) {
						// The flag is set when the share starts; case 103 in refreshStatus reads
						// only this flag to mark the task done.
						NetworkUtils.setSharedToFriend(true);
						shareImage(context, taskData.share_url);
					} else if ("1".equals(taskData.share_type)) {
						NetworkUtils.setSharedToMoment(true);
						shareImage(context, taskData.share_url);
					}
					break;
				case "104":
					if ("0".equals(taskData.action_type)) { // link
						WebViewActivity.launch(context, taskData.shop_url);
						NetworkUtils.setShopClicked(true);
					}
					break;
			}
		} else if (taskData.status == 1) {
			final IpActivityRewardBean rewardData = taskData.reward;
			receiveReward(rewardData.reward_type, taskData.task_id, rewardData, taskData);
		}
	}

	// 领取单个特权操作
	private void receiveReward(String rewardType, String taskId, IpActivityRewardBean rewardData, @Nullable IpActivityTaskBean taskData) {
		// Recorded first so the refreshStatus at the end sees the id and moves the task or level
		// to claimed.
		NetworkUtils.addReceivedRewardId(taskId);
		// Level rewards pass null here, so they skip the per-task status change and events;
		// receiveLevelReward tracks them instead.
		if (taskData != null) {
			taskData.status = 2;
			if (rewardData.rewardNum > NetworkUtils.getReceivedRewardNum()) {
				NetworkUtils.setReceivedRewardNum(rewardData.rewardNum);
				EventUtils.setUserProperties(AppUtils.getApplication(), "taskreward_activity_level", rewardData.rewardNum);
			}
			EventUtils.trackEvent(AppUtils.getApplication(), "taskreward_activity_receive", "task_num", rewardData.rewardNum);
		}

		switch (rewardType) {
			case "100":
				addHintCount(Integer.parseInt(rewardData.tool_num));
				break;
			case "101":
				// Both branches set the expiry to now plus the days in milliseconds; an empty or
				// null list clears the stored list. With theme_free_time "3" that is now +
				// 259,200,000 ms. The 24L keeps the product in long arithmetic.
				if (rewardData.theme_list == null || rewardData.theme_list.isEmpty()) {
					NetworkUtils.setFreeThemeList(null);
					NetworkUtils.setThemeFreeTime(String.valueOf(System.currentTimeMillis() + Integer.parseInt(rewardData.theme_free_time) * 24L * 60 * 60 * 1000));
				} else {
					NetworkUtils.setFreeThemeList(rewardData.theme_list);
					NetworkUtils.setThemeFreeTime(String.valueOf(System.currentTimeMillis() + Integer.parseInt(rewardData.theme_free_time) * 24L * 60 * 60 * 1000));
				}
				break;
			case "102":
				// Ad-free time is granted only to users not yet flagged special; "-1" grants
				// nothing, and an empty value shows a data error toast.
				if (!AppPrefs.isSpecialUser(AppUtils.getApplication())) {
					if (!TextUtils.isEmpty(rewardData.no_ad_time)) {
						if (!"-1".equals(rewardData.no_ad_time)) {
							NetworkUtils.setExpireTime(String.valueOf(System.currentTimeMillis() + Integer.parseInt(rewardData.no_ad_time) * 24L * 60 * 60 * 1000));
							AppPrefs.setSpecialUser(AppUtils.getApplication(), true);
						}
					} else {
						AppUtils.showShortToast("数据错误，请稍后再试");
					}
				}
				break;
			case "103":
				if (!TextUtils.isEmpty(rewardData.skin_free_time)) {
					// "-1" is stored as is, unlike the ad-free case, which skips it.
					if ("-1".equals(rewardData.skin_free_time)) {
						NetworkUtils.setSkinFreeTime("-1");
					} else {
						NetworkUtils.setSkinFreeTime(String.valueOf(System.currentTimeMillis() + Integer.parseInt(rewardData.skin_free_time) * 24L * 60 * 60 * 1000));
					}
				} else {
					AppUtils.showShortToast("数据错误，请稍后再试");
				}
				break;
		}
		// Shown for every reward type, including after a data error toast.
		AppUtils.showShortToast("领取成功");
		// Runs on the caller's thread here, unlike refreshView, which moves the pass to an io
		// thread.
		if (model != null) {
			model.refreshStatus();
		}
		if (isViewAttached()) {
			getView().refreshTasks();
		}
	}

	@Override
	public void shareImage(Context context, String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// Cache key is the md5 of the URL; an existing file is shared at once without a download.
		File shareImage = getShareImageFile(url);
		if (shareImage.exists()) {
			FileShareUtils.shareToWeChat(context, "", shareImage.getPath(), "");
			refreshView();
			return;
		}

		if (isViewAttached()) {
			getView().showImageLoading();
		}

		ApiClient.getInstance().downloadFile(url)
				.subscribeOn(Schedulers.io())
				.map(new Function<ResponseBody, String>() {
					@Override
					public String apply(ResponseBody responseBody) throws Exception {
						// The whole body is read into memory and decoded, then the bitmap is
						// recycled after saving. The path built below must match getShareImageFile
						// so later shares find the cached file.
						byte[] bytes = responseBody.bytes();
						Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
						String saveName = AppUtils.md5Hex(url);
						FileShareUtils.saveJpeg(bitmap, saveName);
						if (bitmap != null) {
							bitmap.recycle();
						}
						File mediaDir = new File(Environment.getExternalStorageDirectory() + "/Paint By Number/");
						File file1 = new File(mediaDir, saveName + ".jpg");
						return file1.getPath();
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<String>() {
					@Override
					public void onSubscribe(Disposable disposable) {
					}

					@Override
					public void onNext(String imageUrl) {
						// The share only starts if the view is still attached when the download
						// finishes.
						if (isViewAttached()) {
							getView().hideImageLoading();
							// 调用分享
							FileShareUtils.shareToWeChat(context, "", imageUrl, "");
							refreshView();
						}
					}

					@Override
					public void onComplete() {
						if (isViewAttached()) {
							getView().hideImageLoading();
						}
					}

					@Override
					public void onError(Throwable e) {
						if (isViewAttached()) {
							getView().hideImageLoading();
						}
					}
				});
	}

	// 分享图片的本地文件
	private File getShareImageFile(String shareImgUrl) {
		File mediaDir = new File(Environment.getExternalStorageDirectory() + "/Paint By Number/");
		String saveName = AppUtils.md5Hex(shareImgUrl);
		return new File(mediaDir, saveName + ".jpg");
	}

	// 增加提示数量
	@Override
	public void addHintCount(int count) {
		// Adds to the hint count stored on the app info bean, then persists it.
		final PainByNumberInfoBean infoBean = GreenDaoUtils.queryAppInfoBean();
		infoBean.setEditHintCount(infoBean.getEditHintCount() + count);
		GreenDaoUtils.updateAppInfoBean();
	}

	// 后台刷新任务状态后更新界面
	@SuppressLint("CheckResult")
	@Override
	public void refreshView() {
		// The "" only triggers the chain: refreshStatus runs on an io thread, then refreshTasks
		// runs on the main thread.
		Observable.just("").map(result -> {
			if (model != null) {
				model.refreshStatus();
			}
			return result;
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
			if (isViewAttached()) {
				getView().refreshTasks();
			}
		});
	}

	/**
	 * Before any refreshStatus pass has finished, this returns true, the field's initial value.
	 */
	public boolean isAllCompleted() {
		return model.isAllCompleted();
	}

	public String getShareUrl(){
		return model.getShareUrl();
	}
}
