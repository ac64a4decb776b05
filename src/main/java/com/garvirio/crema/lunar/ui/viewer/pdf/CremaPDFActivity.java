/*
 * Hosts the PDF viewer screen. On creation it clears the library's double-page cover flag and
 * locks the orientation from a stored preference. It then inflates the viewer layout and installs
 * a CremaPDFMainFragment2 under a tag. When isFinish() holds, a back press goes to that fragment
 * instead of the default handling. Each resume calls EpdUtil.getRefreshCount.
 */
package com.garvirio.crema.lunar.ui.viewer.pdf;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.garvirio.crema.lunar.ui.viewer.pdf.fragment.CremaPDFMainFragment2;
import com.garvirio.crema.module.common.CremaActivity;
import com.garvirio.crema.module.util.EpdUtil;
import com.garvirio.crema.module.util.Utils;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.quavolio.ebook.einkstore.R;

import udk.android.reader.env.LibConfiguration;

public class CremaPDFActivity extends CremaActivity
{
    private static final String TAG_MAIN_FRAGMENT = "CremaPDFMainFragment2";
    public static boolean isEduPDF = true; //교과서 여부

    CremaPDFMainFragment2 fragment;
    int fragmentContainer = R.id.fragment_container;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // This is a global library setting. It is set before the viewer fragment is created, so
        // the viewer is built with it already off.
        LibConfiguration.DOUBLE_PAGE_COVER_EXISTS = false;

        // The preference defaults to false, so with no stored value the screen is locked to
        // portrait.
        if( JHPreferenceManager.getInstance(this, "pref").getBoolean("KEY_ROTATION_PDF", false) )
        {
            //Grande는 반대 방향 가로 모드로 고정
            if(Utils.isGrande) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.pdf_viewer_activity);

        fragment = new CremaPDFMainFragment2();
        // The tag must stay equal to CremaPDFMainFragment2's simple class name, because
        // onBackPressed looks the fragment up by that name.
        replaceFragment(fragmentContainer, fragment, TAG_MAIN_FRAGMENT);
    }

    @Override
    public void onBackPressed()
    {
        // When isFinish() is true, the fragment handles back with a null argument and the
        // activity's own back handling is skipped.
        if(isFinish())
        {
            // If no fragment is registered under this tag, the lookup returns null and the call
            // below throws.
            CremaPDFMainFragment2 fragment = (CremaPDFMainFragment2) getSupportFragmentManager().findFragmentByTag(CremaPDFMainFragment2.class.getSimpleName());
            fragment.onBackPressed(null);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        EpdUtil.getRefreshCount(this);
    }

    @Override
    public boolean needForceRotation()
    {
        return true;
    }
}
