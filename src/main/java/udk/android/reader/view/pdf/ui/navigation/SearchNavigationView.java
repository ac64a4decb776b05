/*
 * Shows text-search results in a horizontal Gallery backed by SearchNavigationAdapter. Each item
 * is a list of QuadrangleSelection matches, and the first match gives the item's page. While
 * attached, the view listens to the PDFView and its TextSearchService. A search start resets the
 * first-result flag, each page with matches refreshes the adapter, and the first such page is
 * marked through NavigationService. Thumbnails are rendered by updateThumbnail when a search
 * finishes, or when a selection rests for two seconds outside a search, and tapping an item
 * navigates to its page.
 */
package udk.android.reader.view.pdf.ui.navigation;

import java.util.List;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;

import udk.android.reader.pdf.PDFEvent;
import udk.android.reader.pdf.PDFListener;
import udk.android.reader.pdf.TextSearchEvent;
import udk.android.reader.pdf.TextSearchListener;
import udk.android.reader.pdf.TextSearchService;
import udk.android.reader.pdf.selection.QuadrangleSelection;
import udk.android.reader.view.pdf.PDFView;
import udk.android.reader.view.pdf.ui.PDFUIViewEnvironment;
import udk.android.util.AssignChecker;
import udk.android.util.LayoutUtil;
import udk.android.util.LogUtil;

/**
 * 검색 결과 페이지 탐색기.
 */
public class SearchNavigationView extends Gallery implements PDFListener, TextSearchListener {

