/*
 * Shows one list of categories, channels, live entries or plain entries in a vertical
 * RecyclerView, chosen by a ViewType. newInstance stores the content, type and navigation map both
 * in fields and in arguments. afterViews restores them from the arguments when the fields are
 * empty, puts the content into the list field for the type, and calls setupList, which builds the
 * adapter and sets the margins. Scrolling is reported as a percentage through onScrollListener,
 * and the host activity can act as the item click listener.
 */
package com.evdevia.bamboomobileui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.util.FadeEdgeFrameLayout;
import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.objects.PvpCategory;
import com.evdevia.pvpclient.objects.PvpChannel;
import com.evdevia.pvpclient.objects.PvpEntry;
import com.evdevia.pvpclient.objects.PvpLiveEntry;

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(resName = "fragment_bamboo_vod")
public class BambooVodFragment extends Fragment {

    public interface OnFragmentInteractionListener {

    }
    public interface OnScrollListener {
        void onScroll(int percentage);
    }

    /**
     * Picks which list field holds the content and which list the adapter receives. GALLERY and
     * SEARCH share the entries list.
     */
    public enum ViewType {
        CHANNEL,
        CATEGORY,
        GALLERY,
        LIVE,
        SEARCH
    }

    BambooCategoryListRecyclerViewAdapter categoryListRecyclerViewAdapter;
    LinearLayoutManager linearLayoutManager;
    private ArrayList<PvpCategory> categories;
    private ArrayList<PvpChannel> channels;
    private ArrayList<PvpLiveEntry> liveEntries;
    private ArrayList<PvpEntry> entries;
    ViewType type = ViewType.CATEGORY;
    public BambooEntryListRecyclerViewAdapter.OnItemClickedListener itemClickedListener;
    public HashMap<String, Object> navItem;
    public OnScrollListener onScrollListener;
    @ViewById(resName = "category_list_recycler_view")
    RecyclerView categoryList;
    /**
     * Holds the content untyped, as it was passed in. afterViews casts it by type without checking
     * the element class.
     */
    ArrayList<?> content;
    @Bean
    PvpHelper pvpHelper;
    @ViewById
    FadeEdgeFrameLayout category_list_container_view;

    /**
     * Passes an empty navigation map, so navItem is not null after this path.
     */
    public static BambooVodFragment newInstance(ArrayList<?> content, ViewType type) {
        return BambooVodFragment.newInstance(content, type, new HashMap<String, Object>());
    }

    public static BambooVodFragment newInstance(ArrayList<?> content, ViewType type, HashMap<String, Object> navItem) {
        // content, type and navItem are also kept as arguments, which afterViews reads back when
        // the system recreates the fragment.
        BambooVodFragment fragment = new BambooVodFragment_();
        fragment.content = content;
        fragment.type = type;
        fragment.navItem = navItem;
        Bundle args = new Bundle();
        args.putSerializable("content", content);
        args.putSerializable("type", type);
        args.putSerializable("navItem", navItem);
        fragment.setArguments(args);
        return fragment;
    }

    @AfterViews
    void afterViews() {
        // When the system recreates the fragment, the fields are back to their defaults. A null
        // content with arguments present therefore means all three values are restored from the
        // bundle.
        if (content == null && getArguments() != null) {
            content = (ArrayList<?>) getArguments().getSerializable("content");
            type = (ViewType) getArguments().getSerializable("type");
            navItem = (HashMap<String, Object>) getArguments().getSerializable("navItem");
        }
        switch (type) {
            case CATEGORY: {
                categories = (ArrayList<PvpCategory>) content;
                break;
            }
            case CHANNEL: {
                channels = (ArrayList<PvpChannel>) content;
                break;
            }
            case LIVE: {
                liveEntries = (ArrayList<PvpLiveEntry>) content;
                break;
            }
            case GALLERY:
            case SEARCH: {
                entries = (ArrayList<PvpEntry>) content;
                break;
            }
            default:
                break;
        }
        setupList();
    }

