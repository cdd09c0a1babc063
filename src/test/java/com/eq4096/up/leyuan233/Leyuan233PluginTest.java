/*
 * Robolectric tests drive the plug-in the way the UP host does. setUp puts PARAMS in
 * service.config, sets UP.act to a built Activity, makes a new plug-in and idles the main looper.
 * Each test then sends JSON requests through exec with a Consumer that adds every reply string to
 * results, and reads them back through replies() and events(). MetaAdApi shows each ad at once and
 * keeps the last pos and callback, so tests can check which pos was drawn and can fire a failure
 * by hand.
 */
package com.eq4096.up.leyuan233;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.eq4096.up.core.UP;
import com.eq4096.up.core.service;
import com.meta.android.mpg.cm.MetaAdApi;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Leyuan233PluginTest {
    /**
     * Five codes. v, i and b have one ad each with no count. w has a count-0 ad and a count-1 ad,
     * so every draw on w should land on 402. z has only a count-0 ad.
     */
    static final String PARAMS = "{\"ad_config\":["
            + "{\"code\":\"v\",\"ad\":[{\"pos\":\"101\"}]},"
            + "{\"code\":\"i\",\"ad\":[{\"pos\":\"201\"}]},"
            + "{\"code\":\"b\",\"ad\":[{\"pos\":\"301\"}]},"
            + "{\"code\":\"w\",\"ad\":[{\"pos\":\"401\",\"count\":0},{\"pos\":\"402\",\"count\":1}]},"
            + "{\"code\":\"z\",\"ad\":[{\"pos\":\"501\",\"count\":0}]}]}";

    final List<String> results = new ArrayList<String>();
    final Consumer<String> reply = results::add;
    Leyuan233Plugin plugin;

    @Before
    public void setUp() throws Exception {
        // The params go in as a JSON string under "leyuan233_params", not as a nested object.
        service.config = new JSONObject().put("leyuan233_params", PARAMS);
        UP.act = Robolectric.buildActivity(Activity.class).setup().get();
        plugin = new Leyuan233Plugin();
        idle();
    }

    /**
     * Runs the tasks queued on the main looper within 100 ms, so that work queued during
     * construction or onResume is done before the next request.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    void exec(String type, String code, String method) throws Exception {
        plugin.exec(new JSONObject().put("type", type).put("code", code).put("method", method).toString(), reply);
    }

    /**
     * Parses each reply as a JSON object; a reply that is not JSON makes the test throw.
     */
    List<JSONObject> replies() throws Exception {
        List<JSONObject> replies = new ArrayList<JSONObject>();
        for (String result : results) {
            replies.add(new JSONObject(result));
        }
        return replies;
    }

    /**
     * optString gives "" for a reply that has no event field.
     */
    List<String> events() throws Exception {
        List<String> events = new ArrayList<String>();
        for (JSONObject one : replies()) {
            events.add(one.optString("event"));
        }
        return events;
    }

    @Test
    public void hasAdAnswersOnceLoadedOnResumeAndPicksByCount() throws Exception {
        // With no Activity, has_ad gets no reply at all rather than an error. It answers only
        // after an Activity is set, onResume is called and the looper is idled.
        UP.act = null;
        plugin = new Leyuan233Plugin();
        idle();
        exec("video", "v", "has_ad");
        assertEquals(0, results.size());

        UP.act = Robolectric.buildActivity(Activity.class).setup().get();
        plugin.onResume("", null);
        idle();
        exec("video", "v", "has_ad");
        assertEquals(1, results.size());
        assertEquals(0, replies().get(0).getInt("ret"));
        assertEquals("v", replies().get(0).getString("code"));

        results.clear();
        // Twelve has_ad calls on w must all answer ret 0. The get_ad after them must show pos 402,
        // the only ad of w with a nonzero count.
        for (int i = 0; i < 12; i++) {
            exec("video", "w", "has_ad");
        }
        assertEquals(12, results.size());
        for (JSONObject one : replies()) {
            assertEquals(0, one.getInt("ret"));
        }
        exec("interstitial", "w", "get_ad");
        assertEquals(402, MetaAdApi.get().pos);
    }

    @Test
    public void getAdVideoRepliesEachEventOfTheShow() throws Exception {
        exec("video", "v", "get_ad");
        assertEquals(101, MetaAdApi.get().pos);
        // The video show fires show, reward, complete and close, and they come back as four
        // events, with onAdComplete reported as "finish".
        assertEquals(Arrays.asList("show", "reward", "finish", "close"), events());
        for (JSONObject one : replies()) {
            assertEquals(0, one.getInt("ret"));
            assertEquals("get_ad", one.getString("method"));
            assertEquals("v", one.getString("code"));
        }
    }

    @Test
    public void getAdInterstitialAndBannerReplyShowThenClose() throws Exception {
        exec("interstitial", "i", "get_ad");
        assertEquals(201, MetaAdApi.get().pos);
        exec("banner", "b", "get_ad");
        assertEquals(301, MetaAdApi.get().pos);
        // An interstitial and then a banner give show and close each. So reply 1 is the
        // interstitial's close and reply 2 is the banner's show.
        assertEquals(Arrays.asList("show", "close", "show", "close"), events());
        assertEquals("interstitial", replies().get(1).getString("type"));
        assertEquals("banner", replies().get(2).getString("type"));
    }

    @Test
    public void failedShowRepliesErrorWithRetMinus2() throws Exception {
        exec("interstitial", "i", "get_ad");
        results.clear();
        // Fires a failure on the callback kept from the interstitial show. It should give one ret
        // -2 reply with event "show" and the code and message joined as "code=3;error=no fill".
        MetaAdApi.get().callback.onAdShowFailed(3, "no fill");
        assertEquals(1, results.size());
        assertEquals(-2, replies().get(0).getInt("ret"));
        assertEquals("show", replies().get(0).getString("event"));
        assertEquals("code=3;error=no fill", replies().get(0).getString("error"));

        results.clear();
        // z has only a count-0 ad. The test expects a single error reply, not a show.
        exec("video", "z", "get_ad");
        assertEquals(1, results.size());
        assertEquals(-2, replies().get(0).getInt("ret"));
        assertEquals("leyuan233 exception", replies().get(0).getString("error"));
    }

    @Test
    public void badRequestRepliesErrorAndTurnsPayIntoPayResult() throws Exception {
        // A get_ad with no type gets an error that still echoes the method. A pay request comes
        // back as a pay_result with order and orderId both set to "exception".
        plugin.exec("{\"code\":\"v\",\"method\":\"get_ad\"}", reply);
        plugin.exec("{\"method\":\"pay\"}", reply);
        assertEquals(2, results.size());
        assertEquals(-2, replies().get(0).getInt("ret"));
        assertEquals("leyuan233 exception", replies().get(0).getString("error"));
        assertEquals("get_ad", replies().get(0).getString("method"));
        JSONObject pay = replies().get(1);
        assertEquals(-2, pay.getInt("ret"));
        assertEquals("pay_result", pay.getString("method"));
        assertEquals("exception", pay.getString("order"));
        assertEquals("exception", pay.getString("orderId"));
    }

    @Test
    public void getInfoDescribesThePlugin() throws Exception {
        JSONObject info = new JSONObject(plugin.getInfo());
        assertEquals("LEYUAN233", info.getString("name"));
        // The arrays are compared as strings, so the order of the entries matters.
        assertEquals("[\"start_app\",\"get_ad\",\"has_ad\"]", info.getJSONArray("support").toString());
        assertEquals("[\"interstitial\",\"video\",\"banner\"]", info.getJSONArray("supporttype").toString());
    }

    @Test
    public void createviewgroupGivesTheAdInfoAFrameLayoutOnTheActivity() {
        ADInfo adinfo = new ADInfo();
        // With a null second argument, the container is expected to be a FrameLayout made on
        // UP.act.
        plugin.createviewgroup(adinfo, null);
        assertTrue(adinfo.container instanceof FrameLayout);
        assertSame(UP.act, adinfo.container.getContext());
    }
}
