/*
 * Binds PurchaseBean rows to the store list's layout and reports the tapped row's bean to one
 * optional listener. The list is read directly at bind time, so callers change it and then notify
 * the adapter.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import color.number.paint.book.pixel.art.draw.puzzle.picture.R;

import com.obtetro.coloringbynumber.pay.PurchaseBean;

import java.util.List;

/**
 * Rows of the store list: icon, content and price of each product. The reward-video row costs
 * nothing and says so instead of a price.
 */
public class PurchaseAdapter extends RecyclerView.Adapter<PurchaseAdapter.PurchaseHolder> {

    /**
     * Receives the very bean that was bound to the tapped row.
     */
    public interface OnItemClickListener {
        void onItemClick(PurchaseBean purchaseBean);
    }

    public List<PurchaseBean> purchaseList;
    public Context context;
    public OnItemClickListener onItemClickListener;

    public PurchaseAdapter(List<PurchaseBean> purchaseList, Context context) {
        this.purchaseList = purchaseList;
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @NonNull
    @Override
    public PurchaseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        return new PurchaseHolder(LayoutInflater.from(context).inflate(R.layout.adapter_purchase, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PurchaseHolder holder, int position) {
        PurchaseBean bean = purchaseList.get(position);
        // An icon id of 0 means no icon, and the image view is left as it was.
        if (bean.getPurchaseIconId() != 0) {
            holder.iconView.setImageResource(bean.getPurchaseIconId());
        }
        holder.contentView.setText(bean.getPurchaseContent());
        // The literal comes first, so a null item name falls to the price branch instead of
        // throwing; there a real price of 5.6 shows as ¥ 6.
        if ("reward_video_purchase".equalsIgnoreCase(bean.getPurchaseItemName())) {
            holder.priceView.setText(R.string.purchase_watch_video);
        } else {
            // Rounded to a whole yuan, as the store's own rows show it
            holder.priceView.setText("¥ " + Math.round(bean.getPurchaseRealPrice()));
        }
        // The listener field is read at tap time, so a listener set after binding still gets the
        // click.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(bean);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows rather than throwing.
        return purchaseList == null ? 0 : purchaseList.size();
    }

    public static class PurchaseHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView contentView;
        public TextView priceView;

        /**
         * The three views are looked up once here, so binding does no findViewById.
         */
        public PurchaseHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.purchase_icon_iv);
            contentView = itemView.findViewById(R.id.purchase_content_tv);
            priceView = itemView.findViewById(R.id.purchase_price_tv);
        }
    }
}
