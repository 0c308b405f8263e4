/*
 * Builds the outer list of a gallery screen, where each row holds its own nested RecyclerView. For
 * CATEGORY there is one row per category, and each row gets a horizontal entry adapter fed with
 * that category's entries or channels. For LIVE, SEARCH, GALLERY and CHANNEL there is a single row
 * at position 0 that carries the whole content list. The view type fixed at construction decides
 * the casts in binding, counting and updateContent, so the list passed in must hold the matching
 * element type. setInflatedLayout must be called before rows are created, and itemClickedListener
 * and navItem must be set before binding so each nested adapter receives them.
 */
package com.evdevia.bamboomobileui.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.util.BambooUiUtils;
import com.evdevia.bamboomobileui.util.BambooUiUtils_;
import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.objects.PvpCategory;
import com.evdevia.pvpclient.objects.PvpChannel;
import com.evdevia.pvpclient.objects.PvpEntry;
import com.evdevia.pvpclient.objects.PvpLiveEntry;

import java.util.ArrayList;
import java.util.HashMap;

public class BambooCategoryListRecyclerViewAdapter extends RecyclerView.Adapter<BambooCategoryListRecyclerViewAdapter.ViewHolder> {
    /**
     * Layout resource id inflated for every row. It stays 0 until setInflatedLayout is called.
     */
    private int inflatedLayout;
    /**
     * The element type follows type: PvpCategory for CATEGORY, PvpChannel for CHANNEL,
     * PvpLiveEntry for LIVE, and PvpEntry for SEARCH and GALLERY. Binding and updateContent
     * replace this reference with a new list rather than adding to the old one.
     */
    private ArrayList<?> content = new ArrayList<>();
    /**
     * Chosen once in the constructor. It picks the branch in onBindViewHolder, getItemCount and
     * updateContent, and is also copied into nested entry adapters.
     */
    private BambooVodFragment.ViewType type;
    private BambooUiUtils uiUtils;
    /**
     * This adapter never calls the listener itself. It is copied into the nested entry or channel
     * adapter each time a row is bound, so a listener set after binding only reaches rows bound
     * later.
     */
    public BambooEntryListRecyclerViewAdapter.OnItemClickedListener itemClickedListener;
    /**
     * Handed by reference to every nested adapter, so all rows share one map.
     */
    public HashMap<String, Object> navItem = new HashMap<>();

    Context context;

    /**
     * The list is stored as given. A null list gives zero rows through getItemCount until
     * updateContent replaces it.
     */
    public BambooCategoryListRecyclerViewAdapter(Context cx, ArrayList<?> content, BambooVodFragment.ViewType type) {
        this.context = cx;
        this.type = type;
        this.content = content;
        uiUtils = BambooUiUtils_.getInstance_(cx);
    }

    @Override
    public BambooCategoryListRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so the row's layout params are resolved against it.
        View v = LayoutInflater.from(parent.getContext()).inflate(inflatedLayout, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Holds the row header views and the nested list. The layout manager and nested adapters are
     * created fresh on every bind, not here.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        RecyclerView entryList;
        LinearLayoutManager linearLayoutManager;
        TextView categoryName;
        TextView moreButton;
        BambooEntryListRecyclerViewAdapter entryListRecyclerViewAdapter;
        BambooChannelListRecyclerViewAdapter channelListRecyclerViewAdapter;

        ViewHolder(View entryView) {
            super(entryView);
            entryList = entryView.findViewById(R.id.entry_list_recycler_view);
            categoryName = entryView.findViewById(R.id.category_name);
            moreButton = entryView.findViewById(R.id.category_more_btn);
        }
    }

