/*
 * Shows a text-entry dialog over the game and reports the typed text and the soft keyboard state
 * to native code through NativeKeyboardDlg's native callbacks. The static open creates the single
 * KeyboardDialog, and its show first puts up a KeyboardDialogPan using pan-mode soft input. That
 * pan window is what getVisibleFrame measures. A layout listener compares its frame with the one
 * captured in onCreate to tell when the keyboard appears, hides or resizes. In chat mode the
 * dialog survives keyboard hides and streams each text change; otherwise Done, the send button or
 * a newline finishes editing and closes both dialogs.
 */
package com.my.juggernautwars;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.pelraro.mrgservice.MRGServiceCpp;

public class KeyboardDialog extends Dialog
{
    /**
     * The single open dialog. open sets it, and close clears it before dismissing, so the static
     * accessors see null as soon as closing starts.
     */
    private static KeyboardDialog mInstance     = null;
    /**
     * Created by show and dismissed by close. Its window supplies the visible frame used for
     * keyboard detection.
     */
    private static KeyboardDialogPan mPanInstance = null;
    /**
     * Copied into the edit field in onCreate. open resets it to empty, so text set before open is
     * lost.
     */
    private static String mTextPredefined       = "";
    private static boolean mMultiline           = true;

    private float mFontSize;
    /**
     * Line count at the previous text change, shared by all instances. A difference makes the next
     * change notification block until native code has handled it.
     */
    private static int linesCountLast        = 1;

    private EditText mEditText;
    private View mLayout;

    private Rect mPreviousFrame;
    /**
     * Frame captured in onCreate before the keyboard appears. It is the baseline for show and hide
     * detection and for getKBHeight.
     */
    private Rect mInitialFrame;

    /**
     * Last state requested through showKeyboard, not a measured state. It lets a repeated request
     * return early.
     */
    private boolean mVisible;
    /**
     * Set once the layout listener has reported the keyboard as shown, so each show or hide
     * callback fires once per transition.
     */
    private boolean mWasShown;
    private boolean mChat;
    private int mMaxSymbols;
    private int mMaxLines;

    private View mTouchReceiver;


    /**
     * Inner helper dialog using SOFT_INPUT_ADJUST_PAN. When the keyboard opens, the visible
     * display frame of its decor view shrinks, and the outer class measures the keyboard from that
     * change.
     */
    public class KeyboardDialogPan extends Dialog
    {
        public View mLayout;

        private KeyboardDialogPan(Context context)
        {
            super(context, R.style.keyboard_dialog);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.native_keyboard_pan);
            mLayout = findViewById(R.id.keyboard_layout_pan);

            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        @Override
        public void dismiss()
        {
            super.dismiss();
        }
    }

    /**
     * Runs the task inline when already on the main thread. Otherwise it posts the task to the
     * main looper and returns without waiting.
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

    /**
     * Runs the task on the main thread or through threadHelper.runOnNecessaryThread, then blocks
     * the caller until the task has finished. An interrupt ends the wait early with only a log
     * line.
     */
    public static void runAndWait(Runnable runnable, boolean onMainThread)
    {
        class SyncRunnable implements Runnable
        {
            private Runnable        runnable;
            private boolean         isDone = false;

            public SyncRunnable(Runnable runnable)
            {
                this.runnable = runnable;
            }

            public boolean isDone()
            {
                return isDone;
            }

            @Override
            public void run()
            {
                runnable.run();

                synchronized (this)
                {
                    // The flag is set and notify sent under the same monitor as the
                    // check-then-wait below, so a completion that lands between scheduling and
                    // waiting is not lost.
                    isDone = true;
                    notifyAll();
                }
            }
        }
        
        SyncRunnable syncRunnable = new SyncRunnable(runnable);
        
        if (onMainThread)
        {
            invokeOnUiThread(syncRunnable);
        }
        else
        {
        	MRGServiceCpp.threadHelper.runOnNecessaryThread(syncRunnable);
        }
        
        synchronized (syncRunnable)
        {
            // A task that already ran inline has set isDone, so this path skips the wait.
            if (!syncRunnable.isDone)
            {
                try
                {
                    syncRunnable.wait();
                }

                catch (InterruptedException ex)
                {
                    Log.d("[JuggernautWars]", "runAndWait wait exception");
                }
            }
        }
    }

    /**
     * Acts only when no dialog is open. A repeat call merely updates mMultiline and clears
     * mTextPredefined, and leaves the open dialog unchanged.
     */
    public static synchronized void open(
                Context context, View viewForTouchReceiving,
                final boolean chat, boolean multiline, float fontSize)
    {
        mMultiline = multiline;
        mTextPredefined = "";
        if (mInstance == null)
        {
            mInstance = new KeyboardDialog(context, chat, fontSize);
            mInstance.mTouchReceiver = viewForTouchReceiving;

            mInstance.show();
        }
    }

