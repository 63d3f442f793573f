/*
 * Binds the rows of a multi-type RecyclerView list for a staged event screen: a header row with
 * two buttons, level rows that each show up to three sequential tasks plus a level gift, and
 * footer rows. convert dispatches on the row's view type. For a level row it sets the artwork and
 * picks the locked or unlocked layout. For unlocked levels it calls bindStepTask once per core
 * task with that task's index, and bindStepTask in turn fills the progress text through
 * bindTaskDescription and the reward line through bindTaskReward. The adapter only registers
 * clicks; step buttons carry tags 0 to 2 so a listener can tell them apart.
 */
package com.obtetro.coloringbynumber.activity.mickeyActivity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.IpActivityLevelBean;
import com.obtetro.coloringbynumber.database.IpActivityRewardBean;
import com.obtetro.coloringbynumber.database.IpActivityTaskBean;
import com.obtetro.coloringbynumber.database.MickeyIpMultipleItem;
import com.obtetro.coloringbynumber.view.IndicatorLineView;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import com.obtetro.coloringbynumber.GlideApp;

import app.util.NetworkUtils;

/**
 * Row types are mapped to layouts by the integer returned from each item's view type: 0 is the
 * header, 2 a level card, 3 the footer. Type 1 is not registered.
 */
public class AdapterMickeyIp extends BaseMultiItemQuickAdapter<MickeyIpMultipleItem, BaseViewHolder> {
    /**
     * Current tool count shown as progress for "101" tasks that are still in progress (status 0);
     * public, so callers may overwrite it before a rebind.
     */
    public int firstTaskToolCount;
    /**
     * Current login-day count shown as progress for "105" tasks in progress; read once like
     * firstTaskToolCount.
     */
    public int loginDayCount;
    /**
     * A null list is accepted by the base adapter; both counters are snapshotted here, so progress
     * text reflects their values at construction unless the fields are reassigned.
     */
    public AdapterMickeyIp(@Nullable List<MickeyIpMultipleItem> data) {
        super(data);
        addItemType(0, R.layout.item_header_mickey_ip);
        addItemType(2, R.layout.item_mickey_normal);
        addItemType(3, R.layout.item_mickey_foot);
        firstTaskToolCount = NetworkUtils.getToolCount();
        loginDayCount = NetworkUtils.getLoginDays();
    }

