/*
 * Fetches the activity config on an io thread and wraps it into one item list: a type 0 header,
 * one type 2 item per level, then a type 3 footer. refreshStatus recomputes every task and level
 * status, lock and reward state in place from progress stored in NetworkUtils and the local
 * database, and writes progress back there. This progress is completed task ids, tool count, the
 * reached reward mark, the unlocked level and the hint tasks. The list reaches the caller through
 * DataCallback on the main thread; allCompleted and shareUrl are read later through the getters.
 */
package ipactivity;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.IpActivityLevelBean;
import com.obtetro.coloringbynumber.database.IpActivityTaskBean;
import com.obtetro.coloringbynumber.database.MickeyIpMultipleItem;
import com.obtetro.coloringbynumber.tools.EventUtils;

import java.util.ArrayList;
import java.util.List;

import app.config.ApiClient;
import app.config.ApiUrls;
import app.util.AppLog;
import app.util.AppUtils;
import app.util.NetworkUtils;

import io.reactivex.Observer;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;

import base.DataCallback;

public class IpActivityModel implements IpActivityContract.Model {
	public List<MickeyIpMultipleItem> items;
	public boolean allCompleted = true;
	public String shareUrl;

	public Gson gson = new Gson();
	public String location;

	@Override
	public void fetchActivity(String location, DataCallback<List<MickeyIpMultipleItem>> callback) {
		// Kept only as the location value of the reach events sent from refreshStatus; it is not
		// part of the request, and null becomes "".
		this.location = TextUtils.isEmpty( location) ? "" : location;

		ApiClient.getInstance().requestIpActivity(ApiUrls.mickeyUrl).map(result -> {
			shareUrl = result.share_pic_url;

			List<MickeyIpMultipleItem> items = new ArrayList<>();
			MickeyIpMultipleItem headItem = new MickeyIpMultipleItem(0);
			headItem.setHeaderUrl(result.header_left_theme, result.header_right_shop);
			items.add(headItem);
			for (int i = 0; i < result.item_list.size(); i++) {
				// The first level and its first task start unlocked whatever the server sent;
				// refreshStatus never recomputes the first level's lock.
				if (i == 0) {
					result.item_list.get(i).lock = false;
					if (result.item_list.get(i).core_task.size() > 0) {
						result.item_list.get(i).core_task.get(0).lock = false;
					}
				}
				// Because the header sits at index 0, level k (counting from 0) lands at list
				// index k + 1, which is the i that refreshStatus uses for reward numbers and
				// unlocking.
				MickeyIpMultipleItem itemData = new MickeyIpMultipleItem(2);
				itemData.setLevelData(result.item_list.get(i));
				items.add(itemData);
			}
			MickeyIpMultipleItem footerItem = new MickeyIpMultipleItem(3);
			items.add(footerItem);
			// The list is shared only once built; refreshStatus runs one pass at a time (resume
			// also calls it on another thread).
			IpActivityModel.this.items = items;
			// 循环判断，刷新状态
			refreshStatus();
			return items;
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<MickeyIpMultipleItem>>() {
			@Override
			public void onSubscribe(Disposable disposable) {
			}

			@Override
			public void onNext(List<MickeyIpMultipleItem> itemList) {
				if (callback != null) {
					callback.onSuccess(itemList);
				}
			}

			@Override
			public void onComplete() {
			}

			@Override
			public void onError(Throwable e) {
				if (callback != null) {
					callback.onFailure();
				}
			}
		});
	}

	@Override
	public synchronized void refreshStatus() {
		if (items == null) {
			return;
		}

		// Stays null when nothing has been received yet, so the claimed checks below are skipped.
		final List<String> rewardReceiveStatus;
		final String rewardStr = NetworkUtils.getReceivedRewardIds();
		if (!TextUtils.isEmpty(rewardStr)) {
			rewardReceiveStatus = gson.fromJson(rewardStr, new TypeToken<List<String>>() {
			}.getType());
		} else {
			rewardReceiveStatus = null;
		}

		List<String> completeTaskIds = new ArrayList<>();
		final String completeStr = NetworkUtils.getCompletedTaskIds();
		if (!TextUtils.isEmpty(completeStr)) {
			completeTaskIds = gson.fromJson(completeStr, new TypeToken<List<String>>() {
			}.getType());
		}

		boolean completed = true;
		// Progress counters and flags are read once per pass; only toolUsed changes inside the
		// loop.
		int loginCount = NetworkUtils.getLoginDays();
		int toolUsed = NetworkUtils.getToolCount();
		AppLog.logError("toolUsed="+toolUsed);
		final boolean shareToFriend = NetworkUtils.isSharedToFriend();
		final boolean shareToMoment = NetworkUtils.isSharedToMoment();
		final boolean isClickShopInApp = NetworkUtils.isShopClicked();


		for (int i = 0; i < items.size(); i++) {
			final MickeyIpMultipleItem item = items.get(i);
			if (item.getItemType() == 2) {
				int tempStatus = 1;
				final IpActivityLevelBean levelData = item.getLevelData();
				// Reward numbers encode the list index in the hundreds: the first level (i = 1)
				// gets 199 and its tasks 101, 102, 103; the next level (i = 2) gets 299 and tasks
				// 201, 202 and so on.
				levelData.rewardNum = 99 + 100 * i;
				for (int j = 0; j < levelData.core_task.size(); j++) {
					final IpActivityTaskBean taskData = levelData.core_task.get(j);
					taskData.reward.rewardNum = (j + 1) + 100 * i;

					switch (taskData.task_type) {
						case "101":
							if (completeTaskIds.contains(taskData.task_id)) {
								taskData.status = 1;
							} else {
								// When the threshold is met, the id is kept as completed and the
								// tool counter resets to 0, so the same uses can't also finish the
								// next 101 task. With tool_num "5" and 7 uses, the task completes
								// and the next one needs 5 new uses. A non-numeric tool_num throws
								// here, which in fetchActivity ends in onFailure.
								if (toolUsed >= Integer.parseInt(taskData.tool_num)) {
									taskData.status = 1;
									completeTaskIds.add(taskData.task_id);
									NetworkUtils.setToolCount(0);
									toolUsed = 0;
								} else {
									taskData.status = 0;
								}
							}
							break;
						case "103":
							// A share_type other than "0" or "1" leaves the status as it was.
							if ("0".equals(taskData.share_type)) {
								if (shareToFriend) {
									taskData.status = 1;
								} else {
									taskData.status = 0;
								}
							} else if ("1".equals(taskData.share_type)) {
								if (shareToMoment) {
									taskData.status = 1;
								} else {
									taskData.status = 0;
								}
							}
							break;
						case "102": // 指定主题的完成数量
							// Counts the finished templates of that theme in the local database.
							int finishCount = GreenDaoUtils.queryThemeFinishedTemplateSize(taskData.theme_id);
							if (finishCount >= Integer.parseInt(taskData.theme_finish_num)) {
								taskData.status = 1;
							} else {
								taskData.status = 0;
							}
							break;
						case "104":
							if ("0".equals(taskData.action_type)) {
								if (isClickShopInApp) {
									taskData.status = 1;
								} else {
									taskData.status = 0;
								}
							}
							break;
						case "105": // 看登录天数
							if (loginCount >= Integer.parseInt(taskData.login_day)) {
								taskData.status = 1;
							} else {
								taskData.status = 0;
							}
							break;
					}
					// 是否已领取过奖励
					if (rewardReceiveStatus != null && taskData.status == 1) {
						if (rewardReceiveStatus.contains(taskData.task_id)) {
							taskData.status = 2;
						}
					}
					// 任务完成状态
					if (taskData.status == 0) {
						tempStatus = 0;
					}
					// 任务开锁状态
					if (j == 0) {
						taskData.lock = false;
					}
					// A task is locked while the task before it is locked or still at 0. For
					// statuses [1, 0, 0] the locks come out [false, false, true].
					if (j > 0){
						if (levelData.core_task.get(j - 1).lock){
							taskData.lock = true;
						} else {
							taskData.lock = levelData.core_task.get(j - 1).status == 0;
						}
					}

					if (rewardReceiveStatus != null && taskData.status == 1) {
						if (rewardReceiveStatus.contains(taskData.task_id)) {
							taskData.status = 2;
						}
					}
					// 触发完成任务埋点, 已领取过的奖励, 不要上传
					if (taskData.status == 1) {
						if (taskData.reward.rewardNum > NetworkUtils.getReachedRewardNum()) {
							EventUtils.trackEvent(AppUtils.getApplication(), "taskreward_activity_reach", "task_num", taskData.reward.rewardNum, "location", location);
							NetworkUtils.setReachedRewardNum(taskData.reward.rewardNum);
						}
					}
				}
				// 关卡是否全部完成
				levelData.status = tempStatus;

				// rewardStatus 0 means not complete, 1 means complete but not claimed, 2 means
				// claimed. Any level not yet claimed makes this pass report not all completed.
				if (levelData.status == 0) {
					levelData.rewardStatus = 0;
					completed = false;
				} else {
					// 关卡全部完成后奖励的领取状态
					if (rewardReceiveStatus != null) {
						if (rewardReceiveStatus.contains(levelData.level_id)) {
							levelData.rewardStatus = 2;
						} else {
							levelData.rewardStatus = 1;
							completed = false;
						}
					} else {
						levelData.rewardStatus = 1;
						completed = false;
					}
				}
				// Starts at the second level; a level unlocks once the level before it has every
				// task done (rewardStatus not 0). Calls run in ascending order, so the last value
				// stored is the highest unlocked list index.
				if (i > 1) {
					levelData.lock = items.get(i - 1).getLevelData().rewardStatus == 0;
					if (!levelData.lock) {
						NetworkUtils.setUnlockedLevel(i);
					}
				}

				if (levelData.rewardStatus == 1) {
					// 触发关卡奖励埋点,已领取过的奖励, 不要上传
					if (levelData.rewardNum > NetworkUtils.getReachedRewardNum()) {
						EventUtils.trackEvent(AppUtils.getApplication(), "taskreward_activity_reach", "task_num", levelData.rewardNum, "location", location);
						NetworkUtils.setReachedRewardNum(levelData.rewardNum);
					}
				}
			}
		}

		// A second pass, run once every lock is known: each unlocked task at status 0 in an
		// unlocked level goes to setHintTasks.
		for (int i = 0; i < items.size(); i++) {
			final MickeyIpMultipleItem item = items.get(i);
			if (item.getItemType() == 2) {
				final IpActivityLevelBean levelData = item.getLevelData();
				if (!levelData.lock) {
					for (int j = 0; j < levelData.core_task.size(); j++) {
						final IpActivityTaskBean taskData = levelData.core_task.get(j);
						if (!taskData.lock && taskData.status == 0) {
							AppLog.logError("name=="+taskData.task_name);
							NetworkUtils.setHintTasks(taskData);
						}
					}
				}
			}
		}

		// Saved after the loop so that ids added by case 101 during this pass persist with the
		// rest.
		NetworkUtils.setCompletedTaskIds(gson.toJson(completeTaskIds));
		// Set only at the end of a full pass, so readers see the result of the last finished pass.
		allCompleted = completed;
	}

	public boolean isAllCompleted() {
		return allCompleted;
	}

	public String getShareUrl() {
		return shareUrl;
	}
}
