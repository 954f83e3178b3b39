// Stand-in for BaseRecyclerViewAdapterHelper 2.x: a section adapter with one layout per item type,
// whose expandable rows show and hide their sub items.
package com.chad.library.adapter.base;

import android.util.SparseIntArray;
import com.chad.library.adapter.base.entity.IExpandable;
import com.chad.library.adapter.base.entity.SectionMultiEntity;
import java.util.List;

public abstract class BaseSectionMultiItemQuickAdapter<T extends SectionMultiEntity, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {
    public static final int SECTION_HEADER_VIEW = 0x00000444;
    public static final int TYPE_NOT_FOUND = -404;
    protected int mSectionHeadResId;
    private final SparseIntArray layouts = new SparseIntArray();

    public BaseSectionMultiItemQuickAdapter(int sectionHeadResId, List<T> data) {
        super(data);
        mSectionHeadResId = sectionHeadResId;
    }

    protected void addItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
    }

    protected abstract void convertHead(K helper, T item);

    @Override
    protected int getDefItemViewType(int position) {
        T item = mData.get(position);
        return item.isHeader ? SECTION_HEADER_VIEW : item.getItemType();
    }

    @Override
    protected int getLayoutId(int viewType) {
        return viewType == SECTION_HEADER_VIEW ? mSectionHeadResId : layouts.get(viewType, TYPE_NOT_FOUND);
    }

    @Override
    protected void bind(K holder, T item) {
        if (item.isHeader) convertHead(holder, item); else convert(holder, item);
    }

    /** Inserts the sub items of the expandable row at position below it; returns how many. */
    @SuppressWarnings("unchecked")
    public int expand(int position, boolean animate) {
        T item = getItem(position);
        if (!(item instanceof IExpandable) || ((IExpandable) item).isExpanded()) return 0;
        IExpandable expandable = (IExpandable) item;
        List<T> subItems = expandable.getSubItems();
        expandable.setExpanded(true);
        int count = subItems == null ? 0 : subItems.size();
        if (count > 0) mData.addAll(position + 1, subItems);
        if (animate) {
            notifyItemChanged(position);
            notifyItemRangeInserted(position + 1, count);
        } else {
            notifyDataSetChanged();
        }
        return count;
    }

    /** Removes the shown sub items (and theirs) of the expandable row at position; returns how many. */
    public int collapse(int position, boolean animate) {
        T item = getItem(position);
        if (!(item instanceof IExpandable) || !((IExpandable) item).isExpanded()) return 0;
        int count = removeSubItems(position);
        ((IExpandable) item).setExpanded(false);
        if (animate) {
            notifyItemChanged(position);
            notifyItemRangeRemoved(position + 1, count);
        } else {
            notifyDataSetChanged();
        }
        return count;
    }

    private int removeSubItems(int position) {
        IExpandable expandable = (IExpandable) mData.get(position);
        List<?> subItems = expandable.getSubItems();
        int count = 0;
        if (subItems == null) return 0;
        // Sub items are removed only while they follow the row in their list's order, and removal
        // stops at the first one out of place; BRVAH looks each sub item up wherever it sits in
        // the list.
        for (int i = 0; i < subItems.size() && position + 1 < mData.size(); i++) {
            if (mData.get(position + 1) != subItems.get(i)) break;
            T sub = mData.get(position + 1);
            if (sub instanceof IExpandable && ((IExpandable) sub).isExpanded()) {
                count += removeSubItems(position + 1);
                ((IExpandable) sub).setExpanded(false);
            }
            mData.remove(position + 1);
            count++;
        }
        return count;
    }

    /** The position of the nearest row above item with a lower level, or -1. */
    public int getParentPosition(T item) {
        int position = mData.indexOf(item);
        if (position < 0) return -1;
        // In BRVAH a level-0 row gets its own position and a level -1 row gets -1; here both
        // search upward like any other row.
        int level = item instanceof IExpandable ? ((IExpandable) item).getLevel() : Integer.MAX_VALUE;
        for (int i = position - 1; i >= 0; i--) {
            T above = mData.get(i);
            if (above instanceof IExpandable && ((IExpandable) above).getLevel() < level) return i;
        }
        return -1;
    }
}