    /**
     * Renders one core task into the fixed slot chosen by position (0, 1 or 2 for steps 1 to 3);
     * any index above 2 is ignored, so a level with more than three tasks shows only the first
     * three. ipActivityLevelBean supplies the gift icon shown in locked slots.
     */
    private void bindStepTask(BaseViewHolder viewHolder, IpActivityTaskBean taskBean, int position, IpActivityLevelBean ipActivityLevelBean) {
        // A locked task shows a placeholder instead of its data. Neither the description nor the
        // reward helper runs for it, and its step buttons get no tag or listener in this call.
        if(taskBean.lock) {
            switch (position) {
                case 0:
                    ((IndicatorLineView) viewHolder.getView(R.id.iv_step_line_1)).setPaintColor("#BF8F96");
                    break;
                case 1:
                    ((IndicatorLineView) viewHolder.getView(R.id.iv_step_line_2)).setPaintColor("#BF8F96");
                    // In this library's holder, setGone(id, true) makes the view visible and false
                    // removes it from layout. Here the lock icon, the "unlocks after the previous
                    // task" text, the mystery-gift label and the disabled button are shown
                    // together with the gift image.
                    viewHolder.setBackgroundRes(R.id.iv_step_indicator_2, R.drawable.mickey_lock)
                            .setText(R.id.tv_step_2_task, "完成上个任务后解锁")
                            .setTextColor(R.id.tv_step_2_task, Color.parseColor("#BF8F96"))
                            .setText(R.id.step_2_task_reward_2, "神秘礼物")
                            .setBackgroundRes(R.id.tv_step_2_btn, R.drawable.shape_mickey_bg_lock)
                            .setText(R.id.tv_step_2_btn, "未解锁")
                            .setGone(R.id.step_2_task_reward_1, true)
                            .setTextColor(R.id.tv_step_2_btn, Color.parseColor("#ffffff"));
                    // The gift image is loaded asynchronously with Glide into the same reward view
                    // that was just made visible.
                    GlideApp.with(mContext).load(ipActivityLevelBean.reward_gift_icon).into((ImageView) viewHolder.getView(R.id.step_2_task_reward_1));
                    break;
                case 2:
                    viewHolder.setBackgroundRes(R.id.iv_step_indicator_3, R.drawable.mickey_lock)
                            .setText(R.id.tv_step_3_task, "完成上个任务后解锁")
                            .setTextColor(R.id.tv_step_3_task, Color.parseColor("#BF8F96"))
                            .setText(R.id.step_3_task_reward_2, "神秘礼物")
                            .setBackgroundRes(R.id.tv_step_3_btn, R.drawable.shape_mickey_bg_lock)
                            .setText(R.id.tv_step_3_btn, "未解锁")
                            .setGone(R.id.step_3_task_reward_1, true)
                            .setTextColor(R.id.tv_step_3_btn, Color.parseColor("#ffffff"));
                    GlideApp.with(mContext).load(ipActivityLevelBean.reward_gift_icon).into((ImageView) viewHolder.getView(R.id.step_3_task_reward_1));
                    break;
                default:
                    break;
            }
        }else{
            // Unlocked tasks reset the title colour first, because status 2 greys it again below;
            // without the reset a recycled view could keep the grey from an earlier finished task.
            switch (position) {
                case 0:
                    viewHolder.setTextColor(R.id.tv_step_1_task, Color.parseColor("#3D000D"));
                    IndicatorLineView lineView = (IndicatorLineView) viewHolder.getView(R.id.iv_step_line_1);
                    // status 0 means in progress (white button with event_describe), 1 means done
                    // but not claimed (red #DD0333 text with event_describe_finish, connector
                    // #DA0E2C), and 2 means claimed (finished indicator with its number cleared,
                    // greyed texts). Any other value leaves the slot's previous styling.
                    switch (taskBean.status) {
                        case 0:
                            viewHolder.setBackgroundRes(R.id.iv_step_indicator_1, R.drawable.mickey_step_bg)
                                    .setText(R.id.iv_step_indicator_1, "1")
                                    .setText(R.id.tv_step_1_btn, taskBean.event_describe)
                                    .setBackgroundRes(R.id.tv_step_1_btn, R.drawable.shape_mickey_bg)
                                    .setTextColor(R.id.tv_step_1_btn, Color.parseColor("#ffffff"));
                            lineView.setPaintColor("#BF8F96");
                            break;
                        case 1:
                            viewHolder.setBackgroundRes(R.id.iv_step_indicator_1, R.drawable.mickey_step_bg)
                                    .setText(R.id.iv_step_indicator_1, "1")
                                    .setText(R.id.tv_step_1_btn, taskBean.event_describe_finish)
                                    .setTextColor(R.id.tv_step_1_btn, Color.parseColor("#DD0333"))
                                    .setBackgroundRes(R.id.tv_step_1_btn, R.drawable.shape_mickey_bg_un_receive);
                            lineView.setPaintColor("#DA0E2C");
                            break;
                        case 2:
                            viewHolder.setBackgroundRes(R.id.iv_step_indicator_1, R.drawable.mickey_step_bg_finish)
                                    .setText(R.id.iv_step_indicator_1, "")
                                    .setText(R.id.tv_step_1_btn, "已领取")
                                    .setTextColor(R.id.tv_step_1_task, Color.parseColor("#BF8F96"))
                                    .setTextColor(R.id.tv_step_1_btn, Color.parseColor("#BF8F96"))
                                    .setBackgroundRes(R.id.tv_step_1_btn, R.drawable.shape_mickey_bg_receive);
                            lineView.setPaintColor("#BF8F96");
                            break;
                        default:
                            break;
                    }
                    // Runs after the status switch, so the progress text it writes replaces any
                    // text set for the title inside the switch.
                    bindTaskDescription(viewHolder.getView(R.id.tv_step_1_task), taskBean);
                    // The three reward views are passed in the order name, icon, count, matching
                    // bindTaskReward's parameters.
                    bindTaskReward(viewHolder.getView(R.id.step_1_task_reward_2),
                            viewHolder.getView(R.id.step_1_task_reward_3),
                            viewHolder.getView(R.id.step_1_task_reward_4),
                            taskBean);
                    break;
                case 1:
                    viewHolder.setTextColor(R.id.tv_step_2_task, Color.parseColor("#3D000D"));
                    IndicatorLineView lineView2 = (IndicatorLineView) viewHolder.getView(R.id.iv_step_line_2);
                    switch (taskBean.status) {
                        case 0:
                            viewHolder.setBackgroundRes(R.id.iv_step_indicator_2, R.drawable.mickey_step_bg)
                                    .setText(R.id.iv_step_indicator_2, "2")
                                    .setText(R.id.tv_step_2_btn, taskBean.event_describe)
                                    .setTextColor(R.id.tv_step_2_btn, Color.parseColor("#ffffff"))
                                    .setBackgroundRes(R.id.tv_step_2_btn, R.drawable.shape_mickey_bg);
                            lineView2.setPaintColor("#BF8F96");
                            break;
                        case 1:
                            viewHolder.setBackgroundRes(R.id.iv_step_indicator_2, R.drawable.mickey_step_bg)
                                    .setText(R.id.iv_step_indicator_2, "2")
                                    .setText(R.id.tv_step_2_btn, taskBean.event_describe_finish)
                                    .setTextColor(R.id.tv_step_2_btn, Color.parseColor("#DD0333"))
                                    .setBackgroundRes(R.id.tv_step_2_btn, R.drawable.shape_mickey_bg_un_receive);
                            lineView2.setPaintColor("#DA0E2C");
                            break;
                        case 2:
                            viewHolder.setBackgroundRes(R.id.iv_step_indicator_2, R.drawable.mickey_step_bg_finish)
                                    .setText(R.id.iv_step_indicator_2, "")
                                    .setText(R.id.tv_step_2_btn, "已领取")
                                    .setTextColor(R.id.tv_step_2_task, Color.parseColor("#BF8F96"))
                                    .setTextColor(R.id.tv_step_2_btn, Color.parseColor("#BF8F96"))
                                    .setBackgroundRes(R.id.tv_step_2_btn, R.drawable.shape_mickey_bg_receive)
                                    .setText(R.id.tv_step_2_task, taskBean.task_name + "(1/1)");
                            lineView2.setPaintColor("#BF8F96");
                            break;
                        default:
                            break;
                    }
                    bindTaskDescription(viewHolder.getView(R.id.tv_step_2_task), taskBean);
                    bindTaskReward(viewHolder.getView(R.id.step_2_task_reward_2),
                            viewHolder.getView(R.id.step_2_task_reward_3),
                            viewHolder.getView(R.id.step_2_task_reward_4),
                            taskBean);
                    break;
                case 2:
                    // The third step has no connector line view, so only steps 1 and 2 recolour
                    // one.
                    viewHolder.setTextColor(R.id.tv_step_3_task, Color.parseColor("#3D000D"));
                    switch (taskBean.status) {
                        case 0:
                            viewHolder.setBackgroundRes(R.id.iv_step_indicator_3, R.drawable.mickey_step_bg)
                                    .setText(R.id.iv_step_indicator_3, "3")
                                    .setText(R.id.tv_step_3_btn, taskBean.event_describe)
                                    .setTextColor(R.id.tv_step_3_btn, Color.parseColor("#ffffff"))
                                    .setBackgroundRes(R.id.tv_step_3_btn, R.drawable.shape_mickey_bg);
                            break;
                        case 1:
                            viewHolder.setBackgroundRes(R.id.iv_step_indicator_3, R.drawable.mickey_step_bg)
                                    .setText(R.id.iv_step_indicator_3, "3")
                                    .setText(R.id.tv_step_3_btn, taskBean.event_describe_finish)
                                    .setTextColor(R.id.tv_step_3_btn, Color.parseColor("#DD0333"))
                                    .setBackgroundRes(R.id.tv_step_3_btn, R.drawable.shape_mickey_bg_un_receive);
                            break;
                        case 2:
                            viewHolder.setBackgroundRes(R.id.iv_step_indicator_3, R.drawable.mickey_step_bg_finish)
                                    .setText(R.id.iv_step_indicator_3, "")
                                    .setText(R.id.tv_step_3_btn, "已领取")
                                    .setTextColor(R.id.tv_step_3_task, Color.parseColor("#BF8F96"))
                                    .setTextColor(R.id.tv_step_3_btn, Color.parseColor("#BF8F96"))
                                    .setBackgroundRes(R.id.tv_step_3_btn, R.drawable.shape_mickey_bg_receive);
                            break;
                        default:
                            break;
                    }
                    bindTaskDescription(viewHolder.getView(R.id.tv_step_3_task), taskBean);
                    bindTaskReward(viewHolder.getView(R.id.step_3_task_reward_2),
                            viewHolder.getView(R.id.step_3_task_reward_3),
                            viewHolder.getView(R.id.step_3_task_reward_4),
                            taskBean);
                    break;
                default:
                    break;
            }
            // Each step button's tag is its slot index. Setting all three on every unlocked call
            // is repeated work but yields the same tags, so the click handler can read the tag to
            // know which core task was pressed.
            viewHolder.setTag(R.id.tv_step_1_btn, 0)
                    .setTag(R.id.tv_step_2_btn, 1)
                    .setTag(R.id.tv_step_3_btn, 2);
            // Listener registration for the step buttons happens only here, in the unlocked
            // branch.
            viewHolder.addOnClickListener(R.id.tv_step_1_btn, R.id.tv_step_2_btn, R.id.tv_step_3_btn);
        }
    }

