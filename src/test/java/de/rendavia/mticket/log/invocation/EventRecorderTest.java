package de.rendavia.mticket.log.invocation;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.fragment.debug.invocation.InvocationInfo;
import de.rendavia.mticket.log.event.EventResultEntry;

@RunWith(RobolectricTestRunner.class)
public class EventRecorderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void recordedCallsReadBackNewestFirstWithTheirLevelAndTheLogStaysBounded() {
        EventRecorder recorder = new EventRecorder(context, DatabaseProvider.getInstance(context));
        recorder.deleteAll(null, true);
        for (int i = 0; i < EventRecorder.MAX_ENTRIES; i++) {
            recorder.insert(new EventEntry(2, "showProduct", null, InvocationInfo.contextInfo(context), InvocationInfo.booleanInfo(true)));
        }
        recorder.insert(new EventResultEntry(3, "purchaseableProduct", new JsonObject(), InvocationInfo.booleanInfo(false), null));
        recorder.insert(new EventEntry(3, "syncProducts", new IllegalStateException("no backend"), new JsonObject(), null));

        recorder.flush();

        List<EventEntry> entries = recorder.queryAll(null, true, "_ID desc");
        assertEquals(EventRecorder.MAX_ENTRIES, entries.size());
        assertEquals("syncProducts", entries.get(0).getMethod());
        assertEquals(2, entries.get(0).getLevel());
        assertEquals("java.lang.IllegalStateException: no backend", entries.get(0).getResult());
        assertEquals(1, entries.get(1).getLevel());
        assertEquals(0, entries.get(2).getLevel());
    }
}
