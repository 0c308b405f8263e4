package com.evdevia.bamboomobileui.view;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evdevia.bamboomobileui.AppDriver;
import com.evdevia.bamboomobileui.R;
import com.evdevia.pvpclient.models.PvpEntryModelCallback;
import com.evdevia.pvpclient.models.PvpEntryModel_;
import com.evdevia.pvpclient.objects.PvpEntry;
import com.evdevia.pvpclient.objects.PvpMeta;
import com.evdevia.pvpserver.PvpServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class BambooEntryListAdapterTest {
    PvpServerStub server;

    @Before public void setUp() { server = AppDriver.startServer(); }
    @After public void tearDown() { server.stop(); }

    static String name(View row) {
        return ((TextView) row.findViewById(R.id.main_activity_entry_list_item_name)).getText().toString();
    }

    @Test public void rowsShowTheEntriesOfAList() {
        // A plain Activity is enough here, since it serves only as the context for the model,
        // adapter and list.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Uses a thread-safe list because waitUntil polls it while the model's callback adds to
        // it.
        List<PvpEntry> found = new CopyOnWriteArrayList<>();
        PvpEntryModel_.getInstance_(activity).getEntries(1, "nature", new PvpEntryModelCallback() {
            public void entryRequestSuccess(List<PvpEntry> entries) { found.addAll(entries); }
            public void entryRequestSuccessWithMeta(List<PvpEntry> entries, PvpMeta meta) { }
            public void entryRequestSuccess(PvpEntry entry) { }
            public void entryRequestFail() { }
        });
        assertTrue(AppDriver.waitUntil(() -> !found.isEmpty(), 5000));

        BambooEntryListAdapter adapter = BambooEntryListAdapter_.getInstance_(activity);
        adapter.items = found;
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        assertEquals(2, adapter.getCount());
        View row = adapter.getView(0, null, list);
        assertEquals("Deep Blue", name(row));
        // Passing the first row back as convertView must return that same view, now rebound to the
        // second entry's name.
        assertSame(row, adapter.getView(1, row, list));
        assertEquals("Forest Days", name(row));
    }
}
