/*
 * Lists terms documents fetched from the member terms endpoint and opens a selected one in a
 * SmallWebViewFragment. onCreateView gets the shared Volley queue and an empty BundleAdapter,
 * inflates the list layout, and then starts requestTerms. The response fills the adapter with one
 * Bundle per JSON entry. Requests carry TAG, so onDestroy can cancel any that are still pending.
 * The back button goes through the activity and the close button calls finish.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenvozo.messenger.manager.RequestManager;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.JSONUtil;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class TermsInSettingFragment extends StoveCoreFragment {
    private final String TAG = TermsInSettingFragment.class.getSimpleName();

    /**
     * Set in onAttach and cleared in onDestroy. Every view, the adapter and the request builder
     * depend on it, so they only work between those two callbacks.
     */
    private Context mContext;
    private RequestQueue mQueue;

    private BundleAdapter mAdapter;
    private ImageButton mIbBack;
    private ImageButton mIbClose;
    private ListView mLvTerms;

    /**
     * Not used for the list itself; it is only handed on to each SmallWebViewFragment opened from
     * it.
     */
    private String middleCode;

    public TermsInSettingFragment(String middleCode) {
        this.middleCode = middleCode;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        StoveLogger.d(TAG, "TermsInSettingFragment onCreate()");
        FrameLayout flBaseLayout = new FrameLayout(mContext);

        // The order matters: the queue must exist before requestTerms adds to it, and the adapter
        // before drawLayout attaches it to the ListView.
        mQueue = RequestManager.getInstance(mContext).getRequestQueue();
        mAdapter = new BundleAdapter();

        layoutInit(flBaseLayout);
        // The request starts after the list is bound, so rows appear as soon as the response fills
        // the adapter.
        requestTerms();

        return flBaseLayout;
    }

    private RelativeLayout drawLayout() {
        RelativeLayout rlBackground = new RelativeLayout(mContext);
        setHomeLayoutSize(rlBackground );
        rlBackground.setBackgroundColor(Color.WHITE);

        ScalableLayout slBody = (ScalableLayout) LayoutInflater.from(mContext).inflate(S.getLayoutId(mContext, "fragment_settings_terms"),null);

        mIbBack = (ImageButton) slBody.findViewById(S.getIdsId(mContext,"ib_back"));
        mIbBack.setOnClickListener(onClickListener);
        mIbClose = (ImageButton) slBody.findViewById(S.getIdsId(mContext,"ib_close"));
        mIbClose.setOnClickListener(onClickListener);

        mLvTerms = (ListView) slBody.findViewById(S.getIdsId(mContext, "lv_terms"));
        mLvTerms.setAdapter(mAdapter);

        mLvTerms.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                Bundle item = (Bundle) mAdapter.getItem(position);
                // Entries without a term_url default to an empty string. Tapping such a row does
                // nothing instead of opening an empty page.
                String termUrl = item.getString("term_url", "");
                if (TextUtils.isEmpty(termUrl)) {
                    return;
                }

                // The SmallWebViewFragment takes the row's title and url plus middleCode. This
                // class's name is passed along with it to replaceFragment.
                replaceFragment(S.getIdsId(getActivity(), "palmple_container"), new SmallWebViewFragment(item.getString("title"), termUrl, middleCode), TermsInSettingFragment.class.getName());
            }
        });

        rlBackground.addView(slBody);

        return rlBackground;
    }

    private void layoutInit(final FrameLayout v) {
        v.addView(drawLayout());
    }

    private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            // One listener serves both image buttons, telling them apart by identity with the
            // fields set in drawLayout.
            if (v == mIbBack) {
                getActivity().onBackPressed();
            } else if (v == mIbClose) {
                finish();
            }
        }
    };

    @Override
    public void onDestroy() {
        mContext = null;
        // Cancelling by TAG drops the terms request if it is still in flight, so its listener does
        // not run after the fragment is gone.
        mQueue.cancelAll(TAG);
        super.onDestroy();
    }

    private void requestTerms() {
        Locale locale = mContext.getResources().getConfiguration().locale;
        StringBuilder sbUrl = new StringBuilder(StoveURL.STOVE_SERVER_URL_MEMBER_GET_TERMS);
        // The path is the base url, then /1/, the app version, and the lowercase language code,
        // for example ending in /en for an English locale. The query then adds the market game id
        // and term_type=0.
        sbUrl.append("/").append("1").append("/").append(StoveUtils.getAppVersion(mContext)).append("/").append(locale.getLanguage().toLowerCase());
        sbUrl.append("?market_game_id=").append(OnlineSetting.getInstance().getMarketGameId());
        sbUrl.append("&term_type=0");

        // The progress bar is removed in both the success and the error listener, so each finished
        // request closes it.
        StoveProgress.createProgressBar(mContext, false);
        JsonObjectRequest request = StoveUtils.newStoveRequest(mContext, Request.Method.GET, sbUrl.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                StoveProgress.destroyProgressBar();

                StoveLogger.d(TAG, response.toString());
                // optInt returns 0 when return_code is missing, so a response without the key is
                // handled like a success.
                int returnCode = response.optInt("return_code");
                if (returnCode == 0) {
                    JSONArray list = response.optJSONArray("terms_info_list");
                    if (list != null && list.length() > 0) {
                        for (int i = 0; i < list.length(); i++) {
                            try {
                                // Each entry is converted on its own inside the try, so one bad
                                // entry is logged and skipped while the rest are still added.
                                mAdapter.add(JSONUtil.getJsonToBundle(list.optJSONObject(i)));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                // This runs for every success response, even when no rows were added, such as on a
                // non-zero return_code or an empty list.
                mAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                StoveProgress.destroyProgressBar();

                StoveLogger.e(TAG, "", error);
            }
        });

        request.setTag(TAG);
        mQueue.add(request);
    }

    /**
     * Adapts each term Bundle to a row whose text joins the title and an optional sub title.
     */
    private class BundleAdapter extends ArrayAdapter<Bundle> {

        private final LayoutInflater mInflater;

        public BundleAdapter() {
            // The -1 resource id is never inflated because getView below supplies every row view
            // itself.
            super(mContext, -1);

            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A new row is inflated only when the list offers no recycled view, so the text
                // must be set on every call.
                convertView = mInflater.inflate(S.getLayoutId(mContext, "cell_settings_terms"), null);
            }

            Bundle item = (Bundle) getItem(position);
            String title = item.getString("title");
            String subTitle = item.getString("title_sub");

            // title in black, optional sub title appended in red
            SpannableStringBuilder ssbTitle = new SpannableStringBuilder();
            ssbTitle.append(title);
            ssbTitle.setSpan(new ForegroundColorSpan(Color.BLACK), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (!TextUtils.isEmpty(subTitle)) {
                ssbTitle.append(subTitle);
                // For title "Terms" and sub title "(Required)" the black span covers 0 to 5 and
                // the red span covers 5 to 15 of the 15-character text.
                ssbTitle.setSpan(new ForegroundColorSpan(Color.RED), title.length(), ssbTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            TextView tvTerms = (TextView) convertView.findViewById(S.getIdsId(getContext(), "tv_term"));
            tvTerms.setText(ssbTitle);

            return convertView;
        }
    }

}
