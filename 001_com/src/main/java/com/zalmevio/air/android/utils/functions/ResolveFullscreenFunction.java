/*
 * Puts the host activity's window into immersive fullscreen and reports the outcome as a JSON
 * status event. call posts the work to the main thread. There, resolveFullscreenFunction attaches
 * a keyboard-visibility listener and checks the navigation mode. It then hides the system bars,
 * forces a re-layout and sends the bar, edge-to-edge and cutout state. Any exception in that task,
 * including the deliberate navigation-mode abort, becomes a success:false event.
 */
package com.zalmevio.air.android.utils.functions;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import androidx.core.view.WindowCompat;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.zalmevio.air.android.utils.AndroidUtilsExtension;
import com.zalmevio.air.android.utils.actions.AndroidUtilsActions;
import com.zalmevio.air.android.utils.events.AndroidUtilsEvent;

import java.util.WeakHashMap;

import org.json.JSONObject;

public class ResolveFullscreenFunction implements FREFunction {

    private static final String TAG = "AndroidUtils";

    /**
     * Windows that already carry the layout listener; only key presence matters, and weak keys
     * drop an entry once its window is otherwise unreferenced.
     */
    private final WeakHashMap<Window, Boolean> registeredWindows = new WeakHashMap<>();
    /**
     * Last keyboard visibility per window, so the listener reacts only to changes.
     */
    private final WeakHashMap<Window, Boolean> keyboardStateMap = new WeakHashMap<>();

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        Log.v(TAG, "ResolveFullscreenFunction call");
        AndroidUtilsExtension.updateContext(context);

