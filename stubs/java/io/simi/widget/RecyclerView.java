// Stand-in for io.simi's RecyclerView: the support RecyclerView plus a row-tap listener, a
// "lack data" listener fired near the end of the list, and an adapter whose holders are made
// from the parent alone.
package io.simi.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class RecyclerView extends android.support.v7.widget.RecyclerView {

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    public interface OnLackDataListener {
        void onLackData();

        boolean isLoading();

        int minNumber();
    }

    public abstract static class Adapter<VH extends RecyclerView.ViewHolder>
            extends android.support.v7.widget.RecyclerView.Adapter<VH> {

        public abstract VH onCreateViewHolder(ViewGroup parent);

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return onCreateViewHolder(parent);
        }
    }

    public static class ViewHolder extends android.support.v7.widget.RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    private OnItemClickListener onItemClickListener;
    private OnLackDataListener onLackDataListener;

    // 行被点击时报告它的位置
    private final View.OnClickListener rowClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = getChildAdapterPosition(v);
            if (onItemClickListener != null && position != NO_POSITION) {
                onItemClickListener.onItemClick(v, position);
            }
        }
    };

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                if (onItemClickListener != null) {
                    view.setOnClickListener(rowClick);
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(rowClick);
        }
    }

    public void setOnLackDataListener(OnLackDataListener listener) {
        onLackDataListener = listener;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (onLackDataListener == null || getAdapter() == null || onLackDataListener.isLoading()) {
            return;
        }
        LayoutManager manager = getLayoutManager();
        if (!(manager instanceof LinearLayoutManager)) {
            return;
        }
        // GridLayoutManager is a LinearLayoutManager too
        int last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        int count = getAdapter().getItemCount();
        // 最后一个可见行离末尾不足 minNumber 行时要更多数据
        if (count > 0 && last >= count - onLackDataListener.minNumber()) {
            onLackDataListener.onLackData();
        }
    }
}
