/*
 * Shows a paged grid of bonus images from the local database for one type id. Results get a share
 * header above them, and an empty result shows an empty-state view instead. loadData sets up the
 * adapter, the grid and the load-more callback, then calls loadInitialData, and reload and
 * refreshData also lead there. Each page comes from loadBonusList, which uses the adapter's
 * current item count as the query offset, so clearing the adapter before the first query is what
 * restarts paging at zero. Both the header and the empty view open the group link through
 * openShareLink and log where the tap came from.
 */
package com.obtetro.coloringbynumber.socialBonus

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewStub
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.AppPrefs
import app.util.AppUtils
import app.util.ChannelUtils
import app.util.GameConfig
import com.obtetro.coloringbynumber.adapter.AdapterTemplateDetail
import com.obtetro.coloringbynumber.database.GreenDaoUtils
import com.obtetro.coloringbynumber.database.ImgInfo
import com.obtetro.coloringbynumber.tools.EventUtils
import color.number.paint.book.pixel.art.draw.puzzle.picture.R
import template.detail.TemplateDetailFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BonusFragment : TemplateDetailFragment() {

    private lateinit var emptyViewStub: ViewStub
    private lateinit var loadingView2: ConstraintLayout

    private var emptyView: View? = null
    private var typeId: String? = null

    companion object {
        /**
         * Stores typeId under the "typeId" key that loadData reads back with requireArguments,
         * which throws if the fragment was built without arguments.
         */
        @JvmStatic fun newInstance2(typeId: String): BonusFragment {
            val f = BonusFragment()
            val bundle = Bundle()
            bundle.putString("typeId", typeId)
            f.arguments = bundle
            return f
        }
    }

    /**
     * 清空列表并加载第一页数据，有数据时添加头部，无数据时显示空视图。
     */
    private fun loadInitialData() {
        lifecycleScope.launch {
            adapter?.let {
                adapter.data.clear()
                adapter.notifyDataSetChanged()

                val allNewData = loadBonusList()
                emptyView?.visibility = View.GONE
                adapter.removeAllHeaderView()
                adapter.notifyDataSetChanged()
                // A first page shorter than the page size of 10 means there is nothing more to
                // fetch, so load-more is turned off; for example, 7 results disable it, while
                // exactly 10 leave it on.
                if (allNewData.size < 10) {
                    adapter.setEnableLoadMore(false)
                }
                adapter.setNewData(allNewData)
                if (allNewData.isEmpty()) {

                    // A ViewStub can be inflated only once, so the inflated view is kept and later
                    // empty results only toggle its visibility.
                    if (emptyView == null) {
                        emptyView = emptyViewStub.inflate()
                    }
                    emptyView?.visibility = View.VISIBLE
                    val claimTv = emptyView?.findViewById<View>(R.id.social_bonus_claim_dy_tv)
                    claimTv?.setOnClickListener {
                        EventUtils.trackEvent(context, "tap_social_bonus", "location", "empty")
                        openShareLink(context)
                    }
                } else {
                    val headerView =
                        LayoutInflater.from(context).inflate(R.layout.fragment_bonus_header, null)
                    headerView.findViewById<View>(R.id.bonus_header).setOnClickListener {
                        EventUtils.trackEvent(context, "tap_social_bonus", "location", "head")
                        openShareLink(context)
                    }
                    adapter.addHeaderView(headerView)
                }
            }
        }
    }

    private fun openShareLink(context: Context) {
        AppUtils.joinQqGroup(context, AppPrefs.getQqGroup(), 4)
    }


    override fun reload() {
        loadInitialData()
    }

    // The inherited refresh would fill an empty bonus page with the category's templates.
    override fun refreshData() {
        reload()
    }

    // 从当前已加载的条数开始查询下一页（每页 10 条）
    suspend fun loadBonusList(): List<ImgInfo> {
        return withContext(Dispatchers.IO) {
            GreenDaoUtils.queryBonusImg(
                adapter.data.size,
                10,
                typeId,
                GameConfig.hideFinishPic
            )
        }
    }

    override fun loadData() {
        typeId = requireArguments().getString("typeId")
        val adMax = ChannelUtils.isChannelRestricted(context)
        adapter = AdapterTemplateDetail(null,adMax)
        adapter.onItemClickListener = this
        recyclerView.adapter = adapter
        val spanCount = if (AppUtils.isDisabled(context)) 3 else 2
        val gridLayoutManager = GridLayoutManager(context, spanCount)
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // The header at position 0 and the load-more footer each fill a whole row, and
                // every other cell takes one span.
                return if(position == 0 || position == adapter.loadMoreViewPosition) spanCount else 1
            }
        }
        recyclerView.layoutManager = gridLayoutManager
        adapter.setOnLoadMoreListener({
            lifecycleScope.launch {
                // With 10 items already shown, this asks for rows 10 to 19. An empty page ends
                // paging through loadMoreEnd, while any non-empty page, even a short one, leaves
                // paging open for another request.
                val newData = loadBonusList()
                if(newData.isNotEmpty()) {
                    adapter.addData(newData)
                    adapter.loadMoreComplete()
                } else {
                    adapter.loadMoreEnd()
                }
            }
        },recyclerView)
        loadInitialData()
    }

    override fun initViews() {
        // loadData and loadInitialData read recyclerView and emptyViewStub, so these must be set
        // before either is called, since reading an unset lateinit field throws.
        recyclerView = rootView.findViewById<View>(R.id.template_bonus) as RecyclerView
        emptyViewStub = rootView.findViewById<View>(R.id.template_vs) as ViewStub
        loadingView2 = rootView.findViewById<View>(R.id.loading_view) as ConstraintLayout
    }

    /**
     * The layout must contain the template_bonus, template_vs and loading_view ids that initViews
     * looks up and casts.
     */
    override fun getLayoutId(): Int = R.layout.fragment_bonus

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
