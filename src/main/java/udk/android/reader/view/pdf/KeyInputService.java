/*
 * Serves as the InputConnection behind PDFView's direct text entry. clearInit seeds a
 * SpannableStringBuilder from the KeyInputConsumer's current string, and BaseInputConnection then
 * applies keyboard commits, composing text and deletions to that buffer through getEditable().
 * Hardware keys go through the control, symbol and letter handlers, which insert at the cursor.
 * Every batch edit then trims the buffer to the consumer's maximum length and validity check
 * before pushing it back and requesting a redraw. The cursor lives in the consumer as a distance
 * from the end, and getCursor and setCursor convert between that and an index. clearInit must run
 * before editing, and clearFinalize drops the consumer.
 */
package udk.android.reader.view.pdf;

import android.os.Build;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import java.util.Locale;

import udk.android.ime.KeyInputConsumer;
import udk.android.reader.env.LibConfiguration;
import udk.android.util.LogUtil;
import udk.android.util.SystemUtil;
import udk.android.util.ThreadUtil;

/**
 * PDFView 직접 키 입력 처리
 */
public class KeyInputService extends BaseInputConnection implements KeyInputServiceSpec
{
    // /////////////////////////////////////////////////////////////////////////////////////////////
    // 한/영 전환 상태
    // /////////////////////////////////////////////////////////////////////////////////////////////
    private boolean toggled;
    
    // /////////////////////////////////////////////////////////////////////////////////////////////
    // 부모 뷰
    // /////////////////////////////////////////////////////////////////////////////////////////////
    private PDFView view;
    
    // /////////////////////////////////////////////////////////////////////////////////////////////
    // 작업 처리(추가,삭제,커서이동 등)
    // /////////////////////////////////////////////////////////////////////////////////////////////
    private KeyInputConsumer consumer;
    /**
     * Set by clearInit and run on the UI thread by performEditorAction for any action code the
     * keyboard sends.
     */
    private Runnable pendingAction;
    /**
     * Working buffer returned by getEditable(), so BaseInputConnection's commitText,
     * setComposingText and deleteSurroundingText all operate on it; a new one is built on every
     * clearInit.
     */
    private SpannableStringBuilder editable;
    /**
     * Non-null only between setComposingText and commitText; while it is set, Enter finishes the
     * composition before inserting a newline into the buffer.
     */
    private CharSequence composingText = null;
    
    public KeyInputService(PDFView view)
    {
        // true declares a full editor, so BaseInputConnection keeps edits in getEditable() rather
        // than replaying committed text as key events.
        super(view, true);
        
        this.view = view;
    }
    
