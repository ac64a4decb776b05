/*
 * Shows the document's pages in a horizontal Gallery backed by PageNavigationAdapter and keeps the
 * selection in step with the open PDF. Tapping an item asks NavigationService to go to that page.
 * A selection that stays put for a second triggers updateThumbnail, which renders missing
 * thumbnails for the visible children on worker threads. While attached, the view listens to the
 * PDFView and its bookmark service: it scrolls on open and on page changes and refreshes the
 * adapter on bookmark updates, posting that work to the view's thread.
 */
package udk.android.reader.view.pdf.ui.navigation;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;

import udk.android.reader.pdf.BookmarkEvent;
import udk.android.reader.pdf.BookmarkListener;
import udk.android.reader.pdf.PDFEvent;
import udk.android.reader.pdf.PDFListener;
import udk.android.reader.view.pdf.PDFView;
import udk.android.reader.view.pdf.ui.PDFUIViewEnvironment;
import udk.android.util.LayoutUtil;
import udk.android.util.LogUtil;
import udk.android.util.ThreadUtil;

/**
 * 페이지 네비게이션 갤러리 뷰.
 */
public class PageNavigationView extends Gallery implements BookmarkListener, PDFListener {

    
    
    
    
    
    
    private PDFView pdfView;
    private NavigationService navigationService;
    private PageNavigationAdapter adapter;
    
    
    
    
    public PageNavigationView(Context context, final PDFView pdfView, final NavigationService navigationService) {
        super(context);
        
        // Selection callbacks are not fired during a fling, so the thumbnail timer starts only
        // once the gallery settles.
        this.setCallbackDuringFling(false);
        
        this.pdfView = pdfView;
        this.navigationService = navigationService;
        
        adapter = new PageNavigationAdapter(getContext(), pdfView, navigationService);
        setAdapter(adapter);
        
        this.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                
                PageNavigationView.this.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        // Each adapter item is a page number, which is passed unchanged to
                        // goToPage.
                        Integer page = (Integer)parent.getAdapter().getItem(position);
                        navigationService.goToPage(page);
                    }
                }, 300);
            }
        });
        
        this.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public final void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                // A null view gives no child to post the delayed task on, so the selection is
                // ignored.
                if(view == null)
                    return;
                
                // Each selection overwrites selectedPosition, and its delayed task acts only if
                // the value is still its own position a second later. Passing positions 3, 4 and 5
                // within a second therefore renders once, for 5.
                PageNavigationView.this.selectedPosition = position;
                view.postDelayed(new Runnable() {
                    public final void run() {
                        if(PageNavigationView.this.selectedPosition == position)
                            updateThumbnail();
                    }
                }, 1000);
            }

            @Override
            public final void onNothingSelected(final AdapterView<?> parent) {
            }
        });
    }
    private int selectedPosition;
    
    
    
    
    
    /**
     * Maps a 1-based page to a gallery position: page - 1 normally, and pageCount - page for
     * right-to-left books. With 10 pages in right-to-left order, page 1 sits at position 9 and
     * page 10 at position 0.
     */
    private void scrollToPage(final int page) {
        
        PageNavigationView.this.post(new Runnable() {
            @Override
            public final void run() {
                if(!pdfView.isBookReadDirectionR2L())
                    PageNavigationView.this.setSelection(page - 1);
                else
                    PageNavigationView.this.setSelection(pdfView.getPageCount() - page);
            }
        });
    }
    
    
    /**
     * 외부에서 데이터 무효화때 호출.
     */
    public void invalidateData() {
        
        post(new Runnable() {
            @Override
            public final void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }
    
    
    
    
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        
        // Listeners exist only while the view is attached; onDetachedFromWindow removes both.
        pdfView.addPDFListener(this);
        pdfView.getBookmarkService().addListener(this);
    }
    
    @Override
    protected void onDetachedFromWindow() {
        pdfView.getBookmarkService().removeListener(this);
        pdfView.removePDFListener(this);
        
        super.onDetachedFromWindow();
    }

    /**
     * Returning false without calling super turns off the Gallery's key navigation and leaves key
     * events unhandled by this view.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 사용하지 않음.
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // 사용하지 않음.
        return false;
    }

    @Override
    public void onOpen(PDFEvent event) {
        
        PageNavigationView.this.post(new Runnable() {
            @Override
            public final void run() {
                // The data is refreshed first. scrollToPage posts again, so setSelection runs in a
                // later message, after the adapter change.
                adapter.notifyDataSetChanged();
                scrollToPage(pdfView.getPage());
            }
        });
    }

    @Override
    public void onPDFReady(PDFEvent event) {
        // 사용하지 않음.
    }

    @Override
    public void onStatusChanged(PDFEvent event) {
        // Only events flagged pageEvented move the selection.
        if(event.pageEvented)
            scrollToPage(event.page);
    }

    @Override
    public void onStatusChanging(PDFEvent event) {
        // 사용하지 않음.
    }

    @Override
    public void onClose(PDFEvent event) {
        // 사용하지 않음.
    }

    @Override
    public void onMemoryLack(PDFEvent event) {
        // 사용하지 않음.
    }

    @Override
    public void onBookmarkActivated(BookmarkEvent event) {
        // 사용하지 않음.
        
    }

    @Override
    public void onBookmarkDeactivated(BookmarkEvent event) {
        // 사용하지 않음.
        
    }

    @Override
    public void onBookmarkLinkRequested(BookmarkEvent event) {
        // 사용하지 않음.
        
    }

    @Override
    public void onBookmarkUpdated(BookmarkEvent event) {
        
        post(new Runnable() {
            @Override
            public final void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    
    
    
    
    // *******************************************************************************
    // 썸네일 업데이트
    // *******************************************************************************
    
    
    
    
    /**
     * 썸네일 업데이트.
     * 한번 그려진 페이지는 업데이트 하지 않음.
     */
    public void updateThumbnail() {
        // Only the auto-generate thumbnail type renders here; the other types leave the image
        // views untouched.
        if(navigationService.getThumbnailType() != NavigationService.THUMBNAIL_TYPE_AUTOGENERATE)
            return;
        
        final Context context = pdfView.getContext();
        // 40 dp minus 2 dp on each side, i.e. 36 dp in pixels; it is cast to int when rendering.
        final float thumbnailSize = LayoutUtil.convertDpToPixel(context, 40) - LayoutUtil.convertDpToPixel(context, 2) * 2;
        // Captured now and compared in each worker; if the PDFView returns a different value by
        // then, that render is dropped.
        final String uid = pdfView.getUnsafeUidForCurrentStateCaching();
        
        try {
            final int childCount = this.getChildCount();
            
            // Only the gallery's current children are visited, so only items on screen get
            // thumbnails.
            for(int i = 0 ; i < childCount ; i ++) {
                final View view = this.getChildAt(i);
                // 이번 위치에 해당하는 페이지를 treat한다.
                final int position = this.getPositionForView(view);
                final int page = (Integer)this.getItemAtPosition(position);
                
                // 썸네일 이미지뷰 
                final ImageView thumbnail = (ImageView)view.findViewById(PDFUIViewEnvironment.ID_NAV_PAGE_THUMBNAIL);
                
                if(thumbnail.getDrawable() != null)
                    continue;

                // 새롭게 생성이 필요하므로 쓰레드로 생성한다.
                new Thread() {
                    @Override
                    public final void run() {
                        // Waiting 300 ms before the checks means items scrolled past quickly are
                        // not rendered.
                        ThreadUtil.sleepQuietly(300);
                        // Gives up if the gallery is hidden, the position has left the visible
                        // range, another thread already set an image, the state value changed, or
                        // the PDF is closing.
                        if(!isShown()
                                || getFirstVisiblePosition() > position || getLastVisiblePosition() < position 
                                || thumbnail.getDrawable() != null
                                || !pdfView.getUnsafeUidForCurrentStateCaching().equals(uid) || pdfView.isClosedOrReadyForClose()) {
                            return;
                        }
                        
                        // Rendering runs on this worker thread; only setImageBitmap is posted to
                        // the image view's thread.
                        final Bitmap thumbailedBitmap = pdfView.getThumbnailedBitmap(page, (int)thumbnailSize);
                        
                        thumbnail.post(new Runnable() {
                            @Override
                            public final void run() {
                                thumbnail.setImageBitmap(thumbailedBitmap);
                            }
                        });
                    }
                }.start();
            }//for
        } catch (Exception e) {
            // Any exception ends the remaining children for this pass and is logged, not thrown.
            LogUtil.e(e.getMessage(), e);
        }
    }

}
