package udk.android.reader.view.pdf.ui.navigation;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import udk.android.reader.pdf.Bookmark;
import udk.android.reader.pdf.BookmarkEvent;
import udk.android.reader.pdf.BookmarkListener;
import udk.android.reader.pdf.BookmarkService;
import udk.android.reader.view.pdf.PDFView;
import udk.android.reader.view.pdf.ui.PDFUIViewEnvironment;
import udk.android.util.AssignChecker;
import udk.android.util.LayoutUtil;
import udk.android.util.LogUtil;

public class BookmarkNavigationView extends Gallery implements BookmarkListener {

    private NavigationService navigationService;
    private PDFView pdfView;
    private BookmarkNavigationAdapter adapter;
    private BookmarkService bookmarkService;
    /**
     * Latest selected position; each delayed thumbnail request compares against it to drop stale
     * selections.
     */
    private int selectedPosition;

    public BookmarkNavigationView(Context context, final PDFView pdfView, final NavigationService navigationService) {

        super(context);

        // Selection callbacks fire only once a fling settles, not for each item passed during it.
        this.setCallbackDuringFling(false);

        this.pdfView = pdfView;
        this.navigationService = navigationService;

        // adapter
        this.adapter = new BookmarkNavigationAdapter(this.getContext(), pdfView, navigationService);
        this.setAdapter(this.adapter);

        this.setOnItemClickListener(new OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                BookmarkNavigationView.this.postDelayed(new Runnable() {

                    public void run() {

                        // move
                        Bookmark bookmark = adapter.getItem(position);
                        navigationService.navigateTo(bookmark.getPage());
                        // The toast is shown only when the bookmark has a description.
                        if (AssignChecker.isAssigned(bookmark.getDesc())) {

                            Toast.makeText(getContext(), bookmark.getDesc(), Toast.LENGTH_SHORT).show();

                        }

                    }

                }, 300);

            }

        });
        this.setOnItemSelectedListener(new OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {

                // A selection with no item view is ignored.
                if (view == null) {

                    return;

                }

                // Debounce: selecting 3 and then 4 within a second leaves selectedPosition at 4,
                // so the runnable posted for 3 does nothing and only the one for 4 loads
                // thumbnails.
                BookmarkNavigationView.this.selectedPosition = position;
                view.postDelayed(new Runnable() {

                    public void run() {

                        if (BookmarkNavigationView.this.selectedPosition == position) {

                            BookmarkNavigationView.this.updateThumbnail();

                        }

                    }

                }, 1000);

            }

            public void onNothingSelected(AdapterView<?> parent) {


            }

        });
        // Obtained in the constructor so it exists before the attach and detach hooks register and
        // remove the listener.
        this.bookmarkService = pdfView.getBookmarkService();

    }

    public void invalidateData() {

        this.post(new Runnable() {

            public void run() {

                adapter.notifyDataSetChanged();

            }

        });

    }

    @Override
    protected void onAttachedToWindow() {

        super.onAttachedToWindow();

        // Registration is paired with removal in onDetachedFromWindow, so events arrive only while
        // the view is on screen.
        this.bookmarkService.addListener(this);

    }

    public void onBookmarkActivated(BookmarkEvent event) {


    }

    public void onBookmarkDeactivated(BookmarkEvent event) {


    }

    public void onBookmarkLinkRequested(BookmarkEvent event) {


    }

    public void onBookmarkUpdated(BookmarkEvent event) {

        // The navigation service is refreshed first, then the adapter is told on the UI thread
        // that its data changed.
        this.navigationService.refresh();

        post(new Runnable() {

            public void run() {

                adapter.notifyDataSetChanged();

            }

        });

        // Thumbnails are reloaded a second later, giving the gallery time to rebuild its item
        // views.
        postDelayed(new Runnable() {

            public void run() {

                BookmarkNavigationView.this.updateThumbnail();

            }

        }, 1000);

    }

    @Override
    protected void onDetachedFromWindow() {

        LogUtil.d("## DISPOSE BookmarkNavigationView");

        this.bookmarkService.removeListener(this);

        super.onDetachedFromWindow();

    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {

        // Returning false leaves key presses unconsumed and bypasses the Gallery's own key
        // handling.
        return false;

    }

    @Override
    public boolean onKeyUp(int i, KeyEvent keyEvent) {

        return false;

    }

    public void updateThumbnail() {

        try {

            Context context = this.pdfView.getContext();

            if (this.navigationService.getThumbnailType() != NavigationService.THUMBNAIL_TYPE_AUTOGENERATE) {

                return;

            }

            if (AssignChecker.isEmpty(this.pdfView.getPdfPath())) {

                return;

            }

            int firstPosition = this.getFirstVisiblePosition();
            String uid = this.pdfView.getUnsafeUidForCurrentStateCaching();
            // Thumbnail size is 40dp minus two 2dp margins, i.e. 36dp; if 1dp converts to 2px this
            // is 80 - 8 = 72 px.
            int parentViewSize = (int) (LayoutUtil.convertDpToPixel(context, 40.0F) - LayoutUtil.convertDpToPixel(context, 2.0F) * 2.0F);
            int childCount = this.getChildCount();


            for (int i = 0; i < childCount; i++) {

                View childView = this.getChildAt(i);
                if (childView == null) {

                    continue;

                }

                // Gallery children cover only the visible items, so child i maps to adapter
                // position firstPosition + i.
                Bookmark bookmark = this.adapter.getItem(firstPosition + i);
                final int targetPage = bookmark.getPage();
                final ImageView thumbnailImageView = (ImageView) childView.findViewById(PDFUIViewEnvironment.ID_NAV_PAGE_THUMBNAIL);
                // Items that already show an image are skipped, so each thumbnail is rendered at
                // most once per item view.
                if (thumbnailImageView.getDrawable() == null) {

                    new Thread() {

                        @Override
                        public void run() {

                            try {

                                int childPosition;

                                childPosition = BookmarkNavigationView.this.getPositionForView(childView);
                                // Before rendering, the thread checks again that the gallery is
                                // shown, that the item is still in the visible range and that the
                                // view state uid matches the one captured earlier; otherwise the
                                // work is dropped.
                                if (!isShown() || childPosition < BookmarkNavigationView.this.getFirstVisiblePosition() || childPosition > BookmarkNavigationView.this.getLastVisiblePosition() || !BookmarkNavigationView.this.pdfView.getUnsafeUidForCurrentStateCaching().equals(uid)) {

                                    return;

                                }

                                if (pdfView.isClosedOrReadyForClose()) {

                                    return;

                                }

                            } catch (Exception e) {

                                LogUtil.e(e.getMessage(), e);
                                return;

                            }

                            // The bitmap is rendered on the worker thread and handed to the
                            // ImageView through post, because views may only be changed on the UI
                            // thread.
                            final Bitmap bitmap = pdfView.getThumbnailedBitmap(targetPage, parentViewSize);
                            thumbnailImageView.post(new Runnable() {

                                public void run() {

                                    thumbnailImageView.setImageBitmap(bitmap);

                                }

                            });

                        }

                    }.start();

                }

            }

        } catch (Throwable e) {

            // Any failure, including errors, is logged and swallowed, so a thumbnail problem
            // cannot break the caller.
            LogUtil.e(e.getMessage(), e);

        }

    }

}
