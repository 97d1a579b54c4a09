/*
 * Sends one request through each of the three request classes and checks that each one reports
 * exactly one completion, with notify 1001 and a JSON object body, to a listener that reads the
 * stream. The test then checks that getResponseText still returns that same body after the stream
 * has been read. The requests run one after another and share the calls list, which
 * assertOneAnswer empties after each request.
 */
package com.torlatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torlatro.common.HttpRequesCoreMimeValue;
import com.torlatro.common.HttpRequestAsync;
import com.torlatro.common.HttpRequestAsyncNameValue;
import com.torlatro.host.Host;
import com.torlatro.stubs.StubServer;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The request classes every screen sends through: a stream request reports its answer once. */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {

    private static final String URL = "http://api.mall.example/MobileService.ashx?cmd=getGoodsClass";

    /** What a listener that reads the stream got: "notify:text", one entry a call. */
    private final List<String> calls = new CopyOnWriteArrayList<String>();

    /**
     * A null stream is recorded with empty text, and a read failure is recorded as its message, so
     * problems show up in the assertion text.
     */
    private void onCompletion(int notify, InputStream in) {
        try {
            calls.add(notify + ":" + (in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        } catch (Exception e) {
            calls.add(notify + ":" + e);
        }
    }

    private void assertOneAnswer(Supplier<String> responseText) throws Exception {
        assertTrue(Host.waitFor(() -> !calls.isEmpty(), 10000));
        // Waits a further 500 ms after the first call so that any second completion would be
        // caught by the size check.
        Host.settle(500);
        assertEquals(1, calls.size());
        assertTrue(calls.get(0), calls.get(0).startsWith("1001:{"));
        // substring(5) drops the "1001:" prefix, leaving only the body, which must equal the text
        // the request kept.
        assertEquals(calls.get(0).substring(5), responseText.get());
        calls.clear();
    }

    @Test
    public void aStreamListenerThatReadsTheAnswerGetsItOnceAndTheTextStays() throws Exception {
        StubServer.ensureStarted();
        HttpRequestAsync json = new HttpRequestAsync();
        // The request id 1 is passed but ignored by the listener.
        json.openStream(URL, 1, (id, notify, in) -> onCompletion(notify, in));
        assertOneAnswer(json::getResponseText);
        HttpRequestAsyncNameValue form = new HttpRequestAsyncNameValue();
        form.openStream(URL, 1, (id, notify, in) -> onCompletion(notify, in));
        assertOneAnswer(form::getResponseText);
        HttpRequesCoreMimeValue mime = new HttpRequesCoreMimeValue();
        mime.openStream(URL, 1, (id, notify, in) -> onCompletion(notify, in));
        assertOneAnswer(mime::getResponseText);
    }
}