    /**
     * 검색마다 한번만 실행하기 위한 플래그.
     */
    private boolean thumbsGenerated;
    
    
    
    
    public SearchNavigationView(Context context, final PDFView pdfView, final NavigationService navigationService) {
        super(context);
        
        // Selection callbacks wait until a fling ends.
        this.setCallbackDuringFling(false);
        
        this.pdfView = pdfView;
        this.navigationService = navigationService;
        
        this.adapter = new SearchNavigationAdapter(getContext(), pdfView, navigationService);
        setAdapter(this.adapter);
        
        this.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                
                SearchNavigationView.this.postDelayed(new Runnable() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public final void run() {
                        List<QuadrangleSelection> foundSelections = (List<QuadrangleSelection>)SearchNavigationView.this.adapter.getItem(position);
                        // get(0) needs the item's match list to be non-empty.
                        int page = foundSelections.get(0).getPage();
                        navigationService.goToPage(page);
                    }
                }, 300);
            }
        });
        
        this.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public final void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                if(view == null)
                    return;

                // While a search runs, selections schedule no rendering; onTextSearchFinished
                // covers that case.
                if(SearchNavigationView.this.searchService.isSearchingNow())
                    return;
                
                // The render runs only if this position is still the latest selection two seconds
                // later.
                SearchNavigationView.this.selectedPosition = position;
                view.postDelayed(new Runnable() {
                    public final void run() {
                        if(SearchNavigationView.this.selectedPosition == position)
                            updateThumbnail();
                    }
                }, 2000);
            }

            @Override
            public final void onNothingSelected(final AdapterView<?> parent) {
            }
        });
        
        //검색서비스.
        searchService = pdfView.getTextSearchService();
    }
    
    private int selectedPosition;

    private PDFView pdfView;
    /**
     * Taken from the PDFView in the constructor; used for registration and for the isSearchingNow
     * check.
     */
    private TextSearchService searchService;
    private NavigationService navigationService;
    private SearchNavigationAdapter adapter;
    
    
    
    
    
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
        
        pdfView.addPDFListener(this);
        // Both registrations are undone in onDetachedFromWindow.
        searchService.addListener(this);
    }
    
    @Override
    protected void onDetachedFromWindow() {
        LogUtil.d("## DISPOSE SearchNavigationView");
        
        pdfView.removePDFListener(this);
        searchService.removeListener(this);
        

        super.onDetachedFromWindow();
    }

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
        
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onPDFReady(PDFEvent event) {
        // 사용하지 않음.
    }

    @Override
    public void onStatusChanged(PDFEvent event) {
        // 사용하지 않음.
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
    public void onTextSearchDisposed(final TextSearchEvent event) {
        // 사용하지 않음.
        
    }
    
    @Override
    public void onTextSearchFinished(TextSearchEvent event) {
        
        //탐색완료~
        updateThumbnail();
    }

    @Override
    public void onTextSearchProcess(int page, int total) {
        // 사용하지 않음.
    }

    @Override
    public void onTextSearchStarted(TextSearchEvent event) {
        
        //탐색 시작, 초기화
        thumbsGenerated = false;
        
        // The flag is reset before this, so the next page with matches counts as the first; the
        // adapter refresh is posted to the view's thread.
        this.post(new Runnable() {
            @Override
            public final void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onTextSearchedInPage(TextSearchEvent event) {
        
        //검색된 페이지 반영
        this.post(new Runnable() {
            @Override
            public final void run() {
                SearchNavigationView.this.adapter.notifyDataSetChanged();
            }
        });
        
        // Runs only for the first page with matches in each search, because onTextSearchStarted
        // resets the flag.
        if(!thumbsGenerated) {
            thumbsGenerated = true;
            
            // 첫 검색 결과에서만 한번 수행한다.
            try {
                // Marks that page and refreshes the search through NavigationService, then blocks
                // the thread delivering this event for 500 ms.
                navigationService.markSearchPage(event.page);
                navigationService.refreshSearch();
                Thread.sleep(500);
            } catch (Exception e) {
                // Failures, including an interrupted sleep, are only logged, and the flag stays
                // set.
                LogUtil.e(e.getMessage(), e);
            }
        }
    }
    
    
    
    
    
    // *******************************************************************************
    // 썸네일 업데이트
    // *******************************************************************************
    
    
    
    
    /**
     * 썸네일 업데이트.
     * 한번 그려진 페이지는 업데이트 하지 않음.
     */
    @SuppressWarnings({ "unchecked" })
	public void updateThumbnail() {
        
        try {
            // Both early exits sit inside the try, so a failure in these checks is logged as well.
            if(navigationService.getThumbnailType() != NavigationService.THUMBNAIL_TYPE_AUTOGENERATE)
                return;
            
            if(AssignChecker.isEmpty(pdfView.getPdfPath()))
                return;
            
            // Child i is read as adapter position firstPos + i; with firstPos 7, the third child
            // (i = 2) maps to item 9.
            final int firstPos = SearchNavigationView.this.getFirstVisiblePosition();
            
            final int childCount = this.getChildCount();
            final Context context = pdfView.getContext();
            // 40 dp less 2 dp per side, i.e. 36 dp in pixels.
            final float thumbnailSize = LayoutUtil.convertDpToPixel(context, 40) - LayoutUtil.convertDpToPixel(context, 2) * 2;
            // Compared in each worker; if the value differs by then, that render is dropped.
            final String uid = pdfView.getUnsafeUidForCurrentStateCaching();
            
            for(int i = 0 ; i < childCount ; i ++) {
            	final int idx = i;
                final View childView = this.getChildAt(i);
                
                if(childView == null)
                    continue;
                
                // 이번 위치에 해당하는 페이지를 treat한다.
                List<QuadrangleSelection> foundSelections = (List<QuadrangleSelection>)adapter.getItem(firstPos + idx);
                // 하나의 페이지에 여러개의 매치가 있을 수 있으며, 첫번째 매치만 쓴다.
                final int page = foundSelections.get(0).getPage();
                
                // 썸네일 이미지뷰 
                final ImageView thumbnail = (ImageView)childView.findViewById(PDFUIViewEnvironment.ID_NAV_PAGE_THUMBNAIL);
                
                if(thumbnail.getDrawable() != null) {
                    continue;
                } else {
                    //썸네일 만들기 스래드
                    new Thread() {
                        @Override
                        public final void run() {
                            try {
                                // A child with no parent has been removed from the gallery, so
                                // nothing is rendered for it.
                                if(childView.getParent() == null)
                                    return;
                                
                                // The position is recomputed here because the gallery may have
                                // scrolled since this thread was created.
                                int position = SearchNavigationView.this.getPositionForView(childView);
                                
                                // There is no delay before these checks, and there is no check for
                                // an image already set by another thread.
                                if(!isShown()
                                        || position < getFirstVisiblePosition() || position > getLastVisiblePosition() 
                                        || !pdfView.getUnsafeUidForCurrentStateCaching().equals(uid) || pdfView.isClosedOrReadyForClose()) {
                                    return;
                                }
                            } catch (Exception e) {
                                // Any failure during the checks abandons this thumbnail.
                                LogUtil.e(e);
                                return;
                            }
                            
                            // The page was fixed when the thread was created, not when the checks
                            // ran.
                            final Bitmap thumbailedBitmap = pdfView.getThumbnailedBitmap(page, (int)thumbnailSize);
                            
                            thumbnail.post(new Runnable() {
                                @Override
                                public final void run() {
                                    thumbnail.setImageBitmap(thumbailedBitmap);
                                }
                            });
                        }
                    }.start();
                }
            }//for
        } catch (Throwable e) {
            // Catching Throwable stops only this pass; threads already started keep running.
            LogUtil.e(e.getMessage(), e);
        }
    }
}
