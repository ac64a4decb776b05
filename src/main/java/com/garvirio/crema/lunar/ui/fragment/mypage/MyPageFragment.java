/*
 * Hosts three my-page tabs, each made of a tab layout, a label, an underline and a frame
 * container, held in parallel arrays indexed 0 to 2. onCreateView inflates the layout and calls
 * init, which looks up the views and wires the tab clicks. It then reselects the tab saved in
 * Const.MY_YES_LAST_SELECTED_TAB by simulating a click. A tab click highlights its own label,
 * shows only its own container and underline, and puts the matching child fragment in place;
 * refreshList forwards to whichever child is showing. Two extra buttons lead to the bookshelf
 * fragment or the store activity.
 */
package com.garvirio.crema.lunar.ui.fragment.mypage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.manager.account.CremaAccountManager;
import com.garvirio.crema.lunar.ui.MainActivity;
import com.garvirio.crema.lunar.ui.fragment.BookShelfFragment;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.util.Utils;
import com.quavolio.ebook.einkstore.ActIntro;
import com.quavolio.ebook.einkstore.R;

public class MyPageFragment extends CremaFragment {

    public static final String MYYES_TOTAL = "MYYES_TOTAL";
    public static final String MYYES_CATEGORY = "MYYES_CATEGORY";
    public static final String MYYES_READ_STATE = "MYYES_READ_STATE";
    public static final String MYYES_FREE_EBOOK ="MYYES_FREE_EBOOK";

    public static String KEY_SELECT_INDEX = "select_index";

    private View rootView;

    Button btnGotoBookShelf,btnGotoStore;
    TextView tv_mypage_total, tv_mypage_category, tv_read_state, tv_free_ebook;
    LinearLayout ll_mypage_total, ll_mypage_category, ll_read_state, ll_free_ebook;
    View line_mypage_total, line_mypage_category, line_read_state, line_free_ebook;
    FrameLayout fragment_my_yes_container1, fragment_my_yes_container2, fragment_my_yes_container3, fragment_my_yes_container4;
    LinearLayout layoutGotoBookShelf,layoutGotoStore;

    /**
     * The slots start null because the named fields are still null when these initializers run.
     * init writes the found views into the array slots, not into the named fields.
     */
    TextView[] tvArray = {tv_mypage_total, tv_mypage_category, tv_read_state};
    LinearLayout[] layoutTabArray = {ll_mypage_total, ll_mypage_category, ll_read_state};

    FrameLayout[] llArray = {fragment_my_yes_container1, fragment_my_yes_container2, fragment_my_yes_container3};
    View[] lineViewArray = {line_mypage_total, line_mypage_category, line_read_state};

    /**
     * The ID arrays line up by index with the view arrays and with tabStatus, so index i of each
     * describes the same tab.
     */
    int[] containerIDArray = {R.id.fragment_my_yes_container1, R.id.fragment_my_yes_container2, R.id.fragment_my_yes_container3};
    int[] tvIDArray = {R.id.tv_mypage_total, R.id.tv_mypage_category, R.id.tv_read_state};
    int[] lineViewIDArray = {R.id.line_mypage_total, R.id.line_mypage_category, R.id.line_read_state};
    int[] layoutTabIDArray = {R.id.ll_mypage_total, R.id.ll_mypage_category, R.id.ll_read_state};

    /**
     * These tab keys are matched against Const.MY_YES_LAST_SELECTED_TAB, which every tab click
     * overwrites.
     */
    String[] tabStatus = {MYYES_TOTAL, MYYES_CATEGORY, MYYES_READ_STATE};


    public static String FRAGMENT_ID = MyPageFragment.class.getSimpleName();
    Context mContext;

    TotalFragment totalfragment;
    CategoryFragment categoryFragment;
    ReadStateFragment readStateFragment;
    FreeeBookFragment freeeBookFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Log.v(">>>>", "onCreateView MyPageFragment");

        mContext = getActivity();
        rootView = inflater.inflate(R.layout.mypage_fragment, null);

        init();

        // Restores the last tab by running its click handler. If the saved key matches no tab,
        // nothing is selected and the containers keep their layout visibility.
        for (int i = 0; i < tvArray.length; i++)
            if (Const.MY_YES_LAST_SELECTED_TAB.equals(tabStatus[i]))
                layoutTabArray[i].performClick();

