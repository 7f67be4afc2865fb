/*
 * Adapts QMUIStickySectionAdapter to lists of Section. Subclasses build header and item holders
 * through the abstract create methods and bind them through the optional onBind hooks. The
 * protected QMUI overrides forward to those hooks after casting each section to Section.
 * setListener installs a QMUI callback that sends each item tap through shouldInterceptClick
 * before onItemClick. toggleSection folds or unfolds a header and reports the new state. Loading
 * rows and custom view types get blank views.
 */
package com.expandable.list.widget.section;

import android.view.View;
import android.view.ViewGroup;

import com.qmuiteam.qmui.widget.section.QMUISection;
import com.qmuiteam.qmui.widget.section.QMUIStickySectionAdapter;

import java.util.ArrayList;
import java.util.List;

import modules.widget.ui.list.section.Section;

/**
 * Sectioned list adapter for QMUIStickySectionLayout: one header row per Section and its items
 * below it while the section is unfolded. Taps go to the Listener.
 */
public abstract class ExpandableAdapter<H extends QMUISection.Model<H>, I extends QMUISection.Model<I>>
        extends QMUIStickySectionAdapter<H, I, ExpandableBase.BaseViewHolder> {

    public interface Listener<H extends QMUISection.Model<H>, I extends QMUISection.Model<I>> {
        void onItemClick(ViewHolder holder, int position);

        void onSectionStateChanged(Section<H, I> section, boolean isExpanded);

        /**
         * True keeps the tap from reaching onItemClick.
         */
        boolean shouldInterceptClick(ViewHolder holder, int position);
    }

    /**
     * A row of the list; isHeader tells a section header from an item.
     */
    public static class ViewHolder extends QMUIStickySectionAdapter.ViewHolder {
        public boolean isHeader;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Null until setListener runs; toggleSection reads it to report fold changes, and the click
     * callback uses the same listener.
     */
    private Listener<H, I> listener;

    public abstract ExpandableBase.BaseViewHolder onCreateHeaderViewHolder(ViewGroup parent);

    public abstract ExpandableBase.BaseViewHolder onCreateItemViewHolder(ViewGroup parent);

    public void onBindHeaderViewHolder(ExpandableBase.BaseViewHolder holder, int position, Section<H, I> section) {
    }

    public void onBindItemViewHolder(ExpandableBase.BaseViewHolder holder, int position, Section<H, I> section, int itemIndex) {
    }

    /**
     * Shows sections (null: none).
     */
    public void setSections(List<Section<H, I>> sections) {
        // Wrapping the sections in a new ArrayList means later adds or removes on the caller's
        // list do not change this adapter's data.
        setData(sections == null ? new ArrayList<>() : new ArrayList<QMUISection<H, I>>(sections));
    }

    public void setListener(final Listener<H, I> listener) {
        this.listener = listener;
        // Each call replaces the previous callback. With a null listener, taps are still received
        // but ignored. loadMore does nothing, and long clicks return false, so they are not
        // consumed.
        setCallback(new Callback<H, I>() {
            @Override
            public void loadMore(QMUISection<H, I> section, boolean loadBefore) {
            }

            @Override
            public void onItemClick(QMUIStickySectionAdapter.ViewHolder holder, int position) {
                // The cast holds because every holder created here is an
                // ExpandableBase.BaseViewHolder, which extends ViewHolder.
                if (listener != null && !listener.shouldInterceptClick((ViewHolder) holder, position)) {
                    listener.onItemClick((ViewHolder) holder, position);
                }
            }

            @Override
            public boolean onItemLongClick(QMUIStickySectionAdapter.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    /**
     * Folds or unfolds the section whose header is at position.
     */
    public void toggleSection(int position, boolean scrollToTop) {
        // isFold is read after toggleFold, so it gives the new state: a folded section that is
        // toggled reports false, and the listener gets isExpanded true.
        QMUISection<H, I> section = getSection(position);
        toggleFold(position, scrollToTop);
        // Sections that are not of type Section are still toggled but produce no report.
        if (listener != null && section instanceof Section) {
            listener.onSectionStateChanged((Section<H, I>) section, !section.isFold());
        }
    }

    /**
     * The item at an adapter position (null for a header).
     */
    public I getItemBySectionMappedPosition(int position) {
        return getSectionItem(position);
    }

    @Override
    protected ExpandableBase.BaseViewHolder onCreateSectionHeaderViewHolder(ViewGroup parent) {
        return onCreateHeaderViewHolder(parent);
    }

    @Override
    protected ExpandableBase.BaseViewHolder onCreateSectionItemViewHolder(ViewGroup parent) {
        return onCreateItemViewHolder(parent);
    }

    @Override
    protected ExpandableBase.BaseViewHolder onCreateSectionLoadingViewHolder(ViewGroup parent) {
        // An empty plain View, so loading rows and custom view types take up no visible content.
        return new ExpandableBase.BaseViewHolder(new View(parent.getContext()));
    }

    @Override
    protected ExpandableBase.BaseViewHolder onCreateCustomItemViewHolder(ViewGroup parent, int viewType) {
        return new ExpandableBase.BaseViewHolder(new View(parent.getContext()));
    }

    @Override
    protected void onBindSectionHeader(ExpandableBase.BaseViewHolder holder, int position, QMUISection<H, I> section) {
        // Unchecked cast; it relies on every section having been passed in as a Section, as
        // setSections does.
        onBindHeaderViewHolder(holder, position, (Section<H, I>) section);
    }

    @Override
    protected void onBindSectionItem(ExpandableBase.BaseViewHolder holder, int position, QMUISection<H, I> section, int itemIndex) {
        onBindItemViewHolder(holder, position, (Section<H, I>) section, itemIndex);
    }
}