        // Window and view calls need the main thread, so call returns null at once and the result
        // arrives only as a dispatched event.
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                resolveFullscreenFunction();
            }
            catch (Exception e) {
                Log.e(TAG, "ResolveFullscreenFunction thrown exception: " + e.getMessage());
                AndroidUtilsExtension.dispatch(
                    AndroidUtilsEvent.UTILS,
                    "{"
                    + "\"action\":\"" + AndroidUtilsActions.RESOLVE_FULLSCREEN + "\","
                    + "\"success\":false,"
                    + "\"error\":" + JSONObject.quote(String.valueOf(e.getMessage()))
                    + "}"
                );
            }
        });

        return null;
    }

    private void resolveFullscreenFunction() throws Exception
    {
        final Window window = AndroidUtilsExtension.extensionContext.getActivity().getWindow();
        final Activity activity = AndroidUtilsExtension.extensionContext.getActivity();

        // register handleKeyboardAwareFullscreen fix
        this.handleKeyboardAwareFullscreen(window);

        // Fullscreen is only resolved when gesture navigation (mode 2) is in use.
        boolean isForcedNavigation = this.isForcedNavigation(activity);

        if (isForcedNavigation)
        {
            // Thrown after the keyboard listener is attached but before any window change; call
            // turns it into a success:false event.
            throw new Exception("isForcedNavigation true. Ignoring fullscreen resolution...");
        }

        // From API 35 the content keeps fitting inside the system bars; on earlier levels it is
        // laid out behind them.
        WindowCompat.setDecorFitsSystemWindows(window, Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM);

        // always apply fullscreen if app has call resolveFullscreen action
        this.applyFullscreen(window);

        this.tryToForceLayoutRefresh(window);

        // The status is read in this same task, before the delayed visibility restore runs.
        AndroidUtilsExtension.dispatch(
            AndroidUtilsEvent.UTILS,
            "{"
            + "\"action\":\"" + AndroidUtilsActions.RESOLVE_FULLSCREEN + "\","
            + "\"success\":true,"
            + "\"data\":" + this.getFullscreenStatusJson(window)
            + "}"
        );
    }

    private void applyFullscreen(Window window) {
        // If the window has no insets controller, nothing is hidden and no error is raised; an
        // edge swipe shows the bars only transiently.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController controller = window.getInsetsController();
            if (controller != null) {
                //WindowInsetsController: REMOVE NAV BAR AND STATUS BAR
                controller.hide(WindowInsets.Type.systemBars());
                controller.setSystemBarsBehavior(
                    WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                );
            }
        } else {
            // Deprecated system UI visibility flags for older API levels.
            window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
        }
    }

    private boolean isForcedNavigation(final Context context) {
        int modeResourceId = context.getResources().getIdentifier(
            "config_navBarInteractionMode",
            "integer",
            "android"
        );
        // getIdentifier returns 0 for a missing resource, so that case yields false and fullscreen
        // proceeds; any mode other than 2, e.g. 0, yields true and the caller aborts.
        return (modeResourceId > 0)
            && (context.getResources().getInteger(modeResourceId)
                != 2);
    }

    private void tryToForceLayoutRefresh(Window window) {
        // Toggles visibility to force a re-layout
        View decorView = window.getDecorView();
        // Hiding the decor view and restoring it 32 ms later through its message queue forces a
        // fresh layout with the new bar settings.
        decorView.setVisibility(View.GONE);
        decorView.postDelayed(() -> decorView.setVisibility(View.VISIBLE), 32);
    }

    private String getFullscreenStatusJson(Window window) throws Exception {
        final JSONObject statusObj = new JSONObject();
        // Below API 23, or before the root view has insets, all four stay null.
        Boolean statusBarVisible = null;
        Boolean navBarVisible = null;
        Boolean edgeToEdge = null;
        Boolean hasCutout = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = window.getDecorView();
            WindowInsets insets = decorView.getRootView().getRootWindowInsets();
            if (insets != null) {
                // Android R+: usa WindowInsets
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    statusBarVisible = insets.isVisible(WindowInsets.Type.statusBars());
                    navBarVisible = insets.isVisible(WindowInsets.Type.navigationBars());
                    int topInset = insets.getInsets(WindowInsets.Type.statusBars()).top;
                    // True only for a visible status bar with a top inset of 0; a hidden bar gives
                    // false.
                    edgeToEdge = statusBarVisible && topInset == 0;
                }
                // Android Pie+ (API 28+): Verifica entalhe
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    DisplayCutout cutout = insets.getDisplayCutout();
                    // On API 28 and 29 only this field is set; a cutout counts only when it has at
                    // least one bounding rectangle.
                    hasCutout = (cutout != null && cutout.getBoundingRects() != null && !cutout.getBoundingRects().isEmpty());
                }
            }
        }

        // An unknown edgeToEdge becomes false, while the other unknown values become JSON null.
        statusObj.put("edgeToEdge", edgeToEdge != null ? edgeToEdge : false);
        statusObj.put("statusBarVisible", statusBarVisible != null ? statusBarVisible : JSONObject.NULL);
        statusObj.put("navBarVisible", navBarVisible != null ? navBarVisible : JSONObject.NULL);
        statusObj.put("hasCutout", hasCutout != null ? hasCutout : JSONObject.NULL);

        return statusObj.toString();
    }

    /**
     * Adds at most one layout listener per window, however often resolve is called on this
     * instance.
     */
    private void handleKeyboardAwareFullscreen(Window window) {
        // Se já está registrado, não faz nada
        if (this.registeredWindows.containsKey(window)) {
            return;
        }

        final View rootView = window.getDecorView().getRootView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            try
            {
                int screenHeight = rootView.getHeight();
                final Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                // E.g. a root height of 2000 and a frame bottom of 1200 give a keypad of 800,
                // above the 15% threshold of 300, so the keyboard counts as visible; a bottom of
                // 1950 gives 50, so it does not.
                int keypadHeight = screenHeight - r.bottom;
                int threshold = (int)(screenHeight * .15);
                boolean isNowVisible = keypadHeight > threshold;

                // The first measurement finds no entry, so it is always stored and logged.
                Boolean oldVisible = this.keyboardStateMap.get(window);
                if (oldVisible != null && oldVisible == isNowVisible) {
                    // No changes since last check!
                    return;
                }

                // Atualiza estado guardado
                this.keyboardStateMap.put(window, isNowVisible);

                Log.v(TAG, "handleKeyboardAwareFullscreen - isNowVisible: " + isNowVisible);
            }
            catch (Exception e)
            {
                Log.e(TAG, "handleKeyboardAwareFullscreen error.", e);
            }
        });

        this.registeredWindows.put(window, true);
    }
}