        return rootView;
    }

    private void init() {

        for (int i = 0; i < tvArray.length; i++) {
            // The index is copied into a final local so each anonymous listener captures its own
            // tab position.
            final int position = i;
            tvArray[i] = (TextView) rootView.findViewById(tvIDArray[i]);
            lineViewArray[i] = (View) rootView.findViewById(lineViewIDArray[i]);
            llArray[i] = (FrameLayout) rootView.findViewById(containerIDArray[i]);
            layoutTabArray[i] = (LinearLayout) rootView.findViewById(layoutTabIDArray[i]);

            layoutTabArray[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int selected = position;
                    // Stored in a static field, so a newly created page reopens on this tab.
                    Const.MY_YES_LAST_SELECTED_TAB = tabStatus[position];


                    for (int j = 0; j < tvArray.length; j++) {
                        // Unselected labels turn a fixed grey when both Utils sound flags are off,
                        // and take the subtitle colour resource otherwise.
                        if (!Utils.isSound && !Utils.isSoundUp) {
                            tvArray[j].setTextColor(Color.parseColor("#787878"));
                        } else {
                            tvArray[j].setTextColor(getResources().getColor(R.color.subtitle_color));
                        }

                        // Every container and underline is hidden first, then the selected one is
                        // shown, so exactly one tab is visible after a click.
                        llArray[j].setVisibility(View.INVISIBLE);
                        lineViewArray[j].setVisibility(View.INVISIBLE);
                    }

                    tvArray[selected].setTextColor(Color.BLACK);
                    llArray[selected].setVisibility(View.VISIBLE);
                    lineViewArray[selected].setVisibility(View.VISIBLE);

                    if (selected == 0) {
                        // The first tab builds a new TotalFragment on every click, so its content
                        // is recreated each time. The other tabs create their fragment once and
                        // reuse it while the field holds it.
                        totalfragment = new TotalFragment();
                        replaceFragment(R.id.fragment_my_yes_container1, totalfragment);
                    } else if (selected == 1) {
                        if (categoryFragment == null) {
                            categoryFragment = new CategoryFragment();
                            addFragment(R.id.fragment_my_yes_container2, categoryFragment);
                        }
                    } else if (selected == 2) {
                        if (readStateFragment == null) {
                            readStateFragment = new ReadStateFragment();
                            addFragment(R.id.fragment_my_yes_container3, readStateFragment);
                        }
                    } else if (selected == 3) {
                        if (freeeBookFragment == null) {
                            freeeBookFragment = new FreeeBookFragment();
                            addFragment(R.id.fragment_my_yes_container4, freeeBookFragment);
                        }
                        freeeBookFragment.refreshList();
                    }

                }
            });
        }


        layoutGotoBookShelf = (LinearLayout) rootView.findViewById(R.id.layoutGotoBookShelf);
        layoutGotoStore = (LinearLayout) rootView.findViewById(R.id.layoutGotoStore);
        btnGotoBookShelf = (Button) rootView.findViewById(R.id.btnGotoBookShelf);
        btnGotoStore = (Button) rootView.findViewById(R.id.btnGotoStore);

        btnGotoBookShelf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The casts require the hosting activity to be a MainActivity. A bookshelf
                // fragment already registered under the tag is reattached; otherwise a new one
                // replaces the main container under that tag.
                Fragment f = ((MainActivity)mContext).getSupportFragmentManager().findFragmentByTag("BookShelfFragment");
                if (f == null) {
                    ((MainActivity) mContext).replaceFragment(R.id.fragment_container, new BookShelfFragment(), "BookShelfFragment");
                }else{
                    ((MainActivity) mContext).attachFragment(f);
                }

            }
        });
        btnGotoStore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // FLAG_ACTIVITY_SINGLE_TOP reuses an intro activity that is already on top of the
                // task instead of stacking another one.
                startActivity(new Intent(getActivity(), ActIntro.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
            }
        });

        // The surrounding layouts forward taps to their buttons, so tapping either area behaves
        // the same.
        layoutGotoBookShelf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnGotoBookShelf.performClick();

            }
        });
        layoutGotoStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnGotoStore.performClick();
            }
        });
    }





    /**
     * The transaction uses replace on the child fragment manager, which removes any fragment
     * already in that container. commit is asynchronous, so the child appears after the current
     * call returns.
     */
    private void addFragment(int resId, Fragment frag) {
        FragmentManager fm = getChildFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(resId, frag);
        ft.commit();
    }


    /**
     * Chooses the children by visible container. If the first or second container is shown,
     * whichever of the total and category children exist are refreshed. If the third is shown, the
     * read-state child is refreshed; otherwise the total child is.
     */
    public void refreshList() {
        if (llArray[0].getVisibility() == View.VISIBLE || llArray[1].getVisibility() == View.VISIBLE) {
            if (totalfragment != null)
                totalfragment.refreshList();
            if (categoryFragment != null)
                categoryFragment.refreshList();
        } else if (llArray[2].getVisibility() == View.VISIBLE) {
            readStateFragment.refreshList();
        } else {
            totalfragment.refreshList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v(">>>>", "onResume MyPageFragment");
        // Evaluated on every resume: notification 199 is shown when the ban value is set and
        // hidden otherwise.
        boolean ban19 = refreshIs19BanValue();

        if (ban19) {
            showNotification(199);
        } else {
            hideNotification(199);
        }


        // When the account manager returns null for this user info, the tab keyed MYYES_FREE_EBOOK
        // is looked up. freePosition stays 99 if tabStatus has no such key, and only positions 0
        // to 2 are hidden. If the hidden tab was the last one selected, selection falls back to
        // the first tab.
        if(CremaAccountManager.getInstance().getYes24UserInfo()==null){
            int freePosition = 99;
            for(int i=0; i<tabStatus.length; i++){
                if(tabStatus[i].equals(MYYES_FREE_EBOOK)){
                    freePosition=i;
                    break;
                }
            }
            if(freePosition<=2){

                layoutTabArray[freePosition].setVisibility(View.GONE);
                if(Const.MY_YES_LAST_SELECTED_TAB.equals(MYYES_FREE_EBOOK)){
                    layoutTabArray[0].performClick();
                }
            }
        }else{
            // When that user info is present, only the first tab layout is made visible again.
            layoutTabArray[0].setVisibility(View.VISIBLE);
        }

    }
}