    /**
     * Acts only on space, enter, delete, the two horizontal arrows and key code 228; none of these
     * codes is handled by the symbol or letter handlers, so running all three on one event inserts
     * at most once.
     */
    private void handleControlKey(KeyEvent event)
    {
        switch (event.getKeyCode())
        {
            case KeyEvent.KEYCODE_SPACE:
                // 스페이스
                insertText(" ");
                break;
            // Enter adds a newline only for multiline consumers; single-line consumers ignore it.
            case KeyEvent.KEYCODE_ENTER:
                // 엔터
                if (consumer.isMultiline())
                {
                    if (composingText != null)
                    {
                        finishComposingText();
                        // finishComposingText does not pass through the commitText override, so
                        // the composing marker has to be cleared here by hand.
                        composingText = null;
                    }
                    insertText("\n");
                }
                break;
            case KeyEvent.KEYCODE_DEL:
                // BACKSPACE
                if (editable.length() > 0)
                {
                    // With advanced delete off, BaseInputConnection deletes before the editable's
                    // selection; with it on, the character before getCursor() goes. Example: "abc"
                    // with cursorFromLast 1 gives cursor 2, so "b" is removed to leave "ac", and
                    // since cursorFromLast stays 1 the cursor is now 1, still before "c".
                    if (!LibConfiguration.KEY_INPUT_ADVANCED_DELETE)
                    {
                        deleteSurroundingText(1, 0);
                    }
                    else if (getCursor() != 0)
                    {
                        editable.delete(getCursor() - 1, getCursor());
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // 커서 우측이동
                setCursor(getCursor() + 1);
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // 커서 좌측이동
                setCursor(getCursor() - 1);
                break;
            case 228:
                // 한/영 전환 버튼
                toggled = !toggled;
                break;
        }
    }
    
    /**
     * Inserts at getCursor(). Because the cursor is kept as a distance from the end, it ends up
     * after the new text: "ac" with cursorFromLast 1 has cursor 1, inserting "b" there gives "abc"
     * and cursor 3 - 1 = 2.
     */
    private void insertText(String insertString)
    {
        editable.insert(getCursor(), insertString);
    }
    
    /**
     * Fixed US-layout mapping in which shift picks the upper symbol; the two bracket keys ignore
     * shift and always insert "[" or "]".
     */
    private void handleSymbolKey(KeyEvent event)
    {
        boolean shiftPressed = event.isShiftPressed();
        switch (event.getKeyCode())
        {
            case KeyEvent.KEYCODE_COMMA:
                insertText(shiftPressed ? "<" : ",");
                break;
            case KeyEvent.KEYCODE_PERIOD:
                insertText(shiftPressed ? ">" : ".");
                break;
            case KeyEvent.KEYCODE_APOSTROPHE:
                insertText(shiftPressed ? "\"" : "'");
                break;
            case KeyEvent.KEYCODE_SEMICOLON:
                insertText(shiftPressed ? ":" : ";");
                break;
            case KeyEvent.KEYCODE_SLASH:
                insertText(shiftPressed ? "?" : "/");
                break;
            case KeyEvent.KEYCODE_BACKSLASH:
                insertText(shiftPressed ? "|" : "\\");
                break;
            case KeyEvent.KEYCODE_EQUALS:
                insertText(shiftPressed ? "+" : "=");
                break;
            case KeyEvent.KEYCODE_MINUS:
                insertText(shiftPressed ? "_" : "-");
                break;
            case KeyEvent.KEYCODE_LEFT_BRACKET:
                insertText("[");
                break;
            case KeyEvent.KEYCODE_RIGHT_BRACKET:
                insertText("]");
                break;
            case KeyEvent.KEYCODE_GRAVE:
                insertText(shiftPressed ? "~" : "`");
                break;
            case KeyEvent.KEYCODE_1:
                insertText(shiftPressed ? "!" : "1");
                break;
            case KeyEvent.KEYCODE_2:
                insertText(shiftPressed ? "@" : "2");
                break;
            case KeyEvent.KEYCODE_3:
                insertText(shiftPressed ? "#" : "3");
                break;
            case KeyEvent.KEYCODE_4:
                insertText(shiftPressed ? "$" : "4");
                break;
            case KeyEvent.KEYCODE_5:
                insertText(shiftPressed ? "%" : "5");
                break;
            case KeyEvent.KEYCODE_6:
                insertText(shiftPressed ? "^" : "6");
                break;
            case KeyEvent.KEYCODE_7:
                insertText(shiftPressed ? "&" : "7");
                break;
            case KeyEvent.KEYCODE_8:
                insertText(shiftPressed ? "*" : "8");
                break;
            case KeyEvent.KEYCODE_9:
                insertText(shiftPressed ? "(" : "9");
                break;
            case KeyEvent.KEYCODE_0:
                insertText(shiftPressed ? ")" : "0");
                break;
        }
    }
    
    /**
     * Case is decided by the shift state alone; no other meta state is read.
     */
    private void handleLetterKey(KeyEvent event)
    {
        boolean shiftPressed = event.isShiftPressed();
        switch (event.getKeyCode())
        {
            case KeyEvent.KEYCODE_A:
                insertText(shiftPressed ? "A" : "a");
                break;
            case KeyEvent.KEYCODE_B:
                insertText(shiftPressed ? "B" : "b");
                break;
            case KeyEvent.KEYCODE_C:
                insertText(shiftPressed ? "C" : "c");
                break;
            case KeyEvent.KEYCODE_D:
                insertText(shiftPressed ? "D" : "d");
                break;
            case KeyEvent.KEYCODE_E:
                insertText(shiftPressed ? "E" : "e");
                break;
            case KeyEvent.KEYCODE_F:
                insertText(shiftPressed ? "F" : "f");
                break;
            case KeyEvent.KEYCODE_G:
                insertText(shiftPressed ? "G" : "g");
                break;
            case KeyEvent.KEYCODE_H:
                insertText(shiftPressed ? "H" : "h");
                break;
            case KeyEvent.KEYCODE_I:
                insertText(shiftPressed ? "I" : "i");
                break;
            case KeyEvent.KEYCODE_J:
                insertText(shiftPressed ? "J" : "j");
                break;
            case KeyEvent.KEYCODE_K:
                insertText(shiftPressed ? "K" : "k");
                break;
            case KeyEvent.KEYCODE_L:
                insertText(shiftPressed ? "L" : "l");
                break;
            case KeyEvent.KEYCODE_M:
                insertText(shiftPressed ? "M" : "m");
                break;
            case KeyEvent.KEYCODE_N:
                insertText(shiftPressed ? "N" : "n");
                break;
            case KeyEvent.KEYCODE_O:
                insertText(shiftPressed ? "O" : "o");
                break;
            case KeyEvent.KEYCODE_P:
                insertText(shiftPressed ? "P" : "p");
                break;
            case KeyEvent.KEYCODE_Q:
                insertText(shiftPressed ? "Q" : "q");
                break;
            case KeyEvent.KEYCODE_R:
                insertText(shiftPressed ? "R" : "r");
                break;
            case KeyEvent.KEYCODE_S:
                insertText(shiftPressed ? "S" : "s");
                break;
            case KeyEvent.KEYCODE_T:
                insertText(shiftPressed ? "T" : "t");
                break;
            case KeyEvent.KEYCODE_U:
                insertText(shiftPressed ? "U" : "u");
                break;
            case KeyEvent.KEYCODE_V:
                insertText(shiftPressed ? "V" : "v");
                break;
            case KeyEvent.KEYCODE_W:
                insertText(shiftPressed ? "W" : "w");
                break;
            case KeyEvent.KEYCODE_X:
                insertText(shiftPressed ? "X" : "x");
                break;
            case KeyEvent.KEYCODE_Y:
                insertText(shiftPressed ? "Y" : "y");
                break;
            case KeyEvent.KEYCODE_Z:
                insertText(shiftPressed ? "Z" : "z");
                break;
        }
    }
    
    /**
     * Paired with endBatchEdit, which does the trimming, validation and push to the consumer when
     * the batch closes.
     */
    @Override
    public boolean beginBatchEdit()
    {
        return super.beginBatchEdit();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void clearFinalize(final Runnable cleanUpRunnable, final boolean hideIme)
    {
        // The hide work is posted to the view's queue, so it runs later on the UI thread and is
        // scheduled even when no consumer is set.
        if (hideIme)
        {
            view.post(new Runnable()
            {
                @Override
                public void run()
                {
                    view.setFocusableInTouchMode(false);
                    view.setFocusable(false);
                    SystemUtil.hideSoftInput(view, null);
                }
            });
        }
        
        // Not initialised: only the optional hide is scheduled, and cleanUpRunnable is not run.
        if (consumer == null)
            return;
        
        // The consumer is told before the reference is dropped; the cleanup callback runs
        // afterwards, when isInited() already reports false.
        consumer.onDirectInputFinalizeBefore();
        
        // 참조해제
        consumer = null;
        
        if (cleanUpRunnable != null)
            cleanUpRunnable.run();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void clearInit(KeyInputConsumer consumer, int inputType, Runnable pendingAction, ResultReceiver ime)
    {
        this.consumer = consumer;
        this.pendingAction = pendingAction;
        
        // 기존 입력값으로 초기화
        String currentInputString = consumer.getCurrentInputString();
        // A null current string starts the buffer empty.
        editable = new SpannableStringBuilder(currentInputString == null ? "" : currentInputString);
        
        // Must follow the consumer assignment, since setCursor returns early without a consumer;
        // here it stores cursorFromLast 0, putting the cursor at the end.
        setCursor(editable.length());
        
        // The view has to be focusable before requestFocus can give it focus and the soft keyboard
        // can attach.
        view.setFocusableInTouchMode(true);
        view.setFocusable(true);
        view.requestFocus();
        SystemUtil.showSoftInput(view, ime);
        
        consumer.onDirectInputInitAfter();
    }
    
    @Override
    public boolean commitText(CharSequence text, int newCursorPosition)
    {
        // A commit ends any composition, so Enter no longer needs to finish one first.
        composingText = null;
        return super.commitText(text, newCursorPosition);
    }
    
    @Override
    public boolean endBatchEdit()
    {
        // 컨텍스트메뉴 표시 제거
        if (view.isContextMenuActivated())
            view.deactivateContextMenu();
        
        // 최대길이 확인
        boolean modified = false;
        // A max length of 0 or below means no limit. The loop removes one character before the
        // cursor per pass until the buffer fits. With advanced delete on and the cursor at 0,
        // nothing can be removed, so the loop stops and the edit counts as modified.
        if (consumer != null && consumer.getMaxLength() > 0)
        {
            // Example with cursor at the end: limit 5 and "abcdefg" loses "g" then "f". With
            // advanced delete, cursorFromLast 5 (cursor 2) loses "b" then "a", leaving "cdefg".
            int maxLength = consumer.getMaxLength();
            while (editable.length() > maxLength)
            {
                if (editable.length() > 0)
                {
                    if (!LibConfiguration.KEY_INPUT_ADVANCED_DELETE)
                    {
                        deleteSurroundingText(1, 0);
                    }
                    else if (getCursor() != 0)
                    {
                        editable.delete(getCursor() - 1, getCursor());
                    }
                    else
                    {
                        modified = true;
                        break;
                    }
                    
                    modified = true;
                }
            }
        }
        
        // 입력값 확인
        if (consumer != null && !modified)
        {
            // Deletes one character at a time until the consumer accepts the string. If the
            // consumer never accepts, even an empty string, the loop does not end. With advanced
            // delete on and the cursor at 0, nothing can be removed, so the loop stops.
            while (!consumer.isValidInputString(editable.toString(), getCursor()))
            {
                if (!LibConfiguration.KEY_INPUT_ADVANCED_DELETE)
                {
                    deleteSurroundingText(1, 0);
                }
                else if (getCursor() != 0)
                {
                    editable.delete(getCursor() - 1, getCursor());
                }
                else
                {
                    modified = true;
                    break;
                }
                
                modified = true;
            }
        }
        
        // Only an edit that needed no trimming reaches the consumer; after a trim the consumer
        // keeps its previous string until a later batch edit passes cleanly.
        if (consumer != null && !modified)
        {
            consumer.setCurrentInputString(editable.toString());
            
            // Redraws the view so the consumer's new string shows.
            view.requestRendering();
        }
        
        // Closes the batch only after the buffer has been trimmed and pushed.
        return super.endBatchEdit();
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
        // Returns 0 before clearInit or after clearFinalize, when there is no buffer or consumer
        // to measure.
        if (editable == null || consumer == null)
            return 0;
        
        // Example: length 10 with cursorFromLast 3 gives index 7.
        return editable.length() - consumer.getCursorFromLast();
    }
    
    @Override
    public Editable getEditable()
    {
        return editable;
    }
    
    @Override
    public void insertStringToCursorPosition(String s)
    {
        // The empty batch edit that follows runs the length and validity checks and pushes the
        // result, as a keyboard edit would.
        insertText(s);
        
        beginBatchEdit();
        endBatchEdit();
    }
    
    @Override
    public boolean isInited()
    {
        return consumer != null;
    }
    
    @Override
    public boolean onCheckIsTextEditor()
    {
        // Whether the soft keyboard treats PDFView as a text editor follows the configuration
        // flag.
        return LibConfiguration.ENABLE_DIRECT_USER_INPUT;
    }
    
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs)
    {
        LogUtil.d("## ON CREATE INPUT CONNECTION");
        
        // 액션명 불필요
        outAttrs.actionLabel = null;
        
        // 라벨은 view명
        outAttrs.label = "ezPDFView";
        
        // 추천단어 미표시
        outAttrs.inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        
        // 다음 액션, 전체화면 전환 금지
        outAttrs.imeOptions = EditorInfo.IME_ACTION_NEXT | EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        
        // The keyboard talks directly to this object, so its edits land in the buffer that
        // endBatchEdit checks.
        return this;
    }
    
    @Override
    public boolean performEditorAction(int actionCode)
    {
        // Runs before super, whatever the action code.
        if (pendingAction != null)
            ThreadUtil.checkAndRunOnUiThread(pendingAction);
        
        return super.performEditorAction(actionCode);
    }
    
    @Override
    public void processKeyDownEvent(int keyCode, KeyEvent event)
    {
        // Key-down and key-up are split by the same flag, down when it is on and up when it is
        // off, so each key is handled once.
        if (!LibConfiguration.KEY_INPUT_ADVANCED_PROCESS)
            return;
        
        LogUtil.d("## PROCESS KEY DOWN EVENT : " + event);
        
        handleControlKey(event);
        handleSymbolKey(event);
        handleLetterKey(event);
        
        // An empty batch edit applies the trimming and validation to the key just inserted.
        beginBatchEdit();
        endBatchEdit();
    }
    
    @Override
    public void processKeyUpEvent(int keyCode, KeyEvent event)
    {
        if (LibConfiguration.KEY_INPUT_ADVANCED_PROCESS)
            return;
        
        LogUtil.d("## PROCESS KEY UP EVENT : " + event);
        // Control keys are always handled on key-up; the manufacturer checks below affect only
        // symbol and letter keys.
        handleControlKey(event);
        
        // Both kinds start enabled and are switched off only for events with a device id above
        // zero on the listed manufacturers.
        boolean symbolKeyProcess = true;
        boolean letterKeyProcess = true;
        
        // 삼성폰 하드웨어 키 입력은 기호키 처리 안함
        if (event.getDeviceId() > 0 && Build.MANUFACTURER != null && "samsung".equals(Build.MANUFACTURER.toLowerCase()))
        {
            symbolKeyProcess = false;
        }
        
        // 삼성폰/엘지폰 하드웨어 키 입력은 문자키 처리 안함
        if (event.getDeviceId() > 0 && Build.MANUFACTURER != null && ("samsung".equals(Build.MANUFACTURER.toLowerCase()) || "lge".equals(Build.MANUFACTURER.toLowerCase())))
        {
            letterKeyProcess = false;
        }
        
        // 한/영 전환 버튼 눌렀는지 확인
        if (!letterKeyProcess && "ko".equals(Locale.getDefault().getLanguage()) && toggled)
        {
            // Letters come back when the default language is "ko" and toggled is set. On a Samsung
            // device with an odd number of 228 presses, letters are typed but symbols are still
            // skipped.
            letterKeyProcess = true;
        }
        
        // 일반기능 처리
        if (symbolKeyProcess)
            handleSymbolKey(event);
        if (letterKeyProcess)
            handleLetterKey(event);
        
        beginBatchEdit();
        endBatchEdit();
    }
    
    @Override
    public boolean setComposingText(CharSequence text, int newCursorPosition)
    {
        // Recorded before super so Enter knows a composition is pending.
        composingText = text;
        return super.setComposingText(text, newCursorPosition);
    }
    
    @Override
    public void setCursor(int cursor)
    {
        // Does nothing before clearInit.
        if (consumer == null)
            return;
        
        // 커서이동이 호출되면 조합완료 처리되도록하기 위해
        finishComposingText();
        
        // 바운더리 처리
        if (cursor < 0)
            cursor = 0;
        else if (cursor > editable.length())
            cursor = editable.length();
        
        // Stores the clamped position as a distance from the end: for "hello", 7 is clamped to 5
        // and stored as 0, and -2 becomes 0 and is stored as 5. The following setSelection copies
        // it into the editable so deleteSurroundingText works at the same spot.
        consumer.setCursorFromLast(editable.length() - cursor);
        
        // 에디터블 선택 위치 갱신
        setSelection(getCursor(), getCursor());
    }
}
