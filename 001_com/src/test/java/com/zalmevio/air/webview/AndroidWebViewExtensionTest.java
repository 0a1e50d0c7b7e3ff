/*
 * Tests the web view extension. setUp loads it, calls init with true and the allowed domain list,
 * and adds view a at zOrder 0 and view b at zOrder 1 with data {coins:5}; tearDown disposes it.
 * Views are children of the static webContainer in zOrder order, so view(index) picks them by
 * position. Tests cover lifecycle events, updates, data, visibility, reload, removal, the in-app
 * browser, errors for bad JSON and unknown ids, the page-to-native bridge, navigation limits and
 * moving the container to a recreated activity.
 */
package com.zalmevio.air.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.adobe.air.AndroidActivityWrapper;
import com.zalmevio.air.webview.utils.CustomWebView;
import com.zalmevio.runner.AirHost;

import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidWebViewExtensionTest {
    private AirHost host;

    @Before
    public void setUp() throws Exception {
        host = new AirHost();
        host.load(AndroidWebViewExtension.class.getName());
        call("init", "[true, [\"example.org\"]]");
        // Each addView argument is a JSON string inside the JSON argument array, hence the double
        // escaping.
        call("addView", "[\"{\\\"id\\\":\\\"a\\\",\\\"url\\\":\\\"data:text/html,a\\\",\\\"zOrder\\\":0}\"]");
        call("addView", "[\"{\\\"id\\\":\\\"b\\\",\\\"url\\\":\\\"file:///b.html\\\",\\\"zOrder\\\":1,\\\"data\\\":{\\\"coins\\\":5}}\"]");
    }

    @After
    public void tearDown() {
        new AndroidWebViewExtension().dispose();
    }

    private void call(String name, String args) throws Exception {
        host.call(name, AirHost.toArgs(new JSONArray(args)));
    }

    /**
     * Children are read by position, which zOrder decides, so view(1) is a once a moves to zOrder
     * 1.
     */
    private CustomWebView view(int index) {
        return (CustomWebView) AndroidWebViewExtension.webContainer.getChildAt(index);
    }

    /**
     * Passing the text as the assert message shows which expected line did not appear.
     */
    private void assertLine(String text) throws Exception {
        assertNotNull(text, host.await(text, 0));
    }

    @Test
    public void initAndAddViewCreateLoadedViewsOverTheStage() throws Exception {
        assertLine("\"action\":\"INIT_AndroidWebViewActions\",\"success\":true");
        // The container is attached to the activity's content view.
        assertSame(host.activity.findViewById(android.R.id.content), AndroidWebViewExtension.webContainer.getParent());
        assertLine("{\"id\":\"a\",\"type\":\"CREATED_WebViewLifecycleType\"");
        assertLine("{\"id\":\"b\",\"type\":\"CREATED_WebViewLifecycleType\"");
        assertEquals("file:///b.html", shadowOf(view(1)).getLastLoadedUrl());
        call("toString", "[]");
        // toString lists each view's id, zOrder and visibility in child order.
        assertLine("[{\"id\":\"a\",\"zOrder\":0,\"visibility\":true},{\"id\":\"b\",\"zOrder\":1,\"visibility\":true}]");
    }

    @Test
    public void updateViewMovesAndLoads() throws Exception {
        // viewPort values are fractions of the window: x 0.5 puts the view's left edge halfway
        // across, e.g. at 540 for a window 1080 wide, which the last assert checks to within one
        // pixel.
        call("updateView", "[\"{\\\"id\\\":\\\"a\\\",\\\"url\\\":\\\"data:text/html,a2\\\",\\\"viewPort\\\":{\\\"x\\\":0.5,\\\"y\\\":0,\\\"width\\\":0.5,\\\"height\\\":1},\\\"zOrder\\\":1}\"]");
        assertLine("{\"action\":\"UPDATE_VIEW_AndroidWebViewActions\",\"success\":true,\"data\":{\"id\":\"a\"}}");
        assertLine("{\"id\":\"a\",\"type\":\"UPDATED_WebViewLifecycleType\"");
        CustomWebView a = view(1);
        assertEquals("a", a.id);
        assertEquals("data:text/html,a2", shadowOf(a).getLastLoadedUrl());
        assertEquals(AndroidWebViewExtension.windowSize[0] / 2f, a.getX(), 1);
    }

    @Test
    public void setDataVisibilityAndReloadReachTheView() throws Exception {
        call("setData", "[\"a\", \"{\\\"level\\\":3}\"]");
        // setData answers with both a LISTEN_DATA and a SET_DATA event, each echoing the parsed
        // data.
        assertLine("{\"action\":\"LISTEN_DATA_AndroidWebViewActions\",\"success\":true,\"data\":{\"id\":\"a\",\"data\":{\"level\":3}}}");
        assertLine("{\"action\":\"SET_DATA_AndroidWebViewActions\",\"success\":true,\"data\":{\"id\":\"a\",\"data\":{\"level\":3}}}");
        call("visibility", "[\"a\", false]");
        assertLine("{\"action\":\"VISIBILITY_AndroidWebViewActions\",\"success\":true,\"data\":{\"id\":\"a\",\"visibility\":false}}");
        // Hiding maps to View.INVISIBLE; view(0) is still a because nothing moved it.
        assertEquals(View.INVISIBLE, view(0).getVisibility());
        call("reload", "[\"a\"]");
        assertLine("{\"action\":\"RELOAD_AndroidWebViewActions\",\"success\":true");
        // The shadow counts reload calls, so exactly one reload reached the view.
        assertEquals(1, shadowOf(view(0)).getReloadInvocations());
    }

    @Test
    public void removeViewLeavesTheOther() throws Exception {
        // b is fetched before removal because afterwards it is no longer a child.
        WebView b = view(1);
        call("removeView", "[\"b\"]");
        assertLine("{\"action\":\"REMOVE_VIEW_AndroidWebViewActions\",\"success\":true,\"data\":{\"id\":\"b\"}}");
        assertLine("{\"id\":\"b\",\"type\":\"REMOVED_WebViewLifecycleType\"}");
        // Removal destroys the web view, not only detaches it.
        assertTrue(shadowOf(b).wasDestroyCalled());
        call("toString", "[]");
        assertLine("\"data\":{\"result\":[{\"id\":\"a\",\"zOrder\":0,\"visibility\":true}]}");
    }

    @Test
    public void openInAppBrowserStartsTheBrowser() throws Exception {
        call("openInAppBrowser", "[\"https://example.org/\"]");
        assertLine("{\"action\":\"OPEN_IN_APP_BROWSER_AndroidWebViewActions\",\"success\":true");
        // The browser is opened through an intent for that URL, seen in the host's started line.
        assertLine("started https://example.org/#Intent;");
    }

    @Test
    public void malformedJsonIsReportedInAnEventThatParses() throws Exception {
        call("setData", "[\"a\", \"{\\\"level\\\":\"]");
        call("updateView", "[\"{\\\"id\\\":\\\"a\\\"\"]");
        for (String action : new String[] {"SET_DATA", "UPDATE_VIEW"}) {
            // Each failure event must itself be valid JSON, and its error text must end with the
            // bad input, whatever the parser wrote before it.
            String line = host.await(action + "_AndroidWebViewActions\",\"success\":false", 0);
            String error = new JSONObject(line.substring(line.indexOf('{'))).getString("error");
            assertTrue(error, error.endsWith(action.equals("SET_DATA") ? "{\"level\":" : "{\"id\":\"a\""));
        }
    }

    @Test
    public void unknownViewIsReported() throws Exception {
        call("reload", "[\"nope\"]");
        assertLine("{\"action\":\"RELOAD_AndroidWebViewActions\",\"success\":false,\"error\":\"view not found to reload.\"}");
    }

    @Test
    public void pageGetsItsDataThroughTheJavaScriptInterface() throws Exception {
        // The host command makes page b call the JavaScript interface with a getData request and
        // the callback name onData.
        host.command("page b [\"{\\\"method\\\":\\\"getData\\\",\\\"id\\\":\\\"b\\\"}\", \"onData\"]");
        String js = shadowOf(view(1)).getLastEvaluatedJavascript();
        // The reply is evaluated as a call to window[callback] with a JSON string and is URL
        // encoded, so it is decoded before comparing.
        assertEquals("window[\"onData\"]('{\"data\":{\"coins\":5}}')", URLDecoder.decode(js, "UTF-8"));
    }

    @Test
    public void navigationIsLimitedToTheDomainsInitAllows() {
        CustomWebView a = view(0);
        assertFalse(shadowOf(a).getWebViewClient().shouldOverrideUrlLoading(a, "https://www.example.org/x"));
        assertTrue(shadowOf(a).getWebViewClient().shouldOverrideUrlLoading(a, "https://example.com/"));
    }

    @Test
    public void recreatedActivityGetsTheContainerBack() throws Exception {
        // A new activity is set on the wrapper and reported resumed; the container must move to
        // its content view and each view gets an ACTIVITY_RECREATED event.
        Activity recreated = Robolectric.buildActivity(Activity.class).setup().get();
        AndroidActivityWrapper.GetAndroidActivityWrapper().setActivity(recreated);
        AndroidActivityWrapper.GetAndroidActivityWrapper().onActivityStateChanged(AndroidActivityWrapper.ActivityState.RESUMED);
        assertSame(recreated.findViewById(android.R.id.content), AndroidWebViewExtension.webContainer.getParent());
        assertLine("{\"id\":\"a\",\"type\":\"ACTIVITY_RECREATED_WebViewLifecycleType\"}");
        assertLine("{\"id\":\"b\",\"type\":\"ACTIVITY_RECREATED_WebViewLifecycleType\"}");
    }
}
