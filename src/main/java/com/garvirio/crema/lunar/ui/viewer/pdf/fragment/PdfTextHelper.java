/*
 * Splits the text of one PDF page into short sentence-like chunks and steps through them with a
 * cursor. setPdfDocument must be called before setPage. setPage reads the page's characters,
 * rebuilds the chunk list and starts the cursor at chunk 0. currentChunk, nextChunk and
 * previousChunk read and move that cursor. They return null until a page is set, or when stepping
 * past either end. Each chunk records the character range it came from and how many earlier chunks
 * on the page have the same text.
 */
package com.garvirio.crema.lunar.ui.viewer.pdf.fragment;

import com.garvirio.crema.module.util.Log;
import com.radaee.pdf.Document;
import com.radaee.pdf.Page;

import java.util.ArrayList;

public class PdfTextHelper {
    private Document document;
    private PageText pageText;

    public PdfTextHelper() {
    }

    public void setPdfDocument(Document pdfDocument){
        this.document = pdfDocument;
    }

    /**
     * Each call replaces the previous page's chunks, so the cursor starts again at 0 for the new
     * page.
     */
    public void setPage(int index){
        Page page = document.GetPage(index);

        page.ObjsStart();

        int docPageTextCount = page.ObjsGetCharCount();

        this.pageText = new PageText();
        this.pageText.pageIndex = index;
        this.pageText.chunkList = new ArrayList<>();
        // Reads characters 0 through count - 1, which is the whole text of the page.
        String docPageText = page.ObjsGetString(0, docPageTextCount - 1);
        page.a();
        if(docPageText != null)
            makeChunks(docPageText);
    }

    public Chunk currentChunk(){
        return getChunk(pageText.currentChunkIndex);
    }

    public Chunk nextChunk(){
        return getChunk(pageText.currentChunkIndex + 1);
    }

    public Chunk previousChunk(){
        return getChunk(pageText.currentChunkIndex - 1);
    }

    /**
     * A chunk ends after a period or comma unless a digit follows, after every question mark, at
     * the third line break in a row once text has gathered, and at the end of the text. Line
     * breaks are never copied into chunk text. Example: in "3.5 apples. Yes? ok" the first period
     * is followed by '5', so "3.5" stays whole. The result is "3.5 apples." (0 to 10), " Yes?" (11
     * to 15) and " ok" (16 to 18).
     */
    private void makeChunks(String docPageText){
        StringBuilder stringBuilder = new StringBuilder();
        int docPageTextLen = docPageText.length();
        int chunkStartIndex = -1;
        int newLineCount = 0;
        for(int i = 0; i < docPageTextLen; i  ++){
            // A chunk starts at the first character read after the previous chunk ended, which may
            // be a space or a line break.
            if(chunkStartIndex < 0)
                chunkStartIndex = i;

            String subString = String.valueOf(docPageText.charAt(i));
            if("\n".equals(subString) || "\r".equals(subString)){
                // Carriage returns are skipped outright, so "\r\n" counts as a single line break.
                if("\r".equals(subString)){
                    continue;
                }

                // Spaces and tabs between line breaks don't reset the count, but any other
                // character does. Blank gathered text keeps counting instead of being emitted as a
                // chunk.
                if(newLineCount == 2
                        && !"".equals(stringBuilder.toString().trim())) {
                    addChunk(stringBuilder.toString(), chunkStartIndex, i);
                    stringBuilder.setLength(0);
                    newLineCount = 0;
                    chunkStartIndex = -1;
                    continue;
                }else{
                    newLineCount++;
                }

            }else if(".".equals(subString) || ",".equals(subString)){
                stringBuilder.append(subString);
                String nextSubString = null;
                if((i + 1) < docPageTextLen)
                    nextSubString = String.valueOf(docPageText.charAt(i + 1));

                // At the end of the text the next character is null and counts as non-numeric, so
                // a final period or comma still closes its chunk.
                if(!isNumberic(nextSubString)) {
                    addChunk(stringBuilder.toString(), chunkStartIndex, i);
                    stringBuilder.setLength(0);
                    newLineCount = 0;
                    chunkStartIndex = -1;
                }
            }else if("?".equals(subString)){
                stringBuilder.append(subString);
                addChunk(stringBuilder.toString(), chunkStartIndex, i);
                stringBuilder.setLength(0);
                newLineCount = 0;
                chunkStartIndex = -1;
            }else if(" ".equals(subString)
                    || "\t".equals(subString)){
                stringBuilder.append(subString);
            }else{
                stringBuilder.append(subString);
                newLineCount = 0;
            }

            // Flush whatever remains at the end of the page text.
            if(i == docPageTextLen - 1){
                addChunk(stringBuilder.toString(), chunkStartIndex, i);
                stringBuilder.setLength(0);
                newLineCount = 0;
                chunkStartIndex = -1;
            }
        }

        for(Chunk chunk : pageText.chunkList){
            Log.d("PDF TTS TEST", "index : " + chunk.index + ", startIndex : " + chunk.textStartIndex + ", endIndex : " + chunk.textEndIndex + " text : " + chunk.text);
        }
    }

    /**
     * Returns true only when the single character parses as an int, which keeps "3.5" or "1,000"
     * inside one chunk.
     */
    private boolean isNumberic(String num){
        if(num != null){
            try{
                Integer.parseInt(num);
            }catch(NumberFormatException exception){
                return false;
            }

            return true;
        }
        return false;
    }

    private void addChunk(String chunkText, int startIndex, int endIndex){
        Chunk chunk = new Chunk();
        chunk.text = chunkText;
        chunk.textStartIndex = startIndex;
        chunk.textEndIndex = endIndex;
        // Counts earlier chunks with identical text, so the first "Yes." on a page gets index 0
        // and the second gets index 1.
        int index = 0;
        for(Chunk chunkTmp : pageText.chunkList){
            if(chunkTmp.text.equals(chunkText)){
                index ++;
            }
        }
        chunk.index = index;
        pageText.chunkList.add(chunk);
    }

    /**
     * A successful lookup also moves the cursor, which is how nextChunk advances. An out-of-range
     * index returns null and leaves the cursor where it was.
     */
    private Chunk getChunk(int index){
        if(pageText == null)
            return null;

        if(index < 0 || index >= pageText.chunkList.size())
            return null;

        pageText.currentChunkIndex = index;

        return pageText.chunkList.get(index);
    }

    private class PageText{
        int pageIndex;
        int currentChunkIndex;
        ArrayList<Chunk> chunkList;

        @Override
        public boolean equals(Object obj) {
            if(obj == this)
                return true;

            if(obj == null || obj.getClass() != this.getClass())
                return false;

            PageText other = (PageText)obj;

            return (this.pageIndex == other.pageIndex);
        }
    }

    /**
     * Holds one chunk with its inclusive start and end offsets in the page string and its
     * occurrence number among chunks of identical text.
     */
    public class Chunk{
        int index;
        int textStartIndex;
        int textEndIndex;
        String text;
        String ttsText;

        @Override
        public boolean equals(Object obj) {
            if(obj == this)
                return true;

            if(obj == null || obj.getClass() != this.getClass())
                return false;

            Chunk other = (Chunk)obj;

            // Two chunks count as equal when either text contains the other, so "Yes" equals
            // "Yes?".
            return (this.text.contains(other.text) || other.text.contains(this.text));
        }
    }
}
