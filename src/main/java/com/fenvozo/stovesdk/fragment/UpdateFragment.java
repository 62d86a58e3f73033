/*
 * Shows an update prompt built from an UpdateInfo and sends the user to its update url. The info
 * comes from the constructor or, when the fragment was made without one, from a JSON intent extra.
 * layoutInit binds the views and listeners, and setUpdate fills in the text and chooses which
 * buttons show. The update buttons check the network and ask for confirmation when not on Wi-Fi
 * before updateMarket opens the url. On a configuration change the layout is inflated again into
 * the existing root and bound afresh.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.models.UpdateInfo;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

public class UpdateFragment extends StoveCoreFragment {
    private final String TAG = "UpdateFragment";

    /**
     * The only data source for setUpdate and updateMarket. It is kept in a field, so a rebuild
     * after rotation shows the same info.
     */
    private UpdateInfo updateInfo;

    // view
    private LinearLayout llWiFi;
    private LinearLayout llUpdate;
    private LinearLayout llUpdateTwo;

    private TextView tvUpdateVersion;
    private TextView tvUpdateContent;

    private Button btCancel;
    private Button btUpdate;
    private Button btDelete;

    private Button btWifiCancel;
    private Button btWifiUpdate;

    public UpdateFragment(UpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
    }

    /**
     * The no-argument form leaves updateInfo null. onCreateView then fills it from the intent
     * extra.
     */
    public UpdateFragment() {
        super();
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(S.getLayoutId(getActivity(),"fragment_update"), container, false);

        if (updateInfo == null && getActivity().getIntent() != null) {
            try {
                // The JSON extra gives the UpdateInfo when the constructor gave none.
                String msg = getActivity().getIntent().getStringExtra("palmple_message");
                if (msg != null) {
                    // The extra is parsed only when present. Without it updateInfo stays as it was
                    // before this block.
                    updateInfo = StoveGson.gson.fromJson(msg, UpdateInfo.class);
                }
            } catch (Exception e) {
                StoveLogger.e(TAG, "UpdateInfo Parsing Error.");
                // A parse failure closes the fragment and returns the inflated view without
                // binding it, so layoutInit and setUpdate never run.
                finish();
                return v;
            }
        }

        layoutInit(v);

        return v;
    }

    private void layoutInit(View v) {
        llWiFi = (LinearLayout) v.findViewById(S.getIdsId(getActivity(), "ll_wifi"));
        llUpdate = (LinearLayout) v.findViewById(S.getIdsId(getActivity(), "ll_update"));
        llUpdateTwo = (LinearLayout) v.findViewById(S.getIdsId(getActivity(), "ll_update_two"));

        tvUpdateVersion = (TextView) v.findViewById(S.getIdsId(getActivity(), "tv_update_version"));
        tvUpdateContent = (TextView) v.findViewById(S.getIdsId(getActivity(), "tv_update_content"));

        btCancel = (Button) v.findViewById(S.getIdsId(getActivity(), "bt_update_cancel"));
        btUpdate = (Button) v.findViewById(S.getIdsId(getActivity(), "bt_update_update"));
        btDelete = (Button) v.findViewById(S.getIdsId(getActivity(), "bt_update_delete"));

        btWifiCancel = (Button) v.findViewById(S.getIdsId(getActivity(), "bt_wifi_cancel"));
        btWifiUpdate = (Button) v.findViewById(S.getIdsId(getActivity(), "bt_wifi_update"));

        btCancel.setOnClickListener(clickListener);
        btUpdate.setOnClickListener(clickListener);
        btDelete.setOnClickListener(clickListener);

        btWifiCancel.setOnClickListener(clickListener);
        btWifiUpdate.setOnClickListener(clickListener);

        // setUpdate runs last because it writes to the views looked up above.
        setUpdate();
    }

    private StoveSingleClickListener clickListener = new StoveSingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            int networkType;
            if (view == btCancel) {
                // The cancel flag is recorded before requestUpdateCancel is called with the
                // "UpdateCancel" label.
                Stove.setUpdateCancel(true);
                requestUpdateCancel(getActivity(), "UpdateCancel");
            } else if (view == btDelete || view == btUpdate) {
                networkType = StoveUtils.getAcitiveNetworkInfo(getActivity());
                // A network type of -1 means no active network, and only a toast is shown. Wi-Fi
                // opens the update url directly. Any other type, such as mobile data, swaps the
                // update panel for the Wi-Fi confirmation panel.
                if (networkType != -1) {
                    switch (networkType) {
                        case ConnectivityManager.TYPE_WIFI:
                            updateMarket();
                            break;
                        default:
                            llUpdate.setVisibility(View.GONE);
                            llWiFi.setVisibility(View.VISIBLE);
                            break;
                    }
                } else {
                    StoveToast.showToast(getActivity(), S.getString(getActivity(), "common_ui_label_networkcontents"));
                }
            } else if (view == btWifiCancel) {
                // Going back to the update panel only swaps visibility, so the content set by
                // setUpdate stays in place.
                llUpdate.setVisibility(View.VISIBLE);
                llWiFi.setVisibility(View.GONE);
            } else if (view == btWifiUpdate) {
                // This is the confirmation path, so the update opens without checking the network
                // again.
                updateMarket();
            }
        }
    };

    // update content setting
    private void setUpdate() {
        // The version line is shown only for a non-null, non-empty version. Otherwise it is hidden
        // and its text cleared.
        if (updateInfo.getUpdate_version() != null && updateInfo.getUpdate_version().length() > 0) {
            tvUpdateVersion.setVisibility(View.VISIBLE);
            tvUpdateVersion.setText(String.format(S.getString(getActivity(), "common_ui_label_updateversion"), updateInfo.getUpdate_version()));
        } else {
            tvUpdateVersion.setVisibility(View.GONE);
            tvUpdateVersion.setText("");
        }
        String resUpdateContent = S.getString(getActivity(), "common_ui_label_updatecontents");
        // Code 1 shows the two-button row and hides btDelete. Code 2 hides that row and shows
        // btDelete relabelled as an update button. Any other code leaves both as the inflated
        // layout has them.
        if (updateInfo.getUpdate_code() == 1) {
            llUpdateTwo.setVisibility(View.VISIBLE);
            btDelete.setVisibility(View.GONE);
        } else if (updateInfo.getUpdate_code() == 2) {
            llUpdateTwo.setVisibility(View.GONE);
            btDelete.setVisibility(View.VISIBLE);
            btDelete.setText(S.getString(getActivity(), "common_ui_button_update"));
        }
        // The content text is a format string filled with the app's label.
        tvUpdateContent.setText(String.format(resUpdateContent, StoveUtils.getAppLabel(getActivity())));
    }

    // update action
    private void updateMarket() {
        // A missing url only produces a toast; no intent is started.
        if (StoveUtils.isNull(updateInfo.getUpdate_url())) {
            StoveToast.showToast(getActivity(),"UpdateUrl not exist!!");
        } else {
            try {
                Uri uri = Uri.parse(updateInfo.getUpdate_url());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // FLAG_ACTIVITY_NEW_TASK opens the url's handler in its own task, separate from
                // this activity's stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
                StoveLogger.e(TAG, e.toString());
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        populateViewForOrientation(inflater, (ViewGroup) getView());
    }

    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
        viewGroup.removeAllViewsInLayout();
        // Inflating with viewGroup as root attaches the new layout to it and returns viewGroup
        // itself. layoutInit's lookups then search the fresh children and reset panel visibility
        // before setUpdate reapplies it.
        View v = inflater.inflate(S.getLayoutId(getActivity(), "fragment_update"), viewGroup);
        layoutInit(v);
    }
}