    @Override
    public void onBindViewHolder(final BambooCategoryListRecyclerViewAdapter.ViewHolder holder, final int position) {
        // The color is parsed from the helper's hex string on every bind. The more button starts
        // hidden, and only the CATEGORY branch may show it again.
        holder.categoryName.setTextColor(Color.parseColor(PvpHelper_.getInstance_(context).getPrimaryColorHexString()));
        holder.moreButton.setTextColor(Color.parseColor(PvpHelper_.getInstance_(context).getPrimaryColorHexString()));
        holder.moreButton.setVisibility(View.GONE);
        holder.categoryName.setBackground(uiUtils.getSelectableItemDrawable());
        holder.moreButton.setBackground(uiUtils.getSelectableItemDrawable());

        switch (type) {
            case LIVE:
                // Copies content into a typed list and swaps it in. The cast is unchecked, so a
                // list of the wrong element type only fails later, when an element is read.
                final ArrayList<PvpLiveEntry> liveEntries = new ArrayList<>();
                liveEntries.addAll(((ArrayList<PvpLiveEntry>) content));
                content = liveEntries;
                // getItemCount reports one row for this type, so position 0 receives the whole
                // list. Any other position only hides its nested list.
                if (position == 0) {
                    // TV screens scroll the row sideways, phones scroll it vertically.
                    int orientation = PvpHelper_.getInstance_(context).isTvScreen() ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL;
                    holder.linearLayoutManager = new LinearLayoutManager(context, orientation, false);
                    holder.entryList.setLayoutManager(holder.linearLayoutManager);
                    holder.entryListRecyclerViewAdapter = new BambooEntryListRecyclerViewAdapter(context);
                    holder.entryListRecyclerViewAdapter.type = type;
                    holder.entryListRecyclerViewAdapter.setNavItem(navItem);
                    holder.entryListRecyclerViewAdapter.itemClickedListener = itemClickedListener;
                    holder.entryListRecyclerViewAdapter.setInflatedLayout(R.layout.bamboo_entry_card_view);
                    holder.entryList.setAdapter(holder.entryListRecyclerViewAdapter);
                    holder.entryListRecyclerViewAdapter.setLiveEntries(liveEntries);
                    holder.entryListRecyclerViewAdapter.notifyDataSetChanged();

                    // A single-row view needs no title, so the header is emptied and removed from
                    // layout and focus.
                    holder.categoryName.setFocusable(false);
                    holder.categoryName.setTextColor(Color.parseColor(PvpHelper_.getInstance_(context).getPrimaryHighlightColorHexString()));
                    holder.categoryName.setText("");
                    holder.categoryName.setVisibility(View.GONE);
                } else {
                    holder.entryList.setVisibility(View.GONE);
                }
                break;
            case SEARCH:
            case GALLERY:
                // SEARCH and GALLERY share this branch and both treat content as plain PvpEntry
                // items.
                final ArrayList<PvpEntry> entries = new ArrayList<>();
                entries.addAll(((ArrayList<PvpEntry>) content));
                content = entries;
                if (position == 0) {
                    BambooGalleryActivity activity = (BambooGalleryActivity) context;
                    Boolean isTV = PvpHelper_.getInstance_(context).isTvScreen();
                    int orientation = isTV ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL;
                    holder.linearLayoutManager = new LinearLayoutManager(context, orientation, false);
                    holder.entryList.setLayoutManager(holder.linearLayoutManager);
                    holder.entryListRecyclerViewAdapter = new BambooEntryListRecyclerViewAdapter(context);
                    holder.entryListRecyclerViewAdapter.type = type;
                    holder.entryListRecyclerViewAdapter.setNavItem(navItem);
                    holder.entryListRecyclerViewAdapter.itemClickedListener = itemClickedListener;
                    holder.entryListRecyclerViewAdapter.setInflatedLayout(R.layout.bamboo_entry_card_view);
                    holder.entryList.setAdapter(holder.entryListRecyclerViewAdapter);
                    holder.entryListRecyclerViewAdapter.setEntries(entries);
                    holder.entryListRecyclerViewAdapter.notifyDataSetChanged();

                    holder.categoryName.setFocusable(false);
                    holder.categoryName.setTextColor(Color.parseColor(PvpHelper_.getInstance_(context).getPrimaryHighlightColorHexString()));
                    holder.categoryName.setText("");
                    holder.categoryName.setVisibility(View.GONE);
                } else {
                    holder.entryList.setVisibility(View.GONE);
                }
                break;
            case CHANNEL:
                final ArrayList<PvpChannel> channels = new ArrayList<>();
                channels.addAll(((ArrayList<PvpChannel>) content));
                content = channels;
                // Same single-row rule as LIVE, but channels go to a
                // BambooChannelListRecyclerViewAdapter, which takes no type.
                if (position == 0) {
                    int orientation = PvpHelper_.getInstance_(context).isTvScreen() ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL;

                    holder.linearLayoutManager = new LinearLayoutManager(context, orientation, false);
                    holder.entryList.setLayoutManager(holder.linearLayoutManager);
                    holder.channelListRecyclerViewAdapter = new BambooChannelListRecyclerViewAdapter(context);
                    holder.channelListRecyclerViewAdapter.itemClickedListener = itemClickedListener;
                    holder.channelListRecyclerViewAdapter.setInflatedLayout(R.layout.bamboo_entry_card_view);
                    holder.entryList.setAdapter(holder.channelListRecyclerViewAdapter);
                    holder.channelListRecyclerViewAdapter.setChannels(channels);
                    holder.channelListRecyclerViewAdapter.notifyDataSetChanged();
                    // navItem is only read by the channel adapter when a card is clicked, so
                    // setting it after the data is still in time.
                    holder.channelListRecyclerViewAdapter.navItem = navItem;
                } else {
                    holder.entryList.setVisibility(View.GONE);
                }
                break;
            case CATEGORY:
                final ArrayList<PvpCategory> categories = new ArrayList<>();
                categories.addAll(((ArrayList<PvpCategory>) content));
                content = categories;
                // Category rows always scroll horizontally, whatever the screen type.
                holder.linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                holder.entryList.setLayoutManager(holder.linearLayoutManager);
                holder.entryListRecyclerViewAdapter = new BambooEntryListRecyclerViewAdapter(context);
                holder.entryListRecyclerViewAdapter.type = type;
                holder.entryListRecyclerViewAdapter.setNavItem(navItem);
                holder.entryListRecyclerViewAdapter.scrollDirection = LinearLayoutManager.HORIZONTAL;
                holder.entryListRecyclerViewAdapter.itemClickedListener = itemClickedListener;
                holder.entryListRecyclerViewAdapter.setInflatedLayout(R.layout.bamboo_entry_card_view);
                // Each row's nested adapter receives the category at the same position, along with
                // its name.
                holder.entryListRecyclerViewAdapter.categoryName = categories.get(position).name;
                holder.entryListRecyclerViewAdapter.category = categories.get(position);
                // True only on TV when the category has at least one child. Then the header more
                // button below stays hidden. Example: TV with 3 children gives true and no header
                // button; a phone with 3 children gives false and the header button shows.
                holder.entryListRecyclerViewAdapter.inlineMoreButton = categories.get(position).children != null && categories.get(position).children.size() > 0 && PvpHelper_.getInstance_(context).isTvScreen();
                holder.entryList.setAdapter(holder.entryListRecyclerViewAdapter);
                // Turns off nested scrolling so the inner horizontal list takes no part in the
                // outer list's scrolling.
                holder.entryList.setNestedScrollingEnabled(false);
                ArrayList<Object> list = new ArrayList<>();
                // A category without entries gives an empty row.
                if (categories.get(position).entries != null)
                    list.addAll(categories.get(position).entries);

                // a category holds either channels or plain entries
                if (list.size() > 0 && list.get(0).getClass() == PvpChannel.class) {
                    // The exact class of the first element decides the mode, so a subclass of
                    // PvpChannel would be treated as a plain entry. An empty list goes to
                    // setEntries.
                    holder.entryListRecyclerViewAdapter.setChannels((ArrayList) list);
                } else {
                    holder.entryListRecyclerViewAdapter.setEntries((ArrayList) list);
                }
                holder.entryListRecyclerViewAdapter.notifyDataSetChanged();

                // The header text itself never takes focus, so focus moves straight into the row's
                // cards.
                holder.categoryName.setFocusable(false);

                // Header text is set only for categories whose entries list is present.
                if (categories.get(position).entries != null)
                    holder.categoryName.setText(categories.get(position).name);

                if (categories.get(position).children != null && categories.get(position).children.size() > 0 && !(holder.entryListRecyclerViewAdapter.inlineMoreButton)) {
                    holder.moreButton.setVisibility(View.VISIBLE);
                    // Opens the category's children in the activity. The context must be a
                    // BambooGalleryActivity, and the children list is read when the click happens,
                    // not at bind time.
                    holder.moreButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BambooGalleryActivity activity = (BambooGalleryActivity) context;
                            activity.showEntriesByCategory(categories.get(position).children, true);
                        }
                    });
                } else {
                    holder.moreButton.setVisibility(View.GONE);
                }
                // Tells the nested adapter which outer row it belongs to.
                holder.entryListRecyclerViewAdapter.categoryIndex = position;
                holder.entryListRecyclerViewAdapter.itemFocusListener = new BambooEntryListRecyclerViewAdapter.BambooEntryListFocusListener() {
                    @Override
                    public void itemfocusChanged(boolean hasFocus) {
                    }
                };

                break;
            default:
                break;
        }
    }

    /**
     * Must be called before the RecyclerView creates any row, because onCreateViewHolder inflates
     * this id.
     */
    public void setInflatedLayout(int layout) {
        inflatedLayout = layout;
    }

    @Override
    public int getItemCount() {
        // Example: CATEGORY with 4 categories gives 4 rows; GALLERY with 20 entries gives 1 row;
        // null content gives 0. A non-null but empty list still gives 1 row for the single-row
        // types.
        int count;
        if (content == null) {
            count = 0;
        } else {
            switch (type) {
                case CATEGORY:
                    count = content.size();
                    break;
                default:
                    // all other view types show their content in a single row
                    count = 1;
                    break;
            }
        }
        return count;
    }

    /**
     * Builds a new typed list. When clearExtisting is true it holds only newContent; otherwise the
     * old items come first, followed by the new ones. Example: 3 existing items plus 2 new with
     * false gives 5 in that order. The method does not notify observers, so the caller has to.
     */
    public void updateContent(ArrayList<?> newContent, boolean clearExtisting) {
        switch (type) {
            case CATEGORY:
                ArrayList<PvpCategory> updatedCategories = new ArrayList<>();
                if (!clearExtisting)
                    updatedCategories.addAll(((ArrayList<PvpCategory>) content));
                updatedCategories.addAll(((ArrayList<PvpCategory>) newContent));
                content = updatedCategories;

                break;
            case CHANNEL:
                ArrayList<PvpChannel> updatedChannels = new ArrayList<>();
                if (!clearExtisting)
                    updatedChannels.addAll(((ArrayList<PvpChannel>) content));
                updatedChannels.addAll(((ArrayList<PvpChannel>) newContent));
                content = updatedChannels;
                break;
            case LIVE:
                ArrayList<PvpLiveEntry> updatedLiveEntries = new ArrayList<>();
                if (!clearExtisting)
                    updatedLiveEntries.addAll(((ArrayList<PvpLiveEntry>) content));
                updatedLiveEntries.addAll(((ArrayList<PvpLiveEntry>) newContent));
                content = updatedLiveEntries;
                break;
            case SEARCH:
            case GALLERY:
                ArrayList<PvpEntry> updatedEntries = new ArrayList<>();
                if (!clearExtisting)
                    updatedEntries.addAll(((ArrayList<PvpEntry>) content));
                updatedEntries.addAll(((ArrayList<PvpEntry>) newContent));
                content = updatedEntries;
                break;
            // For any other type, content is left unchanged.
            default:
                break;
        }

    }
}
