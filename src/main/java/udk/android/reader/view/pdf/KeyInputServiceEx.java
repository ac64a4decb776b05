/*
 * Keeps direct input in a real EditText instead of acting as an InputConnection. clearInit builds
 * the EditText with the requested input type, seeds it with the consumer's string, adds a length
 * filter when there is a maximum, and mirrors every text change back through a TextWatcher. The
 * EditText does all key handling, so the key methods are empty and onCreateInputConnection returns
 * null. clearInit and clearFinalize do their work on the UI thread under the instance lock and
 * block the caller, polling every 100 ms until it is done. The cursor is stored in the consumer as
 * a distance from the end.
 */
package udk.android.reader.view.pdf;

import android.content.Context;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import udk.android.ime.KeyInputConsumer;
import udk.android.util.AssignChecker;
import udk.android.util.InputUtil;
import udk.android.util.StateObject;
import udk.android.util.ThreadUtil;

/**
 * EditText를 이용한 키 입력 처리
 */
@Deprecated
public class KeyInputServiceEx implements KeyInputServiceSpec
{
    // /////////////////////////////////////////////////////////////////////////////////////////////
    // 부모 뷰
    // /////////////////////////////////////////////////////////////////////////////////////////////
    private PDFView view;
    
    // /////////////////////////////////////////////////////////////////////////////////////////////
    // 작업 처리(추가,삭제,커서이동 등)
    // /////////////////////////////////////////////////////////////////////////////////////////////
    private KeyInputConsumer consumer;
    /**
     * Created in clearInit and removed and nulled in clearFinalize; it is changed only inside the
     * UI-thread runnables, under the instance lock.
     */
    private EditText editText;
    
    public KeyInputServiceEx(PDFView view)
    {
        super();
        
        this.view = view;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void clearFinalize(final Runnable cleanUpRunnable, final boolean hideIme)
    {
        // Set at the end of the UI-thread runnable; the caller polls it below.
        final StateObject<Boolean> inited = new StateObject<Boolean>(false);
        ThreadUtil.checkAndRunOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Same lock as clearInit, so a teardown and a setup cannot overlap on the
                // EditText.
                synchronized (KeyInputServiceEx.this)
                {
                    // IME 처리
                    if (hideIme)
                        InputUtil.hideSoftInput(editText, null);
                    
                    // 뷰처리
                    view.e().removeView(editText);
                    editText = null;
                    
                    // Order matters: hide the keyboard, detach the EditText, notify the consumer,
                    // run the callback, then drop the consumer. Here the callback still sees the
                    // consumer.
                    consumer.onDirectInputFinalizeBefore();
                    
                    // 콜백 실행
                    if (cleanUpRunnable != null)
                        cleanUpRunnable.run();
                    
                    // 참조해제
                    consumer = null;
                    
                    inited.value = true;
                }
            }
        });
        
        // Blocks the calling thread until the UI work has finished, checking every 100 ms.
        while (!inited.value)
        {
            ThreadUtil.sleepQuietly(100);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void clearInit(final KeyInputConsumer consumer, final int inputType, final Runnable imeDoneRunnable, final ResultReceiver ime)
    {
        // Assigned on the caller's thread before the UI work starts, so isInited() reports true
        // right away.
        this.consumer = consumer;
        
        final StateObject<Boolean> inited = new StateObject<Boolean>(false);
        ThreadUtil.checkAndRunOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (KeyInputServiceEx.this)
                {
                    // 컨텍스트
                    Context context = view.getContext();
                    
                    // IME 처리
                    if (editText != null)
                        view.e().removeView(editText);
                    // Any previous EditText is detached first, so only one is attached at a time.
                    editText = new EditText(context);
                    
                    // 인풋 타입(최초화면 해당 타입 키보드 호출)
                    editText.setInputType(inputType);
                    
                    // 다음 액션, 전체화면 전환 금지 설정
                    editText.setImeOptions(EditorInfo.IME_ACTION_NEXT | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
                    
                    String defaultString = consumer.getCurrentInputString();
                    if (defaultString == null)
                        defaultString = "";
                    
                    editText.setText(defaultString);
                    // Comes after setText so the clamp uses the new length; it stores
                    // cursorFromLast 0, putting the cursor at the end.
                    setCursor(defaultString.length());
                    
                    // 입력 필터 처리
                    List<InputFilter> inputFilterList = new ArrayList<InputFilter>();
                    // A maximum of 0 or below adds no filter.
                    if (consumer.getMaxLength() > 0)
                        inputFilterList.add(new InputFilter.LengthFilter(consumer.getMaxLength()));
                    
                    if (AssignChecker.isAssigned(inputFilterList))
                        editText.setFilters(inputFilterList.toArray(new InputFilter[0]));
                    // Added after setText, so the initial text is not echoed back; every later
                    // change sends the whole string to the consumer.
                    editText.addTextChangedListener(new TextWatcher()
                    {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count)
                        {
                            consumer.setCurrentInputString(s.toString());
                        }
                        
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after)
                        {
                            // IGNORE
                        }
                        
                        @Override
                        public void afterTextChanged(Editable s)
                        {
                            // IGNORE
                        }
                    });
                    // Attached only once fully configured, then focused so the keyboard opens with
                    // the requested input type.
                    view.e().addView(editText);
                    
                    // IME 초기 설정
                    editText.requestFocus();
                    InputUtil.showSoftInput(editText, ime);
                    
                    consumer.onDirectInputInitAfter();
                    
                    inited.value = true;
                }
            }
        });
        
        while (!inited.value)
        {
            ThreadUtil.sleepQuietly(100);
        }
    }
    
    @Override
    public KeyInputConsumer getConsumer()
    {
        return consumer;
    }
    
    /**
     * 커서 위치 반환
     */
    public int getCursor()
    {
        // Needs an active session: unlike KeyInputService there is no zero fallback when the
        // EditText or consumer is missing.
        return editText.getText().length() - consumer.getCursorFromLast();
    }
    
    @Override
    public void insertStringToCursorPosition(String s)
    {
        // 입력키가 외부에서 처리되므로 대응불필요
    }
    
    @Override
    public boolean isInited()
    {
        return consumer != null;
    }
    
    @Override
    public boolean onCheckIsTextEditor()
    {
        // The EditText takes keyboard focus, so the PDF view itself never presents as a text
        // editor.
        return false;
    }
    
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs)
    {
        return null;
    }
    
    @Override
    public void processKeyDownEvent(int keyCode, KeyEvent event)
    {
        // 입력키가 외부에서 처리되므로 대응불필요
    }
    
    @Override
    public void processKeyUpEvent(int keyCode, KeyEvent event)
    {
        // 입력키가 외부에서 처리되므로 대응불필요
    }
    
    @Override
    public void setCursor(int cursor)
    {
        // Clamps to the EditText's length, stores the distance from the end, then moves the
        // EditText's selection to match.
        Editable editable = editText.getText();
        
        // 바운더리 처리
        if (cursor < 0)
            cursor = 0;
        else if (cursor > editable.length())
            cursor = editable.length();
        
        consumer.setCursorFromLast(editable.length() - cursor);
        editText.setSelection(getCursor(), getCursor());
    }
}