    /**
     * Each static reference is cleared before its dismiss. Dismissing triggers onStop, which calls
     * close again, and that reentrant call finds nothing left to close.
     */
    public static synchronized void close()
    {
        if (mInstance != null)
        {
            KeyboardDialog tempInstance = mInstance;
            mInstance = null;
            tempInstance.dismiss();
        }

        if (mPanInstance != null)
        {
            KeyboardDialogPan tempInstance = mPanInstance;
            mPanInstance = null;
            tempInstance.dismiss();
        }
    }

    /**
     * Centres the edit field vertically on the given rectangle, converting to dialog coordinates
     * by subtracting the visible frame's top. Example: y 600, height 80, field height 60 and frame
     * top 24 give topMargin 600 + 40 - 30 - 24 = 586. Does nothing before onCreate has found the
     * field.
     */
    public static synchronized void setRect(float x, float y, float width, float height)
    {
        if ((mInstance == null) || (mInstance.mEditText == null))
            return;

        float editHeight = mInstance.mEditText.getHeight();
        mInstance.mEditText.setX((int)x);
        mInstance.mEditText.setWidth((int)width);
        float topMargin = y + height / 2 - editHeight / 2 -
                            KeyboardDialog.getVisibleFrame().top;
        RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams)(mInstance.mEditText.getLayoutParams());
        params.topMargin = (int)topMargin;
        params.width = (int)width;
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mInstance.mEditText.setLayoutParams(params);
        // Needed because the chat layout listener sets the field invisible.
        mInstance.mEditText.setVisibility(View.VISIBLE);
        Log.d("[JuggernautWars]", "NativeKeyboard setRect topMargin = " + topMargin);
    }

    /**
     * The pan dialog must exist, with its onCreate already run, before this dialog's onCreate
     * reads getVisibleFrame and attaches a listener to mPanInstance.mLayout.
     */
    public synchronized void show()
    {
        if (mPanInstance == null)
        {
            mPanInstance = new KeyboardDialogPan(getContext());
            mPanInstance.show();
        }

        super.show();
    }

    /**
     * Replaces any filters with a length limit, even when maxSymbols is 0. onCreate applies the
     * limit only for positive values.
     */
    public static synchronized void setMaxSymbols(int maxSymbols)
    {
        if (mInstance == null)
            return;

        mInstance.mMaxSymbols = maxSymbols;

        mInstance.mEditText.setFilters(
                 new InputFilter[] {new InputFilter.LengthFilter(maxSymbols)});
    }

    public static synchronized void setMaxLines(int maxLines)
    {
        if (mInstance == null)
            return;

        mInstance.mMaxLines = maxLines;
        mInstance.mEditText.setMaxLines(maxLines);
    }

    public static synchronized void setText(String text)
    {
        KeyboardDialog.mTextPredefined = text;
        if (mInstance != null)
            mInstance.mEditText.setText(text);
    }

    /**
     * Returns the frame captured in onCreate, or an empty Rect when no dialog is open.
     */
    public static synchronized Rect getInitialVisibleFrame()
    {
        if (mInstance == null) {
            Log.d("[JuggernautWars]", "NativeKeyboard getInitialVisibleFrame mInstance null!");
            return new Rect();
        }

        return mInstance.mInitialFrame;
    }

    /**
     * Reads the pan dialog's window visible display frame, which shrinks by the area the soft
     * keyboard covers. Returns an empty Rect when no pan dialog exists or the measurement throws.
     */
    public static synchronized Rect getVisibleFrame()
    {
        if (mPanInstance == null)
        {
            Log.d("[JuggernautWars]", "NativeKeyboard getVisibleFrame mPanInstance null!");
            return new Rect();
        }

        View rootView = mPanInstance.getWindow().getDecorView();
        Rect r = new Rect();

        // getWindowVisibleDisplayFrame may throw on some devices
        try
        {
            rootView.getWindowVisibleDisplayFrame(r);
        }

        catch (NullPointerException ex)
        {
            Log.d("[JuggernautWars]", "NativeKeyboard getVisibleFrame ERROR, getWindowVisibleDisplayFrame AttachInfo.mVisibleInsets broken!");
            r = new Rect();
        }

        return r;
    }

    public static synchronized int getLinesCount()
    {
        if (mInstance != null)
            return mInstance.mEditText.getLineCount();

        return 0;
    }

    /**
     * Reflects the last showKeyboard request rather than a measured frame.
     */
    public static synchronized boolean isKeyboardVisible()
    {
        return (mInstance != null && mInstance.mVisible);
    }

    public static synchronized boolean isVisible()
    {
        return (mInstance != null);
    }

    private KeyboardDialog(Context context, boolean chat, float fontSize)
    {
        super(context, R.style.keyboard_dialog);
        mChat = chat;
        mMaxSymbols = 0;
        mWasShown = false;
        mFontSize = fontSize;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.native_keyboard);
        mLayout = findViewById(R.id.keyboard_layout);
        mEditText = (EditText)findViewById(R.id.keyboard_input);
        mEditText.setText(mTextPredefined);
        Button btnSend = (Button)findViewById(R.id.keyboard_send);

        // Chat mode has no send button and no fullscreen editor. ADJUST_NOTHING keeps this window
        // still, so the keyboard is measured only through the pan dialog.
        if (mChat)
        {
            mEditText.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
            btnSend.setVisibility(View.GONE);
    		mEditText.setBackgroundColor(Color.TRANSPARENT);
            if (mFontSize > 0)
            {
        		mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize);
            }
            getWindow().setSoftInputMode(WindowManager.LayoutParams.
    				SOFT_INPUT_ADJUST_NOTHING);
    		// The multi-line flag lets Enter insert a newline, and the watcher below turns that
    		// newline into finishing the edit.
    		mEditText.setInputType(InputType.TYPE_CLASS_TEXT |
                    InputType.TYPE_TEXT_FLAG_MULTI_LINE |
                    InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

            if (mMaxLines > 0)
                mEditText.setMaxLines(mMaxLines);

            mEditText.addTextChangedListener(new TextWatcher()
            {
                public void afterTextChanged(Editable s)
                {
                    int lengthOfString = s.length();
                    boolean lastCharacterIsNewLineCharacter = false;
                    // Scans from the end and removes the last newline found. For example, "ab\ncd"
                    // becomes "abcd", and finishEditing then reads "abcd" from the field.
                    for (int i = lengthOfString; i > 0; i--)
                    {
                        CharSequence subString = s.subSequence(i - 1, i);
                        if (subString.toString().equals("\n"))
                        {
                            s.replace(i - 1, i, "");
                            finishEditing();
                            lastCharacterIsNewLineCharacter = true;
                            break;
                        }
                    }

                    if (lastCharacterIsNewLineCharacter)
                        return;

                    // The first change compares against the initial value 1.
                    boolean lineCntChanged = (linesCountLast != getLinesCount());
                    linesCountLast = getLinesCount();

                    // The Runnable reads s only when it runs, so it may already include later
                    // edits.
                    final Runnable r=
                            new Runnable()
                            {
                                public void run()
                                {
                                    NativeKeyboardDlg.onTextChanged(s.toString());
                                }
                            };

                    // a changed line count makes the caller wait for the native side
                    if (lineCntChanged)
                    {
                        // Blocks this UI callback until the thread helper has delivered the text.
                        KeyboardDialog.runAndWait(r, false);
                    }

                    else
                    {
                    	MRGServiceCpp.threadHelper.runOnNecessaryThread(r);
                    }
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {}

                public void onTextChanged(CharSequence s, int start, int before, int count)
                {}
            });
        }

        else
        {
            ((RelativeLayout.LayoutParams)(mEditText.getLayoutParams())).
                           addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            // A non-chat field sits at the bottom of the layout. In single-line mode, the IME's
            // Done reaches mEditorListener.
            mEditText.setSingleLine(!mMultiline);
            if (mMultiline)
            {
                mEditText.setInputType(mEditText.getInputType() |
                                       InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                if (mMaxLines > 0)
                    mEditText.setMaxLines(mMaxLines);
            }

            else
            {
                mEditText.setMaxLines(1);
            }

            mEditText.setMaxHeight(350);
        }

        if (mMaxSymbols > 0)
        {
            mEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(mMaxSymbols)});
        }

        mEditText.setOnEditorActionListener(mEditorListener);

        // Captured before the keyboard shows, so it serves as the full-height baseline.
        mInitialFrame = getVisibleFrame();
        mPreviousFrame = mInitialFrame;
        // Runs on each layout pass of the pan dialog. A frame more than 100 pixels shorter than
        // the baseline counts as shown, otherwise as hidden. Example: baseline 1080 and current
        // 700 give 380, so show is reported once; a later height of 1050 gives 30, so hide is
        // reported once.
        mPanInstance.mLayout.getViewTreeObserver().addOnGlobalLayoutListener
                (
                        new ViewTreeObserver.OnGlobalLayoutListener()
                        {
                            @Override
                            public void onGlobalLayout()
                            {
                                Rect r = getVisibleFrame();

                                int delta = mPreviousFrame.height() - r.height();
                                int visibleFrameCalcDelta = mInitialFrame.height() - r.height();
                                if (visibleFrameCalcDelta > 100)
                                {
                                    if (!mWasShown)
                                    {
                                        NativeKeyboardDlg.onKeyboardDidShow();
                                        mWasShown = true;
                                        // Usually does nothing, because onStart already set
                                        // mVisible. It re-requests the keyboard only after an
                                        // earlier hide.
                                        showKeyboard(true);
                                        if (mChat)
                                            mInstance.mEditText.setVisibility(View.INVISIBLE);
                                    }
                                }

                                else if (mWasShown)
                                {
                                    mWasShown = false;
                                    showKeyboard(false);
                                    NativeKeyboardDlg.onKeyboardDidHide();
                                    // Chat keeps the dialog open with the field hidden until
                                    // setRect shows it again; any other dialog closes when the
                                    // keyboard goes away.
                                    if (mChat)
                                        mInstance.mEditText.setVisibility(View.INVISIBLE);
                                    else
                                        KeyboardDialog.close();
                                }

                                mPreviousFrame = r;
                                // Chat-only resize notices fire on any height change between
                                // passes, including show and hide.
                                if (mChat && (delta != 0))
                                {
                                    NativeKeyboardDlg.onKeyboardResized();
                                    Log.d("[JuggernautWars]", "NativeKeyboard RESIZED: new visible frame " + r.height() + ", delta " + delta);
                                }
                            }
                        }
                );

        btnSend.setOnClickListener
                (
                        new View.OnClickListener()
                        {
                            public void onClick(View v)
                            {
                                finishEditing();
                            }
                        }
                );
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Posts the keyboard request to run on a later message-loop pass. mVisible is set at once,
        // so the listener's later showKeyboard(true) is skipped.
        showKeyboard(true, 100);
    }

    @Override
    protected void onStop()
    {
        // Called on every dismiss, including one started by close or by back. close here tears
        // down whatever remains, and native code always gets onKeyboardDialogClosed.
        showKeyboard(false);
        super.onStop();
        close();
        NativeKeyboardDlg.onKeyboardDialogClosed();
    }

    public void dismiss()
    {
        super.dismiss();
    }

    /**
     * Forwards each touch to the game view as a copy with raw screen coordinates and no meta
     * state. An exception counts as unhandled. Outside chat, a touch the game view consumes closes
     * the dialog.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean bHandledClose = false;
        if (mTouchReceiver != null)
        {
            MotionEvent cpMotionEvent =
                    MotionEvent.obtain(event.getDownTime(),
                            event.getEventTime(),
                            event.getAction(),
                            event.getRawX(),
                            event.getRawY(),
                            0);
            try
            {
                bHandledClose = mTouchReceiver.dispatchTouchEvent(cpMotionEvent);
            }
            catch (Exception ex)
            {
                bHandledClose = false;
            }
            // The copy is obtained here, so it is recycled here; the original event stays with the
            // framework.
            cpMotionEvent.recycle();
        }
        if (bHandledClose && !mChat)
        {
            close();
        }

        return bHandledClose;
    }

    public static void hideKeyboardOnly()
    {
        if (mInstance != null)
        {
            mInstance.showKeyboard(false);
        }
    }

    public void showKeyboard(boolean show)
    {
        showKeyboard(show, 0);
    }

    /**
     * With a positive timeout, the IME call is posted on a Handler bound to the calling thread's
     * looper. mVisible still changes immediately.
     */
    public void showKeyboard(final boolean show, long timeoutMs)
    {
        final InputMethodManager imm =
                 (InputMethodManager)getContext().
                       getSystemService(Context.INPUT_METHOD_SERVICE);

        if (show == mVisible)
            return;

        Runnable r = new Runnable()
        {
            @Override
            public void run()
            {
                if (show)
                {
                    // Focus comes first, because showSoftInput acts only on the focused view.
                    mEditText.requestFocus();
                    imm.showSoftInput(mEditText, 0);
                }

                else
                {
                    imm.hideSoftInputFromWindow(mEditText.
                                                getWindowToken(), 0);
                    mEditText.clearFocus();
                }
            }
        };

        if (timeoutMs > 0)
        {
            Handler h = new Handler();
            h.postDelayed(r, timeoutMs);
        }

        else
        {
            r.run();
        }

        mVisible = show;
    }

    private final TextView.OnEditorActionListener mEditorListener = new TextView.OnEditorActionListener()
    {
        @Override
        public boolean onEditorAction(TextView view, int action, KeyEvent event)
        {
            if (action == EditorInfo.IME_ACTION_DONE)
            {
                finishEditing();
                return true;
            }
            return false;
        }
    };

    /**
     * Captures the text on the calling thread, then hands it to native code through the thread
     * helper. Non-chat dialogs close inside that same task.
     */
    private void finishEditing()
    {
        final String text = mEditText.getText().toString();
        MRGServiceCpp.threadHelper.runOnNecessaryThread(new Runnable()
        {
            @Override
            public void run()
            {
                NativeKeyboardDlg.onEditingFinished(text);
                if (!mChat)
                    close();
            }
        });
    }
}