    public void setupList() {

        // Density converts the dp values below into pixels.
        final float density = getResources().getDisplayMetrics().density;

        // On TV the container gets a 60 dp top margin, which is 120 px at density 2.
        if (pvpHelper.isTvScreen()) {
            FrameLayout.LayoutParams mytvListLayoutParams = (FrameLayout.LayoutParams) category_list_container_view.getLayoutParams();
            mytvListLayoutParams.topMargin = (int) (density * 60);
            category_list_container_view.setLayoutParams(mytvListLayoutParams);
        }

        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        categoryList.setLayoutManager(linearLayoutManager);

        categoryList.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent));
        // From API 23 the View scroll-change callback is used. Below that, a RecyclerView scroll
        // listener is added after old ones are cleared, so running setupList again does not stack
        // listeners.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setMarshamallowScrollListener();
        } else {
            categoryList.clearOnScrollListeners();
            categoryList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    handleScroll();
                }
            });
        }

        FrameLayout.LayoutParams categoryListLayoutParams = (FrameLayout.LayoutParams) categoryList.getLayoutParams();

        // The defaults are a 10 dp top margin, with 18 dp on each side on TV and none otherwise.
        // At density 2 a TV list gets 36 px sides and a 20 px top. A phone CATEGORY list gets a
        // 100 px top from the 50 dp override below.
        float topMarginPx = 10 * density;
        float leftMarginPx = pvpHelper.isTvScreen() ? 18 * density : 0;
        float rightMarginPx = pvpHelper.isTvScreen() ? 18 * density : 0;

        // Each ViewType value has a case, and each one hands the adapter the list that afterViews
        // filled for that type.
        switch (type) {
            case CATEGORY: {
                categoryListRecyclerViewAdapter = new BambooCategoryListRecyclerViewAdapter(getActivity(), categories, type);
                topMarginPx = !pvpHelper.isTvScreen() ? 50 * density : topMarginPx;
                break;
            }
            case CHANNEL: {
                categoryListRecyclerViewAdapter = new BambooCategoryListRecyclerViewAdapter(getActivity(), channels, type);
                break;
            }
            case LIVE: {
                categoryListRecyclerViewAdapter = new BambooCategoryListRecyclerViewAdapter(getActivity(), liveEntries, type);
                break;
            }
            case GALLERY:
            case SEARCH: {
                categoryListRecyclerViewAdapter = new BambooCategoryListRecyclerViewAdapter(getActivity(), entries, type);
                break;
            }
            default:
                break;
        }

        categoryListLayoutParams.setMargins(
                Math.round(leftMarginPx),
                Math.round(topMarginPx),
                Math.round(rightMarginPx),
                0);
        categoryList.setLayoutParams(categoryListLayoutParams);
        // The adapter receives whatever click listener and navigation map the fragment holds at
        // this point.
        categoryListRecyclerViewAdapter.itemClickedListener = itemClickedListener;
        categoryListRecyclerViewAdapter.navItem = navItem;
        categoryListRecyclerViewAdapter.setInflatedLayout(R.layout.bamboo_category_list_item_view);
        categoryList.setAdapter(categoryListRecyclerViewAdapter);

        // The listener fires both when the list gains focus and when it loses focus. In either
        // case it moves focus to the first visible row when one exists.
        categoryList.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (categoryList.getChildCount() > 0) {
                    categoryList.getChildAt(0).requestFocus();
                }
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void setMarshamallowScrollListener() {
        categoryList.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                handleScroll();
            }
        });
    }

    private void handleScroll() {
        int scrollOffset = categoryList.computeVerticalScrollOffset();
        int scrollExent = categoryList.computeVerticalScrollExtent();
        int scrollRange = categoryList.computeVerticalScrollRange();

        // The offset is divided by the scrollable distance (range minus visible extent) and
        // multiplied by 100. For offset 300, range 1000 and extent 400, this gives 100 * 300 / 600
        // = 50.
        int verticalPercent = (int) (100.0 * scrollOffset / (float) (scrollRange - scrollExent));

        System.out.println("scroll percentage: " + verticalPercent + "%");

        if (onScrollListener != null) {
            onScrollListener.onScroll(verticalPercent);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host that implements the click interface is picked up, and onDetach clears the
        // field again.
        if (context instanceof BambooEntryListRecyclerViewAdapter.OnItemClickedListener) {
            itemClickedListener = (BambooEntryListRecyclerViewAdapter.OnItemClickedListener) context;
        }
    }

    /**
     * Runs on the main thread, so callers on other threads can push new content. The adapter must
     * already exist, which means setupList has run.
     */
    @UiThread
    void updateAdapterContent(ArrayList<?> content, boolean reset) {
        categoryListRecyclerViewAdapter.updateContent(content, reset);
        categoryListRecyclerViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        itemClickedListener = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any exception from the refresh is ignored, including the case where no adapter has been
        // built yet.
        try {
            categoryListRecyclerViewAdapter.notifyDataSetChanged();
        } catch (Exception e) {}
    }

}
