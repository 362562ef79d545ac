/*
 * Bridges native code and KeyboardDialog. The public setters and show/hide move their work to the
 * main thread and call the dialog's static methods, while the native methods declared here receive
 * the dialog's editing, text and keyboard events. Getters such as getLinesCount, getKBHeight and
 * isVisible read dialog state on the calling thread. The private helpers measure bars and frames
 * from the current game activity.
 */
package com.my.juggernautwars;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;

import ru.pelraro.mrgservice.MRGService;

/**
 * @class	NativeKeyboardDlg
 * Native keyboard interface
 */
public class NativeKeyboardDlg
{
    private static final String KEYBOARD_LAYOUT_TAG = "com.my.juggernautwars.KEYBOARD_LAYOUT";

    private NativeKeyboardDlg() {}

    /**
     * Opens the dialog with the game activity's root layout as the touch target. Does nothing when
     * a dialog is already open or no live game activity is current. Called off the main thread, it
     * returns before the dialog exists.
     */
    public static void show(final boolean chat, final boolean multiline, final float fontSize)
    {
        invokeOnUiThread(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (isVisible())
                        {
                            return;
                        }
                        JuggernautWars activity = getGameActivity();
                        if (activity == null)
                        {
                            return;
                        }
                        KeyboardDialog.open(
                                activity, activity.getRootLayout(),
                                chat, multiline, fontSize);
                    }
                });
    }

    /**
     * Main-looper posts run in order, so a setter posted after show finds the dialog created,
     * because open runs onCreate synchronously.
     */
    public static void setMaxSymbols(final int maxSymbols)
    {
        invokeOnUiThread(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        KeyboardDialog.setMaxSymbols(maxSymbols);
                    }
                });
    }

    public static void setMaxLines(final int maxLines)
    {
        invokeOnUiThread(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        KeyboardDialog.setMaxLines(maxLines);
                    }
                });
    }

    public static void setRect(final float x, final float y, final float w, final float h)
    {
        invokeOnUiThread(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        KeyboardDialog.setRect(x, y, w, h);
                    }
                });
    }

    public static void setText(final String text)
    {
        invokeOnUiThread(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        KeyboardDialog.setText(text);
                    }
                });
    }

    /**
     * Unlike the setters, runs on the calling thread.
     */
    public static int getLinesCount()
    {
        return KeyboardDialog.getLinesCount();
    }

    /**
     * Closes only while a game activity is current; the dialog's onStop then sends
     * onKeyboardDialogClosed.
     */
    public static void hide()
    {
        invokeOnUiThread(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        JuggernautWars activity = getGameActivity();
                        if (activity == null)
                        {
                            return;
                        }
                        KeyboardDialog.close();
                    }
                });
    }

    private static int getStatusBarHeight()
    {
        return KeyboardDialog.getVisibleFrame().top;
    }

    private static void hideKeyboardOnly()
    {
        invokeOnUiThread(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        KeyboardDialog.hideKeyboardOnly();
                    }
                });
    }


    /**
     * getRealMetrics is called only on API 17 and above. Below that, both metrics keep zero
     * heights, so the bar sizes work out to 0.
     */
    private static void getSoftbuttonsbarMetrics(DisplayMetrics metrics, DisplayMetrics realMetrics, Rect globalVisibleRect)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            getGameActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            getGameActivity().getWindowManager().getDefaultDisplay().getRealMetrics(realMetrics);
        }

        getGameActivity().getWindow().getDecorView().getGlobalVisibleRect(globalVisibleRect);
        Log.d("[JuggernautWars]", "getSoftbuttonsbarMetrics: globalVisibleRW " + globalVisibleRect);
    }

    /**
     * Difference between the real and usable display heights, counted only when the decor view's
     * visible height differs from the usable height. Example: real 1920, usable 1794 and visible
     * 1920 give 126; a visible height of 1794 gives 0.
     */
    private static int getSoftbuttonsbarHeight()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        DisplayMetrics realMetrics = new DisplayMetrics();
        Rect globalVisibleRect = new Rect();
        getSoftbuttonsbarMetrics(metrics, realMetrics, globalVisibleRect);
        int usableHeight = metrics.heightPixels;
        int realHeight = realMetrics.heightPixels;
        if (usableHeight != globalVisibleRect.height() && realHeight > usableHeight)
        {
            return realHeight - usableHeight;
        }
        else
        {
            return 0;
        }
    }

    /**
     * Uses the same width test as the height. The result is negated for a sensor-landscape
     * activity at ROTATION_270 on release 7.1 or later.
     */
    private static int getSoftbuttonsbarWidth()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        DisplayMetrics realMetrics = new DisplayMetrics();
        Rect globalVisibleRect = new Rect();
        getSoftbuttonsbarMetrics(metrics, realMetrics, globalVisibleRect);
        int usableWidth = metrics.widthPixels;
        int realWidth = realMetrics.widthPixels;
        int barWidth;
        if (usableWidth != globalVisibleRect.width() && realWidth > usableWidth)
            barWidth = realWidth - usableWidth;
        else
            barWidth = 0;

        int rotation = getGameActivity().getWindowManager().getDefaultDisplay().getRotation();

        int currRequestedOrientation = getGameActivity().getRequestedOrientation();

        // keep only the first dot so the release string parses as a float
        String versionTemp = android.os.Build.VERSION.RELEASE;
        // Example: "7.1.1" has its first dot at 1, becomes "711", then "7.11", which parses as
        // 7.11. "10" has no dot and parses as 10.0.
        int firstDotOccur = versionTemp.indexOf(".");
        if (firstDotOccur >= 0)
        {
            versionTemp = versionTemp.replaceAll("\\.","");
            versionTemp = new StringBuffer(versionTemp).insert(firstDotOccur, ".").toString();
        }

        float versionFloat = Float.parseFloat(versionTemp);

        if (rotation == Surface.ROTATION_270 &&
            currRequestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE &&
            versionFloat >= 7.1f)
            return -barWidth;
        else
            return barWidth;
    }

    /**
     * Height lost by the visible frame since the baseline, corrected for any shift of its top.
     * Example: baseline top 0, height 1080 and current top 0, height 600 give 480. Returns 0
     * unless showKeyboard last requested the keyboard.
     */
    public static float getKBHeight()
    {
        int result;
        if (!KeyboardDialog.isKeyboardVisible())
        {
            Log.d("[JuggernautWars]", "getKBHeight ERROR, soft keyboard is not visible, but trying to get its height, returning 0");
            return 0.0f;
        }

        Rect currRect = KeyboardDialog.getVisibleFrame();
        int currHeight = currRect.height();

        Rect prevRect = KeyboardDialog.getInitialVisibleFrame();
        result = prevRect.height() - currHeight - currRect.top + prevRect.top;
        Log.d("[JuggernautWars]", "NativeKeyboard: getKBHeight currRect " + currRect +
                ", prevRect " + prevRect + ", return " + result);
        return result;
    }

    /**
     * Implemented natively. KeyboardDialog sends editing and text events through the thread
     * helper, and sends keyboard and close events from UI callbacks.
     */
    static native void onEditingFinished(String text);

    static native void onTextChanged(String text);

    static native void onKeyboardDidShow();

    static native void onKeyboardDidHide();

    static native void onKeyboardDialogClosed();

    static native void onKeyboardResized();

    public static boolean isKeyboardVisible()
    {
        return KeyboardDialog.isKeyboardVisible();
    }

    public static boolean isVisible()
    {
        return KeyboardDialog.isVisible();
    }


    /**
     * Returns null unless the current activity is a non-finishing JuggernautWars; callers then
     * skip their work.
     */
    private static JuggernautWars getGameActivity()
    {
        Activity activity = MRGService.instance().getCurrentActivity();
        if (activity == null || activity.isFinishing() ||
            !(activity instanceof JuggernautWars))
        {
            return null;
        }

        return (JuggernautWars)activity;
    }

    /**
     * Behaves like KeyboardDialog's helper: runs inline on the main thread, otherwise posts
     * without waiting.
     */
    private static void invokeOnUiThread(Runnable runnable)
    {
        if (Looper.getMainLooper().getThread() == Thread.currentThread())
        {
            runnable.run();
        }
        else
        {
            Handler mainUiHandler = new Handler(Looper.getMainLooper());
            mainUiHandler.post(runnable);
        }
    }
}