    /**
     * Fills one task's reward line. taskBean.reward and its reward_type must be non-null, or
     * equals throws a NullPointerException.
     */
    @SuppressLint("SetTextI18n")
    private void bindTaskReward(TextView tv, ImageView rewardIcon, TextView tvNum, IpActivityTaskBean taskBean) {
        tv.setText(taskBean.reward.reward_name);
        // Type "100" is a tool reward. For example, tool_num 3 shows the hint icon and "+3".
        if(taskBean.reward.reward_type.equals("100")) {    //道具类型
            rewardIcon.setVisibility(View.VISIBLE);
            rewardIcon.setImageResource(R.drawable.btn_hint_icon);
            tvNum.setText("+" + taskBean.reward.tool_num);
        }else{
            // For other types only the icon is hidden. The count view keeps whatever text it had.
            rewardIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Builds "task_name(current/target)" for the task's title view. Once a task has left status 0
     * the current value is printed equal to the target, so finished tasks always read as full.
     */
    @SuppressLint("SetTextI18n")
    private void bindTaskDescription(TextView tv, IpActivityTaskBean taskBean) {
        StringBuilder stringBuilder = new StringBuilder();
        // Switching on a String throws NullPointerException if task_type is null, so every task
        // must carry a type.
        switch (taskBean.task_type) {
            case "101"://领取道具
                String tool_num = taskBean.tool_num;
                // In progress, the live count comes from the adapter field. For example,
                // firstTaskToolCount 2 and tool_num "5" give "name(2/5)"; with status 1 or 2 the
                // result is "name(5/5)".
                if(taskBean.status == 0) {
                    stringBuilder.append(taskBean.task_name).append("(").append(firstTaskToolCount).append("/").append(tool_num).append(")");
                }else{
                    stringBuilder.append(taskBean.task_name).append("(").append(tool_num).append("/").append(tool_num).append(")");
                }
                break;
            case "102"://完成指定主题的关卡
                // This is a database query run on every bind of this slot. The count of finished
                // templates for theme_id is compared with theme_finish_num; for example, 3 of 10
                // gives "name(3/10)".
                int queryThemeFinishedTemplateSize = GreenDaoUtils.queryThemeFinishedTemplateSize(taskBean.theme_id);
                if(taskBean.status == 0) {
                    stringBuilder.append(taskBean.task_name).append("(").append(queryThemeFinishedTemplateSize).append("/").append(taskBean.theme_finish_num).append(")");
                }else{
                    stringBuilder.append(taskBean.task_name).append("(").append(taskBean.theme_finish_num).append("/").append(taskBean.theme_finish_num).append(")");
                }
                break;
            case "103":
            case "104"://单次任务，进度为 0/1 或 1/1
                // These one-shot types have no live counter; status alone decides between 0/1 and
                // 1/1.
                if(taskBean.status == 0) {
                    stringBuilder.append(taskBean.task_name).append("(").append(0).append("/").append(1).append(")");
                }else{
                    stringBuilder.append(taskBean.task_name).append("(").append("1").append("/").append("1").append(")");
                }
                break;
            case "105"://连续登陆
                if(taskBean.status == 0) {
                    // For example, loginDayCount 4 and login_day 7 give "name(4/7)" while in
                    // progress.
                    stringBuilder.append(taskBean.task_name).append("(").append(loginDayCount).append("/").append(taskBean.login_day).append(")");
                }else{
                    stringBuilder.append(taskBean.task_name).append("(").append(taskBean.login_day).append("/").append(taskBean.login_day).append(")");
                }
                break;
            // An unknown task_type leaves the builder empty, so the view is set to an empty string
            // rather than keeping old text.
            default:
                break;

        }
        tv.setText(stringBuilder.toString());
    }

    /**
     * Called by the base adapter for each visible row; the holder may be recycled from another
     * item of the same type, so views not touched here keep their earlier state.
     */
    @Override
    public void convert(@NotNull BaseViewHolder helper, MickeyIpMultipleItem item) {
        switch (helper.getItemViewType()) {
            // The header only needs its two buttons wired for clicks; it has no data to bind.
            case 0:
                helper.addOnClickListener(R.id.mickey_header_left_btn)
                        .addOnClickListener(R.id.mickey_header_right_btn);
                break;
            case 2:
                IpActivityLevelBean levelBean = item.getLevelData();
                // A level row without level data is left as last bound, with no images or
                // listeners updated.
                if(levelBean == null) {
                    return;
                }
                // Four known level_id values each select a header image and card background; any
                // other id leaves the images from the layout or from a recycled row.
                if("miqi".equals(levelBean.level_id)) {
                    helper.setImageResource(R.id.iv_header, R.drawable.mickey_bg_header_1);
                    helper.setImageResource(R.id.iv_item_bg, R.drawable.mickey_bg_1);
                }else if("mini".equals(levelBean.level_id)) {
                    helper.setImageResource(R.id.iv_header, R.drawable.mickey_bg_header_2);
                    helper.setImageResource(R.id.iv_item_bg, R.drawable.mickey_bg_2);
                }else if("duck".equals(levelBean.level_id)) {
                    helper.setImageResource(R.id.iv_header, R.drawable.mickey_bg_header_3);
                    helper.setImageResource(R.id.iv_item_bg, R.drawable.mickey_bg_3);
                }else if("daisy".equals(levelBean.level_id)) {
                    helper.setImageResource(R.id.iv_header, R.drawable.mickey_bg_header_4);
                    helper.setImageResource(R.id.iv_item_bg, R.drawable.mickey_bg_4);
                }

                // Read before the lock check, so every level, locked or not, must have at least
                // two expand_reward entries; fewer throws IndexOutOfBoundsException.
                IpActivityRewardBean leftReward = levelBean.expand_reward.get(0);
                IpActivityRewardBean rightReward = levelBean.expand_reward.get(1);

                // A locked level hides the task group, shows the lock group and shows a
                // padlock-style status over the gift image.
                if(levelBean.lock) {
                    //未解锁
                    helper.setGone(R.id.group_step_task, false)
                            .setGone(R.id.group_task_lock, true)
                            .setGone(R.id.iv_reward_status, true)
                            .setGone(R.id.iv_gift, true)
                            .setImageResource(R.id.iv_reward_status, R.drawable.mickey_gift_lock);
                    GlideApp.with(mContext).load(levelBean.reward_gift_icon).into((ImageView) helper.getView(R.id.iv_gift));
                }else {
                    // The unlocked card swaps the two groups back, then binds each core task by
                    // its index so task i lands in step slot i.
                    helper.setGone(R.id.group_step_task, true).setGone(R.id.group_task_lock, false);
                    //已解锁，任务可见
                    for (int i = 0; i < levelBean.core_task.size(); i++) {
                        bindStepTask(helper, levelBean.core_task.get(i), i, levelBean);
                    }
                    //礼物领取按钮和礼物标记是否可见
                    int status = levelBean.rewardStatus;
                    // rewardStatus 0 and 1 both show the gift with the side reward pictures and
                    // the receive icon hidden; they differ only in the status image (locked versus
                    // claim prompt).
                    if(status == 0) {//领取按钮锁定且可见，礼物可见
                        helper.setGone(R.id.iv_reward_status, true)
                                .setImageResource(R.id.iv_reward_status, R.drawable.mickey_gift_lock)
                                .setGone(R.id.iv_gift, true)
                                .setGone(R.id.iv_reward_left, false)
                                .setGone(R.id.iv_reward_right, false)
                                .setGone(R.id.iv_right_receive_icon, false);
                        GlideApp.with(mContext).load(levelBean.reward_gift_icon).into((ImageView) helper.getView(R.id.iv_gift));
                    }else if(status == 1) {//领取按钮未锁定,礼物可见
                        helper.setGone(R.id.iv_reward_status, true)
                                .setImageResource(R.id.iv_reward_status, R.drawable.mickey_reward_receive_pop)
                                .setGone(R.id.iv_gift, true)
                                .setGone(R.id.iv_reward_left, false)
                                .setGone(R.id.iv_reward_right, false)
                                .setGone(R.id.iv_right_receive_icon, false);
                        GlideApp.with(mContext).load(levelBean.reward_gift_icon).into((ImageView) helper.getView(R.id.iv_gift));
                    }else {//礼物不可见
                        helper.setGone(R.id.iv_reward_status, false)
                                .setGone(R.id.iv_gift, false)
                                .setGone(R.id.iv_reward_left, true)
                                .setGone(R.id.iv_reward_right, true)
                                .setGone(R.id.iv_right_receive_icon, true);
                        GlideApp.with(mContext).load(levelBean.expand_reward.get(0).reward_pic).into((ImageView) helper.getView(R.id.iv_reward_left));
                        GlideApp.with(mContext).load(levelBean.expand_reward.get(1).reward_pic).into((ImageView) helper.getView(R.id.iv_reward_right));
                    }

                    //两个小奖励
                    if(leftReward.reward_type.equals("100")) {//道具类
                        // Tool-type side rewards show their icon and a "+n" count. Other types
                        // change nothing here, so a recycled row may keep an earlier icon or
                        // count.
                        helper.setGone(R.id.iv_reward_1, true).setText(R.id.tv_reward_1_1, "+" + leftReward.tool_num);
                    }
                    if(rightReward.reward_type.equals("100")) {
                        helper.setGone(R.id.iv_reward_2, true).setText(R.id.tv_reward_2_2, "+" + rightReward.tool_num);
                    }
                }
                // The tag icon, the two reward names and the gift click are bound for both locked
                // and unlocked levels.
                GlideApp.with(mContext).load(levelBean.reward_tag_icon).into((ImageView) helper.getView(R.id.reward_left_icon));
                //奖励顶部名字
                helper.setText(R.id.tv_reward_1, leftReward.reward_name)
                        .setText(R.id.tv_reward_2, rightReward.reward_name)
                        .addOnClickListener(R.id.iv_gift);
                break;
            // Footer rows (type 3) and any other type fall through here and get no binding, so
            // they show their layout as inflated.
            default:
                break;
        }

    }
}
