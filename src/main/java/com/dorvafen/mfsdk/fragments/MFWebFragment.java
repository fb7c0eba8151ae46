/*
 * Shows a web page inside MFActivity: the layout named "mf_view_web" is a FrameLayout, and a new
 * MFWebView is inserted at index 0 so that views declared in the layout, such as "back", draw
 * above it. The URL comes from MFActivity.getUrl(), the back view finishes the whole activity, and
 * the web view is destroyed along with the fragment's view.
 */
package com.dorvafen.mfsdk.fragments;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.dorvafen.mfsdk.view.MFActivity;
import com.dorvafen.mfsdk.view.MFWebView;

public class MFWebFragment extends Fragment {

    private MFWebView webView;
    private Resources resources;
    private String packageName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        resources = getActivity().getResources();
        packageName = getActivity().getPackageName();
        return inflater.inflate(resources.getIdentifier("mf_view_web", "layout", packageName), null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        webView = new MFWebView(getContext());
        webView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, http resources inside https pages are allowed to load; older
            // versions have no such setting.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        ((FrameLayout) getView()).addView(webView, 0);
        getView().findViewById(resources.getIdentifier("back", "id", packageName)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        webView.loadUrl(((MFActivity) getActivity()).getUrl());
    }

    @Override
    public void onDestroyView() {
        webView.destroy();
        super.onDestroyView();
    }
}
