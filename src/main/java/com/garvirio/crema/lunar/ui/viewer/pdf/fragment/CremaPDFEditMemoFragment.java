/*
 * Edits the text of a PDF note annotation. On creation it finds the activity's PDF view and, if an
 * annotation with contents is selected, preloads that text. Saving updates the selected
 * annotation. If none is selected, it creates a new note at the view position passed in the
 * arguments, converted to page coordinates. Both close and save pop the fragment off the back
 * stack, and a counter shows the current text length.
 */
package com.garvirio.crema.lunar.ui.viewer.pdf.fragment;

import android.graphics.PointF;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.quavolio.ebook.einkstore.R;

import udk.android.reader.view.pdf.PDFView;

public class CremaPDFEditMemoFragment extends CremaFragment implements View.OnClickListener, TextWatcher
{

    /**
     * These keys are read only when saving with no annotation selected, so a caller opening a new
     * memo must supply both. A missing key reads as 0.
     */
    public static final String KEY_POSITION_X = "KEY_POSITION_X";
    public static final String KEY_POSITION_Y = "KEY_POSITION_Y";

    EditText editTextMemoBody;
    PDFView pdfView;
    TextView textCurrentLength;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View layout = inflater.inflate(R.layout.epub_memo_fragment, null);
        layout.findViewById(R.id.button_close).setOnClickListener(this);
        layout.findViewById(R.id.button_save).setOnClickListener(this);
        // The title row is hidden because notes are created with an empty title.
        layout.findViewById(R.id.ll_memo_title).setVisibility(View.GONE);
        textCurrentLength = (TextView) layout.findViewById(R.id.text_current_length);
        editTextMemoBody = (EditText) layout.findViewById(R.id.memobody);
        editTextMemoBody.addTextChangedListener(this);

        // The view is looked up in the hosting activity, so this fragment only works inside a
        // screen that contains R.id.pdf_viewer.
        pdfView = (PDFView) getActivity().findViewById(R.id.pdf_viewer);

        if(pdfView.isAnnotationSelected() && pdfView.getAnnotationContents(pdfView.getPage(), pdfView.getSelectedAnnotationId()) != null)
        {
            editTextMemoBody.setText(pdfView.getAnnotationContents(pdfView.getPage(), pdfView.getSelectedAnnotationId()));
        }

        return layout;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Hides the soft keyboard tied to the memo field once the view goes away.
        hideKeyboard(editTextMemoBody, false);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.button_close:
                this.popBackStack();
                break;
            case R.id.button_save:
                // Selection is checked at save time, not at creation, to choose between creating a
                // note and updating one.
                if(!pdfView.isAnnotationSelected())
                {
                    Bundle args = getArguments();
                    int x = args.getInt(KEY_POSITION_X);
                    int y = args.getInt(KEY_POSITION_Y);
                    // The view point, for example (540, 800), is mapped to page coordinates, and
                    // those are truncated to int for the note position.
                    PointF pt = pdfView.convertViewPositionToPagePosition(new PointF(x,y));
                    pdfView.addAnnotationNote("", editTextMemoBody.getText().toString(), (int)pt.x, (int)pt.y);
                }
                else
                {
                    pdfView.updateAnnotationContents(pdfView.getPage(), pdfView.getSelectedAnnotationId(), editTextMemoBody.getText().toString());
                }
                this.popBackStack();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // Shows the length of the whole text after the change, not the size of the edit.
        textCurrentLength.setText(""+s.length());
    }

    @Override
    public void afterTextChanged(Editable s)
    {
    }
}
