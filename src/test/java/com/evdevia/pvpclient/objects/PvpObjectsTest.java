package com.evdevia.pvpclient.objects;

import android.content.Context;

import com.evdevia.bamboomobileui.AppDriver;
import com.evdevia.pvpclient.models.PvpChannelModelCallback;
import com.evdevia.pvpclient.models.PvpChannelModel_;
import com.evdevia.pvpclient.models.PvpEntryModelCallback;
import com.evdevia.pvpclient.models.PvpEntryModel_;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper_;
import com.evdevia.pvpserver.PvpServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.*;

/** The rules of the objects as the server stand-in fills them. */
@RunWith(RobolectricTestRunner.class)
public class PvpObjectsTest {
    private PvpServerStub server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void scheduleItemsAreShiftedByTheScheduleDateWithoutAds() {
        PvpChannelModel_ model = PvpChannelModel_.getInstance_(context);
        List<PvpChannel> channels = (List<PvpChannel>) AppDriver.call(PvpChannelModelCallback.class, model::getChannels)[1];
        PvpChannel withAds = channels.get(0);
        PvpChannel all = channels.get(1);
        for (PvpChannel channel : channels) {
            // The schedule is filled into the same channel object the list holds, and that object
            // is what the callback hands back.
            assertSame(channel, AppDriver.call(PvpChannelModelCallback.class, cb -> model.getScheduleForChannel(channel, cb))[1]);
        }
        PvpChannelSchedule schedule = withAds.schedules.get(0);
        PvpChannelScheduleItem first = schedule.scheduleItems.get(0);
        long start = first.startTime;
        long end = first.endTime;
        // This item is added after the fetch, so getScheduleItems must drop items with no entry as
        // well as ads.
        schedule.scheduleItems.add(new PvpChannelScheduleItem()); // an item without entry
        long ads = schedule.scheduleItems.stream().filter(i -> i.entry != null && i.entry.isAd()).count();
        assertTrue(ads > 0);

        List<PvpChannelScheduleItem> items = withAds.getScheduleItems();
        // For example, five items with two ads plus the added one make six, and 6 - 2 - 1 leaves
        // three.
        assertEquals(schedule.scheduleItems.size() - ads - 1, items.size());
        assertSame(first.entry, items.get(0).entry);
        // Stored times are offsets from the schedule's date, and the returned items carry date
        // plus offset.
        assertEquals(schedule.date + start, items.get(0).startTime);
        assertEquals(schedule.date + end, items.get(0).endTime);
        for (PvpChannelScheduleItem item : items) {
            assertFalse(item.entry.isAd());
        }
        // Asked again (the play page and the player each ask), the times are the same.
        assertEquals(schedule.date + start, withAds.getScheduleItems().get(0).startTime);

        all.schedules.get(0).scheduleItems.add(new PvpChannelScheduleItem());
        // With true nothing is dropped, so the added entry-less item is counted too.
        assertEquals(all.schedules.get(0).scheduleItems.size(), all.getScheduleItems(true).size());
    }

    @Test
    public void channelIdFallsBackToItsEntry() {
        PvpChannel channel = new PvpChannel();
        channel.entry = new PvpEntry();
        channel.entry.id = "ch1";
        // With no _id set, the id comes from the entry.
        assertEquals("ch1", channel.getId());
        channel.entry.id = null;
        // A null entry id comes back as empty text, not null.
        assertEquals("", channel.getId());
        channel._id = new HashMap<>();
        assertNull("an _id without $id gives no fallback", channel.getId());
    }

    @Test
    public void entryTimeNameByLanguageAndAds() {
        List<PvpEntry> entries = (List<PvpEntry>) AppDriver.call(PvpEntryModelCallback.class,
                cb -> PvpEntryModel_.getInstance_(context).getEntries(1, "", cb))[1];
        PvpEntry run = entries.get(0);
        // Hours show only when there are any: an hour and a half gives 1:30:00, while seven
        // minutes gives 7:00.
        assertEquals("1:30:00", run.formattedTime());
        assertEquals("7:00", entries.get(4).formattedTime());
        assertTrue(entries.get(5).isAd());
        assertFalse(run.isAd());

        assertEquals("Mountain Run", run.getName(context));
        // The language is kept in the localization singleton, which the next test's setUp drops.
        PvpLocalizationHelper_.getInstance_(context).setLanguage("es");
        assertEquals("Carrera en la montaña", run.getName(context));
        assertEquals("Una persecución por los pasos altos.", run.getDescription(context));
        // An entry without a Spanish name falls back to its English one.
        assertEquals("no translation", "City Lights", entries.get(1).getName(context));
    }
}
